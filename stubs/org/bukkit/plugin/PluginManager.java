// Stand-in for Bukkit's PluginManager: keeps the loaded plug-ins and calls their @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method) {}

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public JavaPlugin getPlugin(String name) { return plugins.get(name); }
    public boolean isPluginEnabled(String name) { return plugins.containsKey(name) && plugins.get(name).isEnabled(); }
    public void addPlugin(JavaPlugin plugin) { plugins.put(plugin.getName(), plugin); }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned and no priority is read, unlike Bukkit, which also finds
        // non-public handlers and calls them in EventPriority order.
        for (Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
                handlers.add(new Handler(plugin, listener, method));
    }

    /** A disabled plug-in's listeners are dropped, as a server unregisters them. */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    public <T> T callEvent(T event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException failure) {
                // A failing handler stops the event and throws here, unlike Bukkit, which logs the
                // failure and goes on to the next handler.
                throw new IllegalStateException("Could not pass event to " + handler.plugin.getName(), failure.getCause());
            } catch (IllegalAccessException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        return event;
    }

    /** Finds an enabled plug-in's command by its name or by "namespace:name". */
    public PluginCommand command(String label) {
        int colon = label.indexOf(':');
        String namespace = colon < 0 ? null : label.substring(0, colon);
        String name = label.substring(colon + 1);
        for (JavaPlugin plugin : plugins.values()) {
            if (!plugin.isEnabled() || plugin.getCommand(name) == null) continue;
            if (namespace == null || namespace.equals(plugin.getName().toLowerCase(Locale.ROOT))) return plugin.getCommand(name);
        }
        return null;
    }
}
