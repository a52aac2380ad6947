/*
 * Checks the form route DuneMenus takes for Bedrock players, who join with the bedrock flag once
 * floodgate is loaded. One test follows paging, the detail form and a single selection through the
 * printed form text. The other keeps each SimpleForm sent, answers an outdated one and gives one
 * player a client whose form sending throws.
 */
package com.example.dunemenus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.geysermc.cumulus.form.SimpleForm;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class BedrockTest extends ServerTest {
    /**
     * With fourteen cards, page one holds cards 0 to 11 as buttons 0 to 11, then the ✧ ornament of
     * the main menu, Next and Close; cards 12 and 13 move to page two, which has no ornament.
     */
    @Test void bedrockPlayerPagesFormsOpensADetailAndSelectsOnce() throws Exception {
        menu("DuneCore", "Dune | Main Menu", 14);
        run("plugin DuneCore dune", "plugin floodgate", "join Bob bedrock");
        String first = run("Bob /navigator");
        assertTrue(first.contains("Bob: form \"DRUI|Dune | Main Menu\"") && first.contains("11: Card 11")
                && first.contains("12: ✧") && first.contains("13: Next →") && first.contains("14: Close"));
        assertFalse(first.contains("Card 12") || first.contains("Bob: chest"));
        String second = run("Bob form 13");
        assertTrue(second.contains("0: Card 12") && second.contains("2: ← Previous") && second.contains("3: Close"));
        assertFalse(second.contains("✧"));
        assertTrue(run("Bob form 0").contains("Bob: form \"DRUI|Card 12\"\n  \n  0: Select / Continue\n  1: Back\n  2: Close"));
        assertTrue(run("Bob form 1").contains("0: Card 12"));
        run("Bob form 0");
        // The form 0 before this reopened the detail after Back; this one selects, and the card's
        // command must run exactly once.
        assertEquals(1, count(run("Bob form 0"), "[DuneCore] Bob ran /dune run 12"));
    }

    @Test void olderRepliesAreIgnoredClosingEndsTheViewAndAFailedSendIsReported() throws Exception {
        run("plugin floodgate");
        List<SimpleForm> forms = new ArrayList<>();
        StandInPlayer bob = console.server().join(new StandInPlayer(console.server(), "Bob", true, List.of()) {
            @Override public void showForm(SimpleForm form) { forms.add(form); super.showForm(form); }
        });
        Inventory model = chest(13);
        assertTrue(menus().show(menus(), bob, "Menu", model, Map.of(), () -> true));
        // Thirteen items under a plain title leave button 12 as Next; the answer acts on the next
        // tick, which prints page two with item 12 named by its material.
        forms.get(0).answer(12);
        assertTrue(run("tick").contains("0: PAPER"));
        // The first form is answered again after page two was sent, and nothing may follow.
        forms.get(0).answer(0);
        assertEquals("", run("tick"));
        run("Bob form close");
        assertFalse(menus().isCurrent(bob, model));

        StandInPlayer cid = console.server().join(new StandInPlayer(console.server(), "Cid", true, List.of()) {
            @Override public void showForm(SimpleForm form) { throw new IllegalStateException("connection closed"); }
        });
        out.clear();
        assertFalse(menus().show(menus(), cid, "Menu", model, Map.of(), () -> true));
        assertTrue(String.join("\n", out).contains("Cid: The Bedrock menu could not be opened."));
        assertFalse(menus().isCurrent(cid, model));
    }
}
