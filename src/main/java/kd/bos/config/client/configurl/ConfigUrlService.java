package kd.bos.config.client.configurl;

/**
 * 提供 configUrl，由调用方通过 ServiceLoader 注册
 */
public interface ConfigUrlService {

    String getConfigUrl();
}
