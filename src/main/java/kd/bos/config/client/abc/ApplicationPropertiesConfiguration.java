/*
 * A fixed snapshot of application.properties, loaded once in the constructor; nothing in this
 * class fires change events.
 */
package kd.bos.config.client.abc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import kd.bos.config.client.Configuration;

import org.apache.log4j.Logger;

/**
 * The classpath /application.properties; empty when there is none.
 */
public class ApplicationPropertiesConfiguration extends Configuration {

    private static Logger logger = Logger.getLogger(ApplicationPropertiesConfiguration.class);

    private Properties properties = new Properties();

    public ApplicationPropertiesConfiguration() {
        try (InputStream in = ApplicationPropertiesConfiguration.class.getResourceAsStream("/application.properties")) {
            // getResourceAsStream returns null when the file is absent, which leaves the
            // configuration empty instead of failing.
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            // A read error is logged, not thrown, so construction still succeeds with whatever
            // keys were loaded before the error.
            logger.error("load application.properties error:", e);
        }
    }

    @Override
    public Iterator<String> keys() {
        // Only entries whose key and value are both Strings are listed.
        return properties.stringPropertyNames().iterator();
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
