/*
 * Read-only carrier for one stored item: app name and config type locate its group, key names the
 * item and value holds its text; ZookeeperConfigCenterSourceSave.getData builds one per child
 * node.
 */
package kd.bos.config.client.configcenter;

/**
 * One saved configuration item.
 */
public class ConfigDTO {

    private String configAppName;
    private String configType;
    private String key;
    private String value;

    public ConfigDTO(String configAppName, String configType, String key, String value) {
        this.configAppName = configAppName;
        this.configType = configType;
        this.key = key;
        this.value = value;
    }

    public String getConfigAppName() {
        return configAppName;
    }

    public String getConfigType() {
        return configType;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
