/*
 * Builds and draws square hose tubes from sampled curves. attachedSpline samples a cubic curve
 * between two end frames and carries an up vector along it without roll, optionally spreading the
 * leftover twist over the samples. Callers then draw each pair of neighbouring samples with
 * renderSegment or renderSurfaceSegment, and both go through tube. tube builds a square ring at
 * each end and emits four vertices per face, in quad order. No state is kept between calls; every
 * method is static.
 */
package com.dortalin.createfirefightingadd.content.blocks.fire_hose;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Square hose tubes drawn straight into a buffer. Widths are in pixels, texture v runs along the
 * hose in blocks, u goes once around each face.
 */
public final class FireHoseDynamicRenderer {
    /**
     * One sample of a spline: normal is the travel tangent, up is perpendicular to it.
     */
    public record SplinePoint(Vector3d point, Vector3d normal, Vector3d up) {}

    public static void renderSegment(PoseStack pose, Vector3d nA, Vector3d nB, Vector3d upA, Vector3d upB, Vector3d from,
                                     Vector3d to, float vStart, float vEnd, int light, int color, VertexConsumer buffer,
                                     int widthA, int widthB) {
        // Every face starts at the same vStart and spans vEnd - vStart, so the texture stretch is
        // set by the caller and not by the segment's real length.
        tube(pose, nA, nB, upA, upB, from, to, new float[] { vStart, vStart, vStart, vStart }, vEnd - vStart, light,
                color, buffer, widthA, widthB);
    }

    /**
     * phases holds the v start of each of the four faces.
     */
    public static void renderSurfaceSegment(PoseStack pose, Vector3d nA, Vector3d nB, Vector3d upA, Vector3d upB,
                                            Vector3d from, Vector3d to, float[] phases, int light, int color,
                                            VertexConsumer buffer, int widthA, int widthB) {
        // The v span is the segment's real length in blocks, so phases that are advanced by each
        // length tile the texture without a seam along the whole hose.
        tube(pose, nA, nB, upA, upB, from, to, phases, (float) from.distance(to), light, color, buffer, widthA, widthB);
    }

    private static void tube(PoseStack pose, Vector3d nA, Vector3d nB, Vector3d upA, Vector3d upB, Vector3d from,
                             Vector3d to, float[] phases, float length, int light, int color, VertexConsumer buffer,
                             int widthA, int widthB) {
        // Pixels divided by 16 give blocks, and halving gives the half-size, hence /32: a width of
        // 8 gives r = 0.25, a tube half a block across.
        Vector3d[] a = ring(from, nA, upA, widthA / 32.0);
        Vector3d[] b = ring(to, nB, upB, widthB / 32.0);
        PoseStack.Pose last = pose.last();
        for (int face = 0; face < 4; face++) {
            int next = (face + 1) % 4;
            // The face normal points from the ring centre to the midpoint of this face's start
            // edge: (a[face] + a[next] - 2 * from), normalised. It is taken from the start ring
            // only, so all four vertices of the face share it.
            Vector3d normal = new Vector3d(a[face]).add(a[next]).sub(from).sub(from).normalize();
            // The order a[face], b[face], b[next], a[next] walks the face as one quad; u goes from
            // 0 to 1 across the face and v goes from its phase to phase + length along the hose.
            vertex(buffer, last, a[face], 0, phases[face], light, color, normal);
            vertex(buffer, last, b[face], 0, phases[face] + length, light, color, normal);
            vertex(buffer, last, b[next], 1, phases[face] + length, light, color, normal);
            vertex(buffer, last, a[next], 1, phases[face], light, color, normal);
        }
    }

