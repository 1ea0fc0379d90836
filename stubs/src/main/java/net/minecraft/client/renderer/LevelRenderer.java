// Stand-in for Minecraft's LevelRenderer (the host). Nothing is shown: a frame runs the registered block entity
// renderers for the client level's block entities, the render stage events and the outliner, and records the
// vertices they write (see MultiBufferSource.BufferSource).
package net.minecraft.client.renderer;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LevelRenderer {
    private static final int FULL_BRIGHT = 0xF000F0, NO_OVERLAY = 0xA0000;
    private final Minecraft minecraft;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();

    public LevelRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    /** The resource reload's part: makes the registered block entity renderers. */
    public void onResourceManagerReload() { renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context()); }

    /** Stand-in: one frame seen from the player's eyes; returns what was drawn. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public MultiBufferSource.BufferSource renderLevel(float partialTick) {
        Vec3 camera = minecraft.player.getEyePosition(partialTick);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource(camera);
        PoseStack pose = new PoseStack();
        DeltaTracker delta = runsNormally -> partialTick;
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES)
                for (BlockEntity be : minecraft.level.blockEntities()) {
                    BlockEntityRenderer renderer = renderers.get(be.getType());
                    // Only the distance check decides here; NeoForge also culls the block entity's
                    // render bounding box against the view frustum.
                    if (renderer == null || be.isRemoved() || !renderer.shouldRender(be, camera)) continue;
                    pose.pushPose();
                    pose.translate(be.getBlockPos().getX() - camera.x, be.getBlockPos().getY() - camera.y, be.getBlockPos().getZ() - camera.z);
                    // Every block entity gets full brightness and no overlay, where Minecraft
                    // passes the light level at the block's position.
                    renderer.render(be, partialTick, pose, buffers, FULL_BRIGHT, NO_OVERLAY);
                    pose.popPose();
                }
            if (stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES)
                Outliner.getInstance().renderOutlines(pose, buffers::getBuffer, camera, partialTick);
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, pose, delta));
        }
        return buffers;
    }

    /** The 12 edges of a box as line pairs (24 vertices). */
    public static void renderLineBox(PoseStack pose, VertexConsumer buffer, double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
            float red, float green, float blue, float alpha) {
        double[] x = {minX, maxX}, y = {minY, maxY}, z = {minZ, maxZ};
        for (int i = 0; i < 8; i++)
            for (int bit = 1; bit <= 4; bit <<= 1)
                if ((i & bit) == 0) {
                    int j = i | bit;
                    float nx = bit == 1 ? 1 : 0, ny = bit == 2 ? 1 : 0, nz = bit == 4 ? 1 : 0;
                    buffer.addVertex(pose.last(), (float) x[i & 1], (float) y[i >> 1 & 1], (float) z[i >> 2 & 1]).setColor(red, green, blue, alpha).setNormal(pose.last(), nx, ny, nz);
                    buffer.addVertex(pose.last(), (float) x[j & 1], (float) y[j >> 1 & 1], (float) z[j >> 2 & 1]).setColor(red, green, blue, alpha).setNormal(pose.last(), nx, ny, nz);
                }
    }
}
