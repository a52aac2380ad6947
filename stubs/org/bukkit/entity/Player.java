// Stand-in for Paper's Player: an adventure Audience with the members DuneMenus calls.
package org.bukkit.entity;

import net.kyori.adventure.audience.Audience;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, Audience {
    boolean isOnline();
    boolean performCommand(String command);
    boolean hasResourcePack();
    int getProtocolVersion();
}
