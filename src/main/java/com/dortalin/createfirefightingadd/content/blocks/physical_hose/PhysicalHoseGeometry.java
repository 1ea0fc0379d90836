/*
 * Turns an ordered list of points into hose segments, each with a unit direction and a roll frame,
 * and provides helpers that compare those segments. segments walks each pair of consecutive points
 * and drops pairs that are too short or not finite. It picks a starting up vector for the first
 * kept pair and carries it forward for the rest. straight, ownerAtFirst and alignedUp only read
 * the Segment records it produces, and no state is shared between calls.
 */
package com.dortalin.createfirefightingadd.content.blocks.physical_hose;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Splits a point path into hose segments, parallel-transporting the up vector from segment to segment
 * so the hose sections do not pick up roll twists.
 */
public final class PhysicalHoseGeometry {
    /**
     * normal is the unit direction from start to end, and middleLength is a centred sub-length
     * whose ends are midStart and midEnd; for length 0.5, middleLength is 0.375 and midStart is
     * center minus normal times 0.1875.
     */
    public record Segment(Vec3 start, Vec3 end, Vec3 normal, Vec3 up, double length, double middleLength) {
        public Vec3 center() { return start.add(end).scale(.5); }

        public Vec3 midStart() { return center().subtract(normal.scale(middleLength / 2.)); }

        public Vec3 midEnd() { return center().add(normal.scale(middleLength / 2.)); }

        /**
         * Counts a segment as one block long when its length is within 0.0001 of 1.
         */
        public boolean fullLength() { return Math.abs(length - 1.) < .0001; }
    }

    public static List<Segment> segments(List<Vec3> points) {
        List<Segment> result = new ArrayList<>();
        Vec3 previousNormal = null, up = null;
        for (int index = 0; index + 1 < points.size(); index++) {
            Vec3 start = points.get(index), end = points.get(index + 1);
            Vec3 delta = end.subtract(start);
            double length = delta.length();
            // A skipped pair leaves previousNormal unchanged, so the next kept segment is
            // transported from the last kept one.
            if (length < .000001 || !Double.isFinite(length)) continue;
            Vec3 normal = delta.scale(1. / length);
            if (previousNormal == null) {
                // A nearly vertical tangent would make the world-up reference almost parallel to
                // it, so -Z is projected instead; for normal (0,1,0) this gives up (0,0,-1).
                Vec3 reference = Math.abs(normal.y) > .9 ? new Vec3(0, 0, -1) : new Vec3(0, 1, 0);
                up = reference.subtract(normal.scale(reference.dot(normal))).normalize();
            } else {
                // Rotate the previous up vector by the rotation between the two tangents, then re-orthogonalize.
                Quaterniond rotation = new Quaterniond().rotationTo(vector(previousNormal), vector(normal));
                // Each transform call works on a fresh vector from vector(up), so all three
                // components come from the same rotated vector.
                up = new Vec3(rotation.transform(vector(up)).x, rotation.transform(vector(up)).y, rotation.transform(vector(up)).z);
                // Projecting out the tangent again removes rounding drift, so up stays
                // perpendicular to normal.
                up = up.subtract(normal.scale(up.dot(normal))).normalize();
            }
            // The middle tube covers 75% of the segment length, at most 0.75.
            result.add(new Segment(start, end, normal, up, length, Math.min(.75, length * .75)));
            previousNormal = normal;
        }
        return result;
    }

    /**
     * True only for two one-block segments whose joint coincides within about 1e-4 and whose
     * directions are almost exactly parallel.
     */
    public static boolean straight(Segment first, Segment second) {
        return first.fullLength() && second.fullLength() && first.end.distanceToSqr(second.start) < 1.0e-8
                && first.normal.dot(second.normal) > .99999999;
    }

    /**
     * Compares the summed squared distances of the two possible pairings, and a tie counts as
     * owner-at-first; List.getFirst throws on an empty list.
     */
    public static boolean ownerAtFirst(Vec3 owner, Vec3 partner, List<Segment> segments) {
        Vec3 firstStart = segments.getFirst().start(), lastEnd = segments.getLast().end();
        return owner.distanceToSqr(firstStart) + partner.distanceToSqr(lastEnd)
                <= owner.distanceToSqr(lastEnd) + partner.distanceToSqr(firstStart);
    }

    public static Vec3 alignedUp(Vec3 firstTangent, Vec3 firstUp, Vec3 secondTangent, Vec3 secondUp) {
        Vec3 firstSide = firstUp.cross(firstTangent), secondSide = secondUp.cross(secondTangent);
        Vec3 bestUp = secondUp;
        double bestScore = -Double.MAX_VALUE;
        // Try the four quarter-turn rolls of the second frame and keep the one closest to the first frame.
        for (Vec3 candidate : new Vec3[] { secondUp, secondSide, secondUp.scale(-1), secondSide.scale(-1) }) {
            // Rewards a candidate whose up matches firstUp and whose side, formed the same way as
            // on the line above, matches firstSide; an exact match scores 2.
            double score = firstUp.dot(candidate) + firstSide.dot(candidate.cross(secondTangent));
            if (score > bestScore) {
                bestScore = score;
                bestUp = candidate;
            }
        }
        return bestUp;
    }

    public static Vector3d vector(Vec3 value) { return new Vector3d(value.x, value.y, value.z); }

    private PhysicalHoseGeometry() {}
}
