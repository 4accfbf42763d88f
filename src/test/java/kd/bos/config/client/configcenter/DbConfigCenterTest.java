/*
 * The "db@" prefix of configUrl selects the source registered as "db", MapConfigCenterSource. Its
 * maps are filled directly here and it sends no events. The test expects reads outside init to go
 * to the source each time, while reads inside an open ConfigInitContext return the value loaded
 * earlier.
 */
package kd.bos.config.client.configcenter;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.config.client.Configuration;
import kd.bos.config.client.ConfigurationFactory;
import kd.bos.config.client.impl.ConfigInitContext;

import org.junit.Test;

public class DbConfigCenterTest {

    @Test
    public void dbTypeReadsTheSourceDirectlyOutsideInit() {
        System.setProperty("configUrl", "db@dbhost:3306");
        System.setProperty("clusterName", "test");
        System.setProperty("appName", "app1");
        Map<String, Object> common = new ConcurrentHashMap<>();
        common.put("log.config", "<configuration/>");
        // Keys are "app/type", as MapConfigCenterSource.init builds them. log.config is published
        // for the first load.
        MapConfigCenterSource.DATA.put("common/prop", common);
        Map<String, Object> app1 = new ConcurrentHashMap<>();
        app1.put("port", "8080");
        MapConfigCenterSource.DATA.put("app1/prop", app1);

        assertEquals("8080", ConfigurationFactory.getGlobalConfiguration().getProperty("port"));
        Configuration configuration = ConfigurationFactory.getConfigurationByPath("/test/config/app1/prop");
        // No event follows this change, so the 9090 read next can only come from reading the map
        // again.
        app1.put("port", "9090");
        assertEquals("9090", configuration.getProperty("port"));
        try (ConfigInitContext context = ConfigInitContext.getOrCreate()) {
            assertEquals("8080", configuration.getProperty("port"));
        }
    }
}
