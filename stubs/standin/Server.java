// Stand-in server: loads DuneMenus from plugin.yml, the network's other plug-ins, players and what they see.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private final File folder;
    private final Consumer<String> out;
    private final PluginManager plugins = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();

    public Server(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public PluginManager pluginManager() { return plugins; }
    public BukkitScheduler scheduler() { return scheduler; }
    public Collection<StandInPlayer> onlinePlayers() { return List.copyOf(players.values()); }
    public File folder() { return folder; }
    public void out(String line) { out.accept(line); }

    /** Reads plugin.yml, creates its main class and enables it, as a server does at start. */
    public void load() throws IOException, ReflectiveOperationException {
        Map<?, ?> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml not found");
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        // A plugin.yml with no commands section fails here with a NullPointerException, while
        // Bukkit loads such a plug-in with no commands.
        Map<?, ?> commands = (Map<?, ?>) description.get("commands");
        enable(plugin, (String) description.get("name"), commands.keySet().stream().map(String::valueOf).toList());
    }

    /** Enables a stand-in network plug-in with the commands it owns, or enables again one that was disabled. */
    public void plugin(String name, List<String> commands) {
        JavaPlugin plugin = plugins.getPlugin(name);
        // For a name that is already registered, the commands argument is ignored and the plug-in
        // keeps the commands it was first enabled with.
        if (plugin == null) enable(new NetworkPlugin(), name, commands);
        else plugin.setEnabled(true);
    }

    private void enable(JavaPlugin plugin, String name, List<String> commands) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            // Only the raw message is printed, so {0}-style parameters and the level are not
            // applied as a Bukkit plug-in logger would apply them.
            @Override public void publish(LogRecord record) { out("[" + name + "] " + record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        plugin.init(name, new File(folder, "plugins/" + name), logger, commands);
        plugins.addPlugin(plugin);
        plugin.setEnabled(true);
    }

    public void disable(String name) { plugins.disablePlugin(plugin(name)); }

    private JavaPlugin plugin(String name) {
        JavaPlugin plugin = plugins.getPlugin(name);
        if (plugin == null) throw new IllegalArgumentException("no plug-in " + name);
        return plugin;
    }

    public StandInPlayer join(StandInPlayer player) {
        players.put(player.getName(), player);
        return player;
    }

    /** The open inventory is closed first, then the quit event is called, as a server does. */
    public void quit(String name) {
        StandInPlayer player = player(name);
        player.closeInventory();
        plugins.callEvent(new PlayerQuitEvent(player));
        player.online = false;
        players.remove(name);
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    /** Runs "label args" for the player; false, with the server's message, when no enabled plug-in owns it. */
    boolean dispatch(StandInPlayer sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = plugins.command(words[0]);
        if (command == null) { sender.sendMessage("Unknown command. Type \"/help\" for help."); return false; }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** A component's text, with its click action where it has one. */
    static String plain(Component component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent t ? t.content() : "");
        for (Component child : component.children()) text.append(plain(child));
        ClickEvent click = component.clickEvent();
        if (click != null) text.append(" [").append(click.action()).append(' ').append(click.value()).append(']');
        return text.toString();
    }
}
