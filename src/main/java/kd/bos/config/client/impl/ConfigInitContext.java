/*
 * Keeps at most one context object per thread: getOrCreate creates and binds it on first call, get
 * returns it or null, and close unbinds it so try-with-resources scopes it.
 */
package kd.bos.config.client.impl;

public class ConfigInitContext implements AutoCloseable {

	private static ThreadLocal<ConfigInitContext> current = new ThreadLocal<>();

	private ConfigInitContext() {
		
	}
	
	public static ConfigInitContext getOrCreate() {
		ConfigInitContext configInitContext = get();
		if (configInitContext == null) {
			configInitContext = new ConfigInitContext();
			current.set(configInitContext);
		}
		return configInitContext;
	}
	
	public static ConfigInitContext get() {
		return current.get();
	}
	
	@Override
	public void close() {
		current.remove();
	}
}
