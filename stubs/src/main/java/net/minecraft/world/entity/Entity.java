// Stand-in for Minecraft's Entity (the host): something in the world with an id.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class Entity {
    private final UUID uuid;

    public Entity(UUID uuid) { this.uuid = uuid; }

    public UUID getUUID() { return uuid; }
    public void sendSystemMessage(Component message) {}
}
