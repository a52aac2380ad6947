// Stand-in for Bukkit's PluginCommand: a command declared by a plug-in, run through its executor.
package org.bukkit.command;

public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name) { super(name); }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    /** The stand-in console has no tab completion, so nothing asks the completer. */
    public void setTabCompleter(TabCompleter completer) {}

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
