// Stand-in for Paper's DialogBase (the disabled dialog route).
package io.papermc.paper.registry.data.dialog;

import java.util.List;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import net.kyori.adventure.text.Component;

public record DialogBase(Component title, List<DialogBody> body) {
    public static Builder builder(Component title) { return new Builder(title); }

    public static final class Builder {
        private final Component title;
        private List<DialogBody> body = List.of();

        private Builder(Component title) { this.title = title; }

        public Builder body(List<DialogBody> parts) { body = List.copyOf(parts); return this; }
        public DialogBase build() { return new DialogBase(title, body); }
    }
}
