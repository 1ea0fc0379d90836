/*
 * Checks the rules the rope hook builds on, mostly without a world. It covers how RopeSlideState
 * shifts length between head and tail, the shape of the two capture areas, the model rotation for
 * each facing and axis, mode id parsing, and the bounds Config enforces when saving slide
 * settings. Only the orientation test boots the launcher, since it needs the registered block
 * state.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

import static org.junit.jupiter.api.Assertions.*;

import com.dortalin.createfirefightingadd.Config;
import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.api.rope.RopeHookMode;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** The rules the rope hook's jobs rest on. */
class RopeLatchRulesTest {
    @Test void slideStateMovesLengthTowardTheStrainedSideOnlyInTransferringModes() {
        // The total is 6 with a tail of 3, and step takes the measured head and tail spans; head
        // plus tail stays 6 in the traces below.
        RopeSlideState state = new RopeSlideState(6, 3);
        state.setMode(RopeHookMode.LOCKED);
        state.step(3, 3.3);
        assertEquals(3, state.tail());
        // Tail strain .1 beyond the .01 friction, times the gain 100, is capped at 5 blocks/s: a quarter block a step.
        state.setMode(RopeHookMode.SLIDING);
        // The tail strain here is (3.3 − 3) / 3 = .1, while the head, measured at its own 3, has
        // none.
        state.step(3, 3.3);
        assertEquals(3.25, state.tail(), 1e-12);
        assertEquals(2.75, state.head(), 1e-12);
        // Tail strain (3.28 − 3.25) / 3.25 is about .009, which is under the friction.
        state.step(2.75, 3.28);
        assertEquals(3.25, state.tail(), 1e-12, "within the friction nothing moves");
        // A NaN span leaves the state untouched.
        state.step(Double.NaN, 3.3);
        assertEquals(3.25, state.tail());
        state.setMode(RopeHookMode.ARRESTING);
        // Head strain (6.3 − 2.75) / 2.75 is about 1.3, so length moves back to the head at the
        // capped quarter block and the tail returns to 3.
        state.step(6.3, 3.25);
        assertEquals(3, state.tail(), 1e-12);
        // Each side keeps at least a quarter.
        RopeSlideState shortTail = new RopeSlideState(6, .3);
        // Three steps with a strained head would draw .75 from a .3 tail, so the tail stops at
        // MIN_SIDE instead.
        for (int i = 0; i < 3; i++) shortTail.step(6.5, .3);
        assertEquals(RopeSlideState.MIN_SIDE, shortTail.tail());
        // A tail of 5 in a total of 3 is clamped so the head keeps a quarter: 3 − .25 = 2.75.
        assertEquals(2.75, new RopeSlideState(3, 5).tail());
        // A total of .4 cannot give both sides a quarter, so the constructor rejects it.
        assertThrows(IllegalArgumentException.class, () -> new RopeSlideState(.4, .2));
        // A length of 3.2 splits into a .2 first segment and three whole ones, which makes four
        // segments over five points; a whole length like 3 keeps a full first segment of 1.
        assertEquals(5, RopeSlideState.points(3.2));
        assertEquals(.2, RopeSlideState.firstSegment(3.2), 1e-12);
        assertEquals(1, RopeSlideState.firstSegment(3));
    }

    @Test void captureAreasAreASphereOrTheRodsBox() {
        RopeCaptureArea sphere = RopeCaptureArea.sphere(new Vec3(1, 2, 3));
        // The bounds show a radius of .625. The point (1.625, 2, 3) lies exactly on the sphere and
        // counts as inside, while (1.5, 2.5, 3) is about .707 away.
        assertTrue(sphere.contains(new Vector3d(1.625, 2, 3)));
        assertFalse(sphere.contains(new Vector3d(1.5, 2.5, 3)));
        assertEquals(new AABB(.375, 1.375, 2.375, 1.625, 2.625, 3.625), sphere.bounds());
        Vec3 forward = new Vec3(1, 0, 1).normalize(), right = new Vec3(1, 0, -1).normalize();
        // The rod box is laid out on the right, up and forward axes given, here turned 45 degrees
        // about Y.
        RopeCaptureArea rod = RopeCaptureArea.rod(Vec3.ZERO, right, new Vec3(0, 1, 0), forward);
        // Along forward, (1.2, .7, 1.2) measures about 1.70, inside the 1.75 reach. (1.3, 0, 1.3)
        // measures about 1.84 and falls outside, and (.6, 0, -.6) lies about .85 along right, past
        // the .75 half-width.
        assertTrue(rod.contains(new Vector3d(1.2, .7, 1.2)));
        assertFalse(rod.contains(new Vector3d(1.3, 0, 1.3)));
        assertFalse(rod.contains(new Vector3d(.6, 0, -.6)));
        // The x bound comes from the far corner, .75 along right plus 1.75 along forward, each
        // worth 1/√2 in x.
        double half = (.75 + 1.75) / Math.sqrt(2);
        assertEquals(half, rod.bounds().maxX, 1e-12);
        assertEquals(.75, rod.bounds().maxY, 1e-12);
    }

