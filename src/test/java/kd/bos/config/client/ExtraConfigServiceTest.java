/*
 * Checks which value wins between the common centre and an extra centre of type zkextra, both in
 * the merged configuration and in system properties.
 */
package kd.bos.config.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExtraConfigServiceTest {

    @Test
    public void extraCentreWinsOverCommonUnlessOverrideIsOff() throws Exception {
        System.setProperty("configUrl", ZkTestSupport.start(""));
        System.setProperty("configServer.extra.types", "zkextra");
        ZkTestSupport.put("common", "prop", "k", "from common");
        // The extra centre's data sits under the app name common-extra.
        ZkTestSupport.put("common-extra", "prop", "k", "from extra");

        assertEquals("from extra", ConfigurationFactory.getGlobalConfiguration().getProperty("k"));
        assertEquals("from extra", System.getProperty("k"));

        System.setProperty("configServer.extra.override.enable", "false");
        // reinit reloads, so the override switch takes effect; with it off, the common value wins.
        ConfigurationFactory.reinit();
        assertEquals("from common", ConfigurationFactory.getGlobalConfiguration().getProperty("k"));
        assertEquals("from common", System.getProperty("k"));
    }
}
