// Stand-in for Cumulus's SimpleForm: a title, content and buttons, and the handlers the client's answer goes to.
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.geysermc.cumulus.response.SimpleFormResponse;
import org.geysermc.cumulus.util.FormImage;

public final class SimpleForm {
    public record Button(String text, FormImage image) {
        @Override public String toString() { return image == null ? text : text + " (" + image.data() + ")"; }
    }

    private final Builder built;

    private SimpleForm(Builder built) { this.built = built; }

    public static Builder builder() { return new Builder(); }

    public String title() { return built.title; }
    public String content() { return built.content; }
    public List<Button> buttons() { return List.copyOf(built.buttons); }

    /** A button that the form has is a valid result; any other answer is an invalid one. */
    public void answer(int button) {
        if (button >= 0 && button < built.buttons.size()) built.valid.accept(new SimpleFormResponse(button));
        else close();
    }

    public void close() { built.closed.run(); }

    public static final class Builder {
        private final List<Button> buttons = new ArrayList<>();
        private String title = "";
        private String content = "";
        private Runnable closed = () -> {};
        private Consumer<SimpleFormResponse> valid = response -> {};

        public Builder title(String text) { title = text; return this; }
        public Builder content(String text) { content = text; return this; }
        public Builder button(String text) { buttons.add(new Button(text, null)); return this; }
        public Builder button(String text, FormImage.Type type, String data) { buttons.add(new Button(text, new FormImage(type, data))); return this; }
        public Builder closedOrInvalidResultHandler(Runnable handler) { closed = handler; return this; }
        public Builder validResultHandler(Consumer<SimpleFormResponse> handler) { valid = handler; return this; }
        public SimpleForm build() { return new SimpleForm(this); }
    }
}
