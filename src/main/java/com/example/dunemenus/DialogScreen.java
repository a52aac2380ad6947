/*
 * Renders a menu view as Paper dialogs. An overview page lists up to six cards as buttons, with
 * previous and next paging, and a detail page shows one card's item or glyph, its text and
 * Continue and Back buttons. Each render first checks plugin.current for the player and view, then
 * increments the view's revision and builds that number into every button's callback, so navigate
 * gets the revision the screen was drawn under. verifyDefinition builds a dialog of the same shape
 * without showing it.
 */
package com.example.dunemenus;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

final class DialogScreen {
    /**
     * Gold is used for titles, labels and button text, and silver for body text and tooltips.
     */
    private static final TextColor GOLD = TextColor.color(0xe9ca80);
    private static final TextColor SILVER = TextColor.color(0xc7d9d4);

    private DialogScreen() {}

    /**
     * Uses the same base, body and two-column multi-action type as display. requireNonNull makes a
     * null result throw, so a broken dialog API reaches the caller as an exception rather than
     * passing silently.
     */
    static void verifyDefinition() {
        ActionButton button = ActionButton.builder(Component.text("Return", GOLD)).width(180).build();
        Objects.requireNonNull(Dialog.create(builder -> builder.empty()
                .base(DialogBase.builder(Component.text("Staff Operations", GOLD))
                .body(List.of(art("\ue202")))
                .build())
                .type(DialogType.multiAction(List.of(button)).columns(2).exitAction(button).build())));
    }

    static void close(Player player) {
        player.closeDialog();
    }

    /**
     * A negative index means no card is selected, and it is redirected to overview page 0. A view
     * that is no longer current, or an index past the end of the card list, draws nothing and
     * leaves the revision untouched.
     */
    static void show(DuneMenus plugin, Player player, DuneMenus.View view, int index) {
        if (index < 0) {
            overview(plugin, player, view, 0);
            return;
        }
        if (!plugin.current(player, view) || index >= view.cards().size()) return;
        // After this increment, buttons from any earlier screen of this view carry a lower
        // revision than the view now holds.
        long revision = view.revision().incrementAndGet();
        DuneMenus.Card card = view.cards().get(index);
        List<DialogBody> body = new ArrayList<>();
        // A card with an item shows it at 32x32 with the label beside it. Otherwise the card's
        // glyph is drawn through art.
        if (card.item() != null) {
            body.add(DialogBody.item(card.item(),
                    DialogBody.plainMessage(Component.text(card.label(), GOLD), 300), true, true, 32, 32));
        } else {
            body.add(art(card.glyph()));
        }
        body.add(DialogBody.plainMessage(Component.text(card.body(), SILVER), 380));
        List<ActionButton> buttons = new ArrayList<>();
        // Continue appears only when the card has an action, and it passes the card index as its
        // value.
        if (card.action() != null)
            buttons.add(button(plugin, player, view, revision, "Continue", card.body(), "action", index));
        // Integer division sends the player back to the page that lists this card: card 7 gives 7
        // / 6 = 1, the second overview page.
        buttons.add(button(plugin, player, view, revision, "Back to overview",
                "Return without performing this action", "page", index / 6));
        // The Close button is also set as the dialog's exit action.
        display(player, card.label(), body, buttons,
                button(plugin, player, view, revision, "Close", "Return to the game", "close", 0));
    }

    static void overview(DuneMenus plugin, Player player, DuneMenus.View view, int page) {
        if (!plugin.current(player, view)) return;
        // Six cards per page
        int pages = Math.max(1, (view.cards().size() + 5) / 6);
        // An out-of-range page draws nothing and does not bump the revision.
        if (page < 0 || page >= pages) return;
        long revision = view.revision().incrementAndGet();
        MenuTheme.Theme theme = MenuTheme.of(view.title());
        Component crest = Component.text(theme.glyph() + "\n\n\n\n\n\n\n", TextColor.color(0xffffff))
                .font(Key.key("dunerealms:imperial_menus"));
        String title = view.title().toLowerCase(Locale.ROOT);
        // The title match is case-insensitive. Only these titles make the crest clickable, and the
        // click runs the ornament subcommand with the view's gate token, the value 0 and this
        // render's revision.
        if (title.contains("main menu") || title.contains("imperial navigator"))
            crest = crest.clickEvent(ClickEvent.runCommand(
                    "/dunemenus ornament " + view.gate().token + " 0 " + revision));
        List<DialogBody> body = List.of(
                DialogBody.plainMessage(crest, 380),
                DialogBody.plainMessage(Component.text(theme.name(), GOLD), 380),
                DialogBody.plainMessage(Component.text("Choose a service  ·  " + (page + 1) + " / " + pages,
                        SILVER), 380));
        List<ActionButton> buttons = new ArrayList<>();
        // This takes the slice of cards for the page: page 1 covers indices 6 to 11, cut off at
        // the list size.
        for (int i = page * 6; i < Math.min(page * 6 + 6, view.cards().size()); i++) {
            DuneMenus.Card card = view.cards().get(i);
            buttons.add(button(plugin, player, view, revision, card.label(), card.body(), "detail", i));
        }
        // Paging buttons appear only when a neighbouring page exists. Their value is the target
        // page index.
        if (page > 0)
            buttons.add(button(plugin, player, view, revision, "← Previous", "Previous services", "page", page - 1));
        if (page + 1 < pages)
            buttons.add(button(plugin, player, view, revision, "Next →", "More services", "page", page + 1));
        display(player, view.title(), body, buttons,
                button(plugin, player, view, revision, "Close", "Return to the game", "close", 0));
    }

    /**
     * Wraps a glyph in the custom menu font with five trailing newlines, at the same 380 width as
     * the overview crest.
     */
    private static DialogBody art(String glyph) {
        return DialogBody.plainMessage(Component.text(glyph + "\n\n\n\n\n", TextColor.color(0xffffff))
                .font(Key.key("dunerealms:imperial_menus")), 380);
    }

    /**
     * Each button's custom-click callback can be used once and expires after 30 seconds. The click
     * counts only when the clicking audience is the player the dialog was built for, matched by
     * UUID. navigate then runs as a scheduler task with the action name, the value and the
     * revision captured when the button was built.
     */
    private static ActionButton button(DuneMenus plugin, Player player, DuneMenus.View view, long revision,
            String label, String tooltip, String action, int value) {
        return ActionButton.builder(Component.text(label, GOLD))
                .width(180)
                .tooltip(Component.text(tooltip, SILVER))
                .action(DialogAction.customClick((response, audience) -> {
                    if (audience instanceof Player actor && actor.getUniqueId().equals(player.getUniqueId()))
                        Bukkit.getScheduler().runTask(plugin,
                                () -> plugin.navigate(actor, view, action, value, revision));
                }, ClickCallback.Options.builder().uses(1).lifetime(Duration.ofSeconds(30)).build()))
                .build();
    }

    /**
     * The buttons are laid out in two columns under the titled body, and exit is used as the
     * dialog's exit action.
     */
    private static void display(Player player, String title, List<DialogBody> body,
            List<ActionButton> buttons, ActionButton exit) {
        player.showDialog(Dialog.create(builder -> builder.empty()
                .base(DialogBase.builder(Component.text(title, GOLD)).body(body).build())
                .type(DialogType.multiAction(buttons).columns(2).exitAction(exit).build())));
    }
}
