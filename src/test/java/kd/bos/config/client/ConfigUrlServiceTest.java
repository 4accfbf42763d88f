/*
 * Checks that, with no configUrl property set, the URL from TestConfigUrlService loads the global
 * configuration and is then written back as the configUrl system property.
 */
package kd.bos.config.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigUrlServiceTest {

    @Test
    public void providerUrlReachesTheConfigServices() throws Exception {
        String configUrl = ZkTestSupport.start("");
        ZkTestSupport.put("app1", "prop", "k", "from app1");
        System.clearProperty("configUrl");
        TestConfigUrlService.configUrl = configUrl;

        assertEquals("from app1", ConfigurationFactory.getGlobalConfiguration().getProperty("k"));
        assertEquals(configUrl, System.getProperty("configUrl"));
    }
}
