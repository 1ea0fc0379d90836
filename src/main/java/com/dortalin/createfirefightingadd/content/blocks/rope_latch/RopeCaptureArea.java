package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3dc;

/**
 * Volume in which a rope hook captures rope points: either a sphere, or a box oriented along the
 * hook's right, up and forward axes.
 */
record RopeCaptureArea(AABB bounds, Vec3 center, Vec3 right, Vec3 up, Vec3 forward) {

    /** A sphere of radius 0.625 around the given point. */
    static RopeCaptureArea sphere(final Vec3 center) {
        // The box only bounds the sphere. contains() does the exact radius test.
        return new RopeCaptureArea(new AABB(center, center).inflate(RopeLatchIndex.RADIUS),
                center, null, null, null);
    }

    /** An oriented box with half-extents 0.75 along right and up and 1.75 along forward. */
    static RopeCaptureArea rod(final Vec3 hookCenter, final Vec3 right, final Vec3 up, final Vec3 forward) {
        final double thickness = 0.75;
        final double length = 1.75;
        // Each world-axis half-extent sums the absolute projections of the three box half-axes, so
        // the AABB encloses the rotated box. Example: with right = +X, up = +Y and forward = +Z,
        // the half-extents are 0.75, 0.75 and 1.75.
        final double x = Math.abs(right.x) * thickness + Math.abs(up.x) * thickness + Math.abs(forward.x) * length;
        final double y = Math.abs(right.y) * thickness + Math.abs(up.y) * thickness + Math.abs(forward.y) * length;
        final double z = Math.abs(right.z) * thickness + Math.abs(up.z) * thickness + Math.abs(forward.z) * length;
        return new RopeCaptureArea(new AABB(hookCenter, hookCenter).inflate(x, y, z),
                hookCenter, right, up, forward);
    }

    boolean contains(final Vector3dc point) {
        final double x = point.x() - center.x;
        final double y = point.y() - center.y;
        final double z = point.z() - center.z;
        // A null forward marks the sphere form. 0.390625 is 0.625 squared.
        if (forward == null) return x * x + y * y + z * z <= 0.390625;

        // Dot products give local coordinates along each axis, assuming the axes are unit length.
        return Math.abs(x * right.x + y * right.y + z * right.z) <= 0.75
                && Math.abs(x * up.x + y * up.y + z * up.z) <= 0.75
                && Math.abs(x * forward.x + y * forward.y + z * forward.z) <= 1.75;
    }
}
