/*
 * Registers the rocker block, its block item and its block entity type through the mod's deferred
 * registers. init() is empty; calling it loads this class, which runs the static registrations.
 */
package com.dortalin.createfirefightingadd.content.kinetics.rocker;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

public final class Rockers {
	/**
	 * Strength 2 with wood sounds. noOcclusion keeps the block from hiding the faces of
	 * neighbouring blocks.
	 */
	public static final DeferredBlock<RockerBlock> BLOCK = CreateFireFightingAdd.BLOCKS.register("rocker",
			() -> new RockerBlock(BlockBehaviour.Properties.of().strength(2).sound(SoundType.WOOD).noOcclusion()));
	public static final DeferredItem<BlockItem> ITEM = CreateFireFightingAdd.ITEMS.register("rocker", () -> new BlockItem(BLOCK.get(), new Item.Properties()));
	/**
	 * The block entity type is bound only to the rocker block and is built without a data-fixer
	 * type.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RockerBlockEntity>> BLOCK_ENTITY =
			CreateFireFightingAdd.BLOCK_ENTITY_TYPES.register("rocker", () -> BlockEntityType.Builder.of(RockerBlockEntity::new, BLOCK.get()).build(null));

	public static void init() {
	}

	private Rockers() {
	}
}
