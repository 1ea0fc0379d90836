// Stand-in for Sable's SubLevel (the host): a body with a pose whose blocks sit in the same level inside its plot,
// a PLOT_SIZE cube of plot positions starting at plotOrigin.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

public abstract class SubLevel {
    public static final int PLOT_SIZE = 64;
    private final Level level;
    private final UUID uniqueId;
    private final BlockPos plotOrigin;
    protected Pose3d logicalPose;

    protected SubLevel(Level level, UUID uniqueId, BlockPos plotOrigin, Pose3d logicalPose) {
        this.level = level;
        this.uniqueId = uniqueId;
        this.plotOrigin = plotOrigin;
        this.logicalPose = logicalPose;
    }

    public Level getLevel() { return level; }
    public UUID getUniqueId() { return uniqueId; }
    public Pose3d logicalPose() { return logicalPose; }
    public BlockPos plotOrigin() { return plotOrigin; }

    public boolean inPlot(double x, double y, double z) {
        return x >= plotOrigin.getX() && x < plotOrigin.getX() + PLOT_SIZE && y >= plotOrigin.getY() && y < plotOrigin.getY() + PLOT_SIZE
                && z >= plotOrigin.getZ() && z < plotOrigin.getZ() + PLOT_SIZE;
    }

    /** World-space bounds of the plot under the current pose. */
    public BoundingBox3d boundingBox() {
        BoundingBox3d box = null;
        for (int i = 0; i < 8; i++) {
            Vec3 c = logicalPose.transformPosition(new Vec3(plotOrigin.getX() + (i & 1) * PLOT_SIZE,
                    plotOrigin.getY() + (i >> 1 & 1) * PLOT_SIZE, plotOrigin.getZ() + (i >> 2 & 1) * PLOT_SIZE));
            if (box == null) box = new BoundingBox3d(c.x, c.y, c.z, c.x, c.y, c.z);
            box.minX = Math.min(box.minX, c.x); box.minY = Math.min(box.minY, c.y); box.minZ = Math.min(box.minZ, c.z);
            box.maxX = Math.max(box.maxX, c.x); box.maxY = Math.max(box.maxY, c.y); box.maxZ = Math.max(box.maxZ, c.z);
        }
        return box;
    }
}
