/*
 * Builds the governance menu for players with the dune.admin permission. Its data comes from
 * another plugin, reached by reflection: the map returned by politics().websiteSnapshot() supplies
 * the offices, the leader of each faction and the election week. Each entry becomes a Choice whose
 * action opens a detail screen through renderer.showChoices. Each detail screen's only choice
 * reopens this menu, which reads the data again. A reflection or runtime failure while building
 * the menu sends the player a message instead, and no menu opens.
 */
package com.example.dunemenus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

final class GovernanceScreen {
    /**
     * Maps faction names in the snapshot to the house names shown in the menu. A leader whose
     * faction is not a key here is skipped.
     */
    static final Map<String, String> HOUSES = Map.of("Fremen", "Vrijduin", "Atreides", "Aerdrecht",
            "Harkonnen", "Harkveen", "Corrino", "Korenholt", "Ordos", "Oordwijk");

    public record Choice(String label, String description, Runnable action, String imageUrl) {}

    private GovernanceScreen() {}

    /**
     * This check is repeated inside the actions, because a choice can be clicked after the player
     * has gone offline or lost the permission.
     */
    static boolean allowed(Player player) {
        return player.isOnline() && player.hasPermission("dune.admin");
    }

    static void open(DuneMenus renderer, Player player) {
        if (!allowed(player)) return;
        Plugin core = Bukkit.getPluginManager().getPlugin("DuneCore");
        if (core == null || !core.isEnabled()) return;
        try {
            // Anything other than a Map, including a null result, is turned into an exception so
            // that the catch below reports it.
            Object politics = core.getClass().getMethod("politics").invoke(core);
            Object raw = politics.getClass().getMethod("websiteSnapshot").invoke(politics);
            if (!(raw instanceof Map<?, ?> data)) throw new IllegalStateException();
            List<Choice> choices = new ArrayList<>();
            // summary(data) builds the card text now and is called again on the same map when the
            // choice runs.
            choices.add(new Choice("Imperial Offices", summary(data),
                    () -> details(renderer, player, "Imperial Offices", summary(data)), null));
            Object leaders = data.get("leaders");
            if (leaders instanceof List<?> list) {
                for (Object value : list) {
                    if (value instanceof Map<?, ?> leader && leader.get("faction") instanceof String faction
                            && HOUSES.containsKey(faction)) {
                        String house = HOUSES.get(faction);
                        String name = text(leader.get("leader"));
                        // A player counts as online for the faction when factionOf returns exactly
                        // this faction name. A reflection failure for one player only leaves that
                        // player out. Names are sorted case-insensitively.
                        List<String> online = Bukkit.getOnlinePlayers().stream()
                                .filter(candidate -> {
                                    try {
                                        return faction.equals(core.getClass().getMethod("factionOf", Player.class).invoke(core, candidate));
                                    } catch (ReflectiveOperationException ignored) {
                                        return false;
                                    }
                                }).map(Player::getName).sorted(String.CASE_INSENSITIVE_ORDER).toList();
                        // With no members online, the count reads 0 and the joined name line is
                        // empty.
                        String body = "Current elected leader: " + name
                                + "\nOnline members on this server: " + online.size()
                                + "\n" + String.join(", ", online)
                                + "\n\nFaction corrections use an assigned case and are audited. Elections and appointment expiry remain authoritative.";
                        choices.add(new Choice(house, body, () -> details(renderer, player, house, body), null));
                    }
                }
            }
            // The case-correction choice is added only when that staff plugin is enabled. Its
            // action checks the permission again and then runs the namespaced dunecase command as
            // the player.
            if (Bukkit.getPluginManager().isPluginEnabled("DuneStaff")) {
                choices.add(new Choice("Assigned Case Corrections",
                        "Review the suspect and change house only through an assigned, authorised case.",
                        () -> {
                            if (allowed(player)) player.performCommand("dunestaff:dunecase");
                        }, null));
            }
            // Refresh simply calls open again, which reads a fresh snapshot.
            choices.add(new Choice("Refresh", "Read current offices and online house membership.",
                    () -> open(renderer, player), null));
            renderer.showChoices(renderer, player, "Houses & Imperial Governance",
                    "Election week: " + text(data.get("electionWeek")), choices);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            player.sendMessage("Current political records are unavailable. No membership or office was changed.");
        }
    }

    /**
     * A missing value shows as "Not appointed", and anything else goes through String.valueOf.
     */
    static String text(Object value) {
        return value == null ? "Not appointed" : String.valueOf(value);
    }

    static String summary(Map<?, ?> data) {
        return "Emperor: " + text(data.get("emperor"))
                + "\nSpice steward: " + text(data.get("spiceSteward"))
                + "\nHouse of Water: " + text(data.get("houseOfWater"))
                + "\n\nOffices follow the current election and Emperor. Reviewing a record does not grant office powers or regalia.";
    }

    /**
     * Does nothing if the player no longer passes allowed. The single Back choice reopens the
     * whole menu.
     */
    private static void details(DuneMenus renderer, Player player, String title, String body) {
        if (allowed(player)) renderer.showChoices(renderer, player, title, body,
                List.of(new Choice("Back to Governance", "Refresh elected offices and houses.",
                        () -> open(renderer, player), null)));
    }
}