    @Test void hookModelTurnsUpToItsFacingAndAQuarterForItsAxis() {
        // Booting registers the block so its states can be built.
        Launcher.boot(true);
        for (Direction facing : Direction.values()) {
            var state = CreateFireFightingAdd.ROPE_LATCH.get().defaultBlockState().setValue(RopeLatchBlock.FACING, facing);
            var first = RopeHookOrientation.rotation(state.setValue(RopeLatchBlock.AXIS_ALONG_FIRST_COORDINATE, true));
            var second = RopeHookOrientation.rotation(state.setValue(RopeLatchBlock.AXIS_ALONG_FIRST_COORDINATE, false));
            Vector3f up = first.transform(new Vector3f(0, 1, 0));
            assertEquals(0, up.distance(facing.getStepX(), facing.getStepY(), facing.getStepZ()), 1e-5, facing.toString());
            assertEquals(0, second.transform(new Vector3f(0, 1, 0)).distance(up), 1e-5);
            // The two x axes are perpendicular, so the two axis choices differ by a quarter turn
            // about the facing.
            assertEquals(0, first.transform(new Vector3f(1, 0, 0)).dot(second.transform(new Vector3f(1, 0, 0))), 1e-5);
        }
    }

    @Test void modesReadBackFromTheirIdsAndUnknownIdsLock() {
        for (RopeHookMode mode : RopeHookMode.values()) assertEquals(mode, RopeHookMode.fromId(mode.id()));
        // An unknown id and null both read back as LOCKED, the mode that moves no length.
        assertEquals(RopeHookMode.LOCKED, RopeHookMode.fromId("hanging"));
        assertEquals(RopeHookMode.LOCKED, RopeHookMode.fromId(null));
        assertFalse(RopeHookMode.LOCKED.transfersLength());
    }

    @Test void savedSlideSettingsMustLieWithinTheirBounds() {
        // low and high sit exactly on every bound, and each bad record crosses one bound or holds
        // NaN.
        RopeSlideSettings low = new RopeSlideSettings(0, 0, 0, 0, 0, 0, .5, 1, 5, 0, 0);
        RopeSlideSettings high = new RopeSlideSettings(1, 1, 10000, 100, 100, 1, 1, 60, 60, .99, .99);
        try {
            assertTrue(Config.saveRopeSlideSettings(low));
            assertTrue(Config.saveRopeSlideSettings(high));
            assertSame(high, Config.ropeLatchSlideSettings);
            for (RopeSlideSettings bad : new RopeSlideSettings[] {
                    new RopeSlideSettings(1.01, 0, 0, 0, 0, 0, .5, 1, 5, 0, 0),
                    new RopeSlideSettings(0, 0, 0, 0, 0, 0, .49, 1, 5, 0, 0),
                    new RopeSlideSettings(0, 0, 0, 0, 0, 0, .5, 0, 5, 0, 0),
                    new RopeSlideSettings(0, 0, 0, 0, 0, 0, .5, 1, 61, 0, 0),
                    new RopeSlideSettings(0, 0, 0, 0, 0, 0, .5, 1, 5, 1, 0),
                    new RopeSlideSettings(0, Double.NaN, 0, 0, 0, 0, .5, 1, 5, 0, 0)}) {
                assertFalse(Config.saveRopeSlideSettings(bad), bad.toString());
                // A rejected save leaves the previously saved record in place.
                assertSame(high, Config.ropeLatchSlideSettings);
            }
        } finally {
            // The defaults are restored in finally because the config is static and shared with
            // other tests.
            Config.saveRopeSlideSettings(RopeSlideSettings.DEFAULT);
        }
    }
}
