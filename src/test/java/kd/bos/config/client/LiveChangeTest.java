/*
 * Checks that node changes made after the global configuration has loaded reach system properties
 * and change listeners. load() starts ZooKeeper, publishes every starting node and then loads the
 * configuration once, so the first load sees them all. The tests then put or delete nodes and poll
 * until the effect appears. The static configuration and the listener log are shared by all tests
 * in this class, so each test works on keys of its own.
 */
package kd.bos.config.client;

import static kd.bos.config.client.ZkTestSupport.awaitProperty;
import static kd.bos.config.client.ZkTestSupport.delete;
import static kd.bos.config.client.ZkTestSupport.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.encrypt.util.EncryptProperties;

import org.junit.BeforeClass;
import org.junit.Test;

public class LiveChangeTest {

    private static Configuration global;
    /**
     * Written by the listener while the test thread polls it, so it must allow concurrent reads.
     * It is never cleared, so awaitChange can match an entry recorded during an earlier test.
     */
    private static List<String> changes = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void load() throws Exception {
        System.setProperty("configUrl", ZkTestSupport.start("/kd"));
        put("common", "var", "dbHost", "db1");
        put("common", "prop", "db.url", "jdbc:mysql://${dbHost}/app");
        put("common", "prop", "shared", "from common");
        // The tests expect a key ending in .properties to be split into its entries: pool.min=1
        // and pool.max=5 become properties, and the key itself does not.
        put("common", "prop", "pool.properties", "pool.min=1\npool.max=5");
        // Expected to add schema1 to EncryptProperties.SCHEMA_BASED_ENCRYPT_SCHEMA_IDS, as checked
        // at the start of the first test.
        put("common", "prop", "mc.strict.properties", "schema1=");
        // app1's value outranks common's, so the property reads "from app1".
        put("app1", "prop", "shared", "from app1");
        put("other", "prop", "k", "v1");
        global = ConfigurationFactory.getGlobalConfiguration();
        // Registered after the load, so it records only later changes, each as "key=value".
        global.addConfigurationChangeListener((key, value) -> changes.add(key + "=" + value));
    }

    @Test
    public void nodeChangesReachSystemPropertiesAndListeners() throws Exception {
        assertTrue(EncryptProperties.SCHEMA_BASED_ENCRYPT_SCHEMA_IDS.contains("schema1"));

        // a change in common leaves the app's value in place; the marker shows it was handled
        put("common", "prop", "shared", "common changed");
        // The common change leaves nothing visible to wait on, so this later node is awaited
        // instead, on the assumption that events are handled in order.
        put("common", "prop", "marker", "1");
        awaitProperty("marker", "1");
        assertEquals("from app1", System.getProperty("shared"));

        put("app1", "prop", "added", "new");
        awaitChange(changes, "added=new");
        assertEquals("new", System.getProperty("added"));

        // With app1's override gone, the property falls back to common's changed value.
        delete("app1", "prop", "shared");
        awaitProperty("shared", "common changed");
        delete("common", "prop", "marker");
        // A deleted node is reported to listeners with the value null.
        awaitChange(changes, "marker=null");
        assertNull(System.getProperty("marker"));
    }

    /**
     * Listeners are told after system properties are written.
     */
    private static void awaitChange(List<String> changes, String change) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, and stops as soon as the entry
        // appears.
        for (int i = 0; i < 100 && !changes.contains(change); i++) {
            Thread.sleep(100);
        }
        assertTrue(change, changes.contains(change));
    }

    @Test
    public void propertiesTextEntriesFollowTheText() throws Exception {
        assertEquals("5", System.getProperty("pool.max"));
        assertNull(System.getProperty("pool.properties"));

        // entries left out of the new text are removed after the others are set
        put("common", "prop", "pool.properties", "pool.min=2\npool.idle=3");
        // pool.max is absent from the new text and must be cleared; pool.min and pool.idle take
        // the new values.
        awaitProperty("pool.max", null);
        assertEquals("2", System.getProperty("pool.min"));
        assertEquals("3", System.getProperty("pool.idle"));

        // Deleting the whole node removes the entries it had set.
        delete("common", "prop", "pool.properties");
        awaitProperty("pool.min", null);
    }

    @Test
    public void variableChangeIsSubstitutedAgain() throws Exception {
        assertEquals("jdbc:mysql://db1/app", System.getProperty("db.url"));
        put("common", "var", "dbHost", "db2");
        awaitProperty("db.url", "jdbc:mysql://db2/app");
    }

    @Test
    public void configurationByPathFollowsItsNodes() throws Exception {
        // "other" is not in appName, so its node is reached only by its full path under the root
        // /kd.
        Configuration configuration = ConfigurationFactory.getConfigurationByPath("/kd/test/config/other/prop");
        assertEquals("v1", configuration.getProperty("k"));

        List<String> pathChanges = new CopyOnWriteArrayList<>();
        // This listener is on the path configuration only, so it records only changes to that
        // node.
        configuration.addConfigurationChangeListener((key, value) -> pathChanges.add(key + "=" + value));
        put("other", "prop", "k", "v2");
        awaitChange(pathChanges, "k=v2");
        assertEquals("v2", configuration.getProperty("k"));
    }
}
