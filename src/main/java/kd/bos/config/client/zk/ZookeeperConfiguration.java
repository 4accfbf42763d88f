/*
 * Watches one ZooKeeper path through a started netflix source wrapped in a
 * DynamicWatchedConfiguration. Node changes arrive as commons-configuration events, which
 * ApacheConfigurationListenerAdapter forwards to this configuration's listeners. Any failure while
 * starting becomes a KDException naming the path.
 */
package kd.bos.config.client.zk;

import com.netflix.config.DynamicWatchedConfiguration;
import com.netflix.config.source.ZooKeeperConfigurationSource;

import java.util.Iterator;

import kd.bos.config.client.Configuration;
import kd.bos.config.client.adapter.ApacheConfigurationListenerAdapter;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.zk.ZKFactory;

/**
 * The child nodes of one ZooKeeper path: each node's name is a key and its data the value, watched
 * for changes.
 */
public class ZookeeperConfiguration extends Configuration {

    private final DynamicWatchedConfiguration zkConfiguration;

    public ZookeeperConfiguration(String configUrl, String path) {
        try {
            ZooKeeperConfigurationSource zkConfigSource = new ZooKeeperConfigurationSource(ZKFactory.getZKClient(configUrl), path);
            zkConfigSource.start();
            zkConfiguration = new DynamicWatchedConfiguration(zkConfigSource);
            // With delimiter parsing off, a value containing commas stays one string instead of
            // being split into a list, so getString returns it whole.
            zkConfiguration.setDelimiterParsingDisabled(true);
            zkConfiguration.addConfigurationListener(new ApacheConfigurationListenerAdapter(this));
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.zookeepConfiguration, path);
        }
    }

    @Override
    public Iterator<String> keys() {
        return zkConfiguration.getKeys();
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        String value = zkConfiguration.getString(key);
        // An absent key gives the default.
        return value == null ? defaultValue : value;
    }
}
