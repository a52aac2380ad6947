// Stand-in player: a Java client, or a Bedrock one through Floodgate, whose messages, chests and forms the console prints.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.text.Component;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.geysermc.cumulus.form.SimpleForm;

public class StandInPlayer implements Player {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final Set<String> permissions;
    private final Inventory own = new Inventory(null, 36, Component.text("Inventory"));
    private final boolean bedrock;
    boolean online = true;
    private InventoryView view;
    private SimpleForm form;

    public StandInPlayer(Server server, String name, boolean bedrock, Collection<String> permissions) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.bedrock = bedrock;
        this.permissions = Set.copyOf(permissions);
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }
    /**
     * Only permissions in the given set count, unlike Bukkit, where operators and permission
     * defaults can also grant a permission.
     */
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }
    /**
     * Always false here, whatever pack the client has loaded.
     */
    @Override public boolean hasResourcePack() { return false; }
    /** A 1.21.7 Java client. */
    @Override public int getProtocolVersion() { return 772; }
    @Override public boolean performCommand(String command) { return server.dispatch(this, command); }
    @Override public void sendMessage(String message) { server.out(name + ": " + ChatColor.stripColor(message)); }
    @Override public void sendMessage(Component message) { server.out(name + ": " + Server.plain(message)); }
    @Override public void openBook(Book book) { server.out(name + ": book " + Server.plain(book.title())); }

    public boolean isBedrock() { return bedrock; }
    public InventoryView openView() { return view; }

    /** The open inventory is closed first; then the open event is called, as a server does. */
    @Override public void openInventory(Inventory inventory) {
        closeInventory();
        view = new InventoryView(this, inventory, own);
        server.pluginManager().callEvent(new InventoryOpenEvent(view));
    }

    @Override public void closeInventory() {
        if (view == null) return;
        InventoryView closing = view;
        view = null;
        server.pluginManager().callEvent(new InventoryCloseEvent(closing));
    }

    public InventoryClickEvent click(int rawSlot, ClickType click) {
        if (view == null) throw new IllegalStateException(name + " has no chest open");
        return server.pluginManager().callEvent(new InventoryClickEvent(view, rawSlot, click));
    }

    public InventoryDragEvent drag() {
        if (view == null) throw new IllegalStateException(name + " has no chest open");
        return server.pluginManager().callEvent(new InventoryDragEvent(view));
    }

    /** Floodgate hands the form to this Bedrock client, which shows it until it is answered. */
    public void showForm(SimpleForm shown) {
        form = shown;
        server.out(name + ": form \"" + shown.title() + "\"\n  " + shown.content());
        for (int i = 0; i < shown.buttons().size(); i++) server.out("  " + i + ": " + shown.buttons().get(i));
    }

    /** Answers the shown form with a button number, or closes it. */
    public void answerForm(String answer) {
        if (form == null) throw new IllegalStateException(name + " has no form open");
        SimpleForm answered = form;
        form = null;
        if (answer.equals("close")) answered.close(); else answered.answer(Integer.parseInt(answer));
    }
}
