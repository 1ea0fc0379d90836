/*
 * Registry holder for the three copycat door blocks, their block items, one shared block entity
 * type and their contraption behaviours. The sliding and folding doors are both
 * ShortSlidingDoorBlock and differ only by the constructor flag; all three share properties().
 * Deferred entries resolve only after their registries fire, so any get() on them must run after
 * that. That applies to the BLOCK_ENTITY supplier, registerBehaviours and CopycatDoorClient. init
 * has an empty body; calling it only forces the class to load so the static entries are created.
 */
package com.dortalin.createfirefightingadd.content.blocks.copycat_door;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;

import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

public final class CopycatDoors {
	/** Registers the multidirectional copycat trapdoor. */
	public static final DeferredBlock<MultidirectionalTrapdoorBlock> TRAPDOOR = CreateFireFightingAdd.BLOCKS.register(
			"copycat_multidirectional_trapdoor", () -> new MultidirectionalTrapdoorBlock(properties()));
	/** Registers the short sliding door. */
	public static final DeferredBlock<ShortSlidingDoorBlock> SLIDING = CreateFireFightingAdd.BLOCKS.register(
			"copycat_short_sliding_door", () -> new ShortSlidingDoorBlock(properties(), false));
	/** Registers the short folding door. */
	public static final DeferredBlock<ShortSlidingDoorBlock> FOLDING = CreateFireFightingAdd.BLOCKS.register(
			"copycat_short_folding_door", () -> new ShortSlidingDoorBlock(properties(), true));

	/** Provides the trapdoor's BlockItem. */
	public static final DeferredItem<BlockItem> TRAPDOOR_ITEM = CreateFireFightingAdd.ITEMS.register(
			"copycat_multidirectional_trapdoor", () -> new BlockItem(TRAPDOOR.get(), new Item.Properties()));
	/** Provides the sliding door's BlockItem. */
	public static final DeferredItem<BlockItem> SLIDING_ITEM = CreateFireFightingAdd.ITEMS.register(
			"copycat_short_sliding_door", () -> new BlockItem(SLIDING.get(), new Item.Properties()));
	/** Provides the folding door's BlockItem. */
	public static final DeferredItem<BlockItem> FOLDING_ITEM = CreateFireFightingAdd.ITEMS.register(
			"copycat_short_folding_door", () -> new BlockItem(FOLDING.get(), new Item.Properties()));

	/** Registers the door block entity for all registered door blocks. */
	@SuppressWarnings("DataFlowIssue")
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CopycatDoorBlockEntity>> BLOCK_ENTITY = CreateFireFightingAdd.BLOCK_ENTITY_TYPES.register(
			"copycat_door", () -> BlockEntityType.Builder.of(CopycatDoorBlockEntity::new, TRAPDOOR.get(), SLIDING.get(), FOLDING.get()).build(null));

	/** Creates shared door properties. */
	private static BlockBehaviour.Properties properties() {
		// noOcclusion keeps neighbouring faces drawn beside a partly open door. dynamicShape marks
		// the shape as varying rather than fixed per state.
		return BlockBehaviour.Properties.of()
				.strength(3.0F)
				.sound(SoundType.METAL)
				.noOcclusion()
				.dynamicShape();
	}

	/** Loads classes for deferred registration. */
	public static void init() {
	}

	/** Registers contraption movement and interaction behaviours. */
	public static void registerBehaviours() {
		// Only the two short doors get a movement behaviour; the trapdoor has none here.
		for (CopycatDoorBlock block : List.of(SLIDING.get(), FOLDING.get()))
			MovementBehaviour.REGISTRY.register(block, new ShortDoorMovementBehaviour());
		// All three doors share the same contraption click handling, so a toggle on a moving
		// structure works for each.
		for (CopycatDoorBlock block : List.of(TRAPDOOR.get(), SLIDING.get(), FOLDING.get()))
			MovingInteractionBehaviour.REGISTRY.register(block, new CopycatDoorInteraction());
	}

	/** Prevents object creation. */
	private CopycatDoors() {
	}
}
