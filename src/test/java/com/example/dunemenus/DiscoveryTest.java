package com.example.dunemenus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.AccountCenter;

class DiscoveryTest extends ServerTest {
    static final String BRIDGE = "plugins/DuneEss/website-bridge.yml";
    static final String VALID = "origin: https://cp.sandhold.example\nsecret: " + "s".repeat(32) + "\n";
    AccountCenter center;

    @AfterEach void stopAccountCenter() {
        if (center != null) center.stop();
        // QuestDiscovery takes its base address from dunemenus.website, so the property is cleared
        // to keep one test's address out of the next.
        System.clearProperty("dunemenus.website");
    }

    @Test void ornamentFindsTheGateOnceThroughTheAccountCenter() throws Exception {
        write(BRIDGE, VALID);
        center = new AccountCenter(new File(folder, BRIDGE));
        menu("DuneCore", "Dune | Main Menu", 1);
        run("plugin DuneCore dune", "plugin DuneEss", "join Alice", "Alice /navigator");
        String found = run("Alice click 0");
        assertTrue(found.contains("Alice: You found the old gate."));
        // The code must be twelve uppercase hexadecimal digits, and the clipboard action must
        // carry the same twelve through the back-reference.
        assertTrue(found.matches("(?s).*Alice: ([0-9A-F]{12}) \\[copy_to_clipboard \\1].*"));
        assertTrue(found.contains("Alice: Open Account Center to redeem → [open_url https://cp.sandhold.example/#game]"));
        String again = run("Alice /navigator", "Alice click 0");
        assertTrue(again.contains("Alice: The old gate remembers you.") && !again.contains("copy_to_clipboard"));
    }

    @Test void gateIsQuietWithoutABridgeAndUnconfirmedWhenRefusedOrUnreachable() throws Exception {
        // The center checks signatures against another plug-in's bridge file with a different
        // secret, so once DuneEss has a valid bridge the plug-in's signature is refused.
        center = new AccountCenter(new File(folder, "plugins/Other/website-bridge.yml"));
        write("plugins/Other/website-bridge.yml", "secret: " + "o".repeat(32) + "\n");
        menu("DuneCore", "Dune | Main Menu", 1);
        run("plugin DuneCore dune", "join Alice", "Alice /navigator");
        assertTrue(run("Alice click 0").contains("Alice: The old gate is quiet."));
        run("plugin DuneEss");
        // An origin other than the Account Center's, and then a secret of 31 characters, each
        // leave the click silent.
        write(BRIDGE, VALID.replace("cp.sandhold", "elsewhere"));
        assertEquals("", run("Alice click 0"));
        write(BRIDGE, VALID.replace("s".repeat(32), "s".repeat(31)));
        assertEquals("", run("Alice click 0"));
        write(BRIDGE, VALID);
        assertTrue(run("Alice click 0").contains("Alice: The discovery could not be confirmed."));
        center.stop();
        assertTrue(run("Alice /navigator", "Alice click 0").contains("Alice: The discovery could not be confirmed."));
    }

    @Test void onlyAMainMenuHasTheOrnamentAndKeywordModels() throws Exception {
        run("join Alice");
        menus().showChoices(menus(), player("Alice"), "Market", "", List.of(new Option("Exchange", "", null, null)));
        String chest = run("tick");
        assertTrue(chest.contains("10: Exchange |"));
        assertFalse(chest.contains("  0:"));
    }
}
