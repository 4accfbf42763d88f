/*
 * Names the config centre kinds: zookeeper, nacos and db.
 */
package kd.bos.config.client;

/**
 * 配置中心类型
 *
 */
public enum ConfigUrlType {
    zookeeper,
    nacos,
    db
}
