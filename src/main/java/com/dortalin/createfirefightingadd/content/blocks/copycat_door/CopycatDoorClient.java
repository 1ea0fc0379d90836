/*
 * Client-only mod-bus hooks that tie the copycat doors into rendering. At model baking, every
 * state model of the three door blocks is wrapped in CopycatDoorModel. The copycat tint handler is
 * registered for those blocks, and CopycatDoorRenderer is bound to their shared block entity type.
 * tick carries no event annotation; each time it is called, it either draws or removes one
 * outliner line keyed by AXIS, so repeated calls update that single line instead of piling up new
 * ones.
 */
package com.dortalin.createfirefightingadd.content.blocks.copycat_door;

import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.decoration.copycat.CopycatBlock;

import java.util.List;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

@EventBusSubscriber(modid = "createfirefightingadd", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CopycatDoorClient {
	/** Outliner key for the axis line. */
	private static final Object AXIS = new Object();

	/** Wraps door models during baking. */
	@SubscribeEvent
	public static void models(ModelEvent.ModifyBakingResult event) {
		// Every possible state is wrapped, not just the default, because each OPEN/VISIBLE/facing
		// combination has its own baked model location.
		for (CopycatDoorBlock block : List.of(CopycatDoors.TRAPDOOR.get(), CopycatDoors.SLIDING.get(), CopycatDoors.FOLDING.get())) {
			for (BlockState state : block.getStateDefinition().getPossibleStates()) {
				ModelResourceLocation key = BlockModelShaper.stateToModelLocation(state);
				BakedModel model = event.getModels().get(key);
				// A state without a baked model is skipped rather than wrapped, so a missing entry
				// stays missing instead of causing a null-wrapping model.
				if (model != null)
					event.getModels().put(key, new CopycatDoorModel(model));
			}
		}
	}

	/** Reuses the copycat tint dispatch for every registered door block. */
	@SubscribeEvent
	public static void colors(RegisterColorHandlersEvent.Block event) {
		event.register(CopycatBlock.wrappedColor(), CopycatDoors.TRAPDOOR.get(), CopycatDoors.SLIDING.get(), CopycatDoors.FOLDING.get());
	}

	/** Registers the door renderer. */
	@SubscribeEvent
	public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerBlockEntityRenderer(CopycatDoors.BLOCK_ENTITY.get(), CopycatDoorRenderer::new);
	}

	/** Shows the door's axis line while a held wrench targets a copycat door. */
	public static void tick() {
		Minecraft mc = Minecraft.getInstance();
		// Every condition must hold to show the line. Putting the wrench away, opening any screen,
		// or aiming off a door falls to the else branch, which removes the line on the very next
		// call.
		if (mc.level != null
				&& mc.player != null
				&& mc.screen == null
				&& (mc.player.getMainHandItem().is(AllItems.WRENCH.get()) || mc.player.getOffhandItem().is(AllItems.WRENCH.get()))
				&& mc.hitResult instanceof BlockHitResult hit
				&& hit.getType() == HitResult.Type.BLOCK
				&& mc.level.getBlockEntity(hit.getBlockPos()) instanceof CopycatDoorBlockEntity entity) {
			BlockState state = entity.getBlockState();
			// DoorGeometry.axis gives two endpoints relative to the block. Adding the block's
			// lower corner makes them level coordinates before SableStructureCompat maps each one.
			Vec3[] axis = DoorGeometry.axis(state);
			Vec3 start = axis[0];
			Vec3 end = axis[1];
			Vec3 origin = Vec3.atLowerCornerOf(entity.getBlockPos());
			start = SableStructureCompat.transformPositionToWorld(entity, start.add(origin));
			end = SableStructureCompat.transformPositionToWorld(entity, end.add(origin));
			// Reusing the AXIS key replaces the previous frame's line rather than adding a second
			// one.
			Outliner.getInstance().showLine(AXIS, start, end).colored(0x70FF33).lineWidth(0.0625F).disableLineNormals();
		}
		else
			Outliner.getInstance().remove(AXIS);
	}

	/** Prevents client object construction. */
	private CopycatDoorClient() {
	}
}
