/*
 * Looks up the process environment on every call and returns the default for an unset variable;
 * keys lists every variable name present at call time.
 */
package kd.bos.config.client.abc;

import java.util.Iterator;

import kd.bos.config.client.Configuration;

/**
 * The environment variables.
 */
public class SystemEnvConfiguration extends Configuration {

    @Override
    public Iterator<String> keys() {
        return System.getenv().keySet().iterator();
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        String value = System.getenv(key);
        return value == null ? defaultValue : value;
    }
}
