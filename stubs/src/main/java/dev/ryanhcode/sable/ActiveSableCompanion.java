// Stand-in for Sable's ActiveSableCompanion (the host): finds the sub-level whose plot holds a block or point and
// projects points out of it through the sub-level's logical pose.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;

public class ActiveSableCompanion {
    public SubLevel getContaining(BlockEntity be) {
        return be.getLevel() == null ? null : getContaining(be.getLevel(), be.getBlockPos());
    }

    public SubLevel getContaining(Level level, Vec3i pos) {
        return getContaining(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public SubLevel getContaining(Level level, Position pos) {
        return getContaining(level, pos.x(), pos.y(), pos.z());
    }

    private SubLevel getContaining(Level level, double x, double y, double z) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return null;
        for (SubLevel subLevel : container.getAllSubLevels())
            if (subLevel.inPlot(x, y, z)) return subLevel;
        return null;
    }

    /** The point in world space: moved by the pose of the sub-level whose plot holds it, else unchanged. */
    public Vec3 projectOutOfSubLevel(Level level, Position pos) {
        SubLevel subLevel = getContaining(level, pos);
        Vec3 point = new Vec3(pos.x(), pos.y(), pos.z());
        return subLevel == null ? point : subLevel.logicalPose().transformPosition(point);
    }

    public double distanceSquaredWithSubLevels(Level level, Position a, Position b) {
        return projectOutOfSubLevel(level, a).distanceToSqr(projectOutOfSubLevel(level, b));
    }

    /** Sub-levels whose world-space bounds intersect the box. */
    public Iterable<SubLevel> getAllIntersecting(Level level, BoundingBox3d box) {
        List<SubLevel> found = new ArrayList<>();
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container != null)
            for (SubLevel subLevel : container.getAllSubLevels())
                if (subLevel.boundingBox().intersects(box)) found.add(subLevel);
        return found;
    }
}
