// Stand-in for Bukkit's legacy colour codes: the colours DuneMenus uses and stripColor.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    GOLD('6'), GRAY('7'), RED('c'), YELLOW('e');

    private static final Pattern CODE = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");
    private final char code;

    ChatColor(char code) { this.code = code; }

    public static String stripColor(String input) { return input == null ? null : CODE.matcher(input).replaceAll(""); }

    @Override public String toString() { return "\u00a7" + code; }
}
