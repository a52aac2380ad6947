/*
 * Decides whether a player can be shown dialogs. The dialog class must be loadable on the server,
 * and the client's protocol version must be at least 771. When the version-translation plugin is
 * enabled, its API is called through reflection to get the protocol. Otherwise the player's own
 * reported version is used.
 */
package com.example.dunemenus;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

final class DialogSupport {
    private DialogSupport() {}

    static boolean serverSupported() {
        try {
            // Passing false for initialisation checks that the class can be loaded without running
            // its static initialisers.
            Class.forName("io.papermc.paper.dialog.Dialog", false, DialogSupport.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }

    static boolean supported(Player player) {
        try {
            Class.forName("io.papermc.paper.dialog.Dialog", false, DialogSupport.class.getClassLoader());
            // protocol returns -1 when the reflective lookup fails, so that case fails this check
            // as well.
            return protocol(player) >= 771;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return false;
        }
    }

    static int protocol(Player player) {
        // All access to that plugin goes through reflection, so this class loads whether or not
        // the plugin is installed.
        if (Bukkit.getPluginManager().isPluginEnabled("ViaVersion")) {
            try {
                Class<?> via = Class.forName("com.viaversion.viaversion.api.Via");
                Object api = via.getMethod("getAPI").invoke(null);
                Class<?> viaApi = Class.forName("com.viaversion.viaversion.api.ViaAPI");
                return (int) viaApi.getMethod("getPlayerVersion", UUID.class)
                        .invoke(api, player.getUniqueId());
            } catch (ReflectiveOperationException | LinkageError ignored) {
                return -1;
            }
        }
        return player.getProtocolVersion();
    }
}
