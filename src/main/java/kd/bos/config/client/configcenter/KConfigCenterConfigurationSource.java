/*
 * Adapts a KConfigCenterSource to the Archaius watched-source contract. The constructor gets a
 * backend source from KConfigCenterFactory, cached by the connection parameters. start registers a
 * callback that turns each single-key add, update or remove into an incremental
 * WatchedUpdateResult and sends it to every registered listener. getCurrentData reads the backend
 * directly, and close closes the backend.
 */
package kd.bos.config.client.configcenter;

import com.netflix.config.WatchedConfigurationSource;
import com.netflix.config.WatchedUpdateListener;
import com.netflix.config.WatchedUpdateResult;

import java.io.Closeable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.config.client.util.ConfigUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KConfigCenterConfigurationSource implements WatchedConfigurationSource, Closeable {
    private static final Logger logger = LoggerFactory.getLogger(KConfigCenterConfigurationSource.class);

    /**
     * Copy-on-write lets fireEvent iterate while listeners are added or removed, without
     * ConcurrentModificationException.
     */
    private List<WatchedUpdateListener> listeners = new CopyOnWriteArrayList<>();

    private KConfigCenterSource source;

    public KConfigCenterConfigurationSource(String url,String clusterName,String configAppName,String configType) {
        // The backend kind comes from the common config URL type, not from the configType
        // argument. That argument only feeds the cache key and the init parameters.
        source = KConfigCenterFactory.getSourceForRegister(ConfigType.valueOfType(ConfigUtils.getCommonConfigUrlType()), url, clusterName,configAppName,configType);
    }

    public void start() {
        source.registListener(new CallBackEvent() {
            @Override
            public void fireAddedEvent(String key, String value) {
                Map<String, Object> added = new HashMap<>();
                added.put(key, value);
                _fireEvent(added, null, null);
            }

            @Override
            public void fireUpdatedEvent(String key, String value) {
                Map<String, Object> updated = new HashMap<>();
                updated.put(key, value);
                _fireEvent(null, updated, null);

            }

            @Override
            public void fireRemovedEvent(String key, String value) {
                Map<String, Object> removed = new HashMap<>();
                removed.put(key, value);
                _fireEvent(null, null, removed);
            }

            private void _fireEvent(Map<String, Object> added, Map<String, Object> changed, Map<String, Object> deleted) {
                // Only one of the three maps is non-null. For example, updating key "a" to "1"
                // gives changed={a=1}, with added and deleted null.
                WatchedUpdateResult result = WatchedUpdateResult.createIncremental(added, changed, deleted);
                KConfigCenterConfigurationSource.this.fireEvent(result);
            }
        });
    }

    public Map<String, Object> getCurrentData() {
        logger.debug("getCurrentData() retrieving current data.");
        return source.getData();
    }

    public void addUpdateListener(WatchedUpdateListener l) {
        if (l != null) {
            this.listeners.add(l);
        }
    }

    public void removeUpdateListener(WatchedUpdateListener l) {
        if (l != null) {
            this.listeners.remove(l);
        }
    }

    protected void fireEvent(WatchedUpdateResult result) {
        // A listener that throws is logged and skipped, so the remaining listeners still receive
        // the event.
        for (WatchedUpdateListener l : listeners) {
            try {
                l.updateConfiguration(result);
            } catch (Exception ex) {
                logger.error("Error in invoking WatchedUpdateListener", ex);
            }
        }
    }

    public interface CallBackEvent {

        void fireAddedEvent(String key, String value);

        void fireUpdatedEvent(String key, String value);

        void fireRemovedEvent(String key, String value);
    }

    @Override
    public void close() {
        // Closes the backend instance, which the factory may also have handed to other adapters
        // built with the same parameters.
        source.close();
    }


}
