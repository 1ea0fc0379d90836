/*
 * Computes where the tail hook's rod tip sits at a given pitch and the oriented capture box along
 * the rod. Both start from the block's hook orientation turned a quarter turn about Y. anchor
 * returns a point relative to the block corner, while captureArea moves the pivot, the tip and the
 * axis points into world space through SableStructureCompat.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Shared geometry of the tail hook rod, used for both the rope anchor and the capture area.
 */
final class TailHookGeometry {
    // Model coordinates in sixteenths of a block, scaled to block units.
    static final Vec3 BASE_PIVOT = new Vec3(8, 3.5, 8).scale(0.0625);
    static final Vec3 ROD_PIVOT = new Vec3(8, 2, -14).scale(0.0625);
    /**
     * The anchor uses only ROD_ANCHOR minus ROD_PIVOT, which is the rod's length and direction,
     * swung about BASE_PIVOT.
     */
    private static final Vec3 ROD_ANCHOR = new Vec3(8, 3.75, 29.5).scale(0.0625);

    private TailHookGeometry() {
    }

    static Quaternionf rotation(BlockState state) {
        return RopeHookOrientation.rotation(state).rotateY(Mth.HALF_PI);
    }

    /**
     * Axes come from transforming the pivot and a point offset from it, then subtracting, so any
     * rotation in the structure transform also turns the axes; the box is centered halfway between
     * pivot and tip.
     */
    static RopeCaptureArea captureArea(RopeLatchBlockEntity be, float pitch) {
        Vec3 origin = Vec3.atLowerCornerOf(be.getBlockPos());
        Quaternionf rotation = rotation(be.getBlockState());
        Vector3f localPivot = rotation.transform(new Vector3f((float) BASE_PIVOT.x - .5f, (float) BASE_PIVOT.y - .5f, (float) BASE_PIVOT.z - .5f));
        Vec3 pivot = origin.add(.5 + localPivot.x, .5 + localPivot.y, .5 + localPivot.z);
        Vec3 tip = origin.add(anchor(be.getBlockState(), pitch));
        Vec3 worldPivot = SableStructureCompat.transformPositionToWorld(be, pivot);
        Vec3 worldTip = SableStructureCompat.transformPositionToWorld(be, tip);
        Vector3f localRight = rotation.transform(new Vector3f(1, 0, 0));
        Vec3 worldRight = SableStructureCompat.transformPositionToWorld(be, pivot.add(localRight.x, localRight.y, localRight.z))
                .subtract(worldPivot).normalize();
        double radians = Math.toRadians(pitch);
        Vector3f localForward = rotation
                .transform(new Vector3f(0, (float) Math.sin(radians), (float) Math.cos(radians)));
        Vec3 worldForward = SableStructureCompat.transformPositionToWorld(be, pivot.add(localForward.x, localForward.y, localForward.z))
                .subtract(worldPivot).normalize();
        Vec3 worldUp = worldForward.cross(worldRight).normalize();
        return RopeCaptureArea.rod(worldPivot.add(worldTip).scale(.5), worldRight, worldUp, worldForward);
    }

    static Vec3 anchor(BlockState state, float pitch) {
        // At pitch 0 the tip is BASE_PIVOT plus (0, 1.75, 43.5) sixteenths, which is (8, 5.25,
        // 51.5) sixteenths before centering, well past the block along +z.
        Vec3 hookFromRod = ROD_ANCHOR.subtract(ROD_PIVOT);
        double radians = Math.toRadians(-pitch);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        // Turns the rod about x only; subtracting 0.5 centers it so the block rotation pivots
        // about the block middle, and 0.5 is added back afterwards.
        Vec3 local = BASE_PIVOT.add(hookFromRod.x, hookFromRod.y * cos - hookFromRod.z * sin, hookFromRod.y * sin + hookFromRod.z * cos).subtract(.5, .5, .5);
        Vector3f rotated = rotation(state).transform(new Vector3f((float) local.x, (float) local.y, (float) local.z));
        return new Vec3(rotated.x + .5, rotated.y + .5, rotated.z + .5);
    }
}
