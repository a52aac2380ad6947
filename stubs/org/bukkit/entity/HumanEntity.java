// Stand-in for Bukkit's HumanEntity: what inventory events hand back as the player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.Inventory;

public interface HumanEntity {
    UUID getUniqueId();
    String getName();
    void openInventory(Inventory inventory);
    void closeInventory();
}
