package kd.bos.util;

/**
 * Stand-in for the platform's kd.bos.util module: a system property, else the environment variable
 * of the same name.
 */
public class SystemProperties {

    public static String getWithEnv(String key) {
        String value = System.getProperty(key);
        return value != null ? value : System.getenv(key);
    }

    public static String getWithEnv(String key, String def) {
        String value = getWithEnv(key);
        return value != null ? value : def;
    }
}
