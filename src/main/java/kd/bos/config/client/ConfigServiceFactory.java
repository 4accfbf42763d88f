package kd.bos.config.client;

import kd.bos.config.client.configcenter.KConfigService;
import kd.bos.config.client.util.ConfigUtils;
import kd.bos.extension.ExtensionFactory;

public class ConfigServiceFactory {

    /**
     * A new service on every call: KConfigService when enableKConfigService is on, else the
     * ConfigService extension registered under the type.
     */
    public static ConfigService getConfigService(String type) {
        if (ConfigUtils.isKCommonConfigServiceEnable()) {
            return new KConfigService();
        }
        return ExtensionFactory.getExtensionFacotry(ConfigService.class).getExtension(type, false);
    }
}
