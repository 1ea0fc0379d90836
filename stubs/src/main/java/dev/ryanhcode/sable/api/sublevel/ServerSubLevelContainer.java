// Stand-in for Sable's ServerSubLevelContainer (the host): the server's sub-levels; allocating one reserves its plot.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import java.util.UUID;

public class ServerSubLevelContainer extends SubLevelContainer {
    private static final int PLOT_ORIGIN = 1_000_000;
    private final ServerLevel level;
    private int allocated;

    ServerSubLevelContainer(ServerLevel level) { this.level = level; }

    /** A new sub-level at the given pose; plots lie side by side far from the world's blocks. */
    public ServerSubLevel allocateNewSubLevel(Pose3d pose) {
        BlockPos origin = new BlockPos(PLOT_ORIGIN + allocated++ * 2 * SubLevel.PLOT_SIZE, 0, PLOT_ORIGIN);
        ServerSubLevel subLevel = new ServerSubLevel(level, UUID.randomUUID(), origin, pose);
        subLevels.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }
}
