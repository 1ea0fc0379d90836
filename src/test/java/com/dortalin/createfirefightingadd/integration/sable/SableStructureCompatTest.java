package com.dortalin.createfirefightingadd.integration.sable;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The rules every area relies on: projecting out of a moved, rotated sub-level and back, and linked-block tags. */
class SableStructureCompatTest {
    private static final Vec3 MOVED = new Vec3(10, 70, -5);
    private final Launcher launcher = Launcher.boot(true);
    @TempDir Path world;

    private static BlockEntity at(Level level, BlockPos pos) {
        BlockEntity be = new BlockEntity(null, pos, Blocks.STONE.defaultBlockState()) {};
        be.setLevel(level);
        return be;
    }

    private static void near(Vec3 expected, Vec3 actual) {
        assertEquals(0, expected.distanceTo(actual), 1e-9, () -> expected + " vs " + actual);
    }

    /** A body turned 90 degrees about Y and moved to MOVED, rotating about the middle of its plot. */
    private static ServerSubLevel body(ServerLevel level) {
        ServerSubLevel body = SubLevelContainer.getContainer(level).allocateNewSubLevel(new Pose3d(
                new Vector3d(MOVED.x, MOVED.y, MOVED.z), new Quaterniond().rotateY(Math.PI / 2), new Vector3d()));
        BlockPos centre = body.plotOrigin().offset(32, 32, 32);
        body.logicalPose().rotationPoint().set(centre.getX(), centre.getY(), centre.getZ());
        return body;
    }

    @Test void pointsAndNormalsProjectOutOfTheSubLevelAndBack() {
        try {
            projections(launcher.startServer(world).overworld());
        } finally {
            launcher.stopServer();
        }
    }

    private void projections(ServerLevel level) {
        ServerSubLevel body = body(level);
        BlockPos plotPos = body.plotOrigin().offset(33, 32, 32);
        BlockEntity inside = at(level, plotPos), outside = at(level, new BlockPos(3, 64, 3));
        // 1.5 east of the rotation point, turned 90 degrees about Y, points north: (0.5, 0.5, -1.5) from MOVED.
        Vec3 local = plotPos.getCenter(), expected = MOVED.add(0.5, 0.5, -1.5);

        near(expected, SableStructureCompat.transformPositionToWorld(inside, local));
        near(expected, SableStructureCompat.projectFromBlockToWorld(level, plotPos, local));
        near(expected, SableStructureCompat.projectToWorld(level, local));
        // A point outside the block's cell still goes through the pose of the sub-level holding the block.
        near(expected.add(0, 0, -1), SableStructureCompat.transformPositionToWorld(inside, local.add(1, 0, 0)));
        assertEquals(body.getUniqueId(), SableStructureCompat.containingSubLevelId(inside));
        assertEquals(body.getUniqueId(), SableStructureCompat.containingSubLevelId(level, plotPos));
        assertSame(level, SableStructureCompat.worldLevel(inside));
        assertEquals(expected.distanceToSqr(new Vec3(3.5, 64.5, 3.5)),
                SableStructureCompat.distanceSquared(level, plotPos, outside.getBlockPos()), 1e-9);

        // Back: the world point is found near the body and lands on the same plot point.
        var projections = SableStructureCompat.projectProcessingPositions(level, List.of(expected), 2);
        assertEquals(1, projections.spliterator().getExactSizeIfKnown());
        var projection = projections.iterator().next();
        assertSame(level, projection.level());
        near(local, projection.positions().getFirst());
        assertFalse(SableStructureCompat.projectProcessingPositions(level, List.of(MOVED.add(500, 0, 0)), 2).iterator().hasNext());

        // A normal is only rotated, never moved.
        near(new Vec3(0, 0, -1), SableStructureCompat.transformNormalToWorld(inside, new Vec3(1, 0, 0)));
        near(new Vec3(1, 0, 0), SableStructureCompat.transformNormalToLocal(inside, new Vec3(0, 0, -1)));

        // In the world nothing changes.
        Vec3 p = new Vec3(3.2, 64.7, 3.9);
        assertSame(p, SableStructureCompat.transformPositionToWorld(outside, p));
        assertSame(p, SableStructureCompat.transformNormalToWorld(outside, p));
        assertNull(SableStructureCompat.containingSubLevelId(outside));
        assertNull(SableStructureCompat.containingSubLevelId(level, outside.getBlockPos()));

        // The client follows the pose the body is drawn at, and maps a partner on the body into a world owner's frame.
        Level client = launcher.minecraft().level;
        near(expected, SableStructureClientCompat.renderPositionToWorld(at(client, plotPos), local));
        near(new Vec3(0, 0, -1), SableStructureClientCompat.renderNormalToWorld(at(client, plotPos), new Vec3(1, 0, 0)));
        assertTrue(SableStructureClientCompat.renderTargetAvailable(body.getUniqueId()));
        assertTrue(SableStructureClientCompat.renderTargetAvailable(null));
        assertFalse(SableStructureClientCompat.renderTargetAvailable(UUID.randomUUID()));
        var target = SableStructureClientCompat.transformFireHoseTarget(at(client, outside.getBlockPos()), body.getUniqueId(),
                new Vector3d(local.x, local.y, local.z), new Vector3d(1, 0, 0));
        near(expected, new Vec3(target.partnerCenter().x, target.partnerCenter().y, target.partnerCenter().z));
        near(new Vec3(0, 0, -1), new Vec3(target.partnerNormal().x, target.partnerNormal().y, target.partnerNormal().z));
        assertTrue(target.partnerOrientation().equals(body.logicalPose().orientation(), 1e-12));
        assertTrue(target.ownerOrientation().equals(new Quaterniond(), 0));
        // Once the body moves on the server, the client draws it there.
        body.logicalPose().position().add(0, 5, 0);
        near(expected.add(0, 5, 0), SableStructureClientCompat.renderPositionToWorld(at(client, plotPos), local));
    }

    @Test void linkedBlocksReadBackAsWritten() {
        UUID id = UUID.randomUUID();
        BlockPos pos = new BlockPos(-1_000_123, -60, 29_999_000);
        CompoundTag tag = new CompoundTag();
        SableStructureCompat.writeLinkedBlock(tag, "Partner", "PartnerStructure", pos, id);
        SableStructureCompat.writeLinkedBlock(tag, "Cached", "CachedSubLevel", pos.above(), null);
        assertEquals(new SableStructureCompat.LinkedBlockRef(pos, id), SableStructureCompat.readLinkedBlock(tag, "Partner", "PartnerStructure"));
        assertEquals(new SableStructureCompat.LinkedBlockRef(pos.above(), null), SableStructureCompat.readLinkedBlock(tag, "Cached", "CachedSubLevel"));
        // Nothing written: a reference with neither part, never null.
        assertEquals(new SableStructureCompat.LinkedBlockRef(null, null), SableStructureCompat.readLinkedBlock(tag, "Pos", "SubLevel"));
    }
}
