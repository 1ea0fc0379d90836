/*
 * Checks the math and rules behind physical hoses. It covers how a list of points becomes segments
 * with up vectors, when two segments count as straight, where a bracket sits on a rope snapshot
 * and how far its anchors reach, ray hits on a segment, and which hose block entities may connect.
 * The geometry tests build Vec3 lists by hand. The connect test boots a HoseWorld in the temporary
 * directory and closes it with try-with-resources.
 */
package com.dortalin.createfirefightingadd.content.blocks.physical_hose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dortalin.createfirefightingadd.Config;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** The rules the hose jobs rest on: segment frames, bracket anchors and the connect checks. */
class PhysicalHoseRulesTest {
    /**
     * JUnit supplies a fresh directory for each test, and HoseWorld runs its world there.
     */
    @TempDir Path dir;

    /**
     * Compares by Euclidean distance under 1e-6 because computed vectors carry rounding error; the
     * failure message is only built when the check fails.
     */
    private static void near(Vec3 expected, Vec3 actual) {
        assertTrue(expected.distanceTo(actual) < 1e-6, () -> expected + " != " + actual);
    }

    /**
     * Gives count points along the x axis, step apart: line(8, 1) runs from (0,0,0) to (7,0,0),
     * and a negative step runs toward -x.
     */
    private static List<Vec3> line(int count, double step) {
        return java.util.stream.IntStream.range(0, count).mapToObj(i -> new Vec3(i * step, 0, 0)).toList();
    }

