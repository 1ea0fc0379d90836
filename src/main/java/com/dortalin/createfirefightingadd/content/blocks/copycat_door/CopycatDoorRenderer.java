/*
 * Block entity renderer for copycat doors that are moving. It does nothing for the trapdoor, or
 * when VISIBLE means the chunk model already shows the door. Otherwise it asks
 * CopycatDoorModel.quads for geometry at the block entity's interpolated progress. The quads are
 * written to a single buffer chosen from the material's render type and tinted with the material's
 * block colours.
 */
package com.dortalin.createfirefightingadd.content.blocks.copycat_door;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;

public class CopycatDoorRenderer implements BlockEntityRenderer<CopycatDoorBlockEntity> {
	/** Creates the renderer instance. */
	public CopycatDoorRenderer(BlockEntityRendererProvider.Context context) {
	}

	/** Culls by the block entity's render box, which reaches the leaves outside the block. */
	@Override
	public AABB getRenderBoundingBox(CopycatDoorBlockEntity entity) {
		return entity.getRenderBoundingBox();
	}

	/** Renders the animated door while its block model is hidden. */
	@Override
	public void render(CopycatDoorBlockEntity entity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		BlockState state = entity.getBlockState();
		// Drawing here while the static model is visible would render the door twice.
		if (state.getBlock() instanceof MultidirectionalTrapdoorBlock || state.getValue(CopycatDoorBlock.VISIBLE))
			return;
		Minecraft mc = Minecraft.getInstance();
		if (!(mc.getBlockRenderer().getBlockModel(state) instanceof CopycatDoorModel model))
			return;
		BlockState material = entity.getMaterial();
		BakedModel source = mc.getBlockRenderer().getBlockModel(material);
		ModelData data = source.getModelData(entity.getLevel(), entity.getBlockPos(), material, ModelData.EMPTY);
		// The fixed seed is reset before each side, so the material's random quad choice is
		// identical every frame and no variant flicker appears while animating.
		RandomSource random = RandomSource.create(42L);
		float progress = entity.progress(partialTick);
		// One consumer, picked from the material, serves every layer iterated below.
		VertexConsumer consumer = buffers.getBuffer(ItemBlockRenderTypes.getRenderType(material, false));
		for (RenderType layer : source.getRenderTypes(material, random, data))
			for (int side = -1; side < 6; side++) {
				random.setSeed(42L);
				for (BakedQuad quad : model.quads(state, side < 0 ? null : Direction.from3DDataValue(side), random, material, data, layer, progress)) {
					// Untinted quads use 0xFFFFFF, which becomes factors 1,1,1. Example: tint
					// 0x80FF00 gives 128/255 ≈ 0.502, 1 and 0.
					int tint = quad.isTinted()
							? mc.getBlockColors().getColor(material, entity.getLevel(), entity.getBlockPos(), quad.getTintIndex())
							: 0xFFFFFF;
					consumer.putBulkData(pose.last(), quad, ((tint >> 16) & 0xFF) / 255F, ((tint >> 8) & 0xFF) / 255F,
							(tint & 0xFF) / 255F, 1F, light, overlay);
				}
			}
	}
}
