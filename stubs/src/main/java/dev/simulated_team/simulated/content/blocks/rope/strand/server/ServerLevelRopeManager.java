// Stand-in for Simulated's ServerLevelRopeManager (the host): a server level's live rope strands by id; adding one
// puts it in the level's physics system, removing takes it out.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.minecraft.server.level.ServerLevel;

public class ServerLevelRopeManager {
    private static final Map<ServerLevel, ServerLevelRopeManager> MANAGERS = new WeakHashMap<>();
    private final ServerLevel level;
    private final Map<UUID, ServerRopeStrand> strands = new LinkedHashMap<>();

    private ServerLevelRopeManager(ServerLevel level) { this.level = level; }

    public static ServerLevelRopeManager getOrCreate(ServerLevel level) { return MANAGERS.computeIfAbsent(level, ServerLevelRopeManager::new); }

    public ServerRopeStrand getStrand(UUID id) { return id == null ? null : strands.get(id); }
    public Collection<ServerRopeStrand> getStrands() { return strands.values(); }

    public void addStrand(ServerRopeStrand strand) {
        strands.put(strand.getUUID(), strand);
        SubLevelPhysicsSystem.get(level).addObject(strand);
    }

    public void removeStrand(ServerRopeStrand strand) {
        if (strands.remove(strand.getUUID()) != null) SubLevelPhysicsSystem.get(level).removeObject(strand);
    }
}
