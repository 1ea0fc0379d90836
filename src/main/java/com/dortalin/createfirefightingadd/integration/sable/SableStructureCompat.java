/*
 * Maps positions, normals and distances between Sable sub-level plot space and world space using
 * each sub-level's logical pose, and writes or reads a block reference that remembers which
 * sub-level it lived in. Every public method checks spatial() first and only then calls into the
 * nested Spatial class, so Sable's classes are never loaded while the capability is off.
 * available() is the probe that decides that capability.
 */
package com.dortalin.createfirefightingadd.integration.sable;

import com.dortalin.createfirefightingadd.compatibility.Capability;
import com.dortalin.createfirefightingadd.compatibility.CompatibilityManager;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Spatial helpers over Sable sub-levels. A block inside a sub-level sits at its plot position in
 * the same level, and the sub-level's pose carries plot space into world space. Every method works
 * without Sable: positions and normals stay as they are and nothing is inside a sub-level.
 */
public final class SableStructureCompat {
    private SableStructureCompat() {}

    public record SubLevelProjection(Level level, List<Vec3> positions) {}

    public record LinkedBlockRef(@Nullable BlockPos pos, @Nullable UUID subLevelId) {}

    /**
     * The SABLE_SPATIAL probe: Sable's spatial API is present with the members used here. Throws
     * when a class or member is missing.
     */
    public static boolean available() throws ReflectiveOperationException {
        var loader = SableStructureCompat.class.getClassLoader();
        // getType yields the declared type of the HELPER field, so the member checks below run
        // against that helper class.
        var helper = Class.forName("dev.ryanhcode.sable.Sable", false, loader).getField("HELPER").getType();
        helper.getMethod("getContaining", BlockEntity.class);
        // Both getContaining overloads are checked: one for block entities, one for a level plus
        // position.
        helper.getMethod("getContaining", Level.class, Vec3i.class);
        helper.getMethod("projectOutOfSubLevel", Level.class, Position.class);
        Class.forName("dev.ryanhcode.sable.sublevel.SubLevel", false, loader).getMethod("logicalPose");
        Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer", false, loader).getMethod("getContainer", Level.class);
        return true;
    }

    /** Sable's classes are only touched while the SABLE_SPATIAL capability is on. */
    static boolean spatial() {
        return CompatibilityManager.available(Capability.SABLE_SPATIAL);
    }

    /** Sub-level plots live inside the same level, so world coordinates are in the block entity's own level. */
    public static Level worldLevel(BlockEntity be) {
        return be.getLevel();
    }

    /** p is in be's block space; the pose of the sub-level holding be carries it to the world. */
    public static Vec3 transformPositionToWorld(BlockEntity be, Vec3 p) {
        // Without Sable, or outside any sub-level, p comes back unchanged as the same object.
        return spatial() ? Spatial.position(be, p) : p;
    }

    public static Vec3 transformNormalToWorld(BlockEntity be, Vec3 dir) {
        // toLocal false maps plot to world; transformNormalToLocal passes true for the inverse
        // direction.
        return spatial() ? Spatial.normal(be, dir, false) : dir;
    }

    public static Vec3 transformNormalToLocal(BlockEntity be, Vec3 dir) {
        return spatial() ? Spatial.normal(be, dir, true) : dir;
    }

    public static @Nullable UUID containingSubLevelId(BlockEntity be) {
        // Null both without Sable and for a block entity outside every sub-level, so this value
        // alone does not tell the two apart.
        return spatial() ? Spatial.id(be) : null;
    }

    public static @Nullable UUID containingSubLevelId(Level level, BlockPos pos) {
        return spatial() ? Spatial.id(level, pos) : null;
    }

    /** point is in the same space as the block at reference. */
    public static Vec3 projectFromBlockToWorld(Level level, BlockPos reference, Vec3 point) {
        return spatial() ? Spatial.fromBlock(level, reference, point) : point;
    }

    public static Vec3 projectToWorld(Level level, Vec3 pos) {
        return spatial() ? Spatial.toWorld(level, pos) : pos;
    }

