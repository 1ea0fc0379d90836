/*
 * Draws one hose between two end frames. It gets a cutout, no-cull entity buffer bound to the
 * default appearance's hose texture, samples a twist-spread spline from
 * FireHoseDynamicRenderer.attachedSpline, and draws each pair of neighbouring samples as a tube
 * segment WIDTH pixels across at both ends.
 */
package com.dortalin.createfirefightingadd.content.blocks.fire_hose;

import com.dortalin.createfirefightingadd.api.fire_hose.FireHoseAppearances;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a flexible hose between two end frames with the default hose look.
 */
public class FireHoseRenderer {
    public static final int WIDTH = 8;

    public FireHoseRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Positions are relative to the block corner; both normals point out of their end into the hose.
     */
    public void renderConnection(PoseStack pose, MultiBufferSource buffers, int light, Vec3 from, Vec3 to,
                                 Vec3 fromNormal, Vec3 toNormal, Vec3 fromUp, Vec3 toUp) {
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(
                FireHoseAppearances.get(FireHoseAppearances.DEFAULT).hoseTexture()));
        List<FireHoseDynamicRenderer.SplinePoint> points =
                FireHoseDynamicRenderer.attachedSpline(from, to, fromNormal, toNormal, fromUp, toUp, true);
        // These are per-face v offsets. They start at 0 and grow by each segment's length, so the
        // texture runs on across segments instead of restarting; segments 0.25 and 0.3 long start
        // the third segment at v 0.55.
        float[] phases = new float[4];
        for (int i = 0; i + 1 < points.size(); i++) {
            FireHoseDynamicRenderer.SplinePoint a = points.get(i), b = points.get(i + 1);
            FireHoseDynamicRenderer.renderSurfaceSegment(pose, a.normal(), b.normal(), a.up(), b.up(), a.point(),
                    b.point(), phases, light, -1, buffer, WIDTH, WIDTH);
            float length = (float) a.point().distance(b.point());
            for (int face = 0; face < 4; face++) phases[face] += length;
        }
    }
}
