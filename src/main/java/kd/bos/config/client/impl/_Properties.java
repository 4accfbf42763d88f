package kd.bos.config.client.impl;

import java.util.Properties;

/**
 * The system properties that init installs, holding a copy of the given ones.
 */
public class _Properties extends Properties {

    private static final long serialVersionUID = 1L;

    public _Properties(Properties properties) {
        putAll(properties);
    }
}
