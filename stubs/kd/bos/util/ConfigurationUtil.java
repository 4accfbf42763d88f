package kd.bos.util;

import org.apache.log4j.Logger;

/**
 * Stand-in for the platform's kd.bos.util module: the platform broadcasts each change; here it is
 * logged.
 */
public class ConfigurationUtil {

    private static Logger logger = Logger.getLogger(ConfigurationUtil.class);

    public static void fireChanged(String key, String value) {
        logger.info("configuration changed: " + key + "=" + value);
    }
}
