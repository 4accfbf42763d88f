/*
 * Builds the process-wide layered configuration when the factory is constructed, and rebuilds it
 * on _reinit. init resolves the config URL, checks that the config service is reachable and exits
 * the process if it is not, then builds the variable map followed by the global configuration made
 * from system, environment, application and config-center sources. It then installs a _Properties
 * wrapper over the system properties and may start the HA keep-alive service. Variable changes
 * flow back through a listener that rewrites the dependent system properties. Path-specific
 * configurations are created lazily and cached per path.
 */
package kd.bos.config.client.impl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import kd.bos.config.client.ConfigForDefaultProperties;
import kd.bos.config.client.ConfigService;
import kd.bos.config.client.ConfigServiceFactory;
import kd.bos.config.client.Configuration;
import kd.bos.config.client.ConfigurationFactory;
import kd.bos.config.client.abc.ABCConfiguration;
import kd.bos.config.client.abc.ApplicationPropertiesConfiguration;
import kd.bos.config.client.abc.SystemEnvConfiguration;
import kd.bos.config.client.abc.SystemPropertiesConfiguration;
import kd.bos.config.client.adapter.CommonConfiguration;
import kd.bos.config.client.adapter.ExtraConfiguration;
import kd.bos.config.client.configurl.ConfigUrlService;
import kd.bos.config.client.spi.ExtraConfigService;
import kd.bos.config.client.util.ConfigUtils;
import kd.bos.config.client.var.VarChangeListener;
import kd.bos.config.client.var.VarItem;
import kd.bos.config.client.var.VarMap;
import kd.bos.config.client.var.VarProxyConfiguration;
import kd.bos.config.client.var.VarSystemPropertySetter;
import kd.bos.config.client.zk.ZookeeperConfiguration;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.extension.ExtensionFactory;
import kd.bos.ha.component.KeepAliveService;
import kd.bos.instance.Instance;
import kd.bos.util.SafeLogUtils;
import kd.bos.util.StringUtils;
import kd.bos.util.SystemProperties;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.log4j.Logger;

/**
 * 配置文件类，在这里加载全局配置，提供全局变量获取
 *
 */
public class ConfigurationFactoryNew extends ConfigurationFactory {

    private static Logger logger = Logger.getLogger(ConfigurationFactoryNew.class);

    static {
        // Runs once at class load; any exception or Error from setting default properties is
        // logged and swallowed, so loading this class does not fail.
        try {
            ConfigForDefaultProperties.setConfigProperty();
        } catch (Exception | Error e) {
            SafeLogUtils.error(ConfigurationFactoryNew.class, "set default properties error", e);
        }
    }

    /**
     * Resolved by init, and reused as the connection string when _getConfigurationByPath builds a
     * ZookeeperConfiguration.
     */
    private String configUrl = null;
    private String configUrlType = null;
    /**
     * One config-center source is added per entry, plus a shared "common" source.
     */
    private String[] configAppName = null;
    /**
     * Assigned only when the config service reports a variable config name; otherwise initGlobal
     * passes whatever value it holds, null on first run.
     */
    private VarMap varMap = null;

    private ABCConfiguration abcConfiguration;
    private VarProxyConfiguration globalConfiguration = null;

    /**
     * computeIfAbsent on this map creates each path's configuration at most once.
     */
    private Map<String, Configuration> configurationMap = new ConcurrentHashMap<>(8);

    public ConfigurationFactoryNew(){
        // The context stays bound to this thread for the whole of init and is removed on exit,
        // even if init throws.
        try (ConfigInitContext initContext = ConfigInitContext.getOrCreate()){
            init();
        }

        // Reached only if init did not throw, including when init returned early; failures here
        // are logged only.
        try {
            ConfigForDefaultProperties.setRegistryProperty();
        } catch (Exception | Error e) {
            SafeLogUtils.error(ConfigurationFactoryNew.class, "set default properties error", e);
        }
    }

    @Override
    public void _reinit() {
        if (varMap != null) {
            varMap.clear();
        }      

        if (abcConfiguration != null) {
            abcConfiguration.clearListeners();
        }
        if (globalConfiguration != null) {
            globalConfiguration.clearListeners();
        }

        // Unlike the constructor, init runs here without a ConfigInitContext bound.
        init();
    }

