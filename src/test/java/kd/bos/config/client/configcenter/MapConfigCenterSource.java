package kd.bos.config.client.configcenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A config-centre source registered as "db", as a caller registers one: its data is a map per app
 * name and config type that the test writes, and it sends no change events.
 */
public class MapConfigCenterSource implements KConfigCenterSource {

    static final Map<String, Map<String, Object>> DATA = new ConcurrentHashMap<>();

    private Map<String, Object> data;

    @Override
    public void init(String url, String clusterName, String configAppName, String configType) {
        data = DATA.computeIfAbsent(configAppName + "/" + configType, k -> new ConcurrentHashMap<>());
    }

    @Override
    public void registListener(KConfigCenterConfigurationSource.CallBackEvent callBackEvent) {
    }

    @Override
    public Map<String, Object> getData() {
        return data;
    }

    @Override
    public void close() {
    }
}
