/*
 * Base of every configuration source: subclasses supply keys and lookups, and listeners registered
 * here are told of a change when a subclass or an adapter calls fireConfigurationChanged.
 */
package kd.bos.config.client;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.util.ConfigurationChangeListener;

/**
 * 配置，键值来自一个或多个配置源，变更时通知监听器
 */
public abstract class Configuration {

    /**
     * Copy-on-write, so listeners can be added or cleared while fireConfigurationChanged iterates;
     * each firing walks a snapshot of the list.
     */
    private List<ConfigurationChangeListener> listeners = new CopyOnWriteArrayList<>();

    public abstract Iterator<String> keys();

    public String getProperty(String key) {
        // A missing key yields null.
        return getProperty(key, null);
    }

    public abstract String getProperty(String key, String defaultValue);

    public void addConfigurationChangeListener(ConfigurationChangeListener listener) {
        listeners.add(listener);
    }

    public void fireConfigurationChanged(Object key, Object value) {
        for (ConfigurationChangeListener listener : listeners) {
            listener.onChange(key, value);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }
}
