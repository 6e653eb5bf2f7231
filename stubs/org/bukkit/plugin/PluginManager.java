package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Part of the stand-in Paper server (stubs/): loads plug-ins from their plugin.yml, enables and
 * disables them, registers and calls their event handlers, and holds the permissions.
 */
public class PluginManager {

    private record Handler(JavaPlugin plugin, Object listener, Method method, EventPriority priority) {
    }

    private final Server server;
    private final Set<JavaPlugin> enabled = new LinkedHashSet<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Permission> permissions = new HashMap<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * Reads plugin.yml from the loader, registers its commands and permissions, and creates the
     * main class with its data folder plugins/name/.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("plugin.yml not found");
            }
            description = new Yaml().load(in);
        }
        String name = description.get("name").toString();
        JavaPlugin plugin = Class.forName(description.get("main").toString(), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(server, name, description.get("version").toString(), new File(server.getPluginsFolder(), name), loader);

        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        commands.forEach((command, settings) -> {
            Object aliases = settings == null ? null : settings.get("aliases");
            server.registerCommand(new Command(command, aliases instanceof List ? (List<String>) aliases
                    : aliases == null ? List.of() : List.of(aliases.toString())));
        });
        Map<String, Map<String, Object>> perms = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        perms.forEach((permission, settings) -> {
            Object byDefault = settings == null ? null : settings.get("default");
            addPermission(new Permission(permission, byDefault == null ? PermissionDefault.OP : PermissionDefault.getByName(byDefault.toString())));
        });
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        server.log("[INFO] Enabling " + plugin.getPluginMeta().getName() + " v" + plugin.getPluginMeta().getVersion());
        enabled.add(plugin);
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            server.log("[SEVERE] Error enabling " + plugin.getPluginMeta().getName() + ": " + e);
            disablePlugin(plugin);
        }
    }

    /**
     * Calls onDisable, then cancels the plug-in's tasks and drops its listeners.
     */
    public void disablePlugin(JavaPlugin plugin) {
        if (!enabled.remove(plugin)) {
            return;
        }
        server.log("[INFO] Disabling " + plugin.getPluginMeta().getName());
        try {
            plugin.onDisable();
        } catch (RuntimeException e) {
            server.log("[SEVERE] Error disabling " + plugin.getPluginMeta().getName() + ": " + e);
        }
        server.getScheduler().cancelTasks(plugin);
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : new ArrayList<>(enabled)) {
            disablePlugin(plugin);
        }
    }

    /**
     * Finds the @EventHandler methods of the listener's class, whatever their visibility.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only methods declared on the listener's own class are found here, unlike Bukkit, which
        // also takes inherited public handler methods. Bukkit also refuses listeners for a plug-in
        // that is not enabled, and this stub does not check that.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, annotation.priority()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.log("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to "
                        + handler.plugin().getPluginMeta().getName() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Permission getPermission(String name) {
        return permissions.get(name);
    }

    public void addPermission(Permission permission) {
        if (permissions.putIfAbsent(permission.getName(), permission) != null) {
            throw new IllegalArgumentException("The permission " + permission.getName() + " is already defined");
        }
    }
}
