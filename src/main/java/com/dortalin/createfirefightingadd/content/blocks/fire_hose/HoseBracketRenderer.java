/*
 * Client-side drawing for hose brackets. renderSafe draws the wooden or metal partial model turned
 * to FACING and the block entity's angle. renderPipe writes any baked model into a buffer that is
 * bound to its own texture. On the mod event bus the class also registers renderers for both the
 * physical hose and bracket block entities, and registers the partial models as standalone models
 * so they get loaded and baked.
 */
package com.dortalin.createfirefightingadd.content.blocks.fire_hose;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.content.blocks.physical_hose.PhysicalHoseRenderer;
import com.dortalin.createfirefightingadd.content.blocks.physical_hose.PhysicalHoses;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws the hose bracket (its Create bracket look with the pipe clamp) turned to FACING and its
 * angle. Also registers the hose renderers and their partial models.
 */
@EventBusSubscriber(modid = "createfirefightingadd", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class HoseBracketRenderer extends SafeBlockEntityRenderer<HoseBracketBlockEntity> {
    public static final PartialModel WOODEN = PartialModel.of(CreateFireFightingAdd.path("block/hose_bracket/wooden"));
    public static final PartialModel METAL = PartialModel.of(CreateFireFightingAdd.path("block/hose_bracket/metal"));

    public HoseBracketRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(HoseBracketBlockEntity be, float partialTicks, PoseStack pose, MultiBufferSource buffers,
                              int light, int overlay) {
        Direction facing = be.getBlockState().getValue(HoseBracketBlock.FACING);
        pose.pushPose();
        // The model is turned about the block centre by moving there, rotating and moving back.
        // The rotation is the same one HoseBracketBlock.rotate builds, so FACING NORTH at angle 0
        // lays the model's up along -Z.
        pose.translate(.5, .5, .5);
        pose.mulPose(new Quaternionf()
                .rotationTo(new Vector3f(0, 1, 0), new Vector3f(facing.getStepX(), facing.getStepY(), facing.getStepZ()))
                .rotateY((float) Math.toRadians(be.angle())));
        pose.translate(-.5, -.5, -.5);
        // The WOODEN state chooses between the two partial models, and both are drawn into the
        // cutout layer.
        CachedBuffers.partial(be.getBlockState().getValue(HoseBracketBlock.WOODEN) ? WOODEN : METAL, be.getBlockState())
                .light(light).overlay(overlay).renderInto(pose, buffers.getBuffer(RenderType.cutout()));
        // popPose matches pushPose, so the rotation does not leak into whatever is drawn next.
        pose.popPose();
    }

    /**
     * Writes a baked model into a buffer bound to a texture of its own: the atlas uv of each quad is
     * mapped back to 0..1 of its sprite.
     */
    public static void renderPipe(BakedModel model, PoseStack pose, VertexConsumer buffer, int light) {
        PoseStack.Pose last = pose.last();
        RandomSource random = RandomSource.create();
        // null comes first to collect the quads with no cull face, and then each face's quads
        // follow, so every quad of the model is drawn no matter what the neighbours are.
        for (Direction side : new Direction[] { null, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH,
                Direction.WEST, Direction.EAST })
            for (BakedQuad quad : model.getQuads(null, side, random)) {
                int[] data = quad.getVertices();
                TextureAtlasSprite sprite = quad.getSprite();
                // The normal comes from the quad's face direction, so all four vertices of a quad
                // share it.
                var normal = quad.getDirection().getNormal();
                for (int i = 0; i < 4; i++) {
                    // Each vertex takes 8 ints in the block vertex format: position at offsets 0
                    // to 2 and texture uv at offsets 4 and 5.
                    int offset = i * 8;
                    // The atlas uv is rescaled into the sprite's own 0 to 1 range, as (u - u0) /
                    // (u1 - u0). For example, a sprite spanning 0.25 to 0.5 with a vertex u of
                    // 0.375 gives 0.5.
                    float u = (Float.intBitsToFloat(data[offset + 4]) - sprite.getU0()) / (sprite.getU1() - sprite.getU0());
                    float v = (Float.intBitsToFloat(data[offset + 5]) - sprite.getV0()) / (sprite.getV1() - sprite.getV0());
                    // Positions are taken raw from the quad, in block units, and only the pose
                    // transforms them.
                    buffer.addVertex(last, Float.intBitsToFloat(data[offset]), Float.intBitsToFloat(data[offset + 1]),
                                    Float.intBitsToFloat(data[offset + 2]))
                            .setColor(-1)
                            .setUv(u, v)
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(light)
                            .setNormal(last, normal.getX(), normal.getY(), normal.getZ());
                }
            }
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(PhysicalHoses.BLOCK_ENTITY.get(), PhysicalHoseRenderer::new);
        event.registerBlockEntityRenderer(CreateFireFightingAdd.HOSE_BRACKET_BLOCK_ENTITY.get(), HoseBracketRenderer::new);
    }

    @SubscribeEvent
    public static void models(ModelEvent.RegisterAdditional event) {
        // PhysicalHoseRenderer adds its own models first, then both bracket models are registered
        // as standalone models so they load even though no blockstate refers to them.
        PhysicalHoseRenderer.models(event);
        for (PartialModel model : new PartialModel[] { WOODEN, METAL })
            event.register(ModelResourceLocation.standalone(model.modelLocation()));
    }
}