    private void init() {
        // A NUL delimiter means values containing commas stay single strings instead of being
        // split into lists.
        AbstractConfiguration.setDefaultListDelimiter((char) 0);
        // Lookup order is service providers, then /app.properties, then the configUrl system
        // property or environment variable; the first non-null value wins.
        configUrl = getConfigUrlBySPI();

        if (configUrl == null) {
            configUrl = getConfigUrlByConfigFile();
        }

        if (configUrl == null) {
            configUrl = SystemProperties.getWithEnv("configUrl");
            if (configUrl == null) {
                throw new KDException(BosErrorCode.zookeepConfiguration, new Object[] { "Config Url not assigned,configUrl" });
            }
        }

        configAppName = Instance.getConfigAppName();
        configUrlType = ConfigUtils.getConfigUrlType();

        ConfigService configService = ConfigServiceFactory.getConfigService(configUrlType);

        // Waits up to 30000 ms; on failure the process logs the problem, pauses, then exits with
        // status -1.
        boolean connectionFlag = configService.checkConnection(30000L);
        if (!connectionFlag) {
            String tip = configUrlType + " service checkConnection fail, will shutdown now. please check configUrl config.";
            logger.error(tip);
            System.out.println("ERROR:" + tip);
            // 20 * 1000 * 1000 is 20,000,000 as an int, and the final 1000L makes the product the
            // long 20,000,000,000 ns, which is 20 seconds.
            LockSupport.parkNanos(20 * 1000 * 1000 * 1000L);
            System.exit(-1);
        }

        // If any required property is missing or empty, init returns here and skips variables, the
        // global configuration and every later step, leaving globalConfiguration at its previous
        // value.
        String[] needPros = configService.needProperties();
        if (needPros != null && needPros.length > 0) {
            for (String needP : needPros) {
                if (System.getProperty(needP) == null || System.getProperty(needP).length() == 0) {
                    return;
                }
            }
        }

        // Must run before initGlobal, which hands varMap to VarSystemPropertySetter and
        // VarProxyConfiguration.
        initVar();

        initGlobal();

        // Only the exact string "false" enables the log.config check, so "FALSE" or "no" skips it.
        String isMCString = SystemProperties.getWithEnv("isMC", "false");
        if ("false".equals(isMCString)) {
            String logConfig = System.getProperty("log.config");
            if (StringUtils.isEmpty(logConfig)) {
                String tip = "No log.config configurations found in config center. Please check clusterName config,or publish configurations using the MC platform.";
                logger.error(tip);
                System.out.println("ERROR:" + tip);
                LockSupport.parkNanos(20 * 1000 * 1000 * 1000L);
                System.exit(-1);
            }
        }
        // Wraps the current system properties in _Properties and installs it, so later System
        // property reads and writes go through that object.
        _Properties props = new _Properties(System.getProperties());
        System.setProperties(props);

        System.setProperty("mc.isstarted", "true");

        // When ha.component.enable is true, the flag is copied to system properties and
        // KeepAliveService is started. Any exception is logged and startup continues.
        try {
            // Read through globalConfiguration, so any layered source can enable HA, not only
            // system properties.
            String property = globalConfiguration.getProperty("ha.component.enable", "false");
            if (Boolean.parseBoolean(property)) {
                System.setProperty("ha.component.enable", property);
                KeepAliveService.start();
            }
        } catch (Exception e){
            logger.error("start KeepAliveService error:", e);
        }
    }

    /**
     * The first provider returning a non-null URL wins and is copied into system properties.
     * Providers that throw are logged and skipped. Returns null when none supplies one.
     */
    private String getConfigUrlBySPI() {
        String configUrl = null;
        ServiceLoader<ConfigUrlService> serviceLoader = ServiceLoader.load(ConfigUrlService.class);
        Iterator<ConfigUrlService> itr = serviceLoader.iterator();
        // A provider that fails to instantiate throws from itr.next(), which is inside the try, so
        // it is logged and iteration moves on.
        while (itr.hasNext()) {
            try {
                ConfigUrlService loaded = itr.next();
                if (loaded instanceof ConfigUrlService) {
                    configUrl = loaded.getConfigUrl();
                    logger.info("ConfigurationFactoryNew getConfigUrlBySPI successfully loaded class: " + loaded.getClass().getName());
                    if (configUrl != null) {
                        System.setProperty("configUrl", configUrl);
                        return configUrl;
                    }
                }
            } catch (Exception | Error e) {
                logger.warn("Load configUrlServices failed,errorMessage:" + e.getMessage(), e);
            }
        }
        return configUrl;
    }

