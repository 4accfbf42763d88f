package kd.bos.config.client.var;

import kd.bos.config.client.abc.SystemPropertySetter;

/**
 * Sets a system property with its variables substituted, recording which key refers to which
 * variable; without a VarMap the plain value is set.
 */
public class VarSystemPropertySetter implements SystemPropertySetter {

    private VarMap varMap;

    public VarSystemPropertySetter(VarMap varMap) {
        this.varMap = varMap;
    }

    @Override
    public void set(String key, String value) {
        System.setProperty(key, varMap == null ? value : varMap.transform(key, value));
    }
}
