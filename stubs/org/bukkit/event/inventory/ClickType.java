// Stand-in for Bukkit's ClickType: the clicks the stand-in console can make.
package org.bukkit.event.inventory;

public enum ClickType { LEFT, RIGHT, SHIFT_LEFT }
