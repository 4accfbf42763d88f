/*
 * Exposes configuration-center properties through the project's Configuration type. The
 * constructor starts a watched source and wraps it in an Archaius DynamicWatchedConfiguration,
 * which forwards change events to this object's listeners. Reads normally go through that wrapper.
 * In DB mode outside an init context they read the source's current data directly instead. Both
 * setup failures are rethrown as KDException with the same error code.
 */
package kd.bos.config.client.configcenter;

import com.netflix.config.DynamicWatchedConfiguration;

import java.util.Iterator;
import java.util.Map;

import kd.bos.config.client.Configuration;
import kd.bos.config.client.adapter.ApacheConfigurationListenerAdapter;
import kd.bos.config.client.impl.ConfigInitContext;
import kd.bos.config.client.util.ConfigUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class KConfigCenterConfiguration extends Configuration {


    private KConfigCenterConfigurationSource kccConfigSource;
    private final DynamicWatchedConfiguration kccConfiguration;


    public KConfigCenterConfiguration(String url, String clusterName, String configAppName,
                                      String configType) {
        kccConfigSource = new KConfigCenterConfigurationSource(url, clusterName, configAppName,configType);
        try {
            kccConfigSource.start();
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.zookeepConfiguration, new Object[0]);
        }

        try {
            kccConfiguration = new DynamicWatchedConfiguration(kccConfigSource);
            // Disables comma splitting, so a value like "a,b" is returned whole rather than as a
            // list.
            kccConfiguration.setDelimiterParsingDisabled(true);
            this.kccConfiguration.addConfigurationListener(new ApacheConfigurationListenerAdapter(this));
        } catch (Exception t) {
            throw new KDException(t, BosErrorCode.zookeepConfiguration, new Object[0]);
        }

    }

    public DynamicWatchedConfiguration getZKConfiguration() {
        return this.kccConfiguration;
    }

    @Override
    public Iterator<String> keys() {
        return kccConfiguration.getKeys();
    }

    @Override
    public String getProperty(String key) {
        return getProperty(key, null);
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        // The mode is worked out again on every call from ConfigUtils, not fixed at construction.
        // Example: with type " DB " and no ConfigInitContext, a key whose stored value is the
        // integer 5 comes back as "5". Otherwise the watched copy is read, and a null result falls
        // back to defaultValue.
        String dbType = ConfigType.valueOfType(ConfigUtils.getCommonConfigUrlType()).getType();
        // 数据库类型配置且不在配置初始化上下文中时，直接读取配置源的当前数据
        boolean isZkConfigCenterButDbPersisterMode = ConfigType.DB.getType().equals(dbType) && ConfigInitContext.get() == null;
        if (isZkConfigCenterButDbPersisterMode) {
            Map<String, Object> targetMap = this.kccConfigSource.getCurrentData();
            Object value = targetMap.get(key);
            if (value == null) {
                return defaultValue;
            } else {
                return String.valueOf(value);
            }
        }
        String value = kccConfiguration.getString(key);
        return value == null ? defaultValue : value;
    }
}
