/*
 * Merges several Configuration sources into one keyed view. Each key maps to an ArrayValue with
 * one slot per source index. Entries whose key ends in ".properties" hold whole property texts,
 * which are parsed, and each parsed name is stored in its own ArrayValue through setInProperties.
 * The constructor fills the map, pushes every non-".properties" key through the
 * SystemPropertySetter, and then attaches one MyListener per source. Later changes update the
 * slot, system properties, ConfigurationUtil listeners and this object's own listeners. Values of
 * mc.strict.properties add their names to EncryptProperties.SCHEMA_BASED_ENCRYPT_SCHEMA_IDS.
 */
package kd.bos.config.client.abc;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import kd.bos.config.client.Configuration;
import kd.bos.encrypt.util.EncryptProperties;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

import org.apache.log4j.Logger;

/**
 * 合并多个配置中心（如A、B、C）的配置，设置到系统属性中，并在任一配置中心变更时更新系统属性。
 */
public class ABCConfiguration extends Configuration {
    private static Logger logger = Logger.getLogger(ABCConfiguration.class);
    private static final String PROPERTIES_SUFFIX = ".properties";
    /**
     * n is the number of sources; every ArrayValue has n slots, and slot i belongs to
     * configurations[i].
     */
    private int n;
    private Configuration[] configurations;
    private HashMap<String, ArrayValue> map = new HashMap<String, ArrayValue>();
    private SystemPropertySetter systemPropertySetter;

    /**
     * The map must be complete before system properties are pushed, and listeners are attached
     * last, so each onChange works on a filled map.
     */
    public ABCConfiguration(Configuration[] configurations, SystemPropertySetter systemPropertySetter) {
        this.systemPropertySetter = systemPropertySetter;
        this.n = configurations.length;
        this.configurations = configurations;
        init();
        initSystemProperties();
        for (int i = 0; i < n; i++) {
            configurations[i].addConfigurationChangeListener(new MyListener(i));
        }
    }

    private void initSystemProperties() {
        map.forEach((key, av) -> setSystemProperty(key, av.get()));
    }

    private void setSystemProperty(String key, String value) {
        // Property-file containers are not pushed themselves; their parsed names are separate map
        // keys and are pushed instead. A null value is written as the empty string.
        if (!key.endsWith(PROPERTIES_SUFFIX)) {
            systemPropertySetter.set(key, value == null ? "" : value);
        }
    }

    /**
     * Sources are read from the last index down to 0. With three sources, keys of
     * configurations[2] get fresh ArrayValues, and keys of sources 1 and 0 add their slot to an
     * existing entry or create one.
     */
    private void init() {
        boolean firstLevel = true;
        for (int i = n - 1; i >= 0; i--) {
            for (Iterator<String> iter = configurations[i].keys(); iter.hasNext(); ) {
                setMapValue(iter, i, firstLevel);
            }
            // 第一级直接新建，后面的level只是作为补充
            firstLevel = false;
        }
    }

    private void setMapValue(Iterator<String> iter, int i, boolean firstLevel) {
        String key = iter.next();
        String value = configurations[i].getProperty(key);
        ArrayValue av;
        if (firstLevel) {
            av = new ArrayValue(n);
            map.put(key, av);
        } else {
            av = map.get(key);
            if (av == null) {
                av = new ArrayValue(n);
                map.put(key, av);
            }
        }
        av.set(i, value);
        // The container's own text stays in slot i, and its parsed names are also loaded into the
        // map.
        if (key.endsWith(PROPERTIES_SUFFIX)) {
            createProperties(i, key, value);
        }
        if (key.equals("mc.strict.properties")) {
            addSchemaBasedEncryptSchemaIds(value);
        }
    }

    /**
     * Each listener is bound to one source index and updates only that slot.
     */
    public class MyListener implements ConfigurationChangeListener {

        private int index;

        public MyListener(int index) {
            this.index = index;
        }

