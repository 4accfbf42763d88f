package kd.bos.zk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

/**
 * Stand-in for the platform's kd.bos.zk module: one started Curator client per configUrl, which is
 * "host:port[,host:port...][/root]".
 */
public class ZKFactory {

    private static Map<String, CuratorFramework> clients = new ConcurrentHashMap<>();

    public static CuratorFramework getZKClient(String configUrl) {
        return clients.computeIfAbsent(configUrl, url -> {
            int slash = url.indexOf('/');
            CuratorFramework client = CuratorFrameworkFactory.newClient(slash < 0 ? url : url.substring(0, slash),
                    new ExponentialBackoffRetry(1000, 3));
            client.start();
            return client;
        });
    }

    /**
     * "/root/" for a URL with a root, else "/".
     */
    public static String getZkRootPath(String configUrl) {
        int slash = configUrl == null ? -1 : configUrl.indexOf('/');
        if (slash < 0 || slash == configUrl.length() - 1) {
            return "/";
        }
        String root = configUrl.substring(slash);
        return root.endsWith("/") ? root : root + "/";
    }
}
