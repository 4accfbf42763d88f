package kd.bos.config.client.configcenter;

import java.util.Map;

/**
 * Read side of a config center: the data of one app name and config type, and its changes.
 */
public interface KConfigCenterSource {

    void init(String url, String clusterName, String configAppName, String configType);

    void registListener(KConfigCenterConfigurationSource.CallBackEvent callBackEvent);

    Map<String, Object> getData();

    void close();
}
