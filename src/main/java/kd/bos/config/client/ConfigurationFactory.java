/*
 * Static facade: every static call goes to one shared factory, built on first use, so reinit and
 * the lookups all reach the same ConfigurationFactoryNew.
 */
package kd.bos.config.client;

import kd.bos.config.client.impl.ConfigurationFactoryNew;

/**
 * 配置入口：全局配置与按路径的配置都由一个延迟创建的 ConfigurationFactoryNew 提供
 */
public abstract class ConfigurationFactory {

    /**
     * Volatile, so the double-checked creation in getFactory hands other threads a fully built
     * instance; the second null check inside the lock stops two racing threads from both building
     * one.
     */
    private static volatile ConfigurationFactory factory;

    private static ConfigurationFactory getFactory() {
        if (factory == null) {
            synchronized (ConfigurationFactory.class) {
                if (factory == null) {
                    factory = new ConfigurationFactoryNew();
                }
            }
        }
        return factory;
    }

    public static Configuration getGlobalConfiguration() {
        return getFactory()._getGlobalConfiguration();
    }

    public static Configuration getConfigurationByPath(String path) {
        return getFactory()._getConfigurationByPath(path);
    }

    public static void reinit() {
        getFactory()._reinit();
    }

    public abstract void _reinit();

    public abstract Configuration _getGlobalConfiguration();

    public abstract Configuration _getConfigurationByPath(String path);
}
