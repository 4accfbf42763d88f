/*
 * Passes keys through unchanged and substitutes ${name} variables into values, both on lookup and
 * in the change events it forwards.
 */
package kd.bos.config.client.var;

import java.util.Iterator;

import kd.bos.config.client.Configuration;

/**
 * A configuration whose values have their variables substituted.
 */
public class VarProxyConfiguration extends Configuration {

    private Configuration configuration;
    private VarMap varMap;

    public VarProxyConfiguration(Configuration configuration, VarMap varMap) {
        this.configuration = configuration;
        this.varMap = varMap;
        configuration.addConfigurationChangeListener((key, value) -> fireConfigurationChanged(key, transform((String) value)));
    }

    private String transform(String value) {
        // A null varMap or value passes through unchanged; the null key means substitutions made
        // here record no references in the VarMap.
        return varMap == null || value == null ? value : varMap.transform(null, value);
    }

    @Override
    public Iterator<String> keys() {
        return configuration.keys();
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        String value = transform(configuration.getProperty(key));
        // The default is applied after substitution, so it is never substituted itself.
        return value == null ? defaultValue : value;
    }
}