    /** Squared world distance between the two block centres, each projected out of its own sub-level. */
    public static double distanceSquared(Level level, BlockPos a, BlockPos b) {
        // Without Sable this is the plain squared distance between centres, e.g. blocks (0,0,0)
        // and (3,4,0) give 9 + 16 = 25.
        return spatial() ? Spatial.distanceSquared(level, a, b) : a.getCenter().distanceToSqr(b.getCenter());
    }

    /** One entry per sub-level within radius of the positions, holding them in that sub-level's plot coordinates. */
    public static Iterable<SubLevelProjection> projectProcessingPositions(Level level, List<Vec3> worldPositions, double radius) {
        // Without Sable there are no sub-levels, so the iterable is empty.
        return spatial() ? Spatial.processing(level, worldPositions, radius) : List.of();
    }

    public static void writeLinkedBlock(CompoundTag tag, String posKey, String subLevelKey, BlockPos pos, @Nullable UUID subLevelId) {
        tag.putLong(posKey, pos.asLong());
        // The sub-level key is left out for world blocks, which readLinkedBlock reads back as a
        // null subLevelId.
        if (subLevelId != null) tag.putUUID(subLevelKey, subLevelId);
    }

    /** Never null; pos and subLevelId are null when their keys are missing. */
    public static LinkedBlockRef readLinkedBlock(CompoundTag tag, String posKey, String subLevelKey) {
        // pos is packed into one long by BlockPos.asLong and unpacked with BlockPos.of, so the
        // round trip is exact.
        BlockPos pos = tag.contains(posKey) ? BlockPos.of(tag.getLong(posKey)) : null;
        UUID subLevelId = tag.hasUUID(subLevelKey) ? tag.getUUID(subLevelKey) : null;
        return new LinkedBlockRef(pos, subLevelId);
    }

    /** Holds every Sable type; loaded only once spatial() has found Sable. */
    private static final class Spatial {
        static Vec3 position(BlockEntity be, Vec3 p) {
            SubLevel subLevel = Sable.HELPER.getContaining(be);
            // Logical pose here, unlike the client helpers, which prefer the render pose on client
            // sub-levels.
            return subLevel == null ? p : subLevel.logicalPose().transformPosition(p);
        }

        static Vec3 normal(BlockEntity be, Vec3 dir, boolean toLocal) {
            SubLevel subLevel = Sable.HELPER.getContaining(be);
            if (subLevel == null) return dir;
            return toLocal ? subLevel.logicalPose().transformNormalInverse(dir) : subLevel.logicalPose().transformNormal(dir);
        }

        static UUID id(BlockEntity be) {
            SubLevel subLevel = Sable.HELPER.getContaining(be);
            return subLevel == null ? null : subLevel.getUniqueId();
        }

        static UUID id(Level level, BlockPos pos) {
            SubLevel subLevel = Sable.HELPER.getContaining(level, pos);
            return subLevel == null ? null : subLevel.getUniqueId();
        }

        static Vec3 fromBlock(Level level, BlockPos reference, Vec3 point) {
            SubLevel subLevel = Sable.HELPER.getContaining(level, reference);
            return subLevel == null ? point : subLevel.logicalPose().transformPosition(point);
        }

        static Vec3 toWorld(Level level, Vec3 pos) {
            return Sable.HELPER.projectOutOfSubLevel(level, pos);
        }

        static double distanceSquared(Level level, BlockPos a, BlockPos b) {
            return Sable.HELPER.distanceSquaredWithSubLevels(level, a.getCenter(), b.getCenter());
        }

        static List<SubLevelProjection> processing(Level level, List<Vec3> worldPositions, double radius) {
            // LinkedHashSet drops a sub-level met from several positions and keeps first-seen
            // order, e.g. two nearby positions over one body yield one entry.
            Set<SubLevel> found = new LinkedHashSet<>();
            for (Vec3 p : worldPositions) {
                // An axis-aligned cube of side 2 × radius centred on p.
                var box = new BoundingBox3d(p.x - radius, p.y - radius, p.z - radius, p.x + radius, p.y + radius, p.z + radius);
                Sable.HELPER.getAllIntersecting(level, box).forEach(found::add);
            }
            return found.stream().map(subLevel -> new SubLevelProjection(subLevel.getLevel(),
                    worldPositions.stream().map(subLevel.logicalPose()::transformPositionInverse).toList())).toList();
        }
    }
}
