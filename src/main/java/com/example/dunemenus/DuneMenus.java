/*
 * Turns a Bukkit inventory, or a list of choice objects read by reflection, into a short-lived
 * navigator view. Each view is stored per player UUID and shown as a Floodgate SimpleForm for
 * Bedrock players or through GraphicalMenu for everyone else. A view carries a ViewGate with a
 * random token and a 30 second deadline, plus a revision counter, and click commands and form
 * callbacks act only when view identity, token and revision all still match. Selecting an action
 * card claims the gate, removes the view and runs the callback on the next tick, while cancelling,
 * quitting, opening another inventory or the expiry task clear the view.
 */
package com.example.dunemenus;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.cumulus.util.FormImage;
import org.geysermc.floodgate.api.FloodgateApi;

/** Graphical inventory navigator with native Bedrock forms. */
public final class DuneMenus extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {
    /**
     * Source for token(), so gate tokens cannot be predicted from earlier ones.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Gate lifetime in milliseconds; the expiry task in present uses the same 30 seconds as 600
     * ticks.
     */
    private static final long LIFETIME = 30_000L;
    /**
     * Font applied to glyph text in book pages.
     */
    private static final Key FONT = Key.key("dunerealms:imperial_menus");

    /**
     * True when at least one StaffConsole tool is available to this player.
     */
    public boolean hasStaffTools(Player player) { return StaffConsole.TOOLS.stream().anyMatch(tool -> StaffConsole.available(tool, player)); }


    /**
     * At most one live view per player. Callbacks compare against it with ==, so closures holding
     * a replaced view do nothing.
     */
    private final Map<UUID, View> views = new HashMap<>();
    /**
     * UUIDs with a discovery request in flight; a second request is refused until the async reply
     * has been handled.
     */
    private final Set<UUID> discoveries = new HashSet<>();

    /**
     * The item is cloned on construction and on every read, so the stored stack never shares state
     * with the caller's inventory or with later readers.
     */
    record Card(String label, String body, Runnable action, String image, String glyph, ItemStack item) {
        Card(String label, String body, Runnable action, String image, String glyph) { this(label, body, action, image, glyph, null); }
        Card { item = item == null ? null : item.clone(); }
        @Override public ItemStack item() { return item == null ? null : item.clone(); }
    }

    /**
     * The revision is bumped each time a form or book is sent, and links carry it, so any earlier
     * link or form result is ignored.
     */
    record View(ViewGate gate, String title, List<Card> cards, AtomicLong revision) {}

    /**
     * requireNonNull makes enabling fail if any of the three commands is not declared for this
     * plugin.
     */
    @Override public void onEnable() {
        for (String name : List.of("dunemenus", "navigator", "dunestaff")) {
            Objects.requireNonNull(getCommand(name)).setExecutor(this);
            getCommand(name).setTabCompleter(this);
        }
        Bukkit.getPluginManager().registerEvents(this, this);
        getLogger().info("Graphical inventory navigator ready · Alpha 1.0.0.3. Java dialog route disabled; Bedrock native skin retained.");
    }

    /**
     * Cancels every gate before clearing, then drops GraphicalMenu state.
     */
    @Override public void onDisable() { views.values().forEach(v -> v.gate.cancel()); views.clear(); GraphicalMenu.clear(); }

    /**
     * 32 random bytes become 64 lowercase hex characters.
     */
    static String token() { byte[] bytes = new byte[32]; RANDOM.nextBytes(bytes); return HexFormat.of().formatHex(bytes); }
    /**
     * Strips legacy colour codes, turns null into an empty string and swaps one fixed term for
     * another.
     */
    static String plain(String input) { return ChatColor.stripColor(Objects.toString(input, "")).replace("CHOAM", "Koopkring"); }
    /**
     * Splits text into lines, cuts each line into pieces of at most limit characters, and packs
     * the newline-terminated pieces into chunks of at most limit*9 characters. With limit 32, a
     * 70-character line becomes pieces of 32, 32 and 6 characters; empty text yields the single
     * chunk "\n".
     */
    static List<String> chunks(String text, int limit) {
        List<String> result = new ArrayList<>(); StringBuilder current = new StringBuilder();
        for (String line : plain(text).replace('\r', ' ').split("\n", -1)) {
            // Math.max(1, ...) lets an empty line add one empty piece, so paragraph breaks
            // survive.
            for (int start = 0; start < Math.max(1, line.length()); start += limit) {
                String part = line.substring(Math.min(start, line.length()), Math.min(start + limit, line.length()));
                // The +1 counts the newline, so a chunk is flushed before it would exceed the cap.
                if (current.length() + part.length() + 1 > limit * 9) { result.add(current.toString()); current.setLength(0); }
                current.append(part).append('\n');
            }
        }
        if (!current.isEmpty()) result.add(current.toString()); return result;
    }