        /**
         * Handles a key the map has not seen: it creates an ArrayValue with only this source's
         * slot set, pushes and announces the result, and expands a property-file container.
         */
        private void buildArrayValue(ArrayValue av, Object key, Object value) {
            av = new ArrayValue(n);
            map.put((String) key, av);
            av.set(index, (String) value);
            setSystemProperty((String) key, (String) value);
            ConfigurationUtil.fireChanged((String) key, av.get());
            fireConfigurationChanged(key, av.get());
            if (((String) key).endsWith(PROPERTIES_SUFFIX)) {
                onAddProperties(index, (String) key, (String) value);
            }

            if (key.equals("mc.strict.properties")) {
                addSchemaBasedEncryptSchemaIds((String) value);
            }
        }

        /**
         * Runs after this source's slot was cleared. If no slot still holds a value, the key
         * leaves the map and system properties and null is announced. Otherwise a change is
         * announced only when the combined value differs from this source's previous value.
         */
        private void changeValue(ArrayValue av, Object key, String oldValue) {
            if (av.isEmpty()) {
                map.remove(key);
                System.getProperties().remove(key);
                ConfigurationUtil.fireChanged((String) key, null);
                fireConfigurationChanged(key, null);
            } else {
                String v = av.get();
                if (!v.equals(oldValue)) {

                    setSystemProperty((String) key, v);
                    ConfigurationUtil.fireChanged((String) key, v);
                    fireConfigurationChanged(key, v);
                }
            }
            // The names that came from the removed container text are withdrawn from this source's
            // slots.
            if (((String) key).endsWith(PROPERTIES_SUFFIX)) {
                onRemoveProperties(index, (String) key, oldValue);
            }
        }

        @Override
        public void onChange(Object key, Object value) {
            ArrayValue av = map.get(key);
            if (av == null) {
                buildArrayValue(av, key, value);
            } else {
                // oldValue is this source's own previous slot, not the combined value, so the
                // check below compares the new combined value with it.
                String oldValue = av.get(index);
                av.set(index, (String) value);
                if (value == null) {
                    changeValue(av, key, oldValue);
                } else {
                    String v = av.get();
                    if (!v.equals(oldValue)) {
                        setSystemProperty((String) key, v);
                        ConfigurationUtil.fireChanged((String) key, v);
                        fireConfigurationChanged(key, v);
                    }
                    if (((String) key).endsWith(PROPERTIES_SUFFIX)) {
                        // The old and new texts are compared so that names dropped from the file
                        // are cleared.
                        onUpdateProperties(index, (String) key, oldValue, (String) value);
                    }
                }
            }
        }
    }

    /**
     * Parses a newly added container and sets each name's slot for this index. A change is
     * announced when the combined value differs from the earlier one, which is only read if this
     * index already had a slot.
     */
    private void onAddProperties(int index, String key, String value) {
        Properties prop = new Properties();
        try {
            prop.load(new StringReader(value));
            for (String name : prop.stringPropertyNames()) {
                ArrayValue av = map.get(name);
                String oldValue = null;
                if (av == null) {
                    av = new ArrayValue(n);
                    map.put(name, av);
                } else {
                    if (av.get(index) != null) {
                        oldValue = av.get();
                    }
                }
                av.setInProperties(index, prop.getProperty(name));
                String newValue = av.get();
                if (!newValue.equals(oldValue)) {
                    fireChanged(name, newValue);
                }
            }
        } catch (IOException e) {
            logger.error("onAddProperties error：", e);
        }
    }

