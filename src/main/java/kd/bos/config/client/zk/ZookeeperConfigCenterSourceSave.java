/*
 * Writes, deletes and lists configuration stored as ZooKeeper nodes through Curator. init must run
 * first: it sets the client, the cluster name and the config root, and every other method derives
 * its node path from these through ConfigUtils.getConfigPath. Failures are wrapped in KDException
 * with the path, except a missing node while listing children, which reads as empty.
 */
package kd.bos.config.client.zk;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.config.client.configcenter.ConfigDTO;
import kd.bos.config.client.configcenter.KConfigCenterSourceSave;
import kd.bos.config.client.util.ConfigUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.zk.ZKFactory;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;

/**
 * Saves configuration into ZooKeeper: one child node per key under
 * {root}{clusterName}/config/{configAppName}/{configType}.
 */
public class ZookeeperConfigCenterSourceSave implements KConfigCenterSourceSave {

    private CuratorFramework zkClient;
    private String clusterName;
    private String configPath;

    @Override
    public void init(String url, String clusterName) {
        this.zkClient = ZKFactory.getZKClient(url);
        this.clusterName = clusterName;
        // {root}{clusterName}/config, the parent of every app name
        String appPath = ConfigUtils.getConfigPath(clusterName, "", "");
        // With an empty name and type the path ends in two separators, as in
        // {root}{clusterName}/config//, so dropping the last two characters leaves the config
        // root.
        this.configPath = appPath.substring(0, appPath.length() - 2);
    }

    @Override
    public void save(String configAppName, String configType, Map<String, Object> properties) {
        String path = ConfigUtils.getConfigPath(clusterName, configAppName, configType);
        try {
            // Keys are written one at a time, so a failure partway leaves the earlier keys saved.
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                // String.valueOf stores any value as its text, and a null value as the text null,
                // encoded as UTF-8.
                byte[] data = String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8);
                // orSetData overwrites an existing node and creatingParentsIfNeeded builds missing
                // app and type nodes, so a save works on a new or an existing path.
                zkClient.create().orSetData().creatingParentsIfNeeded().forPath(path + "/" + entry.getKey(), data);
            }
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.zookeepConfiguration, path);
        }
    }

    @Override
    public void delete(String configAppName, String configType, Set<String> keys) {
        String path = ConfigUtils.getConfigPath(clusterName, configAppName, configType);
        try {
            for (String key : keys) {
                // quietly ignores a key whose node does not exist, so deleting an absent key
                // raises no error.
                zkClient.delete().quietly().forPath(path + "/" + key);
            }
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.zookeepConfiguration, path);
        }
    }

    @Override
    public List<ConfigDTO> getData(String configAppName, String configType) {
        String path = ConfigUtils.getConfigPath(clusterName, configAppName, configType);
        List<ConfigDTO> data = new ArrayList<>();
        try {
            // A missing type node yields an empty list here instead of an error.
            for (String key : getChildren(path)) {
                byte[] value = zkClient.getData().forPath(path + "/" + key);
                data.add(new ConfigDTO(configAppName, configType, key, new String(value, StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.zookeepConfiguration, path);
        }
        return data;
    }

    @Override
    public List<ConfigDTO> getAllData() {
        List<ConfigDTO> data = new ArrayList<>();
        for (String configAppName : getConfigNames()) {
            // The children of an app node are its config types; for example, nodes common/prop and
            // common/var give types prop and var.
            for (String configType : getChildren(configPath + "/" + configAppName)) {
                data.addAll(getData(configAppName, configType));
            }
        }
        return data;
    }

    @Override
    public List<String> getConfigNames() {
        return getChildren(configPath);
    }

    private List<String> getChildren(String path) {
        try {
            return zkClient.getChildren().forPath(path);
        } catch (KeeperException.NoNodeException e) {
            // A missing path reads as empty, so listing before anything is saved returns an empty
            // list.
            return new ArrayList<>();
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.zookeepConfiguration, path);
        }
    }
}
