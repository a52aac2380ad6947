// Stand-in for Floodgate's API: tells Bedrock players apart and hands them forms, on the stand-in server.
package org.geysermc.floodgate.api;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.geysermc.cumulus.form.SimpleForm;

import standin.StandInPlayer;

public final class FloodgateApi {
    private static final FloodgateApi INSTANCE = new FloodgateApi();

    private FloodgateApi() {}

    public static FloodgateApi getInstance() { return INSTANCE; }

    public boolean isFloodgatePlayer(UUID uuid) { return player(uuid) != null; }

    /** False when no Bedrock player with that id is online. */
    public boolean sendForm(UUID uuid, SimpleForm form) {
        StandInPlayer player = player(uuid);
        if (player == null) return false;
        player.showForm(form);
        return true;
    }

    private static StandInPlayer player(UUID uuid) {
        return Bukkit.getOnlinePlayers().stream().filter(p -> p instanceof StandInPlayer s && s.isBedrock()
                && s.getUniqueId().equals(uuid)).map(StandInPlayer.class::cast).findFirst().orElse(null);
    }
}
