/*
 * Builds a staff menu from a fixed list of tools and runs the chosen tool's command as the player.
 * A tool is offered only when the player is online, passes that tool's permission predicate, and
 * the named plugin is installed and enabled. Each choice's action repeats the same check before
 * dispatching, so a permission or plugin change between opening the menu and clicking takes
 * effect.
 */
package com.example.dunemenus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Staff menu that only launches tools whose plugin is enabled; permissions are checked again at launch. */
final class StaffConsole {
    private StaffConsole() {}

    /**
     * The plugin field is the name looked up in the plugin manager, and the command is performed
     * as the player, written without a leading slash.
     */
    record Tool(String title, String description, String plugin, String command, Predicate<Player> allowed) {}

    /**
     * List order is menu order. Some entries share a command but have different predicates: a
     * player holding only dune.ban.local sees Moderation & Tickets but not Administration.
     */
    static final List<Tool> TOOLS = List.of(
            new Tool("Assigned Cases", "Take tickets and work with the verified creator and suspect. Case actions require current assignment and permission.",
                    "DuneStaff", "dunestaff:dunecase", p -> p.hasPermission("dune.tickets.staff")),
            new Tool("Moderation & Tickets", "Local and network ban records, player review and your authorised ticket desk.", "DuneCore", "dunecore:dune admin",
                    p -> any(p, "dune.admin", "dune.moderation.ban", "dune.moderation.unban", "dune.ban.local", "dune.ban.global", "dune.unban.local", "dune.unban.global", "dune.tickets.staff")),
            new Tool("Quest Administration", "Review the quest engine and open its authoritative configuration.", "DuneQuests", "dunequests:dunequests admin",
                    p -> p.hasPermission("dune.quests.admin")),
            new Tool("Network Treasury", "Staff Dunemarks balances, transfers and ledger. Website authority is checked by the bank.", "DuneBank", "dunebank:staffbank",
                    p -> p.hasPermission("dunebank.use") && p.hasPermission("dunebank.staff.view")),
            new Tool("NPC & Mission Management", "Routekeepers, managed NPCs and mission status.", "DuneNPC", "dunenpc:dunenpc admin", p -> p.hasPermission("dune.admin")),
            new Tool("Houses & Governance", "Current elected offices, house membership and assigned-case faction corrections.", "DuneCore", "dunemenus:dunemenus governance", p -> p.hasPermission("dune.admin")),
            new Tool("Administration", "World operations, faction kit tools, menu configuration and political status.", "DuneCore", "dunecore:dune admin", p -> p.hasPermission("dune.admin")));

    /**
     * True as soon as one node is held, and false when no nodes are given.
     */
    static boolean any(Player p, String... nodes) { return Arrays.stream(nodes).anyMatch(p::hasPermission); }

    static boolean available(Tool tool, Player player) {
        // The permission predicate runs before the plugin lookup, and an offline player gets
        // nothing.
        if (!player.isOnline() || !tool.allowed.test(player)) return false;
        // Null when no plugin by that name is installed.
        Plugin target = Bukkit.getPluginManager().getPlugin(tool.plugin);
        return target != null && target.isEnabled();
    }

    public record Choice(String label, String description, Runnable action, String imageUrl) {}

    static void open(DuneMenus menus, Player player) {
        List<Choice> available = new ArrayList<>();
        // The lambda captures this tool and player, so a later click re-checks against the same
        // player object.
        for (Tool tool : TOOLS) if (available(tool, player)) available.add(new Choice(tool.title, tool.description, () -> run(tool, player), null));
        // No menu is shown when nothing passes; a text message is sent instead.
        if (available.isEmpty()) {
            player.sendMessage("No staff tools are available for your current permissions on this server.");
            return;
        }
        menus.showChoices(menus, player, "Staff Operations", "Choose a department. Each service checks your current permissions again before an action.", available);
    }

    static void run(Tool tool, Player player) {
        // This repeats the availability test at click time because the menu may have been open for
        // a while.
        if (!available(tool, player)) {
            player.sendMessage("This staff tool is no longer available to your account on this server.");
            return;
        }
        // Any false result from performCommand gets the same generic failure message.
        if (!player.performCommand(tool.command)) player.sendMessage("The staff service could not open. Please try again shortly.");
    }
}
