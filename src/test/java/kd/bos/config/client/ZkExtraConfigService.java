package kd.bos.config.client;

import kd.bos.config.client.spi.ExtraConfigService;
import kd.bos.config.client.zk.ZookeeperConfigService;

/**
 * An extra config centre registered as "zkextra", as a caller registers one: it reads the
 * ZooKeeper property node of "{app}-extra".
 */
public class ZkExtraConfigService extends ZookeeperConfigService implements ExtraConfigService {

    @Override
    public String spiName() {
        return "zkextra";
    }

    @Override
    public void setConfigAppName(String configAppName) {
        super.setConfigAppName(configAppName + "-extra");
    }
}
