/*
 * Gives config service subclasses their config URL, read by SystemProperties.getWithEnv under
 * ConfigUtils.CONFIG_URL_KEY.
 */
package kd.bos.config.client;

import kd.bos.config.client.util.ConfigUtils;
import kd.bos.util.SystemProperties;

public abstract class AbstractConfigService implements ConfigService {

    public String getConfigUrl() {
        return SystemProperties.getWithEnv(ConfigUtils.CONFIG_URL_KEY);
    }
}
