/*
 * Draws a rope latch block entity as one of two models, chosen by its hook mode. Arresting mode
 * draws a tail-hook base plus a rod swung about a pivot. Every other mode draws a hook body plus a
 * gate swung about its own pivot. Both paths rotate the whole model about the block centre first,
 * then each add a second rotation for the moving part, using angles interpolated by partialTick.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

import com.dortalin.createfirefightingadd.PartialModels;
import com.dortalin.createfirefightingadd.api.rope.RopeHookMode;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class RopeLatchRenderer implements BlockEntityRenderer<RopeLatchBlockEntity> {
    /**
     * The context is not used.
     */
    public RopeLatchRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(RopeLatchBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        pose.translate(.5, .5, .5);
        // Rotating between the two half-block translations turns the model about the block centre
        // rather than about its corner.
        pose.mulPose(be.getMode() == RopeHookMode.ARRESTING
                ? TailHookGeometry.rotation(be.getBlockState())
                : RopeHookOrientation.rotation(be.getBlockState()));
        pose.translate(-.5, -.5, -.5);
        if (be.getMode() == RopeHookMode.ARRESTING) {
            // The partial models are drawn with the air block state and the light and overlay
            // values passed in.
            CachedBuffers.partial(PartialModels.TAIL_HOOK_BASE, Blocks.AIR.defaultBlockState())
                    .light(light).overlay(overlay)
                    .renderInto(pose, buffers.getBuffer(RenderType.cutout()));
            Vec3 base = TailHookGeometry.BASE_PIVOT;
            Vec3 rod = TailHookGeometry.ROD_PIVOT;
            // The rod rotates about BASE_PIVOT. It is then shifted by -ROD_PIVOT so the rod
            // model's own pivot sits on the base's pivot.
            pose.translate(base.x, base.y, base.z);
            // The rod angle is negated, so a positive angle from the block entity tilts the rod
            // toward -X rotation.
            pose.mulPose(Axis.XP.rotationDegrees(-be.getRodAngle(partialTick)));
            pose.translate(-rod.x, -rod.y, -rod.z);
            CachedBuffers.partial(PartialModels.TAIL_HOOK_ROD, Blocks.AIR.defaultBlockState())
                    .light(light).overlay(overlay)
                    .renderInto(pose, buffers.getBuffer(RenderType.cutout()));
            // The pose must be popped before this early return, or the pose stack would be left
            // unbalanced.
            pose.popPose();
            return;
        }
        CachedBuffers.partial(PartialModels.ROPE_HOOK_BODY, Blocks.AIR.defaultBlockState())
                .light(light).overlay(overlay)
                .renderInto(pose, buffers.getBuffer(RenderType.cutout()));
        // Pivot of the gate
        double x = 0.6789025;
        double y = 0.071910625;
        double z = 0.5;
        pose.translate(x, y, z);
        // The translate, rotate, translate-back sequence turns the gate about the Z axis through
        // the pivot above.
        pose.mulPose(Axis.ZP.rotationDegrees(be.getGateAngle(partialTick)));
        pose.translate(-x, -y, -z);
        CachedBuffers.partial(PartialModels.ROPE_HOOK_MOVE, Blocks.AIR.defaultBlockState())
                .light(light).overlay(overlay)
                .renderInto(pose, buffers.getBuffer(RenderType.cutout()));
        pose.popPose();
    }
}
