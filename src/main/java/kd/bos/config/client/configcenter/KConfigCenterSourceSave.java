/*
 * Defines the storage side of a configuration-center backend. An implementation is initialized
 * with a URL and cluster, then stores, deletes and lists properties by app name and config type.
 * The path-based defaults split a root path on "/" and take its last two segments as app name and
 * config type. The metadata methods describe the input fields a backend needs, using
 * ConfigMetaItem and ComboBoxOption.
 */
package kd.bos.config.client.configcenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.config.client.ConfigUrlType;

public interface KConfigCenterSourceSave {

    void init(String url, String clusterName);

    void save(String configAppName, String configType, Map<String, Object> properties);

    default void save(String configRootPath, Map<String, Object> properties) {
        // For "/config/app1/common" the split gives app name "app1" and type "common". A path with
        // fewer than two segments, such as "x", throws ArrayIndexOutOfBoundsException.
        String[] tempArray = configRootPath.split("/");
        String configAppName = tempArray[tempArray.length - 2];
        String configType = tempArray[tempArray.length - 1];
        save(configAppName, configType, properties);
    };

    void delete(String configAppName, String configType, Set<String> keys);

    default void delete(String configRootPath, Set<String> keys) {
        // String.split drops trailing empty segments, so "app1/common/" resolves the same as
        // "app1/common".
        String[] tempArray = configRootPath.split("/");
        String configAppName = tempArray[tempArray.length - 2];
        String configType = tempArray[tempArray.length - 1];
        delete(configAppName, configType, keys);
    };

    List<ConfigDTO> getData(String configAppName, String configType);

    List<ConfigDTO> getAllData ();

    default List<ConfigDTO> getData(String configRootPath) {
        // Same split rule as the path-based save and delete: the last two segments select the app
        // and type to read.
        String[] tempArray = configRootPath.split("/");
        String configAppName = tempArray[tempArray.length - 2];
        String configType = tempArray[tempArray.length - 1];
        return getData(configAppName, configType);
    };

    List<String> getConfigNames();

    /**
     * Backends that need no extra fields inherit an empty list, so getSupportedTypesWithMetaData
     * still lists them, with no items.
     */
    default List<ConfigMetaItem> getSupportedTypesMetaData() {
        return new ArrayList<>(1);
    };

    /**
     * defaultValue, the combo-box fields and the check fields keep their defaults, null or false.
     * Set them on the returned item when a field needs them.
     */
    default ConfigMetaItem buildConfigMetaItem(ConfigUrlType type, String name, String displayName, String tips, boolean required, boolean isMask) {
        ConfigMetaItem item = new ConfigMetaItem();
        item.setDisplayName(displayName);
        item.setName(name);
        item.setType(type);
        item.setTips(tips);
        item.setRequired(required);
        item.setMask(isMask);
        return item;
    }

    /**
     * Describes one input field a backend requires: its URL type, key name, label, hint, and flags
     * for required, masked, combo-box choices and regex validation. All properties are mutable and
     * set after construction.
     */
    class ConfigMetaItem {

        private ConfigUrlType type;
        private String name;
        private String defaultValue;
        private String displayName;
        private String tips;
        private boolean required;
        private boolean isMask;
        private boolean isComboBox;
        private List<ComboBoxOption> comboBoxOptions;
        private boolean needCheck;
        private String checkRegex;

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ConfigUrlType getType() {
            return type;
        }

        public void setType(ConfigUrlType type) {
            this.type = type;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public boolean isMask() {
            return isMask;
        }

        public void setMask(boolean mask) {
            isMask = mask;
        }

        public boolean isComboBox() {
            return isComboBox;
        }

        public void setComboBox(boolean comboBox) {
            isComboBox = comboBox;
        }

        public List<ComboBoxOption> getComboBoxOptions() {
            return comboBoxOptions;
        }

        public void setComboBoxOptions(List<ComboBoxOption> comboBoxOptions) {
            this.comboBoxOptions = comboBoxOptions;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public boolean isNeedCheck() {
            return needCheck;
        }

        public void setNeedCheck(boolean needCheck) {
            this.needCheck = needCheck;
        }

        public String getCheckRegex() {
            return checkRegex;
        }

        public void setCheckRegex(String checkRegex) {
            this.checkRegex = checkRegex;
        }
    }

    /**
     * One choice in a combo-box field: the label shown and the value stored. Both are fixed at
     * construction.
     */
    class ComboBoxOption {
        private String displayName;
        private String value;

        public ComboBoxOption(String displayName, String value) {
            this.displayName = displayName;
            this.value = value;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getValue() {
            return value;
        }
    }

}