    /**
     * The four corners of the square cross-section around center, half-size r, turning about normal.
     */
    private static Vector3d[] ring(Vector3d center, Vector3d normal, Vector3d up, double r) {
        Vector3d u = new Vector3d(up).normalize(r);
        // side is up × normal, so only the part of up perpendicular to normal sets the ring's
        // width. The corners run (+u+side), (+u-side), (-u-side), (-u+side), so neighbouring
        // entries share an edge, which tube relies on when it pairs face with (face + 1) % 4.
        Vector3d side = new Vector3d(up).cross(normal).normalize(r);
        return new Vector3d[] {
                new Vector3d(center).add(u).add(side), new Vector3d(center).add(u).sub(side),
                new Vector3d(center).sub(u).sub(side), new Vector3d(center).sub(u).add(side) };
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, Vector3d p, float u, float v, int light,
                               int color, Vector3d normal) {
        buffer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * A cubic curve from a to b leaving a along nA and reaching b against nB (both point from their
     * end into the curve). Up is carried along without roll; with spreadTwist the remaining turn to
     * upB is spread evenly over the curve, so both ends keep their own up.
     */
    public static List<SplinePoint> attachedSpline(Vec3 a, Vec3 b, Vec3 nA, Vec3 nB, Vec3 upA, Vec3 upB,
                                                   boolean spreadTwist) {
        Vector3d p0 = vector(a), p3 = vector(b);
        // Each control point sits a third of the chord out along its end normal; for example, ends
        // 3 blocks apart give reach 1.
        double reach = p0.distance(p3) / 3;
        Vector3d p1 = vector(nA).normalize(reach).add(p0), p2 = vector(nB).normalize(reach).add(p3);
        // This gives about 12 samples per block of reach, which is 4 per block of chord, and never
        // fewer than 2. A chord of 3 gives 12 steps and 13 points.
        int steps = Math.max(2, (int) Math.ceil(reach * 12));
        List<SplinePoint> points = new ArrayList<>();
        Vector3d up = vector(upA);
        Vector3d previous = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps, s = 1 - t;
            Vector3d point = new Vector3d(p0).mul(s * s * s).add(new Vector3d(p1).mul(3 * s * s * t))
                    .add(new Vector3d(p2).mul(3 * s * t * t)).add(new Vector3d(p3).mul(t * t * t));
            // This is the derivative of the cubic above, which gives the travel direction at t.
            Vector3d tangent = new Vector3d(p1).sub(p0).mul(3 * s * s).add(new Vector3d(p2).sub(p1).mul(6 * s * t))
                    .add(new Vector3d(p3).sub(p2).mul(3 * t * t));
            // Where the derivative vanishes, the chord direction from a to b takes its place.
            if (tangent.lengthSquared() < 1e-12) tangent.set(p3).sub(p0);
            tangent.normalize();
            // The shortest rotation from the previous tangent to this one carries up along with
            // it, so the frame turns with the curve but gains no roll.
            if (previous != null) new Quaterniond().rotationTo(previous, tangent).transform(up);
            // Any part of up that lies along the tangent is removed, which keeps it perpendicular.
            // At i = 0 this also flattens upA onto the plane of the start tangent.
            up.sub(new Vector3d(tangent).mul(up.dot(tangent))).normalize();
            // up is copied because the loop keeps changing the same vector, while the twist pass
            // below rotates each stored copy in place.
            points.add(new SplinePoint(point, tangent, new Vector3d(up)));
            previous = tangent;
        }
        if (spreadTwist && points.size() > 1) {
            SplinePoint last = points.getLast();
            // The target is upB flattened onto the plane of the last tangent. If upB lies along
            // that tangent, nothing is left of it and no twist is applied.
            Vector3d target = vector(upB).sub(new Vector3d(last.normal()).mul(vector(upB).dot(last.normal())));
            if (target.lengthSquared() > 1e-12) {
                target.normalize();
                // This is the signed angle from the last up to the target about the last tangent:
                // atan2 of (up × target) · tangent and up · target.
                double twist = Math.atan2(new Vector3d(last.up()).cross(target).dot(last.normal()), last.up().dot(target));
                for (int i = 0; i < points.size(); i++) {
                    SplinePoint point = points.get(i);
                    // Point i turns by twist * i / (n - 1), so the first point keeps upA and the
                    // last lands on the target. For example, with 13 points and a twist of 0.6
                    // rad, point 6 turns by 0.3 rad.
                    point.up().rotateAxis(twist * i / (points.size() - 1), point.normal().x, point.normal().y, point.normal().z);
                }
            }
        }
        return points;
    }

    private static Vector3d vector(Vec3 v) {
        return new Vector3d(v.x, v.y, v.z);
    }

    private FireHoseDynamicRenderer() {}
}
