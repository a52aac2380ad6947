// Stand-in for Paper's ActionButton (the disabled dialog route).
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;
import net.kyori.adventure.text.Component;

public record ActionButton(Component label, Component tooltip, int width, DialogAction action) {
    public static Builder builder(Component label) { return new Builder(label); }

    public static final class Builder {
        private final Component label;
        private Component tooltip;
        private int width = 150;
        private DialogAction action;

        private Builder(Component label) { this.label = label; }

        public Builder tooltip(Component text) { tooltip = text; return this; }
        public Builder width(int value) { width = value; return this; }
        public Builder action(DialogAction value) { action = value; return this; }
        public ActionButton build() { return new ActionButton(label, tooltip, width, action); }
    }
}
