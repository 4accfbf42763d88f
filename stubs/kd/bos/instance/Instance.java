package kd.bos.instance;

import kd.bos.util.SystemProperties;

/**
 * Stand-in for the platform's kd.bos.instance module: the cluster and the config apps of this
 * instance.
 */
public class Instance {

    public static String getClusterName() {
        return SystemProperties.getWithEnv("clusterName");
    }

    public static String[] getConfigAppName() {
        String appName = SystemProperties.getWithEnv("appName");
        if (appName == null || appName.trim().isEmpty()) {
            return new String[0];
        }
        return appName.trim().split("\\s*,\\s*");
    }
}
