/*
 * Contract for a config centre client. It exposes keys and values, app names and change hooks. Its
 * default methods share one static map that pairs each spiName_appName with a Configuration, so
 * changes reported by an implementation reach that Configuration's listeners.
 */
package kd.bos.config.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.util.ConfigurationChangeListener;

/**
 * 配置中心服务接口
 */
public interface ConfigService {
    /**
     * As an interface field this is static and shared by every implementation and instance, keyed
     * by spiName() + "_" + getConfigAppName().
     */
    Map<String, Configuration> configAppName_configuration_map = new HashMap<>();

    default void addConfiguration(Configuration configuration) {
        String key = spiName() + "_" + getConfigAppName();
        // putIfAbsent keeps the first Configuration registered under a key; later ones for the
        // same spi and app are ignored.
        configAppName_configuration_map.putIfAbsent(key, configuration);
    }

    default void fireConfigurationChanged(Object key, Object value) {
        String configurationKey = spiName() + "_" + getConfigAppName();
        Configuration configuration = configAppName_configuration_map.get(configurationKey);
        // addConfiguration must have run for this spi and app first, or the lookup yields null and
        // this call fails.
        configuration.fireConfigurationChanged(key, value);
    }

    String spiName();

    void setConfigAppName(String configAppName);

    /**
     * 设置配置中心的基础路径
     *
     * @param configPath 基础路径
     */
    default void setConfigPath(String configPath) {
    }

    default void addConfigurationChangeListener(ConfigurationChangeListener listener) {
    }

    String getConfigAppName();

    Iterator<String> keys();

    String getProperty(String key, String def);

    String[] needProperties();

    /**
     * return all config app names
     */
    String[] getConfigAppNames();

    /**
     * return found config var name
     */
    String getVarConfigName();

    /**
     * 检查可用性
     *
     * @param timeout 最大超时时间，单位ms
     */
    default boolean checkConnection(long timeout) {
        // Implementations that do not override this always report the connection as available.
        return true;
    }
}
