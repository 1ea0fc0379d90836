// Stand-in for Create's CreateAdvancement (the host): an advancement awarded to server players; awards are recorded per
// server, as a world keeps its players' advancements.
package com.simibubi.create.foundation.advancement;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class CreateAdvancement {
    private final Map<MinecraftServer, Set<UUID>> awarded = Collections.synchronizedMap(new WeakHashMap<>());

    public CreateAdvancement(String id) {}

    public void awardTo(Player player) {
        // Awards are only kept in memory and never granted, so they are lost with the server,
        // unlike Create's, which are saved with the player's advancements.
        if (player instanceof ServerPlayer server) awarded.computeIfAbsent(server.getServer(), s -> ConcurrentHashMap.newKeySet()).add(player.getUUID());
    }
    public boolean isAlreadyAwardedTo(Player player) {
        return player instanceof ServerPlayer server && awarded.getOrDefault(server.getServer(), Set.of()).contains(player.getUUID());
    }
}
