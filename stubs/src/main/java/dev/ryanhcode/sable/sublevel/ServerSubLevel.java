// Stand-in for Sable's ServerSubLevel (the host): the server's sub-level; its logical pose is the one that moves.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import java.util.UUID;

public class ServerSubLevel extends SubLevel {
    public ServerSubLevel(ServerLevel level, UUID uniqueId, BlockPos plotOrigin, Pose3d logicalPose) {
        super(level, uniqueId, plotOrigin, logicalPose);
    }
}
