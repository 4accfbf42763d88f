/*
 * Works out which configuration backend to use from system or environment properties, and builds
 * node paths for config data. getConfigUrlType tries an explicit type first, then a "type@..."
 * prefix on the config URL, and falls back to zookeeper; getConfigUrlTypeEnum maps that string
 * onto the enum. The root path is computed once when the class initializes. It is the zookeeper
 * root path only when the resolved type is zookeeper, and "/" otherwise. Every path builder
 * appends its segments to that root.
 */
package kd.bos.config.client.util;

import java.util.Locale;

import kd.bos.config.client.ConfigUrlType;
import kd.bos.util.SystemProperties;
import kd.bos.zk.ZKFactory;

public class ConfigUtils {

	public static final String CLUSTER_NAME_KEY = "clusterName";

	public static final String APP_NAME_KEY = "appName";
	
	public static final String CONFIG_URL_KEY = "configUrl";
	
	public static final String NACOS_CONFIG_URL_KEY = "configServer.extra.nacos.configUrl";
	
	public static final String CONFIG_URL_TYPE_KEY = "configUrl.type";

	public static final String CONFIG_ROOTPATH_KEY = "configRootPath";

	public static final String NODE_NAME_KEY = "nodeName";

	public static final String NODE_CONFIG_PATH_KEY = "nodeConfigPath";
	
	public static final String CONFIGSERVER_URL_KEY = "configServerUrl";
	
    public static String getConfigUrlType() {
		
		String configUrlType = SystemProperties.getWithEnv(CONFIG_URL_TYPE_KEY);
		// An explicit type wins after trimming; a null or blank value counts as unset.
		if (configUrlType != null && configUrlType.trim().length() > 0) {
			return configUrlType.trim();
		}
		
		String configUrl = SystemProperties.getWithEnv(CONFIG_URL_KEY);
		if (configUrl != null && configUrl.trim().length() > 0) {
			// For example, "db@host:port" splits into "db" and "host:port", giving type "db". A
			// URL with no '@' gives a single element and is skipped.
			String[] schemaAndUrl = configUrl.trim().split("@");
			if (schemaAndUrl.length > 1) {
				configUrlType = schemaAndUrl[0].toLowerCase(Locale.ENGLISH);
				// Only the db and mc prefixes are accepted. The chosen type is also written to the
				// JVM system properties under the type key.
				if ("db".equals(configUrlType) || "mc".equals(configUrlType)) {
					System.setProperty(CONFIG_URL_TYPE_KEY, configUrlType);
					return configUrlType;
				} 
			}
		}

		// Otherwise the type key is looked up again with "zookeeper" as the default.
		return SystemProperties.getWithEnv(CONFIG_URL_TYPE_KEY, "zookeeper");
	}
    
    public static boolean isKCommonConfigServiceEnable() {
    	return "true".equals(SystemProperties.getWithEnv("enableKConfigService"));
    }
    
    public static String getCommonConfigUrlType() {
    	return getConfigUrlType();
    }
    
    public static ConfigUrlType getConfigUrlTypeEnum() {
		String configUrlType = getConfigUrlType();
		// Matching is case-sensitive on the resolved string; "mc" and any unknown value map to
		// zookeeper.
		if(configUrlType.equals("nacos")) {
			return ConfigUrlType.nacos;
		}else if(configUrlType.equals("db")) {
			return ConfigUrlType.db;
		}else {
			return ConfigUrlType.zookeeper;
		}
	}

    /**
     * Evaluated once during class initialization, so later property changes do not alter the paths
     * built below.
     */
    private static final String configRootPath = initRootPath();

	/**
	 * 只针对zookeeper配置
	 */
	private static String initRootPath() {
		String configUrl = SystemProperties.getWithEnv(CONFIG_URL_KEY);
		ConfigUrlType configUrlType = ConfigUtils.getConfigUrlTypeEnum();
		if (ConfigUrlType.zookeeper == configUrlType) {
			return ZKFactory.getZkRootPath(configUrl);
		}
		return "/";
	}

	/**
	 * No separator is added between root and cluster. With root "/" and cluster "c1", the result
	 * is "/c1/config/common/var".
	 */
	public static String getCommonVarPath(String clusterName) {
		//zkrootpath/{clusterName}/config/common/var
		return configRootPath + clusterName + "/config/common/var";
	}

	public static String getCommonPropertyPath(String clusterName) {
		//zkrootpath/{clusterName}/config/common/prop
		return configRootPath + clusterName + "/config/common/prop";
	}

	public static String getAppPropertyPath(String clusterName, String configAppName) {
		//zkrootpath/{clusterName}/config/bos/prop
		return configRootPath + clusterName + "/config/" + configAppName + "/prop";
	}

	public static String getAppServicePath(String clusterName, String configAppName) {
		//zkrootpath/{clusterName}/config/bos/service
		return configRootPath + clusterName + "/config/" + configAppName + "/service";
	}

	/**
	 * The general form: getAppPropertyPath is this with configtype "prop".
	 */
	public static String getConfigPath(String clusterName, String configAppName, String configtype) {
		//zkrootpath/{clusterName}/config/bos/*
		return configRootPath + clusterName + "/config/" + configAppName + "/" + configtype;
	}

}
