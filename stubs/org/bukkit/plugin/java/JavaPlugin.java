// Stand-in for Bukkit's JavaPlugin: name, data folder, logger and the commands its plugin.yml declares.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private String name;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;

    /** Done by the stand-in server when it loads the plug-in, as a server's plug-in loader would. */
    public final void init(String pluginName, File folder, Logger pluginLogger, Collection<String> commandNames) {
        name = pluginName;
        dataFolder = folder;
        logger = pluginLogger;
        for (String command : commandNames) commands.put(command, new PluginCommand(command));
    }

    @Override public String getName() { return name; }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public boolean isEnabled() { return enabled; }
    public Logger getLogger() { return logger; }
    /** Only commands declared for this plug-in are answered, as on a server. */
    public PluginCommand getCommand(String command) { return commands.get(command); }
    public Collection<PluginCommand> getCommands() { return commands.values(); }

    public final void setEnabled(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        if (enable) onEnable(); else onDisable();
    }

    public void onEnable() {}
    public void onDisable() {}
}