    /**
     * New names are set first and removed from oldProp, so the second loop sees only names dropped
     * from the file. For example, old "a=1\nb=2" and new "a=3" set a to 3 and clear b's slot.
     */
    public void onUpdateProperties(int index, String key, String oldValue, String newValue) {
        Properties oldProp = new Properties();
        Properties newProp = new Properties();
        try {
            // With no previous text, every name in the new text is handled as an addition.
            if (oldValue != null) {
                oldProp.load(new StringReader(oldValue));
            }
            newProp.load(new StringReader(newValue));
            for (String name : newProp.stringPropertyNames()) {
                ArrayValue av = map.get(name);
                if (av == null) {
                    av = new ArrayValue(n);
                    map.put(name, av);
                }
                String beforePropValue = av.get();
                av.setInProperties(index, newProp.getProperty(name));
                String afterPropValue = av.get();
                if (!afterPropValue.equals(beforePropValue)) {
                    fireChanged(name, afterPropValue);
                }
                oldProp.remove(name);
            }
            for (String name : oldProp.stringPropertyNames()) {
                ArrayValue av = map.get(name);
                String beforePropValue = av.get();
                av.setInProperties(index, null);
                String afterPropValue = av.get();
                // Nothing is announced only when the combined value is non-null and unchanged; a
                // null result means the name vanished everywhere.
                if (afterPropValue != null && afterPropValue.equals(beforePropValue)) {
                    continue;
                }
                fireChanged(name, afterPropValue);
            }
        } catch (IOException e) {
            logger.error("onUpdateProperties error:", e);
        }
    }

    /**
     * Clears this source's slot for every name in the removed text and announces each name whose
     * combined value became null or changed.
     */
    private void onRemoveProperties(int index, String key, String value) {
        Properties prop = new Properties();
        try {
            prop.load(new StringReader(value));
            for (String name : prop.stringPropertyNames()) {
                ArrayValue av = map.get(name);
                String oldValue = av.get();
                av.setInProperties(index, null);
                String newValue = av.get();
                if (newValue != null && newValue.equals(oldValue)) {
                    continue;
                }
                fireChanged(name, newValue);
            }
        } catch (IOException e) {
            logger.error("onRemoveProperties error:", e);
        }
    }

    /**
     * System properties are updated before both listener channels run, so listeners that read them
     * see the new value; null removes the property.
     */
    private void fireChanged(String key, String value) {
        if (value == null) {
            System.getProperties().remove(key);
        } else {
            setSystemProperty(key, value);
        }
        ConfigurationUtil.fireChanged(key, value);
        fireConfigurationChanged(key, value);
    }

    /**
     * Initial-load counterpart of onAddProperties; it fires nothing. It warns when this index
     * already holds a value for the name, for example when the same source defines the name twice.
     */
    private void createProperties(int index, String key, String value) {
        Properties prop = new Properties();
        try {
            prop.load(new StringReader(value));
            for (String name : prop.stringPropertyNames()) {
                ArrayValue av = map.get(name);
                if (av == null) {
                    av = new ArrayValue(n);
                    map.put(name, av);
                } else {
                    if (av.get(index) != null) {
                        logger.warn("Config item " + name + " of " + key + " defined twice.");
                    }
                }
                av.setInProperties(index, prop.getProperty(name));
            }
        } catch (IOException e) {
            logger.error("createProperties error:", e);
        }
    }

    /**
     * Only the property names are added to the shared set; the values are ignored, and this method
     * never removes names.
     */
    private void addSchemaBasedEncryptSchemaIds(String value) {
        Properties prop = new Properties();
        try {
            prop.load(new StringReader(value));
            EncryptProperties.SCHEMA_BASED_ENCRYPT_SCHEMA_IDS.addAll(prop.stringPropertyNames());
        } catch (IOException e) {
            logger.error("addSchemaBasedEncryptKeys error:", e);
        }
    }

    /**
     * Iterates the live key set, which includes names parsed from containers as well as the
     * containers themselves.
     */
    @Override
    public Iterator<String> keys() {
        return map.keySet().iterator();
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        ArrayValue av = map.get(key);
        if (av == null) {
            return defaultValue;
        } else {
            return av.get();
        }
    }

}
