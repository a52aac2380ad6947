/*
 * Checks that DuneMenus starts from its plugin.yml, answers its commands before any menu plug-in
 * exists, and lets go of the chests it owns when disabled.
 */
package com.example.dunemenus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {
    @Test void loadsFromPluginYmlAnswersItsCommandsAndEndsViewsOnDisable() throws Exception {
        // Read before any run call, which would clear the printed lines.
        assertTrue(out.get(0).startsWith("[DuneMenus] Graphical inventory navigator ready"));
        String seen = run("join Alice", "Alice /navigator", "Alice /dunestaff");
        assertTrue(seen.contains("Alice: The Imperial Navigator is not available on this backend yet."));
        assertTrue(seen.contains("Alice: No staff tools are available"));

        menu("DuneLobby", "Dune | Main Menu", 1);
        run("plugin DuneLobby", "Alice /dunemenus");
        Inventory chest = player("Alice").openView().getTopInventory();
        // The chest Alice sees counts as owned only until DuneMenus is disabled.
        assertTrue(GraphicalMenu.owned(chest, player("Alice")));
        run("disable DuneMenus");
        assertFalse(GraphicalMenu.owned(chest, player("Alice")));
    }
}
