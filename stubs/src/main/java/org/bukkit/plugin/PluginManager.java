// Stand-in for the Paper API.
package org.bukkit.plugin;

import java.lang.reflect.*;
import java.util.*;
import java.util.function.Consumer;
import org.bukkit.Server;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final Set<String> hostPlugins;
    public final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Map.Entry<EventPriority, Consumer<Event>>> handlers = new ArrayList<>();

    public PluginManager(Server server, Set<String> hostPlugins) { this.server = server; this.hostPlugins = hostPlugins; }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Scans public methods only; Bukkit also registers annotated non-public methods the
        // listener class declares.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.getParameterCount() != 1) continue;
            Class<?> type = m.getParameterTypes()[0];
            m.setAccessible(true);
            handlers.add(Map.entry(h.priority(), e -> {
                // Bukkit rejects registering from a disabled plugin; this checks at dispatch.
                if (!plugin.isEnabled() || !type.isInstance(e) || h.ignoreCancelled() && e instanceof Cancellable c && c.isCancelled()) return;
                try { m.invoke(listener, e); } catch (ReflectiveOperationException x) { server.report(x instanceof InvocationTargetException i ? i.getCause() : x); }
            }));
        }
        handlers.sort(Map.Entry.comparingByKey());
    }

    public void callEvent(Event event) { new ArrayList<>(handlers).forEach(h -> h.getValue().accept(event)); }
    public boolean isPluginEnabled(String name) { return hostPlugins.contains(name) || plugins.containsKey(name) && plugins.get(name).isEnabled(); }
    public Plugin getPlugin(String name) { return plugins.get(name); }
}
