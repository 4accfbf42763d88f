/*
 * Bridges commons-configuration events into this package's listeners: after-update add and set
 * events pass on the name and new value, clear events pass on a null value, and other event types
 * are dropped.
 */
package kd.bos.config.client.adapter;

import kd.bos.config.client.Configuration;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;

/**
 * Passes the updates of a commons-configuration object on to a Configuration's listeners; a
 * cleared property is passed with a null value.
 */
public class ApacheConfigurationListenerAdapter implements ConfigurationListener {

    private Configuration configuration;

    public ApacheConfigurationListenerAdapter(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void configurationChanged(ConfigurationEvent event) {
        // commons-configuration sends each change twice, before and after the update; acting only
        // on the second fires each listener once, after the value is applied.
        if (event.isBeforeUpdate()) {
            return;
        }
        switch (event.getType()) {
            case AbstractConfiguration.EVENT_ADD_PROPERTY:
            case AbstractConfiguration.EVENT_SET_PROPERTY:
                configuration.fireConfigurationChanged(event.getPropertyName(), event.getPropertyValue());
                break;
            case AbstractConfiguration.EVENT_CLEAR_PROPERTY:
                configuration.fireConfigurationChanged(event.getPropertyName(), null);
                break;
            // Other types, such as clearing the whole configuration, are not passed on.
            default:
                break;
        }
    }
}
