// Stand-in for Bukkit's Material: the items DuneMenus draws, and a few for the stand-in plug-ins' menu.yml.
package org.bukkit;

public enum Material {
    AIR, ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, CHISELED_SANDSTONE, COMPASS, DIAMOND, EMERALD, LIME_DYE,
    MAP, NETHER_STAR, PAPER, WRITABLE_BOOK;

    public boolean isAir() { return this == AIR; }
}
