/*
 * Checks the rocker's rules without a world in one test and with only the block registry in the
 * other. RockerMotion is driven through its public fields (mode, step, travel, running), start,
 * tick and the speed, angle and save calls. The ticks are counted so that angles and speeds can be
 * checked exactly: at 16 RPM one tick turns the handle 16 × 360 / 60 / 20 = 4.8 degrees. The
 * geometry test boots the Launcher only so that the block and its shape exist, then checks
 * RockerGeometry's halves, selection and ray clip for all six facings.
 */
package com.dortalin.createfirefightingadd.content.kinetics.rocker;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** The rocker's stroke arithmetic and its model-space geometry. */
class RockerRulesTest {
    @Test void strokesSwingOutAndBackAtTheRatioSpeed() {
        RockerMotion m = new RockerMotion();
        m.mode = RockerMotion.RATCHET;
        m.step = 2;
        m.start(false);
        // Step 2 halves the 32 RPM crank speed to 16 RPM, and the capacity coefficient grows by
        // the square of the ratio, 4.
        assertEquals(16, m.speed(), 1e-9, "2x halves the speed");
        assertEquals(8 * 4, m.capacityCoefficient(8), 1e-9, "and quadruples the capacity");
        for (int i = 0; i < 18; i++) m.tick();
        // After 18 ticks at 4.8 degrees the travel is 86.4; the remaining 3.6 degrees is 12 RPM
        // for one tick.
        assertEquals(12, m.speed(), 1e-9, "the last step is cut to land on 90 degrees");
        m.tick();
        assertEquals(90, m.travel, 1e-9);
        // The rest angle is 45, so a full 90-degree swing ends at 135.
        assertEquals(135, m.angle(), 1e-9);
        assertEquals(0, m.speed(), "a ratchet does not drive the back swing");
        m.mode = RockerMotion.RECIPROCATING;
        assertEquals(-16, m.speed(), 1e-9);
        // The back swing at -16 RPM also takes 19 ticks, which brings the angle back to 45 and
        // ends the stroke.
        for (int i = 0; i < 19; i++) m.tick();
        assertFalse(m.running);
        assertEquals(45, m.angle(), 1e-9);
        m.start(true);
        m.tick();
        assertEquals(-16, m.speed(), 1e-9, "sneaking reverses the stroke");
        assertEquals(45 - 4.8, m.angle(), 1e-9);

        // Saved values are clamped, and a stroke past its end or in rotary mode loads idle.
        CompoundTag tag = new CompoundTag();
        m.write(tag);
        // A step of 9 is capped at 6 on load, and the running flag survives because the travel is
        // still inside the stroke.
        tag.putInt("RockerStep", 9);
        RockerMotion loaded = new RockerMotion();
        loaded.read(tag);
        assertEquals(6, loaded.step);
        assertTrue(loaded.running);
        tag.putDouble("Travel", 180);
        loaded.read(tag);
        assertFalse(loaded.running);
        tag.putDouble("Travel", 30);
        tag.putInt("RockerMode", RockerMotion.ROTARY);
        loaded.read(tag);
        assertFalse(loaded.running);
    }

    @Test void halvesAndTheHandleClipFollowFacingAndAngle() {
        Launcher.boot(true);
        for (Direction face : Direction.values()) {
            // getShape is called with a null level, so the block's shape must not read the world.
            AABB bounds = Rockers.BLOCK.get().defaultBlockState().setValue(RockerBlock.FACING, face).getShape(null, BlockPos.ZERO).bounds();
            for (int side : new int[] {-1, 1}) {
                // The centre of each core half, mapped to world space at angle 0, must select that
                // half.
                Vec3 centre = RockerGeometry.point(RockerGeometry.coreHalf(face, side, bounds).getCenter(), face, 0);
                assertEquals(side, RockerGeometry.selectionSide(centre, face, bounds), face + " " + side);
            }
            // One block out along the facing lies off the rocker, which selects neither half.
            assertEquals(0, RockerGeometry.selectionSide(bounds.getCenter().add(Vec3.atLowerCornerOf(face.getNormal())), face, bounds));
            assertNotEquals(0, RockerGeometry.selectionSide(new Vec3(bounds.maxX, bounds.maxY, bounds.maxZ), face, bounds), "the surface counts");

            // A ray along the facing through the handle enters it on its face at model z = 10.
            Vec3 on = RockerGeometry.point(new Vec3(0, 8, 11.5), face, 0), n = Vec3.atLowerCornerOf(face.getNormal());
            // The ray runs from 2 blocks in front of the handle point to 2 blocks behind it; the
            // hit, mapped back to model space, lands on the handle's face at z = 10.
            Vec3 hit = RockerGeometry.clip(on.add(n.scale(2)), on.subtract(n.scale(2)), face, 0);
            assertEquals(0, new Vec3(0, 8, 10).distanceTo(RockerGeometry.inverse(hit, face, 0)), 1e-9, face.toString());
            assertNull(RockerGeometry.clip(on.add(n.scale(2)), on.add(n), face, 0), "a ray that stops short misses");
            assertNull(RockerGeometry.clip(on.add(n.scale(2)), on.subtract(n.scale(2)), face, 90), "the swung handle is elsewhere");
        }
    }
}
