// Stand-in for Paper's Bukkit facade: only the calls DuneMenus makes, answered by the stand-in server.
package org.bukkit;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Server;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static void setServer(Server running) { server = running; }
    public static PluginManager getPluginManager() { return server.pluginManager(); }
    public static BukkitScheduler getScheduler() { return server.scheduler(); }
    public static boolean isPrimaryThread() { return server.scheduler().isPrimaryThread(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.onlinePlayers(); }
    /**
     * Takes any size; Bukkit throws unless the size is a multiple of 9 from 9 to 54.
     */
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }
}
