package kd.bos.config.client;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;

/**
 * An in-process ZooKeeper for one test class (each runs in a JVM of its own), with cluster "test"
 * and app "app1", and the nodes that tests publish under {root}test/config/{app}/{type}.
 */
public class ZkTestSupport {

    private static TestingServer server;
    private static CuratorFramework client;
    private static String rootPath;

    /**
     * Starts ZooKeeper, publishes the log.config that init requires and returns the configUrl.
     */
    public static String start(String root) throws Exception {
        server = new TestingServer();
        client = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100));
        client.start();
        rootPath = root;
        System.setProperty("clusterName", "test");
        System.setProperty("appName", "app1");
        put("common", "prop", "log.config", "<configuration/>");
        return server.getConnectString() + root;
    }

    public static void put(String app, String type, String key, String value) throws Exception {
        client.create().orSetData().creatingParentsIfNeeded().forPath(path(app, type, key), value.getBytes(StandardCharsets.UTF_8));
    }

    public static void delete(String app, String type, String key) throws Exception {
        client.delete().forPath(path(app, type, key));
    }

    private static String path(String app, String type, String key) {
        return rootPath + "/test/config/" + app + "/" + type + "/" + key;
    }

    /**
     * Waits up to ten seconds for a change to reach the system property.
     */
    public static void awaitProperty(String key, String expected) throws InterruptedException {
        for (int i = 0; i < 100 && !Objects.equals(expected, System.getProperty(key)); i++) {
            Thread.sleep(100);
        }
        assertEquals(key, expected, System.getProperty(key));
    }
}
