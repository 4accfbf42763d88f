/*
 * Wraps a ConfigService as a Configuration: reads go to the service, and the constructor registers
 * this wrapper with the service and routes the service's change events back through it.
 */
package kd.bos.config.client.adapter;

import java.util.Iterator;

import kd.bos.config.client.ConfigService;
import kd.bos.config.client.Configuration;

/**
 * A Configuration over a ConfigService; the service's changes reach this configuration's
 * listeners through ConfigService.fireConfigurationChanged.
 */
public class CommonConfiguration extends Configuration {

    private ConfigService configService;

    public CommonConfiguration(ConfigService configService) {
        this.configService = configService;
        configService.addConfiguration(this);
        configService.addConfigurationChangeListener(configService::fireConfigurationChanged);
    }

    @Override
    public Iterator<String> keys() {
        // Keys and values come straight from the service on each call and are not cached here.
        return configService.keys();
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        return configService.getProperty(key, defaultValue);
    }
}
