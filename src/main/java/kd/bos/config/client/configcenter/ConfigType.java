/*
 * Models the kinds of configuration center as shared constants that can still grow at runtime.
 * Lookups normalize the text and return the matching constant or a fresh instance. Equality rests
 * on the type string alone, so two unknown instances built from the same text are equal.
 */
package kd.bos.config.client.configcenter;

import java.util.Locale;
import java.util.Objects;

public final class ConfigType {

    public static final ConfigType DB = new ConfigType("db");

    public static final ConfigType ZK = new ConfigType("zookeeper");

    public static final ConfigType NACOS = new ConfigType("nacos");


    private static final ConfigType[] TYPES = new ConfigType[]{DB, ZK, NACOS};

    private String type;

    private ConfigType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static ConfigType valueOfType(String type) {

        // Trims and lowercases with an English locale before matching, so " ZooKeeper " yields ZK.
        // A null argument throws NullPointerException. Unknown text such as "etcd" gets a new
        // instance, which values() does not list.
        type = type.trim().toLowerCase(Locale.ENGLISH);
        for (ConfigType configType : TYPES) {

            if (configType.getType().equals(type)) {
                return configType;
            }
        }
        return new ConfigType(type);
    }

    public static ConfigType valueOf(String type) {
        return valueOfType(type);
    }

    /**
     * Lists only the three built-in constants, in the order DB, ZK, NACOS.
     */
    public static ConfigType[] values() {
        return TYPES;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ConfigType that = (ConfigType) o;
        return Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ConfigType{" +
                "type='" + type + '\'' +
                '}';
    }


}
