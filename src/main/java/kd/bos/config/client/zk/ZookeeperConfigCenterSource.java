/*
 * Adapts a netflix ZooKeeperConfigurationSource to KConfigCenterSource. init must run first; it
 * builds and starts the source for the path derived from cluster, app name and type. Registered
 * listeners turn each update's added, changed and deleted maps into callback events, and getData
 * returns the source's current data.
 */
package kd.bos.config.client.zk;

import com.netflix.config.source.ZooKeeperConfigurationSource;

import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.config.client.configcenter.KConfigCenterConfigurationSource.CallBackEvent;
import kd.bos.config.client.configcenter.KConfigCenterSource;
import kd.bos.config.client.util.ConfigUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.zk.ZKFactory;

/**
 * The config-centre source over ZooKeeper: the child nodes of
 * {root}{clusterName}/config/{configAppName}/{configType}.
 */
public class ZookeeperConfigCenterSource implements KConfigCenterSource {

    private ZooKeeperConfigurationSource zkConfigSource;

    @Override
    public void init(String url, String clusterName, String configAppName, String configType) {
        String path = ConfigUtils.getConfigPath(clusterName, configAppName, configType);
        zkConfigSource = new ZooKeeperConfigurationSource(ZKFactory.getZKClient(url), path);
        try {
            // Failures in start, like those in getData, surface as KDException carrying the path
            // or the operation name.
            zkConfigSource.start();
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.zookeepConfiguration, path);
        }
    }

    @Override
    public void registListener(CallBackEvent callBackEvent) {
        zkConfigSource.addUpdateListener(result -> {
            // Within one update, additions fire before changes, and changes before deletions.
            fire(result.getAdded(), callBackEvent::fireAddedEvent);
            fire(result.getChanged(), callBackEvent::fireUpdatedEvent);
            fire(result.getDeleted(), callBackEvent::fireRemovedEvent);
        });
    }

    private void fire(Map<String, Object> items, BiConsumer<String, String> event) {
        // A map missing from an update is skipped rather than read as empty.
        if (items != null) {
            // Each value is cast to String before it reaches the callback.
            items.forEach((key, value) -> event.accept(key, (String) value));
        }
    }

    @Override
    public Map<String, Object> getData() {
        try {
            return zkConfigSource.getCurrentData();
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.zookeepConfiguration, "getData");
        }
    }

    @Override
    public void close() {
        zkConfigSource.close();
    }
}