    /**
     * Builds one card per non-air slot with a non-blank label, keyed to actions by slot index.
     * Returns false without showing anything when off the main thread, when the caller is
     * disabled, when the player is offline or when allowed fails.
     */
    public boolean show(JavaPlugin caller, Player player, String title, Inventory model,
            Map<Integer, Runnable> actions, BooleanSupplier allowed) {
        if (!Bukkit.isPrimaryThread() || !caller.isEnabled() || !player.isOnline() || !allowed.getAsBoolean()) return false;
        List<Card> cards = new ArrayList<>();
        for (int slot = 0; slot < model.getSize(); slot++) {
            ItemStack item = model.getItem(slot); if (item == null || item.getType().isAir()) continue;
            // Uses the display name when present, otherwise the material enum name.
            ItemMeta meta = item.getItemMeta(); String label = meta != null && meta.hasDisplayName()
                    ? plain(meta.getDisplayName()) : item.getType().name(); if (label.isBlank()) continue;
            String body = meta != null && meta.hasLore() ? String.join("\n", meta.getLore()) : "";
            // Stacks larger than one get a "Quantity: N" line before the lore.
            if (item.getAmount() > 1) body = "Quantity: " + item.getAmount() + "\n" + body;
            // The item model key feeds glyph() only when no faction keyword matches the label.
            String key = meta != null && meta.hasItemModel() ? meta.getItemModel().getKey() : "";
            String glyph = glyph(key, label);
            cards.add(new Card(label, plain(body), actions.get(slot), image(glyph), glyph, item));
        }
        // The inventory becomes the gate model, so isCurrent and close can match it by identity.
        // The supplier rechecks the caller's state on every later check.
        return present(player, title, model, cards, () -> caller.isEnabled() && allowed.getAsBoolean());
    }

    /**
     * Reads label, description, imageUrl and action from each choice by method name. A missing
     * method returns false before any view is created. Non-blank content first adds an information
     * card with no action.
     */
    public boolean showChoices(JavaPlugin caller, Player player, String title, String content, List<?> choices) {
        List<Card> cards = new ArrayList<>();
        if (!content.isBlank()) cards.add(new Card(title, content, null, image("\uE201"), "\uE201"));
        try {
            for (Object c : choices) {
                Class<?> type = c.getClass();
                String label = (String) type.getMethod("label").invoke(c);
                String description = (String) type.getMethod("description").invoke(c);
                String url = (String) type.getMethod("imageUrl").invoke(c);
                Runnable action = (Runnable) type.getMethod("action").invoke(c);
                // A supplied URL is kept only if it passes safeImage; otherwise the glyph's
                // default image is used.
                String glyph = glyph("", label); String provided = safeImage(url);
                cards.add(new Card(plain(label), plain(description), action,
                        provided == null ? image(glyph) : provided, glyph));
            }
        } catch (ReflectiveOperationException error) { return false; }
        // A fresh Object as model can never be identical to an inventory, so close(p, inventory)
        // never cancels a choice view.
        return present(player, title, new Object(), cards, caller::isEnabled);
    }

