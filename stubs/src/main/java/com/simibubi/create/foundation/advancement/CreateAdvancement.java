// Stand-in for Create's CreateAdvancement (the host): an advancement awarded to server players; awards are recorded.
package com.simibubi.create.foundation.advancement;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class CreateAdvancement {
    private final Set<UUID> awarded = ConcurrentHashMap.newKeySet();

    public CreateAdvancement(String id) {}

    public void awardTo(Player player) { if (player instanceof ServerPlayer) awarded.add(player.getUUID()); }
    public boolean isAlreadyAwardedTo(Player player) { return awarded.contains(player.getUUID()); }
}
