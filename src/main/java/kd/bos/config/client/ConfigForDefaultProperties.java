/*
 * Fills in default system properties before the config and registry clients start. When ZooKeeper
 * is switched off, it points config, service discovery and several coordination services at nacos
 * or redis. When kregistrycenter is on, it sets the Dubbo registry protocol and, for a db config
 * centre, a lightboot assembly with its registry URL. A default never replaces a value that
 * SystemProperties.getWithEnv already finds.
 */
package kd.bos.config.client;

import kd.bos.config.client.util.ConfigUtils;
import kd.bos.util.SystemProperties;

public class ConfigForDefaultProperties {
    public static void setRegistryProperty() {
        if ("true".equals(System.getProperty("bos.zookeeper.notuse"))) {
            setPropertyIfEmpty("configUrl.type", "nacos");
            setPropertyIfEmpty("mservice.discovery.type", "nacos");
            setPropertyIfEmpty("IDService.assigner.type", "redis");
            setPropertyIfEmpty("DLock.type", "redis");
            setPropertyIfEmpty("algox.ha.type", "redis");
            setPropertyIfEmpty("bos.zoowhisper.type", "redis");
        }
        // This runs after the ZooKeeper block, so a configUrl.type defaulted to nacos there rules
        // out the db case below.
        if ("true".equals(System.getProperty("kregistrycenter.enable"))) {
            System.setProperty("dubbo.registry.protocol", "kregistrycenter");
            if (System.getProperty("mservice.assembly.type") == null
                    && System.getProperty("mservice.registry.url") == null
                    && "db".equals(System.getProperty("configUrl.type"))) {
                System.setProperty("mservice.assembly.type", "lightboot_dubbo_db");
                // System.setProperty rejects a null value, so configUrl must be set when this
                // branch is taken.
                System.setProperty("mservice.registry.url", System.getProperty("configUrl"));
            }
        }
    }

    public static void setConfigProperty() {
        // The type comes from ConfigUtils; only zookeeper and nacos skip the KConfigService
        // default.
        String configType = ConfigUtils.getConfigUrlType();
        if (!"zookeeper".equals(configType) && !"nacos".equals(configType)) {
            setPropertyIfEmpty("enableKConfigService", "true");
        }
        if (ConfigUtils.isKCommonConfigServiceEnable() && !"zookeeper".endsWith(configType)) {
            setPropertyIfEmpty("IDService.assigner.type", "redis");
            setPropertyIfEmpty("DLock.type", "redis");
            setPropertyIfEmpty("algox.ha.type", "redis");
            setPropertyIfEmpty("bos.zoowhisper.type", "redis");
        }
    }

    /**
     * Sets key to value only when no value exists, then appends key to the comma-separated list in
     * bos.zookeeper.notuse.subkey.
     */
    private static void setPropertyIfEmpty(String key, String value) {
        if (SystemProperties.getWithEnv(key) == null) {
            System.setProperty(key, value);
        }
        // record every key that was defaulted here
        String subkeyProperty = "bos.zookeeper.notuse.subkey";
        String oldValue = System.getProperty(subkeyProperty);
        String newSubkeys;
        // The list is appended to whether or not a default was set above. A key passed twice, as
        // both public methods can do, appears twice.
        if (oldValue == null || oldValue.length() == 0) {
            newSubkeys = key;
        } else {
            newSubkeys = oldValue + "," + key;
        }
        System.setProperty(subkeyProperty, newSubkeys);
    }
}
