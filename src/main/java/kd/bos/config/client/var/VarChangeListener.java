package kd.bos.config.client.var;

/**
 * Told once for each key that refers to a changed variable.
 */
public interface VarChangeListener {

    void onChange(String refKey, String varName, String varValue);
}
