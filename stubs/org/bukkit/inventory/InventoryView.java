// Stand-in for Bukkit's InventoryView: the inventory a player has open above their own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public record InventoryView(HumanEntity player, Inventory top, Inventory bottom) {
    public HumanEntity getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
}
