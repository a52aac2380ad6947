/*
 * Picks a display theme, made of a name, a glyph and an image file name, from keywords in a view
 * title after reducing it to plain lower-case text. The keyword groups are checked in a fixed
 * order, so the first group that matches wins. A title that matches none of them gets the
 * navigator theme.
 */
package com.example.dunemenus;

import java.util.Locale;

final class MenuTheme {
    record Theme(String name, String glyph, String file) {}

    static Theme of(String title) {
        String text = DuneMenus.plain(title).toLowerCase(Locale.ROOT);
        // Because of this order, a title such as "staff contracts" matches the job keywords first
        // and gets the spice guild theme, not the staff one.
        if (text.contains("job") || text.contains("contract") || text.contains("miner"))
            return new Theme("SPICE GUILD", "\ue221", "imperial-jobs-v1.png");
        if (text.contains("staff") || text.contains("moderation") || text.contains("ban") || text.contains("ticket"))
            return new Theme("IMPERIAL STAFF", "\ue224", "imperial-portal.png");
        if (text.contains("clan") || text.contains("faction") || text.contains("house"))
            return new Theme("HOUSE & CLAN", "\ue223", "faction-atreides-aerdrecht-heraldic.png");
        if (text.contains("shop") || text.contains("exchange") || text.contains("koopkring")
                || text.contains("market") || text.contains("buy") || text.contains("sell"))
            return new Theme("IMPERIAL MARKET", "\ue220", "imperial-shop-v1.png");
        return new Theme("IMPERIAL NAVIGATOR", "\ue222", "imperial-portal.png");
    }
}
