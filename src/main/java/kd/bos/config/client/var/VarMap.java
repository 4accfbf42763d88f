package kd.bos.config.client.var;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.config.client.Configuration;

/**
 * The variables of the var configuration, kept up to date with it.
 */
public class VarMap {

    private static final Pattern VAR_PATTERN = Pattern.compile("\\$\\{([^}]+)}");

    private Map<String, VarItem> items = new ConcurrentHashMap<>();

    public VarMap(Configuration varConfiguration, VarChangeListener listener) {
        for (Iterator<String> iter = varConfiguration.keys(); iter.hasNext(); ) {
            String name = iter.next();
            items.put(name, new VarItem(name, varConfiguration.getProperty(name)));
        }
        // A changed variable is told to the listener once for every key that refers to it.
        varConfiguration.addConfigurationChangeListener((key, value) -> {
            VarItem item = items.computeIfAbsent((String) key, name -> new VarItem(name, null));
            item.setValue((String) value);
            for (String refKey : item.getRefKeys()) {
                listener.onChange(refKey, item.getName(), item.getValue());
            }
        });
    }

    public VarItem get(String name) {
        return items.get(name);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Substitutes every known variable in value; with a key, records that the key refers to them.
     */
    String transform(String key, String value) {
        String result = value;
        Matcher matcher = VAR_PATTERN.matcher(value);
        while (matcher.find()) {
            VarItem item = items.get(matcher.group(1));
            if (item != null) {
                if (key != null) {
                    item.getRefKeys().add(key);
                }
                result = item.transform(result);
            }
        }
        return result;
    }
}
