// Stand-in for Minecraft's Player (the host): a named player; records the messages shown to it.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    private final String name;
    /** Stand-in record of the chat (false) and action-bar (true) messages shown to this player. */
    private final List<Message> shown = new ArrayList<>();

    public record Message(Component text, boolean actionBar) {}

    public Player(UUID uuid, String name) {
        super(uuid);
        this.name = name;
    }

    public Component getName() { return Component.literal(name); }
    public String getScoreboardName() { return name; }
    public void displayClientMessage(Component message, boolean actionBar) { shown.add(new Message(message, actionBar)); }
    @Override public void sendSystemMessage(Component message) { displayClientMessage(message, false); }
    public List<Message> shownMessages() { return shown; }
}
