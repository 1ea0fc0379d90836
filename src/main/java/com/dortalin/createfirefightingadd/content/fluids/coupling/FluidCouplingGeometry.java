/*
 * Pure static geometry for couplings, in pixels of an upward-facing mount (16 pixels per block).
 * It holds fixed points, rotates receptacle points about PITCH_PIVOT by a clamped pitch, and
 * converts nozzle and hose model axes into mount axes. It also rotates centred points into any
 * facing and back. FluidCouplingInterfaces builds its contact and joint points from these helpers,
 * and the block and client use them for shapes and outlines.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Mount-local geometry in 1/16-block pixels. */
public final class FluidCouplingGeometry {
    public static final double MIN_PITCH = -45.0;
    public static final double MAX_PITCH = 67.5;
    /**
     * The receptacle contact sits this far below the mouth, so at pitch 0 it is at y 20 - 7 = 13.
     */
    public static final double INSERTION_PIXELS = 7.0;
    public static final double NOZZLE_TIP_Z = 23.475;

    public static final Vec3 PITCH_PIVOT = new Vec3(8, 11, 8);
    public static final Vec3 RECEPTACLE_MOUTH = new Vec3(8, 20, 8);
    public static final Vec3 BASE_OUTLET = new Vec3(8, 6, 8);
    public static final Vec3 RING_CENTER = new Vec3(8, 10, 8);
    public static final double RING_HALF_DEPTH = .0625;
    public static final double HOSE_HALF_WIDTH = .25;

    private FluidCouplingGeometry() {}

    public static double clampPitch(double degrees) {
        // NaN and infinities become 0 instead of passing to clamp.
        return Double.isFinite(degrees) ? Math.clamp(degrees, MIN_PITCH, MAX_PITCH) : 0;
    }

    /**
     * Rotates about the X axis through PITCH_PIVOT, leaving x unchanged; a positive pitch tilts +Y
     * toward +Z.
     */
    public static Vec3 pitch(Vec3 p, double degrees) {
        double rad = Math.toRadians(clampPitch(degrees));
        Vec3 c = p.subtract(PITCH_PIVOT);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        return PITCH_PIVOT.add(c.x, cos * c.y - sin * c.z, sin * c.y + cos * c.z);
    }

    /** Contact point inset below the receptacle mouth, rotated with pitch. */
    public static Vec3 receptacleContact(double degrees) {
        return pitch(RECEPTACLE_MOUTH.add(0, -INSERTION_PIXELS, 0), degrees);
    }

    /** Unit receptacle axis in mount coordinates; it rotates in the Y/Z plane with pitch. */
    public static Vec3 receptacleAxis(double degrees) {
        // Rotation keeps length, so the result stays a unit vector; at pitch 0 it is (0, 1, 0).
        return pitch(PITCH_PIVOT.add(0, 1, 0), degrees).subtract(PITCH_PIVOT);
    }

    /** Pitch that points the receptacle against the given nozzle direction; a zero vector yields 0. */
    public static double trackingPitch(Vec3 boomForward) {
        return pitchToward(boomForward.scale(-1));
    }

    /**
     * atan2(z, y) measures the angle from +Y toward +Z, which inverts pitch(); x is ignored. For
     * example, (0, 1, 1) gives 45, and (0, 0, 1) gives 90, clamped to 67.5. Y/Z parts near zero or
     * non-finite give 0.
     */
    public static double pitchToward(Vec3 axisInMount) {
        if (!Double.isFinite(axisInMount.y) || !Double.isFinite(axisInMount.z) ||
                axisInMount.y * axisInMount.y + axisInMount.z * axisInMount.z < 1.0E-12) return 0;
        return clampPitch(Math.toDegrees(Math.atan2(axisInMount.z, axisInMount.y)));
    }

