package kd.bos.extension;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's kd.bos.extension module: the implementations of an interface, named
 * by the lines "name=class" of every classpath resource
 * META-INF/extension/&lt;interface name&gt;.properties.
 */
public class ExtensionFactory<T> {

    private static Map<Class<?>, ExtensionFactory<?>> factories = new ConcurrentHashMap<>();

    private final Class<T> type;
    private final Map<String, Class<? extends T>> extensionClasses = new LinkedHashMap<>();
    private final Map<String, T> extensions = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return (ExtensionFactory<T>) factories.computeIfAbsent(type, t -> new ExtensionFactory<>(type));
    }

    private ExtensionFactory(Class<T> type) {
        this.type = type;
        ClassLoader loader = type.getClassLoader();
        try {
            Enumeration<URL> resources = loader.getResources("META-INF/extension/" + type.getName() + ".properties");
            while (resources.hasMoreElements()) {
                Properties properties = new Properties();
                try (InputStream in = resources.nextElement().openStream()) {
                    properties.load(in);
                }
                for (String name : properties.stringPropertyNames()) {
                    extensionClasses.put(name, Class.forName(properties.getProperty(name).trim(), true, loader).asSubclass(type));
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Load extensions of " + type.getName() + " failed", e);
        }
    }

    public Map<String, Class<? extends T>> getExtensionClasses() {
        return extensionClasses;
    }

    /**
     * One shared instance per name.
     */
    public T getExtension(String name) {
        return extensions.computeIfAbsent(name, this::newExtension);
    }

    /**
     * With singleton false, a new instance on every call.
     */
    public T getExtension(String name, boolean singleton) {
        return singleton ? getExtension(name) : newExtension(name);
    }

    private T newExtension(String name) {
        Class<? extends T> extensionClass = extensionClasses.get(name);
        if (extensionClass == null) {
            throw new IllegalArgumentException("No extension named " + name + " for " + type.getName());
        }
        try {
            return extensionClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Create extension " + name + " of " + type.getName() + " failed", e);
        }
    }
}
