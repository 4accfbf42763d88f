/*
 * Turns on enableKConfigService and publishes data through the save side for cluster "test" under
 * the root /kd. The tests check the global load with variable substitution, following later saves,
 * reads by path, and the save side's read, delete and listing calls. configSave is shared by all
 * tests, and the apps it reports include those saved by any of them.
 */
package kd.bos.config.client.configcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.config.client.ConfigService;
import kd.bos.config.client.ConfigurationFactory;
import kd.bos.config.client.ZkTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

public class KConfigServiceTest {

    private static String configUrl;
    private static KConfigCenterSourceSave configSave;

    @BeforeClass
    public static void publish() throws Exception {
        configUrl = ZkTestSupport.start("/kd");
        System.setProperty("configUrl", configUrl);
        // Set before the first getGlobalConfiguration call, which happens in the first test that
        // runs.
        System.setProperty("enableKConfigService", "true");
        // Saves go to the same ZooKeeper and root as the configUrl the client reads.
        configSave = KConfigCenterFactory.getSourceForSave(ConfigType.ZK, configUrl, "test");
        configSave.save("common", "var", Collections.singletonMap("host", "h1"));
        configSave.save("app1", "prop", Collections.singletonMap("url", "http://${host}/"));
        configSave.save("app1", "other", Collections.singletonMap("k", "from other"));
    }

    @Test
    public void globalConfigurationLoadsAndFollowsSaves() throws Exception {
        assertEquals("http://h1/", ConfigurationFactory.getGlobalConfiguration().getProperty("url"));
        // The global configuration is expected to be kept under the app name with the prefix
        // "kconfig_".
        assertTrue(ConfigService.configAppName_configuration_map.containsKey("kconfig_app1"));
        configSave.save("app1", "prop", Collections.singletonMap("url", "http://h2/"));
        // A save with no variable replaces the value, and the change is awaited on the system
        // property.
        ZkTestSupport.awaitProperty("url", "http://h2/");
    }

    @Test
    public void configurationByPathReadsThatAppAndType() {
        assertEquals("from other", ConfigurationFactory.getConfigurationByPath("/kd/test/config/app1/other").getProperty("k"));
    }

    @Test
    public void saveSideSavesReadsAndDeletes() {
        // save takes either a full node path or an app and type. Both calls here write to the
        // saved/prop node, so its data holds both keys.
        configSave.save("/kd/test/config/saved/prop", Collections.singletonMap("a", 1));
        configSave.save("saved", "prop", Collections.singletonMap("b", "2"));
        // toText gives sorted "app/type/key=value" rows; the Integer 1 prints as "1" when
        // concatenated.
        assertEquals("[saved/prop/a=1, saved/prop/b=2]", toText(configSave.getData("saved", "prop")));

        // Only key a is removed, and b stays.
        configSave.delete("saved", "prop", Collections.singleton("a"));
        assertEquals("[saved/prop/b=2]", toText(configSave.getData("/kd/test/config/saved/prop")));
        // common comes from ZkTestSupport.start and the var save, app1 from publish(), and saved
        // from this test. Compared as sets so order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("common", "app1", "saved")), new HashSet<>(configSave.getConfigNames()));
        assertTrue(toText(configSave.getAllData()).contains("saved/prop/b=2"));
        assertTrue(toText(configSave.getAllData()).contains("app1/other/k=from other"));

        // Only the ZooKeeper type is expected to be registered, both in the type list and in the
        // metadata map.
        assertEquals(Collections.singleton("zookeeper"), KConfigCenterFactory.getSupportedTypes());
        Map<String, List<KConfigCenterSourceSave.ConfigMetaItem>> metaData = KConfigCenterFactory.getSupportedTypesWithMetaData();
        assertEquals(Collections.singleton("zookeeper"), metaData.keySet());
    }

    private static String toText(List<ConfigDTO> data) {
        // Sorting makes the comparison independent of the order getData returns rows in.
        return data.stream().map(d -> d.getConfigAppName() + "/" + d.getConfigType() + "/" + d.getKey() + "=" + d.getValue())
                .sorted().collect(Collectors.toList()).toString();
    }
}
