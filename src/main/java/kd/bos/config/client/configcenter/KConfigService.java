/*
 * Config service over a KConfigCenterConfiguration chosen by app name or by path. setConfigAppName
 * or setConfigPath must run first, because keys, getProperty and addConfigurationChangeListener
 * all use the configuration they build. Each of these calls builds a fresh one from the config URL
 * and the instance's cluster name.
 */
package kd.bos.config.client.configcenter;

import java.util.Iterator;

import kd.bos.config.client.AbstractConfigService;
import kd.bos.instance.Instance;
import kd.bos.util.ConfigurationChangeListener;

/**
 * The config service over KConfigCenterConfiguration, used when enableKConfigService is on.
 */
public class KConfigService extends AbstractConfigService {

    /**
     * Replaced, never updated, each time a name or path is set; null until one is.
     */
    private KConfigCenterConfiguration configuration;
    private String configAppName;

    @Override
    public String spiName() {
        return "kconfig";
    }

    @Override
    public void setConfigAppName(String configAppName) {
        // Must be non-null, since equals is called on it next.
        this.configAppName = configAppName;
        // "var" reads the cluster-wide variables of app common.
        if (configAppName.equals(getVarConfigName())) {
            setConfiguration("common", "var");
        } else {
            setConfiguration(configAppName, "prop");
        }
    }

    /**
     * The last two segments of the path give app name and config type, as in
     * KConfigCenterSourceSave.save(path, properties); the path itself names this service's
     * configuration.
     */
    @Override
    public void setConfigPath(String configPath) {
        this.configAppName = configPath;
        String[] tempArray = configPath.split("/");
        // For example a/b/app1/prop gives app name app1 and type prop; the path needs at least one
        // slash.
        setConfiguration(tempArray[tempArray.length - 2], tempArray[tempArray.length - 1]);
    }

    private void setConfiguration(String appName, String configType) {
        this.configuration = new KConfigCenterConfiguration(getConfigUrl(), Instance.getClusterName(), appName, configType);
    }

    @Override
    public String getConfigAppName() {
        return configAppName;
    }

    @Override
    public Iterator<String> keys() {
        return configuration.keys();
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        return configuration.getProperty(key, defaultValue);
    }

    @Override
    public String[] needProperties() {
        return null;
    }

    @Override
    public String[] getConfigAppNames() {
        // Comes from the instance, not from the name set here.
        return Instance.getConfigAppName();
    }

    @Override
    public String getVarConfigName() {
        return "var";
    }

    @Override
    public void addConfigurationChangeListener(ConfigurationChangeListener listener) {
        // Listeners attach to the current configuration, so they are not carried over when a later
        // setter replaces it.
        configuration.addConfigurationChangeListener(listener);
    }
}
