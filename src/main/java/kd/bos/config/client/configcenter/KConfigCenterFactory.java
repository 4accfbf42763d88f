/*
 * Caches backend sources by connection parameters and creates them through extension lookups keyed
 * by the type string. Register sources are keyed by url, cluster, app name and config type; save
 * sources are keyed by url and cluster only. The factory also reports which save extensions exist,
 * together with their field metadata.
 */
package kd.bos.config.client.configcenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.extension.ExtensionFactory;

public class KConfigCenterFactory {

    private static ExtensionFactory<KConfigCenterSource> kConfigCenterSourceExtensionFactory = ExtensionFactory
            .getExtensionFacotry(KConfigCenterSource.class);
    private static ExtensionFactory<KConfigCenterSourceSave> kConfigCenterSaveExtensionFactory = ExtensionFactory
            .getExtensionFacotry(KConfigCenterSourceSave.class);

    private static Map<String, KConfigCenterSource> sourceMap = new ConcurrentHashMap<>(1);
    private static Map<String, KConfigCenterSourceSave> sourceForSaveMap = new ConcurrentHashMap<>(1);

    public static KConfigCenterSource getSourceForRegister(ConfigType type, String url, String clusterName, String configAppName, String configType) {
        // The parts are joined with no separator, so ("ab","c") and ("a","bc") give the same cache
        // key.
        String key = url + clusterName + configAppName + configType;
        return sourceMap.computeIfAbsent(key, k -> {
            // Runs once per key inside computeIfAbsent, so init completes before any caller sees
            // the source. The type argument is not part of the key, so a later call with a
            // different type but the same strings gets the earlier source.
            KConfigCenterSource source = kConfigCenterSourceExtensionFactory.getExtension(type.getType(), false);
            source.init(url, clusterName, configAppName, configType);
            return source;
        });
    }

    public static KConfigCenterSourceSave getSourceForSave(ConfigType configType, String url, String clusterName) {
        String key = url + clusterName;
        return sourceForSaveMap.computeIfAbsent(key, k -> {
            KConfigCenterSourceSave source = kConfigCenterSaveExtensionFactory.getExtension(configType.getType(), false);
            source.init(url, clusterName);
            return source;
        });

    }

    public static Set<String> getSupportedTypes() {
        return kConfigCenterSaveExtensionFactory.getExtensionClasses().keySet();
    }

    public static Map<String, List<KConfigCenterSourceSave.ConfigMetaItem>> getSupportedTypesWithMetaData() {
        Set<String> supportedTypes = getSupportedTypes();
        Map<String, List<KConfigCenterSourceSave.ConfigMetaItem>> m = new HashMap<>(2);
        for (String type:supportedTypes) {
            // Uses the one-argument getExtension, unlike the cached creation paths, and fills one
            // map entry per extension name.
            m.put(type, kConfigCenterSaveExtensionFactory.getExtension(type).getSupportedTypesMetaData());
        }
        return m;
    }

}
