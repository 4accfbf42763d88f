/*
 * Sets the location system properties first, saves the data next, and loads the configuration only
 * after that, so the first load already holds the data. The TestingServer is closed when the try
 * block ends, after the change has been polled for.
 */
package kd.bos.config.client.example;

import java.util.HashMap;
import java.util.Map;

import kd.bos.config.client.Configuration;
import kd.bos.config.client.ConfigurationFactory;
import kd.bos.config.client.configcenter.ConfigType;
import kd.bos.config.client.configcenter.KConfigCenterFactory;
import kd.bos.config.client.configcenter.KConfigCenterSourceSave;

import org.apache.curator.test.TestingServer;

/**
 * Publishes a few properties to an in-process ZooKeeper, loads the global configuration from it,
 * then changes one property and shows the new value arriving.
 */
public class ConfigClientExample {

    public static void main(String[] args) throws Exception {
        try (TestingServer server = new TestingServer()) {
            String configUrl = server.getConnectString();
            // clusterName "demo" must match the cluster given to getSourceForSave, or the client
            // would read other nodes.
            System.setProperty("configUrl", configUrl);
            System.setProperty("clusterName", "demo");
            System.setProperty("appName", "orders");

            KConfigCenterSourceSave configSave = KConfigCenterFactory.getSourceForSave(ConfigType.ZK, configUrl, "demo");
            configSave.save("common", "var", properties("dbHost", "db.demo.local"));
            // log.config is published along with the other common properties, as the tests also do
            // before a first load.
            configSave.save("common", "prop", properties("log.config", "<configuration/>",
                    "db.url", "jdbc:mysql://${dbHost}:3306/demo", "greeting", "hello from common"));
            configSave.save("orders", "prop", properties("greeting", "hello from orders"));

            Configuration configuration = ConfigurationFactory.getGlobalConfiguration();
            System.out.println("greeting = " + configuration.getProperty("greeting"));
            System.out.println("db.url = " + configuration.getProperty("db.url"));
            System.out.println("mc.isstarted = " + System.getProperty("mc.isstarted"));

            configSave.save("orders", "prop", properties("greeting", "hello again"));
            // Waits up to 100 × 100 ms, about ten seconds, and stops early once the new value
            // appears.
            for (int i = 0; i < 100 && !"hello again".equals(System.getProperty("greeting")); i++) {
                Thread.sleep(100);
            }
            System.out.println("after the change: greeting = " + System.getProperty("greeting"));
        }
    }

    /**
     * Reads arguments as key/value pairs: ("a", "1", "b", "2") gives {a=1, b=2}. An odd count
     * makes keysAndValues[i + 1] throw ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> properties(String... keysAndValues) {
        Map<String, Object> properties = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return properties;
    }
}
