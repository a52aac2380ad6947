// Stand-in for Paper's dialog API. DuneMenus's Java dialog route is disabled, so nothing shows a dialog here.
package io.papermc.paper.dialog;

import java.util.function.Consumer;

import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import net.kyori.adventure.dialog.DialogLike;

public interface Dialog extends DialogLike {
    static Dialog create(Consumer<Factory> value) {
        Builder builder = new Builder();
        value.accept(() -> builder);
        return new Definition(builder.base, builder.type);
    }

    interface Factory { Builder empty(); }

    final class Builder {
        private DialogBase base;
        private DialogType type;

        public Builder base(DialogBase dialogBase) { base = dialogBase; return this; }
        public Builder type(DialogType dialogType) { type = dialogType; return this; }
    }

    record Definition(DialogBase base, DialogType type) implements Dialog {}
}
