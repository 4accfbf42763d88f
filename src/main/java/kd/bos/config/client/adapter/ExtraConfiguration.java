package kd.bos.config.client.adapter;

import kd.bos.config.client.spi.ExtraConfigService;

/**
 * A Configuration over an extra config centre.
 */
public class ExtraConfiguration extends CommonConfiguration {

    public ExtraConfiguration(ExtraConfigService configService) {
        super(configService);
    }
}