    /**
     * Refuses more than 60 cards. Any previous view is cancelled and the open inventory is closed
     * before the new one is built.
     */
    private boolean present(Player p, String title, Object model, List<Card> cards, BooleanSupplier allowed) {
        if (!Bukkit.isPrimaryThread() || !p.isOnline() || !allowed.getAsBoolean() || cards.size() > 60) return false;
        cancel(p);
        p.closeInventory();
        ViewGate gate = new ViewGate(p.getUniqueId(), model, token(), System.currentTimeMillis() + LIFETIME,
                allowed);
        // List.copyOf fixes the card list, so later changes to the caller's list do not reach the
        // view.
        View view = new View(gate, plain(title), List.copyOf(cards), new AtomicLong());
        // Stored before rendering, because Bedrock.show and render both check that the stored view
        // is this one.
        views.put(p.getUniqueId(), view);
        if (isBedrock(p)) {
            // A LinkageError covers Floodgate or Cumulus classes being absent. Any failure rolls
            // back the view just stored.
            try { Bedrock.show(this, p, view, 0); } catch (LinkageError | RuntimeException failure) {
                cancel(p);
                p.sendMessage(ChatColor.RED + "The Bedrock menu could not be opened. Reopen the navigator.");
                return false;
            }
        } else render(p, view, -1);
        // Runs after 600 ticks and acts only if this exact view is still stored, so a newer view
        // is left alone.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            if (views.get(p.getUniqueId()) == view) {
                cancel(p);
                if (p.isOnline()) { p.closeInventory(); p.sendMessage(ChatColor.GRAY
                        + "Navigator view expired. Open it again for current information."); }
            }
        }, 30L * 20L);
        return true;
    }

    /**
     * The view must exist and the gate must accept this exact inventory at the current time.
     */
    public boolean isCurrent(Player p, Inventory exact) {
        View view = views.get(p.getUniqueId());
        return view != null && p.isOnline()
                && view.gate.current(p.getUniqueId(), exact, System.currentTimeMillis());
    }
    /**
     * Cancels only when the stored view's model is this exact inventory.
     */
    public void close(Player p, Inventory exact) {
        View v = views.get(p.getUniqueId());
        if (v != null && v.gate.model == exact) cancel(p);
    }

    /**
     * With no stored view, only GraphicalMenu.forget has an effect.
     */
    public void cancel(Player p) { GraphicalMenu.forget(p); View old = views.remove(p.getUniqueId()); if (old != null) old.gate.cancel(); }
    /**
     * && short-circuits, so Bedrock and FloodgateApi are not touched while floodgate is disabled.
     */
    private static boolean isBedrock(Player p) { return Bukkit.getPluginManager().isPluginEnabled("floodgate") && Bedrock.isPlayer(p); }

    /**
     * Accepts only URLs under one fixed asset prefix; null or any other URL gives null.
     */
    private static String safeImage(String url) {
        return url != null && url.startsWith("https://www.sandhold.example/assets/") ? url : null;
    }

    /**
     * Maps a glyph to a file under the gui asset folder; an unlisted glyph gets the default portal
     * image.
     */
    static String image(String glyph) {
        String file = switch (glyph) {
            case "\uE210" -> "faction-fremen-vrijduin-heraldic.png";
            case "\uE211" -> "faction-atreides-aerdrecht-heraldic.png";
            case "\uE212" -> "faction-harkonnen-harkveen-heraldic.png";
            case "\uE213" -> "faction-corrino-korenholt-heraldic.png";
            case "\uE214" -> "faction-ordos-oordwijk-heraldic.png";
            case "\uE220" -> "imperial-shop-v1.png";
            case "\uE221" -> "imperial-jobs-v1.png";
            default -> "imperial-portal.png";
        };
        return "https://www.sandhold.example/assets/gui/" + file;
    }

    /**
     * Label keywords are checked first and in order, so a label naming two factions gets the
     * earlier one. For example, key "gui_market" with label "Fremen Market" yields the Fremen
     * glyph, not the market one. Only when no keyword matches does the item model key decide.
     */
    private static String glyph(String key, String label) {
        String lower = plain(label).toLowerCase(Locale.ROOT);
        if (lower.contains("vrijduin") || lower.contains("fremen")) return "\uE210";
        if (lower.contains("aerdrecht") || lower.contains("aedrecht") || lower.contains("atreides")) return "\uE211";
        if (lower.contains("harkveen") || lower.contains("harkonnen")) return "\uE212";
        if (lower.contains("korenholt") || lower.contains("corrino")) return "\uE213";
        if (lower.contains("oordwijk") || lower.contains("ordos")) return "\uE214";
        return switch (key) {
            case "gui_market" -> "\uE220";
            case "gui_contract" -> "\uE221";
            case "gui_confirm" -> "\uE203";
            default -> "\uE202";
        };
    }

    /**
     * Builds "/dunemenus <operation> <token> <index> <revision>", the four-argument form onCommand
     * parses. The revision is read at build time.
     */
    private Component link(String text, View v, String operation, int index) {
        return Component.text(text, NamedTextColor.DARK_AQUA)
                .clickEvent(ClickEvent.runCommand("/dunemenus " + operation + " " + v.gate.token + " "
                        + index + " " + v.revision.get()));
    }

    /**
     * detail -1 means the card overview and any other value is a card index; this always starts at
     * page 0.
     */
    private void render(Player p, View view, int detail) {
        if (!current(p, view)) return;
        GraphicalMenu.show(this, p, view, detail, 0);
    }

    /**
     * True only while this exact view is stored, the player is online and the gate still accepts
     * its own model.
     */
    boolean current(Player p, View view) {
        return views.get(p.getUniqueId()) == view && p.isOnline() && view.gate.current(
                p.getUniqueId(), view.gate.model, System.currentTimeMillis());
    }

    /**
     * Goes through onCommand with a null Command, so the token, expiry and revision checks there
     * apply again.
     */
    void navigate(Player p, View view, String operation, int index, long revision) {
        if (!current(p, view) || view.revision.get() != revision) return;
        onCommand(p, null, "dunemenus", new String[] { operation, view.gate.token,
                Integer.toString(index), Long.toString(revision) });
    }

    @SuppressWarnings("unused") private void book(Player p, View view, int detail) {
        if (views.get(p.getUniqueId()) != view || !view.gate.current(p.getUniqueId(), view.gate.model,
                System.currentTimeMillis())) return;
        // Incremented before the links are built, so the new pages carry the new revision and
        // older books are rejected.
        view.revision.incrementAndGet();
        List<Component> pages = new ArrayList<>();
        if (detail < 0) {
            Component ornament = Component.text("\uE204\n\n\n\n\n", NamedTextColor.WHITE).font(FONT);
            // Only discovery views get a clickable ornament that triggers the ornament command.
            if (discoveryView(view)) ornament = ornament.clickEvent(ClickEvent.runCommand("/dunemenus ornament "
                    + view.gate.token + " 0 " + view.revision.get()));
            pages.add(Component.text("SANDHOLD\n", NamedTextColor.GOLD)
                    .append(Component.text(view.title + "\n", NamedTextColor.DARK_AQUA))
                    .append(ornament)
                    .append(Component.text("Turn pages to browse.\n"
                            + "Select a card for details.\nView expires in 30 seconds.\n\n",
                            NamedTextColor.DARK_GRAY))
                    .append(link("[Close]", view, "close", 0)));
            for (int n = 0; n < view.cards.size(); n++) {
                Card card = view.cards.get(n);
                // Excerpts are cut at 96 characters with an ellipsis; the full body is shown on
                // the detail pages.
                String excerpt = card.body.length() > 96 ? card.body.substring(0, 96) + "…" : card.body;
                pages.add(Component.empty()
                        .append(Component.text(card.glyph + "\n\n\n\n", NamedTextColor.WHITE).font(FONT))
                        .append(Component.text(card.label + "\n\n", NamedTextColor.GOLD))
                        .append(Component.text(excerpt + "\n\n", NamedTextColor.DARK_GRAY))
                        .append(link(card.action == null ? "[Read]" : "[Review / Select]", view,
                                "detail", n)));
            }
        } else {
            Card card = view.cards.get(detail);
            // 32-character lines packed into chunks of at most 288 characters, one chunk per page.
            List<String> chunks = chunks(card.body, 32);
            for (int i = 0; i < chunks.size(); i++) {
                pages.add(Component.text(card.label + "\n\n", NamedTextColor.GOLD)
                        .append(Component.text(chunks.get(i), NamedTextColor.DARK_GRAY)));
            }
            Component confirm = Component.text(card.label + "\n\n", NamedTextColor.GOLD)
                    .append(Component.text("Review the previous pages before continuing.\n\n",
                            NamedTextColor.DARK_GRAY));
            if (card.action != null) confirm = confirm.append(link("[Select / Continue]\n\n", view,
                    "action", detail));
            pages.add(confirm.append(link("[Back]", view, "back", 0)).append(Component.text("\n\n"))
                    .append(link("[Close]", view, "close", 0)));
        }
        // Over 100 pages cancels the view instead of opening the book.
        if (pages.size() > 100) {
            cancel(p);
            p.sendMessage(ChatColor.RED + "This record is too long for the navigator. Use the website or ask staff to inspect it.");
            return;
        }
        p.openBook(Book.book(Component.text(view.title), Component.text("Sandhold"), pages));
    }

    /**
     * Checks run in order: governance, then staff (the dunestaff command or "staff"), then no
     * arguments, which defers to DuneCore's "dune menu", then DuneLobby's openNavigator by
     * reflection, else a message. The four-argument form handles navigation.
     */
    @Override public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player administrator && args.length == 1 && args[0].equalsIgnoreCase("governance")) { GovernanceScreen.open(this, administrator); return true; }
        if (sender instanceof Player staff && ((cmd != null && cmd.getName().equals("dunestaff")) || (args.length == 1 && args[0].equalsIgnoreCase("staff")))) { StaffConsole.open(this, staff); return true; }
        if (sender instanceof Player player && args.length == 0) {
            Plugin core = Bukkit.getPluginManager().getPlugin("DuneCore");
            if (core != null && core.isEnabled()) { player.performCommand("dune menu"); return true; }
            Plugin lobby = Bukkit.getPluginManager().getPlugin("DuneLobby");
            if (lobby != null && lobby.isEnabled()) try {
                lobby.getClass().getMethod("openNavigator", Player.class).invoke(lobby, player); return true;
            } catch (ReflectiveOperationException ignored) {}
            player.sendMessage("The Imperial Navigator is not available on this backend yet."); return true;
        }
        // Non-players and any other argument count are ignored silently.
        if (!(sender instanceof Player p) || args.length != 4) return true;
        View view = views.get(p.getUniqueId());
        // The token must match the stored view and its gate must still be current; otherwise the
        // player is told the view expired.
        if (view == null || !view.gate.token.equals(args[1]) || !view.gate.current(
                p.getUniqueId(), view.gate.model, System.currentTimeMillis())) { p.sendMessage(
                ChatColor.RED + "This navigator view has expired."); return true; }
        int n; long revision;
        // Non-numeric index or revision is dropped silently.
        try { n = Integer.parseInt(args[2]); revision = Long.parseLong(args[3]); }
        catch (NumberFormatException invalid) { return true; }
        // A link from an older render or form is ignored, because every render bumps the revision.
        if (revision != view.revision.get()) return true;
        switch (args[0]) { case "close" -> { cancel(p); if (DialogSupport.supported(p)) DialogScreen.close(p); p.closeInventory(); }
        case "back" -> render(p, view, -1);
        // Pages hold six cards, so the count is ceil(cards/6) with a minimum of 1; 13 cards give
        // (13+5)/6 = 3 pages, indices 0 to 2.
        case "page" -> { if (n >= 0 && n < Math.max(1, (view.cards.size() + 5) / 6)) GraphicalMenu.show(this, p, view, -1, n); }
        case "detail" -> { if (n >= 0 && n < view.cards.size()) render(p, view, n); }
        case "action" -> dispatch(p, view, n);
        case "ornament" -> { if (discoveryView(view)) discover(p, view); }
        default -> {}
        }
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) { return List.of(); }

    /**
     * Decided only by the lower-cased view title.
     */
    private static boolean discoveryView(View view) {
        String title = view.title.toLowerCase(Locale.ROOT);
        return title.contains("main menu") || title.equals("dune | main menu")
                || title.contains("imperial navigator");
    }

    /**
     * Allows one in-flight request per player. It requires DuneEss to be enabled and its
     * website-bridge.yml to name the expected origin with a secret of at least 32 characters.
     */
    private void discover(Player p, View view) {
        if (discoveries.contains(p.getUniqueId()) || views.get(p.getUniqueId()) != view) return;
        Plugin ess = Bukkit.getPluginManager().getPlugin("DuneEss");
        if (ess == null || !ess.isEnabled()) { p.sendMessage(ChatColor.GRAY + "The old gate is quiet. Return when the account bridge is available."); return; }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(ess.getDataFolder(), "website-bridge.yml"));
        String secret = config.getString("secret", "");
        if (!config.getString("origin", "").equals("https://cp.sandhold.example") || secret.length() < 32) return;
        // Claiming consumes the gate, so the same token cannot also run a card action.
        if (!view.gate.claim(p.getUniqueId(), view.gate.token, System.currentTimeMillis())) return;
        // The view is removed directly rather than through cancel, so gate.cancel is not called on
        // the claimed gate.
        UUID uuid = p.getUniqueId(); discoveries.add(uuid); views.remove(uuid); GraphicalMenu.forget(p);
        p.closeInventory();
        // The request runs off the main thread; any exception becomes a null reply.
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            QuestDiscovery.Reply result;
            try { result = QuestDiscovery.request(secret, uuid, view.gate.token, view.gate.expires); }
            catch (Exception ignored) { result = null; }
            QuestDiscovery.Reply reply = result;
            // Bukkit refuses to schedule tasks for a disabled plugin, so the reply is dropped
            // instead.
            if (!isEnabled()) return;
            Bukkit.getScheduler().runTask(this, () -> {
                // Cleared on the main thread for every outcome, so the player can try again.
                discoveries.remove(uuid);
                if (!p.isOnline() || !uuid.equals(p.getUniqueId())) return;
                if (reply == null) {
                    p.sendMessage(ChatColor.GRAY + "The discovery could not be confirmed. Return to the navigator and try again.");
                    return;
                }
                p.sendMessage(Component.text(reply.message(), NamedTextColor.GOLD));
                // The code and the Account Center link appear only when a non-blank code came
                // back.
                if (!reply.code().isBlank()) {
                    p.sendMessage(Component.text(reply.code(), NamedTextColor.AQUA)
                            .clickEvent(ClickEvent.copyToClipboard(reply.code())));
                    p.sendMessage(Component.text("Open Account Center to redeem →", NamedTextColor.AQUA)
                            .clickEvent(ClickEvent.openUrl("https://cp.sandhold.example/#game")));
                }
            });
        });
    }

    /**
     * Requires a valid index, a card with an action, this exact stored view and a successful claim
     * before anything is scheduled.
     */
    private void dispatch(Player p, View view, int index) {
        if (index < 0 || index >= view.cards.size() || view.cards.get(index).action == null || views.get(p.getUniqueId()) != view || !view.gate.claim(p.getUniqueId(), view.gate.token, System.currentTimeMillis())) return;
        Bukkit.getScheduler().runTask(this, () -> {
            // Rechecked on the next tick, because the player, the view or the permission may have
            // changed since the claim.
            if (!p.isOnline() || views.get(p.getUniqueId()) != view || !view.gate.allowedAfterClaim(p.getUniqueId(), System.currentTimeMillis())) return;
            // Removed before the action runs, so a new view opened by the action is not cleared
            // afterwards.
            views.remove(p.getUniqueId()); GraphicalMenu.forget(p); p.closeInventory();
            // A failing action is reported to the player and logged by UUID only; the view is
            // already gone, so retrying needs a fresh menu.
            try { view.cards.get(index).action.run(); }
            catch (RuntimeException failure) {
                p.sendMessage(ChatColor.RED + "Action could not be confirmed. Open a fresh menu before retrying.");
                getLogger().warning("Navigator callback failed for actor UUID " + p.getUniqueId());
            }
        });
    }

    /**
     * Inventory clicks, drags and closes are all handled by GraphicalMenu.
     */
    @EventHandler public void graphicalClick(InventoryClickEvent event) { GraphicalMenu.click(this, event); }
    @EventHandler public void graphicalDrag(InventoryDragEvent event) { GraphicalMenu.drag(event); }
    @EventHandler public void graphicalClose(InventoryCloseEvent event) { GraphicalMenu.closed(this, event); }
    /**
     * Quitting clears the view and its gate.
     */
    @EventHandler public void quit(PlayerQuitEvent event) { cancel(event.getPlayer()); }

    /**
     * Opening any inventory that GraphicalMenu does not own for this player cancels the view.
     */
    @EventHandler public void inventory(InventoryOpenEvent event) {
        if (event.getPlayer() instanceof Player p && !GraphicalMenu.owned(event.getInventory(), p)) cancel(p);
    }

    /**
     * Bedrock players get native SimpleForms showing 12 cards per page.
     */
    private static final class Bedrock {
        static boolean isPlayer(Player p) { return FloodgateApi.getInstance().isFloodgatePlayer(p.getUniqueId()); }

        static void show(DuneMenus plugin, Player p, View view, int page) {
            if (plugin.views.get(p.getUniqueId()) != view || !view.gate.current(p.getUniqueId(),
                    view.gate.model, System.currentTimeMillis())) return;
            // The bump makes handlers from earlier forms see a mismatch and do nothing.
            long revision = view.revision.incrementAndGet();
            SimpleForm.Builder form = SimpleForm.builder().title("DRUI|" + view.title)
                    .content(MenuTheme.of(view.title).name() + " · " + view.title + " · choose a service");
            // For 30 cards, page 2 gives start 24 and end 30, so Previous is shown and Next is
            // not.
            int start = page * 12;
            int end = Math.min(start + 12, view.cards.size());
            // Filled in the same order as the buttons, so clickedButtonId indexes straight into
            // it.
            List<Runnable> actions = new ArrayList<>();
            for (int i = start; i < end; i++) {
                int index = i; Card card = view.cards.get(i); String image = safeImage(card.image);
                if (image == null) form.button(card.label);
                else form.button(card.label, FormImage.Type.URL, image);
                actions.add(() -> detail(plugin, p, view, index));
            }
            // The extra discovery button appears only on the first page of a discovery view.
            if (page == 0 && discoveryView(view)) {
                form.button("✧", FormImage.Type.URL,
                        "https://www.sandhold.example/assets/gui/imperial-portal.png");
                actions.add(() -> plugin.discover(p, view));
            }
            if (page > 0) { form.button("← Previous"); actions.add(() -> show(plugin, p, view, page - 1)); }
            if (end < view.cards.size()) { form.button("Next →"); actions.add(() -> show(plugin, p, view, page + 1)); }
            form.button("Close"); actions.add(() -> plugin.cancel(p));
            // Closing the form cancels the view only if no newer form has been sent since.
            form.closedOrInvalidResultHandler(() -> Bukkit.getScheduler().runTask(plugin,
                    () -> { if (plugin.views.get(p.getUniqueId()) == view && view.revision.get() == revision)
                        plugin.cancel(p); }));
            // The button id is read in the Floodgate callback and the work is moved to the main
            // thread, where view, revision and gate are checked again.
            form.validResultHandler(r -> { int n = r.clickedButtonId(); Bukkit.getScheduler().runTask(plugin,
                    () -> { if (n >= 0 && n < actions.size() && plugin.views.get(p.getUniqueId()) == view
                    && view.revision.get() == revision && view.gate.current(p.getUniqueId(), view.gate.model,
                    System.currentTimeMillis())) actions.get(n).run(); }); });
            FloodgateApi.getInstance().sendForm(p.getUniqueId(), form.build());
        }

        /**
         * Button ids shift with the card: with an action, 0 is select, 1 is back and 2 is close;
         * without one, 0 is back and 1 is close.
         */
        static void detail(DuneMenus plugin, Player p, View view, int index) {
            long revision = view.revision.incrementAndGet();
            Card card = view.cards.get(index);
            SimpleForm.Builder form = SimpleForm.builder().title("DRUI|" + card.label).content(card.body);
            if (card.action != null) form.button("Select / Continue");
            form.button("Back"); form.button("Close");
            form.closedOrInvalidResultHandler(() -> Bukkit.getScheduler().runTask(plugin,
                    () -> { if (plugin.views.get(p.getUniqueId()) == view && view.revision.get() == revision)
                        plugin.cancel(p); }));
            form.validResultHandler(r -> Bukkit.getScheduler().runTask(plugin,
                    () -> { if (plugin.views.get(p.getUniqueId()) != view || view.revision.get() != revision
                        || !view.gate.current(p.getUniqueId(), view.gate.model,
                        System.currentTimeMillis())) return;
                    int n = r.clickedButtonId(); if (card.action != null && n == 0) plugin.dispatch(p, view, index);
                    else if (n == (card.action != null ? 1 : 0)) { show(plugin, p, view, index / 12); }
                    else plugin.cancel(p); }));
            FloodgateApi.getInstance().sendForm(p.getUniqueId(), form.build());
        }
    }
}
