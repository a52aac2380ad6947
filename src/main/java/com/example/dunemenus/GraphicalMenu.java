/*
 * Renders a menu view as a 54-slot chest inventory. An overview page places up to six cards at
 * fixed slots with paging arrows, and a detail page shows one card with Confirm and Back buttons.
 * Each player has at most one Screen in the static screens map; a Screen is the inventory's holder
 * and maps slot numbers to Runnables. A click is cancelled and checked against the owner, the
 * screens entry and plugin.current. Its action runs as a later scheduler task, and only if the
 * view's revision has not changed since the click. Closing the inventory removes the screen and
 * cancels the current view.
 */
package com.example.dunemenus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class GraphicalMenu {
    static final String RELEASE = "Alpha 1.0.0.3";
    /**
     * These are the top-row centres of the six card regions. With region, they cover rows 1–2 and
     * rows 3–4 of the 9-wide grid in three columns: 10, 13 and 16 start the blocks at slots 9, 12
     * and 15.
     */
    static final int[] CENTERS = {10, 13, 16, 28, 31, 34};
    /**
     * The map is keyed by owner UUID. A Screen is live only while it is the value stored here, and
     * owned, usable and closed use this to tell a replaced inventory from the current one.
     */
    static final Map<UUID, Screen> screens = new HashMap<>();

    static final class Screen implements InventoryHolder {
        final UUID owner;
        final DuneMenus.View view;
        final Map<Integer, Runnable> actions = new HashMap<>();
        /**
         * Set right after construction in show, because createInventory needs the holder first.
         */
        Inventory inventory;

        Screen(UUID owner, DuneMenus.View view) {
            this.owner = owner;
            this.view = view;
        }

        public Inventory getInventory() {
            return inventory;
        }
    }

    static boolean owned(Inventory inventory, Player player) {
        return inventory != null && inventory.getHolder() instanceof Screen screen
                && screen.owner.equals(player.getUniqueId())
                && screens.get(screen.owner) == screen;
    }

    /**
     * Unlike owned, this also requires the screen's view to still be current for the player.
     */
    static boolean usable(Screen screen, Player player, DuneMenus plugin) {
        return screen.owner.equals(player.getUniqueId())
                && screens.get(screen.owner) == screen
                && plugin.current(player, screen.view);
    }

    static void forget(Player player) {
        screens.remove(player.getUniqueId());
    }

    static void clear() {
        screens.clear();
    }

    static ItemStack icon(Material material, String name, String lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + name);
        List<String> lines = new ArrayList<>();
        // Wrap each lore line at 42 characters
        for (String raw : lore.split("\n")) {
            // Math.max(1, ...) gives an empty line one empty lore entry. A 100-character line
            // becomes the chunks 0–42, 42–84 and 84–100.
            for (int i = 0; i < Math.max(1, raw.length()); i += 42) {
                lines.add(ChatColor.GRAY + raw.substring(Math.min(i, raw.length()),
                        Math.min(i + 42, raw.length())));
            }
        }
        meta.setLore(lines);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Uses the card's own item when present, otherwise a paper icon. The name and lore are then
     * rebuilt with the same 42-character wrapping and a final "Click to review" line.
     */
    private static ItemStack card(DuneMenus.Card card, boolean mainMenu) {
        ItemStack item = card.item();
        if (item == null) item = icon(Material.PAPER, card.label(), card.body());
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + card.label());
        List<String> lines = new ArrayList<>();
        for (String raw : card.body().split("\n")) {
            for (int i = 0; i < Math.max(1, raw.length()); i += 42) {
                lines.add(ChatColor.GRAY + raw.substring(Math.min(i, raw.length()),
                        Math.min(i + 42, raw.length())));
            }
        }
        lines.add(ChatColor.YELLOW + "Click to review");
        meta.setLore(lines);
        if (mainMenu) {
            String label = card.label().toLowerCase(Locale.ROOT);
            // The keywords are checked in order, so a label containing both "shop" and "staff"
            // gets gui_nav_shop. A match replaces the item with plain paper that carries a custom
            // item model, keeping the same name and lore.
            String model = label.contains("exchange") || label.contains("shop") ? "gui_nav_shop"
                    : label.contains("contract") || label.contains("job") ? "gui_nav_jobs"
                    : label.contains("staff") || label.contains("ticket") ? "gui_nav_staff"
                    : label.contains("faction") || label.contains("clan") ? "gui_nav_clan" : null;
            if (model != null) {
                item = new ItemStack(Material.PAPER);
                meta = item.getItemMeta();
                meta.setDisplayName(ChatColor.GOLD + card.label());
                meta.setLore(lines);
                meta.setItemModel(new NamespacedKey("dunerealms", model));
            }
        }
        item.setItemMeta(meta);
        return item;
    }

    static Component title(Player player) {
        Component base = Component.text(RELEASE + " \u00b7 Menu", NamedTextColor.GOLD)
                .font(Key.key("minecraft:default"));
        // Players with a resource pack see a glyph prefix in the custom font before the
        // default-font title text.
        return !player.hasResourcePack() ? base
                : Component.text("\ue232\ue230\ue231\ue233", NamedTextColor.WHITE)
                .font(Key.key("dunerealms:imperial_menus")).append(base);
    }

    /**
     * When detailIndex is negative, this draws overview page number page. Otherwise it draws that
     * card's detail page, and page is not used.
     */
    static void show(DuneMenus plugin, Player player, DuneMenus.View view, int detailIndex, int page) {
        if (!plugin.current(player, view)) return;
        Screen screen = screens.get(player.getUniqueId());
        // A new inventory is created only when the player has no screen or the screen belongs to
        // another view. Otherwise the open inventory is redrawn in place, so paging does not
        // reopen the window.
        boolean created = screen == null || screen.view != view;
        if (created) {
            screen = new Screen(player.getUniqueId(), view);
            screen.inventory = Bukkit.createInventory(screen, 54, title(player));
            screens.put(screen.owner, screen);
        }
        // Clearing the actions first stops slots from the previous page from keeping their old
        // handlers.
        screen.actions.clear();
        screen.inventory.clear();
        // The card actions below capture this revision. The paging arrows call show directly and
        // carry none.
        long revision = view.revision().incrementAndGet();
        ItemStack glass = icon(Material.BLACK_STAINED_GLASS_PANE, " ", "");
        // Every slot starts as glass, and the later setItem calls overwrite the ones that matter.
        for (int i = 0; i < 54; i++) screen.inventory.setItem(i, glass);
        screen.inventory.setItem(4, icon(Material.NETHER_STAR, view.title(), RELEASE
                + "\n" + MenuTheme.of(view.title()).name()));
        if (detailIndex < 0) {
            int pages = Math.max(1, (view.cards().size() + 5) / 6);
            if (page < 0 || page >= pages) return;
            // Both checks are case-insensitive.
            boolean mainMenu = view.title().toLowerCase(Locale.ROOT).contains("main menu")
                    || view.title().toLowerCase(Locale.ROOT).contains("navigator");
            for (int i = page * 6; i < Math.min(page * 6 + 6, view.cards().size()); i++) {
                int index = i;
                // The card's position within the page picks its centre: on page 1, card 8 uses
                // CENTERS[2] = 16.
                int center = CENTERS[i - page * 6];
                DuneMenus.Card card = view.cards().get(i);
                screen.inventory.setItem(center, card(card, mainMenu));
                // All six slots of the card's region run the same detail action, so clicking
                // anywhere on the block works.
                for (int slot : region(center)) {
                    screen.actions.put(slot, () -> plugin.navigate(player, view, "detail", index, revision));
                }
            }
            if (mainMenu) {
                screen.inventory.setItem(0, icon(Material.CHISELED_SANDSTONE, " ", ""));
                // On the main menu, slot 0 becomes an ornament button sent through navigate with
                // value 0.
                screen.actions.put(0, () -> plugin.navigate(player, view, "ornament", 0, revision));
            }
            if (page > 0) button(screen, 45, Material.ARROW, "Previous page", "",
                    () -> show(plugin, player, view, -1, page - 1));
            screen.inventory.setItem(48, icon(Material.MAP, "Page " + (page + 1) + " / " + pages, "Click a card to review its action"));
            if (page + 1 < pages) button(screen, 53, Material.ARROW, "Next page", "",
                    () -> show(plugin, player, view, -1, page + 1));
        } else {
            if (detailIndex >= view.cards().size()) return;
            DuneMenus.Card selected = view.cards().get(detailIndex);
            screen.inventory.setItem(22, card(selected, false));
            screen.inventory.setItem(13, icon(Material.WRITABLE_BOOK, selected.label(), selected.body()));
            if (selected.action() != null) button(screen, 30, Material.LIME_DYE, "Confirm / Continue", "Rechecks your current access before acting",
                    () -> plugin.navigate(player, view, "action", detailIndex, revision));
            button(screen, 32, Material.ARROW, "Back to cards", "No action is performed",
                    () -> show(plugin, player, view, -1, detailIndex / 6));
        }
        // Close is drawn on both page kinds, in slot 49.
        button(screen, 49, Material.BARRIER, "Close", "Return to the game",
                () -> plugin.navigate(player, view, "close", 0, revision));
        // Only a newly created inventory is opened. A redraw reuses the one already on screen.
        if (created) player.openInventory(screen.inventory);
    }

    // The 3x2 block of slots whose top row is centred on the given slot
    static int[] region(int center) {
        // For example, centre 10 gives slots 9, 10, 11, 18, 19 and 20.
        int left = center - 1;
        return new int[]{left, left + 1, left + 2, left + 9, left + 10, left + 11};
    }

    private static void button(Screen screen, int slot, Material material, String name, String lore,
            Runnable action) {
        screen.inventory.setItem(slot, icon(material, name, lore));
        screen.actions.put(slot, action);
    }

    static void click(DuneMenus plugin, InventoryClickEvent event) {
        // The click is cancelled whenever this screen is the top inventory, even for clicks in the
        // player's own inventory, so no item can be moved in or out.
        if (!(event.getView().getTopInventory().getHolder() instanceof Screen screen)) return;
        event.setCancelled(true);
        // Only a plain left or right click in the top inventory, by a player who can still use the
        // screen, goes on to look up the raw slot's action.
        if (!(event.getWhoClicked() instanceof Player player) || !usable(screen, player, plugin)
                || event.getClickedInventory() != screen.inventory
                || event.getClick() != ClickType.LEFT && event.getClick() != ClickType.RIGHT) return;
        Runnable action = screen.actions.get(event.getRawSlot());
        if (action == null) return;
        // The revision is recorded at click time. If any redraw bumps it before the task runs, the
        // queued action is dropped.
        long revision = screen.view.revision().get();
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (usable(screen, player, plugin) && screen.view.revision().get() == revision) action.run();
        });
    }

    static void drag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof Screen) event.setCancelled(true);
    }

    static void closed(DuneMenus plugin, InventoryCloseEvent event) {
        // Acts only when the closed inventory is still the one stored in screens. Closing an old
        // inventory after show opened a new one for another view leaves the new screen in place.
        if (event.getInventory().getHolder() instanceof Screen screen
                && event.getPlayer() instanceof Player player
                && screens.get(screen.owner) == screen) {
            screens.remove(screen.owner);
            // The view is cancelled only if it is still the player's current one.
            if (plugin.current(player, screen.view)) plugin.cancel(player);
        }
    }
}
