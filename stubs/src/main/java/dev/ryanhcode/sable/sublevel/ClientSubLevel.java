// Stand-in for Sable's ClientSubLevel (the host): the client's copy of a server sub-level, with the pose it is drawn at.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

import java.util.UUID;

public class ClientSubLevel extends SubLevel {
    private Pose3d renderPose;

    public ClientSubLevel(ClientLevel level, UUID uniqueId, BlockPos plotOrigin, Pose3d pose) {
        super(level, uniqueId, plotOrigin, new Pose3d(pose));
        renderPose = new Pose3d(pose);
    }

    public Pose3d renderPose() { return renderPose; }

    /** A pose update from the server: the body is drawn where the server has it. */
    public void receivePose(Pose3d pose) {
        logicalPose = new Pose3d(pose);
        renderPose = new Pose3d(pose);
    }
}
