package kd.bos.config.client.abc;

/**
 * Writes one merged value into system properties.
 */
public interface SystemPropertySetter {

    void set(String key, String value);
}
