// Stand-in for the ERP platform's extension plug-in proxy: not the platform itself.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;

/**
 * The plug-ins of one extension point. They are found with java.util.ServiceLoader by the
 * point's interface (META-INF/services/&lt;interface name&gt; on the classpath); when there is
 * none, the default implementation, if given, stands in.
 */
public class PluginProxy<T> {
    private final List<T> plugins;

    private PluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /**
     * @param defaultImpl    used when no plug-in is registered; may be null
     * @param type           the extension point's interface
     * @param extensionPoint the point's name (plug-ins are found by {@code type})
     */
    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extensionPoint) {
        List<T> found = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (T plugin : ServiceLoader.load(type, loader != null ? loader : type.getClassLoader())) {
            found.add(plugin);
        }
        if (found.isEmpty() && defaultImpl != null) {
            found.add(defaultImpl);
        }
        return new PluginProxy<>(found);
    }

    public List<T> getPlugins() {
        return Collections.unmodifiableList(plugins);
    }

    /** Calls each plug-in in turn and returns their results in that order. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>(plugins.size());
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