    /**
     * Reads configUrl from /app.properties at the classpath root; a missing file, an empty value
     * or any I/O error yields null, and a found value is also copied into system properties.
     */
    private String getConfigUrlByConfigFile() {
        Properties properties = new Properties();
        InputStream inputStream;
        try {
            inputStream = this.getClass().getResourceAsStream("/app.properties");
            try {
                if (inputStream != null) {
                    properties.load(inputStream);
                    String configUrl = properties.getProperty("configUrl");
                    if(StringUtils.isNotEmpty(configUrl)){
                        System.setProperty("configUrl", configUrl);
                        return configUrl;
                    }
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    private void initVar() {
        ConfigService  configService = ConfigServiceFactory.getConfigService(configUrlType);
        // When a variable config name exists, this service is pointed at that name and wrapped as
        // the source VarMap reads variables from.
        if (configService.getVarConfigName() != null) {
            configService.setConfigAppName(configService.getVarConfigName());
            this.varMap = new VarMap(new CommonConfiguration(configService), new VarChangeListener() {
                @Override
                public void onChange(String refKey, String varName, String varValue) {
                    // Re-reads the key that references the variable, applies that variable's
                    // transform and republishes the result as a system property; keys absent from
                    // the global configuration are ignored.
                    String value = globalConfiguration.getProperty(refKey);
                    if (value != null) {
                        VarItem varItem = varMap.get(varName);
                        value = varItem.transform(value);
                        System.setProperty(refKey, value);
                    }
                }
            });
        }
    }

    @Override
    public Configuration _getGlobalConfiguration() {
        return this.globalConfiguration;
    }

    private void initGlobal() {
        AbstractConfiguration.setDefaultListDelimiter((char) 0);

        // This list order is the order passed to ABCConfiguration: system properties, environment,
        // application properties, then config-center sources.
        List<Configuration> configurationList = new ArrayList<>();
        configurationList.add(new SystemPropertiesConfiguration());
        configurationList.add(new SystemEnvConfiguration());
        configurationList.add(new ApplicationPropertiesConfiguration());

        // Defaults to true, which places extra config-center sources before the common ones; any
        // value other than a case-insensitive "true" places them after.
        String extConfigLoadFirst = SystemProperties.getWithEnv("configServer.extra.override.enable", "true");
        boolean extConfigLoadFirstFlag = Boolean.parseBoolean(extConfigLoadFirst);
        //是否优先加载extra扩展配置，默认true
        if (extConfigLoadFirstFlag) {
            //扩展配置加载优先
            loadExtConfigServer(configurationList);
            loadCommonConfigServer(configurationList);
        } else {
            loadCommonConfigServer(configurationList);
            loadExtConfigServer(configurationList);
        }

        VarSystemPropertySetter vps = new VarSystemPropertySetter(varMap);

        // abcConfiguration holds the sources, and globalConfiguration wraps it with varMap to
        // serve variable-aware lookups.
        abcConfiguration = new ABCConfiguration(configurationList.toArray(new Configuration[configurationList.size()]), vps);
        globalConfiguration = new VarProxyConfiguration(abcConfiguration, varMap);
    }

    private void loadCommonConfigServer(List<Configuration> configurationList) {
        // Each application name gets a source from its own getConfigService call, followed by one
        // for "common"; for example, names {a, b} add a, b and common.
        for (int i = 0; i < this.configAppName.length; i++) {
            String tempConfigAppName = this.configAppName[i];
            ConfigService  configService = ConfigServiceFactory.getConfigService(configUrlType);
            configService.setConfigAppName(tempConfigAppName);
            configurationList.add(new CommonConfiguration(configService));
        }

        ConfigService  configService = ConfigServiceFactory.getConfigService(configUrlType);
        configService.setConfigAppName("common");
        configurationList.add(new CommonConfiguration(configService));
    }

    /**
     * @Description 增加扩展配置中心的配置
     **/
    private void loadExtConfigServer(List<Configuration> configurationList) {
        // 增加基于extra（扩展）配置中心用法，
        String extConfigCenters = SystemProperties.getWithEnv("configServer.extra.types");
        // With no extra types configured, no extra sources are added.
        if (StringUtils.isEmpty(extConfigCenters)) {
            return;
        }
        ExtensionFactory<ExtraConfigService> configSpiFactory = ExtensionFactory.getExtensionFacotry(ExtraConfigService.class);
        // Each comma-separated type adds one source per application name plus one for "common";
        // for example, "x,y" with names {a} adds x:a, x:common, y:a and y:common.
        String[] configCenterArray = extConfigCenters.split(",");
        for (String tempConfigCenter : configCenterArray) {
            for (int i = 0; i < this.configAppName.length; i++) {
                String tempConfigAppName = configAppName[i];
                ExtraConfigService extraConfigService = configSpiFactory.getExtension(tempConfigCenter, false);
                extraConfigService.setConfigAppName(tempConfigAppName);
                configurationList.add(new ExtraConfiguration(extraConfigService));
            }
            ExtraConfigService extraConfigService = configSpiFactory.getExtension(tempConfigCenter, false);
            extraConfigService.setConfigAppName("common");
            configurationList.add(new ExtraConfiguration(extraConfigService));
        }
    }

    /**
     *@Description 可以兼容老的zookeeper方式
     **/
    @Override
    public Configuration _getConfigurationByPath(String path) {
        // The type is re-read on every call instead of using the field. Zookeeper with
        // isKCommonConfigServiceEnable false yields a ZookeeperConfiguration on configUrl;
        // otherwise the result is a CommonConfiguration scoped to the path. The first result for a
        // path is cached and returned afterwards even if the type changes.
        String configUrlType = ConfigUtils.getConfigUrlType();
        if (configUrlType.equals("zookeeper") && !ConfigUtils.isKCommonConfigServiceEnable()) {
            return configurationMap.computeIfAbsent(path, v -> new ZookeeperConfiguration(configUrl, path));
        } else {
            return configurationMap.computeIfAbsent(path, v -> {
                ConfigService configService = ConfigServiceFactory.getConfigService(configUrlType);
                configService.setConfigPath(path);
                return new CommonConfiguration(configService);
            });
        }
    }

}
