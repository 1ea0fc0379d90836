// Stand-in for Sable's SubLevelContainer (the host): the sub-levels of one level, by id.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public abstract class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();
    protected final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();

    public static SubLevelContainer getContainer(Level level) {
        if (level instanceof ServerLevel server) return getContainer(server);
        if (level instanceof ClientLevel client) return getContainer(client);
        return null;
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return (ServerSubLevelContainer) CONTAINERS.computeIfAbsent(level, l -> new ServerSubLevelContainer(level));
    }

    public static ClientSubLevelContainer getContainer(ClientLevel level) {
        return (ClientSubLevelContainer) CONTAINERS.computeIfAbsent(level, l -> new ClientSubLevelContainer(level));
    }

    public SubLevel getSubLevel(UUID id) { return subLevels.get(id); }

    public Collection<SubLevel> getAllSubLevels() { return subLevels.values(); }
}
