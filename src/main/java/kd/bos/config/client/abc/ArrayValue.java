package kd.bos.config.client.abc;

/**
 * The values of one key in every merged configuration, slot i for configuration i: a direct value,
 * else one from a ".properties" text. The lowest slot that holds a value wins.
 */
public class ArrayValue {

    private String[] values;
    private String[] propertiesValues;

    public ArrayValue(int n) {
        values = new String[n];
        propertiesValues = new String[n];
    }

    public void set(int index, String value) {
        values[index] = value;
    }

    public void setInProperties(int index, String value) {
        propertiesValues[index] = value;
    }

    public String get(int index) {
        return values[index] != null ? values[index] : propertiesValues[index];
    }

    public String get() {
        for (int i = 0; i < values.length; i++) {
            String value = get(i);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return get() == null;
    }
}
