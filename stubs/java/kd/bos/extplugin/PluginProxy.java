// Stand-in for the ERP platform's extension plug-in proxy: not the platform itself.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;

/**
 * The plug-ins of one extension point. They are found with java.util.ServiceLoader by the
 * point's interface (META-INF/services/&lt;interface name&gt; on the classpath).
 */
public class PluginProxy<T> {
    private final List<T> plugins = new ArrayList<>();

    /**
     * @param defaultImpl    not used by the stand-in (callers pass null)
     * @param type           the extension point's interface
     * @param extensionPoint the point's name (plug-ins are found by {@code type})
     */
    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extensionPoint) {
        PluginProxy<T> proxy = new PluginProxy<>();
        ServiceLoader.load(type).forEach(proxy.plugins::add);
        return proxy;
    }

    public List<T> getPlugins() {
        return plugins;
    }

    /** Calls each plug-in in turn. */
    public void callReplace(Function<T, ?> call) {
        plugins.forEach(call::apply);
    }
}
