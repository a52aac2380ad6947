// Stand-in for Bukkit's ItemMeta: display name, lore and item model.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;

public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private NamespacedKey itemModel;

    /** As on a server, an empty name leaves the item unnamed. */
    public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    /**
     * An empty list is kept here, so getLore gives back an empty list, where Bukkit stores no lore
     * and getLore gives null.
     */
    public void setLore(List<String> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
    public boolean hasItemModel() { return itemModel != null; }
    public NamespacedKey getItemModel() { return itemModel; }
    public void setItemModel(NamespacedKey model) { itemModel = model; }

    @Override public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.setLore(lore);
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }
}
