package kd.bos.util;

import org.apache.log4j.Logger;

/**
 * Stand-in for the platform's kd.bos.util module: logs an error through log4j.
 */
public class SafeLogUtils {

    public static void error(Class<?> clazz, String message, Throwable t) {
        Logger.getLogger(clazz).error(message, t);
    }
}
