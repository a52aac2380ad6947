// Stand-in for the network's other plug-ins (DuneCore, DuneLobby, DuneEss, DuneStaff, DuneQuests, DuneBank,
// DuneNPC, and floodgate by name): politics from politics.yml, menus from menu.yml, and commands that say they ran.
package standin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import com.example.dunemenus.DuneMenus;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class NetworkPlugin extends JavaPlugin implements CommandExecutor {
    @Override public void onEnable() { for (PluginCommand command : getCommands()) command.setExecutor(this); }

    /** The political records are this plug-in's own. */
    public Object politics() { return this; }

    public Object websiteSnapshot() { return load("politics.yml"); }

    /** politics.yml's "factions" maps player names to their faction. */
    public String factionOf(Player player) {
        return load("politics.yml") instanceof Map<?, ?> data && data.get("factions") instanceof Map<?, ?> factions
                && factions.get(player.getName()) instanceof String faction ? faction : null;
    }

    /**
     * Shows menu.yml through DuneMenus: a title and items, each with a slot, material, name, lore,
     * amount, item model and the command its card runs as the player.
     */
    public void openNavigator(Player player) {
        if (!(load("menu.yml") instanceof Map<?, ?> menu)) { getLogger().warning("no menu.yml"); return; }
        String title = String.valueOf(menu.get("title"));
        Inventory model = Bukkit.createInventory(null, 54, Component.text(title));
        Map<Integer, Runnable> actions = new HashMap<>();
        for (Object value : (List<?>) menu.get("items")) {
            Map<?, ?> entry = (Map<?, ?>) value;
            int slot = (Integer) entry.get("slot");
            ItemStack item = new ItemStack(Material.valueOf(String.valueOf(entry.get("material"))),
                    entry.get("amount") instanceof Integer amount ? amount : 1);
            ItemMeta meta = item.getItemMeta();
            if (entry.get("name") != null) meta.setDisplayName(String.valueOf(entry.get("name")));
            if (entry.get("lore") instanceof List<?> lore) meta.setLore(lore.stream().map(String::valueOf).toList());
            if (entry.get("model") != null) meta.setItemModel(new NamespacedKey("dunerealms", String.valueOf(entry.get("model"))));
            item.setItemMeta(meta);
            model.setItem(slot, item);
            if (entry.get("command") instanceof String command) actions.put(slot, () -> player.performCommand(command));
        }
        DuneMenus menus = (DuneMenus) Bukkit.getPluginManager().getPlugin("DuneMenus");
        if (!menus.show(this, player, title, model, actions, () -> true)) getLogger().info("DuneMenus refused " + title);
    }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0 && args[0].equals("menu") && sender instanceof Player player) openNavigator(player);
        else getLogger().info(((Player) sender).getName() + " ran /" + command.getName() + " " + String.join(" ", args));
        return true;
    }

    private Object load(String name) {
        File file = new File(getDataFolder(), name);
        if (!file.isFile()) return null;
        try (Reader reader = new FileReader(file)) {
            return new Yaml().load(reader);
        } catch (IOException unreadable) {
            throw new IllegalStateException(unreadable);
        }
    }
}
