// Stand-in for Paper's DialogBody (the disabled dialog route).
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemStack;

public interface DialogBody {
    record PlainMessage(Component contents, int width) implements DialogBody {}
    record Item(ItemStack item, DialogBody description, boolean decorations, boolean tooltip, int width, int height) implements DialogBody {}

    static DialogBody plainMessage(Component contents, int width) { return new PlainMessage(contents, width); }
    /**
     * Here description takes any body; Paper's item body takes only a plain message.
     */
    static DialogBody item(ItemStack item, DialogBody description, boolean decorations, boolean tooltip, int width, int height) {
        return new Item(item, description, decorations, tooltip, width, height);
    }
}