    @Test
    void segmentsCarryTheirUpVectorAndDropDegeneratePairs() {
        // The second and third points coincide, so their zero-length pair is dropped and two
        // segments remain: one a block long along +x, one .5 long along +y.
        var segments = PhysicalHoseGeometry.segments(List.of(new Vec3(0, 0, 0), new Vec3(1, 0, 0), new Vec3(1, 0, 0), new Vec3(1, .5, 0)));
        assertEquals(2, segments.size());
        // A segment along +x gets +y as up, while the vertical one gets -x.
        near(new Vec3(0, 1, 0), segments.get(0).up());
        near(new Vec3(-1, 0, 0), segments.get(1).up());
        assertEquals(.375, segments.get(1).middleLength(), 1e-9);
        // A lone vertical segment from the origin gets (0,0,-1) as up, so +y is never used as up
        // for a segment that runs along y.
        near(new Vec3(0, 0, -1), PhysicalHoseGeometry.segments(List.of(Vec3.ZERO, new Vec3(0, 1, 0))).getFirst().up());

        var straight = PhysicalHoseGeometry.segments(List.of(new Vec3(0, 0, 0), new Vec3(1, 0, 0), new Vec3(2, 0, 0), new Vec3(2, 1, 0)));
        // Straight needs the same direction and a whole-block length: the first two +x segments
        // pass, the +x then +y pair fails, and the .5-long pair fails on length.
        assertTrue(PhysicalHoseGeometry.straight(straight.get(0), straight.get(1)));
        assertFalse(PhysicalHoseGeometry.straight(straight.get(1), straight.get(2)), "bent");
        assertFalse(PhysicalHoseGeometry.straight(segments.get(0), segments.get(1)), "not a whole block");
        // The result turns on argument order: true when the first point given is the list's start
        // (0,0,0), false when the two points are swapped.
        assertTrue(PhysicalHoseGeometry.ownerAtFirst(new Vec3(0, 0, 0), new Vec3(2, 1, 0), straight));
        assertFalse(PhysicalHoseGeometry.ownerAtFirst(new Vec3(2, 1, 0), new Vec3(0, 0, 0), straight));
        near(new Vec3(0, 1, 0), PhysicalHoseGeometry.alignedUp(new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1)));
    }

    @Test
    void bracketTargetsPlacementFixedSegmentsAndHits() {
        // A rope of 8 points one block apart along +x; length(0) below comes out as the third
        // argument .5, not the one-block spacing.
        var snapshot = new PhysicalHoseAnchors.Snapshot(UUID.randomUUID(), line(8, 1), .5);
        BlockPos pos = new BlockPos(3, -1, 0);
        // The identity function is passed as the position mapping. For segment 3 on the block at
        // (3,-1,0), the ends sit at the block's middle height -.5 and middle depth .5, and run
        // from x 3 to x 4.
        var along = PhysicalHoseAnchors.target(snapshot, 3, pos, Direction.UP, new Vec3(1, 0, 0), p -> p);
        assertEquals(90, along.angle());
        assertFalse(along.reversed());
        near(new Vec3(3, -.5, .5), along.start());
        near(new Vec3(4, -.5, .5), along.end());
        // Same rope id, but the points run toward -x, so the target is reported reversed.
        var back = new PhysicalHoseAnchors.Snapshot(snapshot.rope(), line(8, -1), .5);
        assertTrue(PhysicalHoseAnchors.target(back, 3, pos, Direction.UP, new Vec3(1, 0, 0), p -> p).reversed());
        // A +z direction gives angle 0 where +x gave 90.
        assertEquals(0, PhysicalHoseAnchors.target(snapshot, 3, pos, Direction.UP, new Vec3(0, 0, 1), p -> p).angle());
        assertEquals(.5, snapshot.length(0));
        assertEquals(2.5, snapshot.material(3));

        // Bindings at indices 1 and 6 enclose index 3, so placement has an anchor on each side.
        var bindings = List.of(new PhysicalHoseAnchors.Binding(1, pos, UUID.randomUUID()), new PhysicalHoseAnchors.Binding(6, pos, UUID.randomUUID()));
        // Worked out: the left anchor (2,0,0) is 1 from the start (3,0,0), and the right anchor
        // (6,0,0) is 2 from the end (4,0,0).
        var placement = PhysicalHoseAnchors.placement(snapshot, bindings, 3, new Vec3(3, 0, 0), new Vec3(4, 0, 0));
        near(new Vec3(2, 0, 0), placement.left());
        near(new Vec3(6, 0, 0), placement.right());
        assertEquals(1, placement.leftLength(), 1e-9);
        assertEquals(2, placement.rightLength(), 1e-9);
        assertTrue(placement.reachable());
        // Moving the start to (3,0,3) puts it about 3.16 from the left anchor, and the left side
        // becomes unreachable.
        assertFalse(PhysicalHoseAnchors.placement(snapshot, bindings, 3, new Vec3(3, 0, 3), new Vec3(4, 0, 0)).leftReachable());
        // Fixed is true only for an index that has a binding.
        assertTrue(PhysicalHoseAnchors.fixed(bindings, 6));
        assertFalse(PhysicalHoseAnchors.fixed(bindings, 3));

        var segment = PhysicalHoseGeometry.segments(List.of(new Vec3(-.5, 0, 0), new Vec3(.5, 0, 0))).getFirst();
        // A ray along z through the origin crosses the unit segment at 1.75, short of the 2 to its
        // axis. The same ray raised to y = 1 misses and gives positive infinity.
        assertEquals(1.75, PhysicalHoseAnchors.hit(new Vec3(0, 0, -2), new Vec3(0, 0, 2), segment, 8), 1e-9);
        assertEquals(Double.POSITIVE_INFINITY, PhysicalHoseAnchors.hit(new Vec3(0, 1, -2), new Vec3(0, 1, 2), segment, 8));
    }

    @Test
    void connectingNeedsEqualWidthsAReachableDistanceAndFreeEnds() {
        // Closing the world at the end of the block stops its server even when an assertion fails.
        try (HoseWorld w = new HoseWorld(dir)) {
            var a = w.hose(new BlockPos(0, 65, 0));
            // A SMALL hose block is placed directly, so its width differs from the hoses that
            // w.hose makes.
            w.level.setBlockAndUpdate(new BlockPos(3, 65, 0), PhysicalHoses.SMALL.get().defaultBlockState());
            assertFalse(a.connectPhysical((PhysicalHoseBlockEntity) w.level.getBlockEntity(new BlockPos(3, 65, 0))), "widths differ");
            // The cast truncates hoseMaxLength; adding 1 keeps the partner beyond the maximum
            // length.
            assertFalse(a.connectPhysical(w.hose(new BlockPos((int) Config.hoseMaxLength + 1, 65, 0))), "too far");
            assertFalse(a.connectPhysical(a), "itself");
            var b = w.hose(new BlockPos(5, 65, 0));
            // Once a is tied to b, b is taken both as a target and as a caller.
            assertTrue(a.connectPhysical(b));
            assertFalse(w.hose(new BlockPos(0, 65, 5)).connectPhysical(b), "b is taken");
            assertFalse(b.connectPhysical(w.hose(new BlockPos(5, 65, 5))), "b is taken");
        }
    }
}
