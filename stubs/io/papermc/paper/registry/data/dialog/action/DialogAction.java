// Stand-in for Paper's DialogAction (the disabled dialog route).
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.event.ClickCallback;

public record DialogAction(Callback callback, ClickCallback.Options options) {
    /**
     * Paper's callback gets a DialogResponseView; here the response is any Object.
     */
    public interface Callback { void accept(Object response, Audience audience); }

    public static DialogAction customClick(Callback callback, ClickCallback.Options options) { return new DialogAction(callback, options); }
}
