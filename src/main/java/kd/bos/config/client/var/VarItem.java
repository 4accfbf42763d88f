package kd.bos.config.client.var;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One variable of the var configuration and the keys whose values refer to it as ${name}.
 */
public class VarItem {

    private String name;
    private volatile String value;
    private Set<String> refKeys = ConcurrentHashMap.newKeySet();

    public VarItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Set<String> getRefKeys() {
        return refKeys;
    }

    /**
     * Replaces ${name} with the variable's value; a variable without a value leaves it as it is.
     */
    public String transform(String value) {
        String varValue = this.value;
        return varValue == null ? value : value.replace("${" + name + "}", varValue);
    }
}
