/*
 * With an empty root and appName app1, app2's node is not loaded. After appName becomes
 * "app1,app2" and reinit is called, the test expects app2's value in both the configuration and
 * the system properties, and later changes to that node still arrive.
 */
package kd.bos.config.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ReinitTest {

    @Test
    public void reinitLoadsAgainAndFollowsLaterChanges() throws Exception {
        System.setProperty("configUrl", ZkTestSupport.start(""));
        ZkTestSupport.put("app2", "prop", "k", "from app2");
        assertNull(ConfigurationFactory.getGlobalConfiguration().getProperty("k"));

        System.setProperty("appName", "app1,app2");
        ConfigurationFactory.reinit();
        assertEquals("from app2", ConfigurationFactory.getGlobalConfiguration().getProperty("k"));
        assertEquals("from app2", System.getProperty("k"));

        ZkTestSupport.put("app2", "prop", "k", "changed");
        ZkTestSupport.awaitProperty("k", "changed");
    }
}
