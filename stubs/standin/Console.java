// The stand-in server's console: starts the server in a folder and reads lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {
    private final Server server;
    private final Map<String, String> chests = new HashMap<>();
    private AccountCenter website;

    public Console(File folder, Consumer<String> out) throws Exception {
        server = new Server(folder, out);
        server.load();
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File(args.length > 0 ? args[0] : "."), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) console.line(line);
        if (console.website != null) console.website.stop();
    }

    public Server server() { return server; }

    /**
     * Runs one line, then ticks until nothing is due now and prints each chest that was opened,
     * redrawn or closed.
     */
    public void line(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        List<String> rest = Arrays.asList(words).subList(Math.min(words.length, 2), words.length);
        try {
            switch (words[0]) {
                case "" -> {}
                case "plugin" -> server.plugin(words[1], rest);
                case "disable" -> server.disable(words[1]);
                case "join" -> server.join(new StandInPlayer(server, words[1], rest.contains("bedrock"),
                        rest.stream().filter(word -> !word.equals("bedrock")).toList()));
                case "quit" -> { server.quit(words[1]); chests.remove(words[1]); }
                case "tick" -> { for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) server.scheduler().tick(); }
                case "website" -> { if (website == null) website = new AccountCenter(new File(server.folder(), "plugins/DuneEss/website-bridge.yml")); }
                default -> player(server.player(words[0]), line.trim().substring(words[0].length()).trim(), words);
            }
            server.scheduler().settle();
        } catch (RuntimeException | java.io.IOException failure) {
            server.out("error: " + failure);
        }
        for (StandInPlayer player : server.onlinePlayers()) {
            String shown = chest(player.openView());
            if (shown.equals(chests.getOrDefault(player.getName(), ""))) continue;
            server.out(player.getName() + (shown.isEmpty() ? ": chest closed" : ": " + shown));
            chests.put(player.getName(), shown);
        }
    }

    private void player(StandInPlayer player, String action, String[] words) {
        if (action.startsWith("/")) { player.performCommand(action.substring(1)); return; }
        switch (words[1]) {
            case "click" -> player.click(Integer.parseInt(words[2]), words.length < 4 ? ClickType.LEFT
                    : words[3].equals("right") ? ClickType.RIGHT : ClickType.SHIFT_LEFT);
            case "drag" -> player.drag();
            case "form" -> player.answerForm(words[2]);
            case "close" -> player.closeInventory();
            case "open" -> player.openInventory(Bukkit.createInventory(null, 27, Component.text("Chest")));
            default -> throw new IllegalArgumentException("unknown line: " + action);
        }
    }

    /** The chest's title, then "slot: name [item model] | lore" for each item that is not filler glass. */
    private static String chest(InventoryView view) {
        if (view == null) return "";
        Inventory top = view.getTopInventory();
        StringBuilder text = new StringBuilder("chest \"" + Server.plain(top.title()) + "\"");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null || item.getType() == Material.BLACK_STAINED_GLASS_PANE) continue;
            ItemMeta meta = item.getItemMeta();
            String name = meta.hasDisplayName() ? meta.getDisplayName() : item.getType().name();
            if (meta.hasItemModel()) name += " [" + meta.getItemModel().getKey() + "]";
            String lore = meta.hasLore() ? String.join(" / ", meta.getLore()) : "";
            text.append("\n  ").append(slot).append(": ").append(ChatColor.stripColor(name)).append(" | ").append(ChatColor.stripColor(lore));
        }
        return text.toString();
    }
}
