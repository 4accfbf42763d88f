package kd.bos.config.client;

import kd.bos.config.client.configurl.ConfigUrlService;

/**
 * A provider registered through ServiceLoader, as a caller registers one; it gives no URL until a
 * test sets one.
 */
public class TestConfigUrlService implements ConfigUrlService {

    static volatile String configUrl;

    @Override
    public String getConfigUrl() {
        return configUrl;
    }
}
