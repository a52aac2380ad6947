package com.example.dunemenus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class NavigatorTest extends ServerTest {
    @Test void showTurnsAChestsItemsIntoCards() throws Exception {
        write("plugins/DuneLobby/menu.yml", """
                title: "Dune | Main Menu"
                items:
                  - {slot: 3, material: COMPASS, name: "Imperial Exchange", lore: [Buy and sell.], model: gui_market}
                  - {slot: 7, material: DIAMOND, amount: 3, name: "Atreides Keep", lore: [A keep.]}
                  - {slot: 8, material: EMERALD, name: ""}
                  - {slot: 9, material: AIR}
                """);
        String chest = run("plugin DuneLobby", "join Alice", "Alice /navigator");
        // Items keep menu.yml order but move to card slots 10, 13 and 16; each card's lore ends
        // with Click to review, and an amount of 3 adds Quantity: 3 first.
        assertTrue(chest.contains("10: Imperial Exchange [gui_nav_shop] | Buy and sell. / Click to review"));
        assertTrue(chest.contains("13: Atreides Keep | Quantity: 3 / A keep. / Click to review"));
        // A blank name falls back to the material name, and the AIR item in slot 9 gives no card,
        // so slot 28 stays empty.
        assertTrue(chest.contains("16: EMERALD |  / Click to review"));
        assertFalse(chest.contains("28:"));
        assertTrue(chest.contains("0:   |") && chest.contains("48: Page 1 / 1"));
    }

    @Test void showRefusesOffTheMainThreadAndForDisabledOfflineDisallowedOrTooMany() throws Exception {
        run("plugin DuneLobby", "join Alice", "join Bob");
        StandInPlayer alice = player("Alice"), bob = player("Bob");
        JavaPlugin lobby = console.server().pluginManager().getPlugin("DuneLobby");
        Inventory model = chest(1), other = chest(1);
        // Each refusal below has one cause: Bob offline, a supplier answering false, 61 items
        // where 60 is the most accepted, and a call from a pool thread instead of the main one.
        run("quit Bob");
        assertFalse(menus().show(lobby, bob, "Menu", model, Map.of(), () -> true));
        assertFalse(menus().show(lobby, alice, "Menu", model, Map.of(), () -> false));
        assertFalse(menus().show(lobby, alice, "Menu", chest(61), Map.of(), () -> true));
        assertFalse(CompletableFuture.supplyAsync(() -> menus().show(lobby, alice, "Menu", model, Map.of(), () -> true)).get());
        assertTrue(menus().show(lobby, alice, "Menu", chest(60), Map.of(), () -> true));
        assertTrue(menus().show(lobby, alice, "Menu", model, Map.of(), () -> true));
        // Only the model chest passed to show counts as current; closing with a different model
        // leaves the view open.
        assertTrue(menus().isCurrent(alice, model) && !menus().isCurrent(alice, other));
        menus().close(alice, other);
        assertTrue(menus().isCurrent(alice, model));
        menus().close(alice, model);
        assertFalse(menus().isCurrent(alice, model));
        menus().show(lobby, alice, "Menu", model, Map.of(), () -> true);
        menus().cancel(alice);
        assertFalse(menus().isCurrent(alice, model));
        run("disable DuneLobby");
        assertFalse(menus().show(lobby, alice, "Menu", model, Map.of(), () -> true));
        assertFalse(menus().hasStaffTools(alice));
    }

    @Test void showChoicesTakesAnyObjectWithTheFourMethods() throws Exception {
        run("plugin floodgate", "join Bob bedrock");
        List<Option> choices = List.of(
                new Option("Exchange", "Trade.", "https://www.sandhold.example/assets/shop.png", () -> {}),
                new Option("Elsewhere", "Off site.", "https://elsewhere.example/assets/x.png", null));
        assertTrue(menus().showChoices(menus(), player("Bob"), "Market", "Welcome.", choices));
        String form = String.join("\n", out);
        // A non-blank description adds a first button titled with the menu title and the portal
        // image, and Elsewhere's off-site image is replaced by that same image.
        assertTrue(form.contains("0: Market (https://www.sandhold.example/assets/gui/imperial-portal.png)"));
        assertTrue(form.contains("1: Exchange (https://www.sandhold.example/assets/shop.png)"));
        assertTrue(form.contains("2: Elsewhere (https://www.sandhold.example/assets/gui/imperial-portal.png)"));
        out.clear();
        assertTrue(menus().showChoices(menus(), player("Bob"), "Market", " ", choices));
        assertTrue(String.join("\n", out).contains("0: Exchange"));
        // An object without the four Option methods makes showChoices refuse.
        assertFalse(menus().showChoices(menus(), player("Bob"), "Market", "", List.of("no label")));
    }

    @Test void chestPagesAndOpensACardFromAnySlotOfItsArea() throws Exception {
        menu("DuneCore", "Dune | Main Menu", 8);
        run("plugin DuneCore dune", "join Alice");
        String first = run("Alice /navigator");
        // Eight cards take two pages of six, in slots 10, 13, 16, 28, 31 and 34, so Card 5 ends
        // page one at 34.
        assertTrue(first.contains("34: Card 5") && first.contains("48: Page 1 / 2") && first.contains("53: Next page"));
        assertFalse(first.contains("45: Previous page"));
        String second = run("Alice click 53");
        assertTrue(second.contains("10: Card 6") && second.contains("13: Card 7") && second.contains("45: Previous page"));
        assertFalse(second.contains("53: Next page"));
        // Slot 21, one row below and one column left of Card 7's slot 13, still opens Card 7; the
        // detail shows it at 22 with Confirm at 30 and Back at 32.
        String detail = run("Alice click 21");
        assertTrue(detail.contains("22: Card 7") && detail.contains("30: Confirm / Continue") && detail.contains("32: Back to cards"));
        assertTrue(run("Alice click 32").contains("48: Page 2 / 2"));
        // Back on page one, a right click on 44, one row under and one column right of Card 5's
        // slot 34, opens Card 5.
        assertTrue(run("Alice click 45", "Alice click 44 right").contains("22: Card 5"));
    }

    @Test void onlyPlainClicksInTheMenuActAndConfirmRunsTheActionOnce() throws Exception {
        menu("DuneCore", "Dune | Main Menu", 2);
        run("plugin DuneCore dune", "join Alice", "Alice /navigator");
        StandInPlayer alice = player("Alice");
        // Shift-clicks, a click in slot 60 past the chest's last slot 53, and drags are all
        // cancelled, and nothing runs on the next tick.
        assertTrue(alice.click(10, ClickType.SHIFT_LEFT).isCancelled());
        assertTrue(alice.click(60, ClickType.LEFT).isCancelled());
        assertTrue(alice.drag().isCancelled());
        assertEquals("", run("tick"));
        run("Alice click 10");
        // Confirm is clicked twice before the tick that handles it, yet the command runs once and
        // the chest closes.
        alice.click(30, ClickType.LEFT);
        alice.click(30, ClickType.LEFT);
        String ran = run("tick");
        assertEquals(1, count(ran, "[DuneCore] Alice ran /dune run 0"));
        assertTrue(ran.contains("Alice: chest closed"));
    }

    @Test void failingActionSaysSoAndClosingTheChestEndsTheView() throws Exception {
        run("join Alice");
        Inventory model = chest(1);
        // Action key 0 belongs to the model's slot 0, drawn as the card at 10, so clicking 10 then
        // 30 confirms it and the thrown exception becomes a message.
        menus().show(menus(), player("Alice"), "Menu", model, Map.of(0, () -> { throw new IllegalStateException(); }), () -> true);
        assertTrue(run("Alice click 10", "Alice click 30").contains("Alice: Action could not be confirmed."));
        menus().show(menus(), player("Alice"), "Menu", model, Map.of(), () -> true);
        run("Alice close");
        assertFalse(menus().isCurrent(player("Alice"), model));
    }

    @Test void viewEndsOnExpiryOnQuitAndWhenAnotherInventoryOpens() throws Exception {
        menu("DuneCore", "Menu", 1);
        run("plugin DuneCore dune", "join Alice", "Alice /navigator");
        String expired = run("tick 600");
        assertTrue(expired.contains("Alice: Navigator view expired.") && expired.contains("Alice: chest closed"));

        // A Bedrock player's view has no chest of its own to close.
        run("plugin floodgate", "join Bob bedrock");
        Inventory model = chest(1);
        menus().show(menus(), player("Bob"), "Menu", model, Map.of(), () -> true);
        run("Bob open");
        assertFalse(menus().isCurrent(player("Bob"), model));
        menus().show(menus(), player("Bob"), "Menu", model, Map.of(), () -> true);
        run("quit Bob", "join Bob bedrock");
        assertFalse(menus().isCurrent(player("Bob"), model));
    }

    @Test void typedLinksActOnlyForTheCurrentTokenAndRevision() throws Exception {
        menu("DuneCore", "Menu", 3);
        run("plugin DuneCore dune", "join Alice", "Alice /navigator");
        // The view's gate token and revision counter are what a typed /dunemenus link must match.
        DuneMenus.View view = GraphicalMenu.screens.get(player("Alice").getUniqueId()).view;
        String token = view.gate().token;
        long revision = view.revision().get();
        // An unknown token gets the expired message, while the right token with a stale revision
        // is ignored without a word.
        assertTrue(run("Alice /dunemenus detail " + "0".repeat(64) + " 2 " + revision).contains("Alice: This navigator view has expired."));
        assertEquals("", run("Alice /dunemenus detail " + token + " 2 " + (revision - 1)));
        assertTrue(run("Alice /dunemenus detail " + token + " 2 " + revision).contains("22: Card 2"));
        // Opening the detail advanced the revision by one, so close carries revision + 1;
        // repeating it finds the view gone.
        assertTrue(run("Alice /dunemenus close " + token + " 0 " + (revision + 1)).contains("Alice: chest closed"));
        assertTrue(run("Alice /dunemenus close " + token + " 0 " + (revision + 1)).contains("This navigator view has expired."));
    }
}
