/*
 * Draws a square tube along a client rope strand using outline lines. At each point, it builds a
 * four-corner ring across the direction toward the next point and joins matching corners of
 * consecutive rings lengthwise. Ring edges themselves are drawn only at the two ends, which caps
 * the tube.
 */
package com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopePoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.createmod.catnip.outliner.LineOutline;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector4f;

final class SmartRopeSelectionOutline extends LineOutline {

    /**
     * Half-width of the ring square; corners sit at plus or minus 7/32 on two local axes.
     */
    private static final double RADIUS = 7d / 32;
    private final ClientRopeStrand strand;

    SmartRopeSelectionOutline(ClientRopeStrand strand) {
        this.strand = strand;
    }

    @Override
    protected void renderInner(PoseStack pose, VertexConsumer buffer, Vec3 camera,
                               float partialTick, float width, Vector4f color, int light, boolean disableNormals) {
        ObjectArrayList<ClientRopePoint> points = strand.getPoints();
        if (points.size() < 2)
            return;

        Vector3d previous = new Vector3d();
        Vector3d next = new Vector3d();
        // Starts pointing up. The last point, or a near-zero segment, keeps the previous
        // direction.
        Vector3d forward = new Vector3d(0, 1, 0);
        Vector3d[] previousRing = null;

        for (int i = 0; i < points.size(); i++) {
            points.get(i).renderPos(partialTick, previous);
            if (i + 1 < points.size())
                points.get(i + 1).renderPos(partialTick, next).sub(previous);
            if (i + 1 < points.size() && next.lengthSquared() > 1e-8)
                forward.set(next).normalize();
            // Rotates the local up axis onto the segment direction, so the ring lies across the
            // rope.
            Quaterniond rotation = new Quaterniond().rotationTo(0, 1, 0, forward.x, forward.y, forward.z);
            Vector3d[] ring = new Vector3d[4];
            for (int corner = 0; corner < 4; corner++) {
                // Corners run (-,-), (-,+), (+,+), (+,-) in local x and z, forming a loop in which
                // corner and corner+1 are neighbours.
                double x = corner < 2 ? -RADIUS : RADIUS;
                double z = corner == 0 || corner == 3 ? -RADIUS : RADIUS;
                ring[corner] = rotation.transform(new Vector3d(x, 0, z)).add(previous);
            }

            for (int corner = 0; corner < 4; corner++) {
                if (i == 0 || i == points.size() - 1)
                    bufferCuboidLine(pose, buffer, camera, ring[corner], ring[(corner + 1) % 4], width,
                        color, light, disableNormals);
                // Skips lengthwise lines whose corners barely moved, which avoids zero-length
                // lines.
                if (previousRing != null && previousRing[corner].distanceSquared(ring[corner]) > 1e-8)
                    bufferCuboidLine(pose, buffer, camera, previousRing[corner], ring[corner], width,
                        color, light, disableNormals);
            }
            previousRing = ring;
        }
    }
}