    /**
     * Heights 0 to 4 give anchor y of 8, 12, 16, 20 and 24 pixels.
     */
    public static Vec3 freeAnchor(int height) {
        if (height < 0 || height > 4) throw new IllegalArgumentException("Coupling height must be 0..4");
        return new Vec3(8, 8 + height * 4, 8);
    }

    public static Vec3 nozzleTip() {
        return new Vec3(8, 8, NOZZLE_TIP_Z);
    }

    public static Vec3 nozzleJointPivot() {
        // The radius is 20 - 7 - 11 = 2 pixels, the receptacle's pivot-to-contact distance, so the
        // nozzle pivot sits 2 pixels beyond the tip along +Z.
        double contactRadius = RECEPTACLE_MOUTH.y - INSERTION_PIXELS - PITCH_PIVOT.y;
        return nozzleTip().add(0, 0, contactRadius);
    }

    /** Maps nozzle model coordinates into mount coordinates. */
    public static Vec3 nozzleToMount(Vec3 nozzle) {
        // Nozzle z becomes mount y, so the tip (8, 8, 23.475) maps to (8, 23.475, 8).
        return new Vec3(nozzle.x, nozzle.z, 16 - nozzle.y);
    }

    /** Maps hose model coordinates into mount coordinates. */
    public static Vec3 hoseToMount(Vec3 hose) {
        return new Vec3(hose.y, 16 - hose.x, hose.z);
    }

    public static Vec3 modelPoint(Vec3 pixels, Direction facing) {
        // Centres the pixel point, scales it to blocks, rotates it, then moves it back to the
        // block centre; (8, 8, 8) always maps to (0.5, 0.5, 0.5).
        return orient(pixels.add(-8, -8, -8).scale(1.0 / 16), facing).add(.5, .5, .5);
    }

    /**
     * Sends mount +Y to the facing direction: NORTH maps (0, 1, 0) to (0, 0, -1), and EAST maps it
     * to (1, 0, 0). Each case only permutes axes and flips signs.
     */
    public static Vec3 orient(Vec3 p, Direction f) {
        return switch (f) {
            case UP -> p;
            case DOWN -> new Vec3(p.x, -p.y, -p.z);
            case NORTH -> new Vec3(p.x, p.z, -p.y);
            case SOUTH -> new Vec3(-p.x, p.z, p.y);
            case WEST -> new Vec3(-p.y, p.z, -p.x);
            case EAST -> new Vec3(p.y, p.z, p.x);
        };
    }

    public static Vec3 unorient(Vec3 p, Direction f) {
        // Each component is a dot product with an oriented basis vector; since every orient case
        // is orthonormal, this inverts it, and unorient(orient(p, f), f) equals p.
        return new Vec3(p.dot(orient(new Vec3(1, 0, 0), f)),
                p.dot(orient(new Vec3(0, 1, 0), f)),
                p.dot(orient(new Vec3(0, 0, 1), f)));
    }

    /** Ring between two coupled anchors, with the centres of its two faces. */
    public record Ring(Vec3 center, Vec3 axis, Vec3 firstFace, Vec3 secondFace) {}

    public static Ring ring(Vec3 firstAnchor, Vec3 secondAnchor, Vec3 firstNormal, Vec3 secondNormal) {
        // Opposed normals n and -n give 2n, which normalizes to n. Equal normals cancel, so the
        // code falls back to the first normal and then to +Y.
        Vec3 axis = firstNormal.subtract(secondNormal);
        if (axis.lengthSqr() < 1.0E-10) axis = firstNormal;
        if (axis.lengthSqr() < 1.0E-10) axis = new Vec3(0, 1, 0);
        axis = axis.normalize();
        // The centre is the midpoint of the anchors, and the two faces sit RING_HALF_DEPTH on
        // either side of it along the axis.
        Vec3 center = firstAnchor.add(secondAnchor).scale(.5);
        return new Ring(center, axis, center.subtract(axis.scale(RING_HALF_DEPTH)),
                center.add(axis.scale(RING_HALF_DEPTH)));
    }
}
