// Stand-in for Paper's DialogType (the disabled dialog route): the multi-action type only.
package io.papermc.paper.registry.data.dialog.type;

import java.util.List;

import io.papermc.paper.registry.data.dialog.ActionButton;

public record DialogType(List<ActionButton> actions, int columns, ActionButton exitAction) {
    public static Builder multiAction(List<ActionButton> actions) { return new Builder(actions); }

    public static final class Builder {
        private final List<ActionButton> actions;
        private int columns = 2;
        private ActionButton exitAction;

        private Builder(List<ActionButton> actions) { this.actions = List.copyOf(actions); }

        public Builder columns(int value) { columns = value; return this; }
        public Builder exitAction(ActionButton button) { exitAction = button; return this; }
        public DialogType build() { return new DialogType(actions, columns, exitAction); }
    }
}
