package kd.bos.config.client.abc;

import java.util.Iterator;
import java.util.Properties;

import kd.bos.config.client.Configuration;

/**
 * The system properties as they were before any configuration was loaded, so that the merged
 * values written into them later do not count as -D values when the configuration loads again.
 */
public class SystemPropertiesConfiguration extends Configuration {

    private static final Properties properties = (Properties) System.getProperties().clone();

    @Override
    public Iterator<String> keys() {
        return properties.stringPropertyNames().iterator();
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
