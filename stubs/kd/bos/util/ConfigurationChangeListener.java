package kd.bos.util;

/**
 * Stand-in for the platform's kd.bos.util module: told of each changed configuration key.
 */
public interface ConfigurationChangeListener {

    void onChange(Object key, Object value);
}
