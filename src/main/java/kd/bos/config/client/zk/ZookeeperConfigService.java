/*
 * Serves configuration from zookeeper nodes. setConfigAppName chooses the node: the common var
 * node for "var", otherwise the application's prop node. It then builds the ZookeeperConfiguration
 * that keys, getProperty and listener registration delegate to, so it must be called before them.
 * checkConnection probes the cluster node on a separate thread and waits at most the given timeout
 * for that probe to succeed.
 */
package kd.bos.config.client.zk;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kd.bos.config.client.AbstractConfigService;
import kd.bos.config.client.util.ConfigUtils;
import kd.bos.instance.Instance;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.zk.ZKFactory;

import org.apache.curator.framework.CuratorFramework;

public class ZookeeperConfigService extends AbstractConfigService {

	private ZookeeperConfiguration zookeeperConfiguration;
	private String configAppName;

	@Override
	public String spiName() {
		return "zookeeper";
	}

	@Override
	public void setConfigAppName(String configAppName) {
		this.configAppName = configAppName;
		String propertyPath;
		// "var" is the same name that getVarConfigName returns.
		if (configAppName.equals("var")) {
			propertyPath = ConfigUtils.getCommonVarPath(Instance.getClusterName());
		} else {
			propertyPath = ConfigUtils.getAppPropertyPath(Instance.getClusterName(), configAppName);
		}
		this.zookeeperConfiguration = new ZookeeperConfiguration(getConfigUrl(), propertyPath);
	}

	@Override
	public String getConfigAppName() {
		return configAppName;
	}

	@Override
	public Iterator<String> keys() {
		return zookeeperConfiguration.keys();
	}

	@Override
	public String getProperty(String key, String defaultValue) {
		return zookeeperConfiguration.getProperty(key, defaultValue);
	}

	@Override
	public String[] needProperties() {
		return null;
	}

	@Override
	public String[] getConfigAppNames() {
		return Instance.getConfigAppName();
	}

	@Override
	public String getVarConfigName() {
		return "var";
	}

	@Override
	public void addConfigurationChangeListener(ConfigurationChangeListener listener) {
		this.zookeeperConfiguration.addConfigurationChangeListener(listener);
	}

	@Override
	public boolean checkConnection(long timeout) {
		boolean flag = false;
		// The latch is counted down only when the probe finishes without an exception. A failed
		// probe leaves the count at one, so the await times out and returns false.
		CountDownLatch countDownLatch = new CountDownLatch(1);
		new Thread(()->doCheckConnection(countDownLatch),"zookeeper-config-checkConnection").start();
		try {
			// Returns true only if the probe succeeded within the timeout. An interrupt is
			// swallowed and leaves the result false. The probe thread is not stopped on timeout.
			flag = countDownLatch.await(timeout, TimeUnit.MILLISECONDS);
		}catch(Exception e) {
		}
		return flag;
	}
	
	void doCheckConnection(CountDownLatch countDownLatch) {
		CuratorFramework zkClient = ZKFactory.getZKClient(getConfigUrl());
		try {
			// The existence result is ignored. Completing the call is what shows the server is
			// reachable, whether or not the node exists.
			zkClient.checkExists().forPath("/" + Instance.getClusterName());
			countDownLatch.countDown();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

}
