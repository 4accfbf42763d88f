package kd.bos.config.client.spi;

import kd.bos.config.client.ConfigService;

/**
 * 扩展配置中心，由调用方注册为 ExtensionFactory 扩展，以 configServer.extra.types 启用
 */
public interface ExtraConfigService extends ConfigService {
}
