/*
 * Publishes var and prop nodes to a test ZooKeeper, then checks the merged global configuration:
 * app values beat common ones, -D values beat both in system properties, ${var} references are
 * substituted, and a missing configUrl makes ConfigurationFactoryNew fail.
 */
package kd.bos.config.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import kd.bos.config.client.impl.ConfigurationFactoryNew;
import kd.bos.exception.KDException;

import org.junit.BeforeClass;
import org.junit.Test;

public class GlobalConfigurationTest {

    private static String configUrl;

    @BeforeClass
    public static void publish() throws Exception {
        configUrl = ZkTestSupport.start("");
        ZkTestSupport.put("common", "var", "dbHost", "db.local");
        ZkTestSupport.put("common", "prop", "shared", "from common");
        ZkTestSupport.put("common", "prop", "overridden", "from common");
        ZkTestSupport.put("common", "prop", "db.url", "jdbc:mysql://${dbHost}/app");
        ZkTestSupport.put("app1", "prop", "shared", "from app1");
        ZkTestSupport.put("app1", "prop", "overridden", "from app1");
        // Set before loading so that it counts as a -D value, which the loaded configuration must
        // not overwrite.
        System.setProperty("overridden", "from -D");
    }

    @Test
    public void loadsMergedConfigurationIntoSystemProperties() {
        System.setProperty("configUrl", configUrl);
        Configuration configuration = ConfigurationFactory.getGlobalConfiguration();

        assertEquals("from app1", configuration.getProperty("shared"));
        assertEquals("from app1", System.getProperty("shared"));
        assertEquals("from -D", System.getProperty("overridden"));
        assertEquals("jdbc:mysql://db.local/app", configuration.getProperty("db.url"));
        assertEquals("jdbc:mysql://db.local/app", System.getProperty("db.url"));
        // Loading also sets mc.isstarted to true in system properties.
        assertEquals("true", System.getProperty("mc.isstarted"));
    }

    @Test
    public void missingConfigUrlFails() {
        System.clearProperty("configUrl");
        // Building the factory directly bypasses the cached one, so the missing URL is checked
        // afresh.
        KDException e = assertThrows(KDException.class, ConfigurationFactoryNew::new);
        assertTrue(e.getMessage().contains("Config Url not assigned"));
    }
}
