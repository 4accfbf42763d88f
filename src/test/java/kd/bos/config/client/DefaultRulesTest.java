/*
 * Tests the defaulting rules in ConfigUtils and ConfigForDefaultProperties, which read and write
 * system properties. Each test runs against a clone of those properties that is restored
 * afterwards, so settings do not leak between tests.
 */
package kd.bos.config.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import kd.bos.config.client.util.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DefaultRulesTest {

    private Properties saved;

    @Before
    public void save() {
        // Cloned, so later setProperty calls do not change the saved copy.
        saved = (Properties) System.getProperties().clone();
    }

    @After
    public void restore() {
        // Putting the whole object back also drops any properties the test added.
        System.setProperties(saved);
    }

    @Test
    public void configUrlTypeComesFromTypeOrUrlPrefix() {
        // Without configUrl.type, the type is the prefix before @ in lower case (DB gives db), and
        // reading it stores it as configUrl.type.
        System.setProperty("configUrl", "DB@dbhost:3306");
        assertEquals("db", ConfigUtils.getConfigUrlType());
        assertEquals("db", System.getProperty("configUrl.type"));
        assertEquals(ConfigUrlType.db, ConfigUtils.getConfigUrlTypeEnum());

        // An explicit type is trimmed and takes precedence over the URL prefix, which still says
        // db here.
        System.setProperty("configUrl.type", " nacos ");
        assertEquals(ConfigUrlType.nacos, ConfigUtils.getConfigUrlTypeEnum());

        System.clearProperty("configUrl.type");
        // The mc prefix reports type mc but maps to the zookeeper enum value.
        System.setProperty("configUrl", "mc@mchost");
        assertEquals("mc", ConfigUtils.getConfigUrlType());
        assertEquals(ConfigUrlType.zookeeper, ConfigUtils.getConfigUrlTypeEnum());

        System.clearProperty("configUrl.type");
        System.setProperty("configUrl", "other@zkhost:2181");
        // An unrecognized prefix falls back to zookeeper.
        assertEquals("zookeeper", ConfigUtils.getConfigUrlType());
    }

    @Test
    public void registryDefaultsFillOnlyWhatIsUnset() {
        System.setProperty("bos.zookeeper.notuse", "true");
        System.setProperty("configUrl.type", "db");
        System.setProperty("configUrl", "db@dbhost:3306");
        System.setProperty("DLock.type", "zk");
        System.setProperty("kregistrycenter.enable", "true");
        ConfigForDefaultProperties.setRegistryProperty();

        // Preset values survive: configUrl.type stays db and DLock.type stays zk. Unset keys get
        // nacos, redis, the subkey list and the registry settings, and mservice.registry.url is
        // copied from configUrl.
        assertEquals("db", System.getProperty("configUrl.type"));
        assertEquals("nacos", System.getProperty("mservice.discovery.type"));
        assertEquals("zk", System.getProperty("DLock.type"));
        assertEquals("redis", System.getProperty("IDService.assigner.type"));
        assertEquals("configUrl.type,mservice.discovery.type,IDService.assigner.type,DLock.type,algox.ha.type,bos.zoowhisper.type",
                System.getProperty("bos.zookeeper.notuse.subkey"));
        assertEquals("kregistrycenter", System.getProperty("dubbo.registry.protocol"));
        assertEquals("lightboot_dubbo_db", System.getProperty("mservice.assembly.type"));
        assertEquals("db@dbhost:3306", System.getProperty("mservice.registry.url"));
    }

    @Test
    public void configDefaultsTurnOnKConfigServiceForOtherTypes() {
        System.setProperty("configUrl", "zkhost:2181");
        ConfigForDefaultProperties.setConfigProperty();
        // A plain ZooKeeper URL leaves enableKConfigService unset; a db URL turns it on and also
        // defaults DLock.type to redis.
        assertNull(System.getProperty("enableKConfigService"));

        System.setProperty("configUrl", "db@dbhost:3306");
        ConfigForDefaultProperties.setConfigProperty();
        assertEquals("true", System.getProperty("enableKConfigService"));
        assertEquals("redis", System.getProperty("DLock.type"));
    }
}
