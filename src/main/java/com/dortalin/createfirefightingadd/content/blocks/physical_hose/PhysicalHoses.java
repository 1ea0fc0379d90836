/*
 * Registers the physical fire hose blocks, items and shared block entity type, and chooses at
 * runtime between the base classes and simulated-integration subclasses loaded by reflection. The
 * block supplier and the block entity factory use a subclass only while the PHYSICAL_HOSE
 * capability is available. On a reflective, linkage or runtime failure they disable that
 * capability, log at debug level and build the base class, so later blocks and entities skip the
 * adapter. create relies on the entity constructor that adapterAvailable caches.
 */
package com.dortalin.createfirefightingadd.content.blocks.physical_hose;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.compatibility.Capability;
import com.dortalin.createfirefightingadd.compatibility.CompatibilityManager;

import java.lang.reflect.Constructor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

public final class PhysicalHoses {
	/**
	 * The unsuffixed hose is registered at width 8, like LARGE, but under its own id.
	 */
	public static final DeferredBlock<PhysicalHoseBlock> BLOCK = block("physical_fire_hose", 8);
	public static final DeferredItem<PhysicalHoseItem> ITEM = CreateFireFightingAdd.ITEMS.register("physical_fire_hose",
			() -> new PhysicalHoseItem(BLOCK.get(), new Item.Properties()));
	public static final DeferredBlock<PhysicalHoseBlock> SMALL = block(4);
	public static final DeferredBlock<PhysicalHoseBlock> MEDIUM = block(6);
	public static final DeferredBlock<PhysicalHoseBlock> LARGE = block(8);
	public static final DeferredItem<PhysicalHoseItem> SMALL_ITEM = item(SMALL, 4);
	public static final DeferredItem<PhysicalHoseItem> MEDIUM_ITEM = item(MEDIUM, 6);
	public static final DeferredItem<PhysicalHoseItem> LARGE_ITEM = item(LARGE, 8);
	/**
	 * One block entity type serves all four hose blocks, so every width shares the same factory.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PhysicalHoseBlockEntity>> BLOCK_ENTITY =
			CreateFireFightingAdd.BLOCK_ENTITY_TYPES.register("physical_fire_hose", () -> BlockEntityType.Builder
					.of(PhysicalHoses::create, new Block[] { BLOCK.get(), SMALL.get(), MEDIUM.get(), LARGE.get() }).build(null));
	/**
	 * Assigned only by adapterAvailable and read only by create.
	 */
	private static Constructor<? extends PhysicalHoseBlockEntity> factory;

	private static DeferredBlock<PhysicalHoseBlock> block(int width) {
		return block("physical_fire_hose_" + width, width);
	}

	private static DeferredBlock<PhysicalHoseBlock> block(String name, int width) {
		return CreateFireFightingAdd.BLOCKS.register(name, () -> {
			BlockBehaviour.Properties properties = BlockBehaviour.Properties.of().strength(2).sound(SoundType.METAL).noOcclusion();
			// The adapter lookup runs when the deferred supplier is invoked, not when this class
			// loads.
			if (enabled())
				try {
					return (PhysicalHoseBlock) Class.forName(
							"com.dortalin.createfirefightingadd.integration.simulated.SimulatedPhysicalHoseBlock")
							.getConstructor(BlockBehaviour.Properties.class, int.class)
							.newInstance(properties, width);
				} catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
					// Disabling the capability here also makes create and any later block supplier
					// build the base classes.
					CompatibilityManager.disable(Capability.PHYSICAL_HOSE, "Physical hose block adapter unavailable");
					CreateFireFightingAdd.LOGGER.debug("Physical hose block adapter failure", error);
				}
			return new PhysicalHoseBlock(properties, width);
		});
	}

	private static DeferredItem<PhysicalHoseItem> item(DeferredBlock<PhysicalHoseBlock> block, int width) {
		return CreateFireFightingAdd.ITEMS.register("physical_fire_hose_" + width,
				() -> new PhysicalHoseItem(block.get(), new Item.Properties()));
	}

	/**
	 * Calling this forces class initialization, which runs the static field initializers that
	 * queue every registration above.
	 */
	public static void init() {
	}

	public static boolean enabled() {
		return CompatibilityManager.available(Capability.PHYSICAL_HOSE);
	}

	/**
	 * Throws rather than returning false when the adapter class, its probe method or its
	 * constructor is missing, or when probe itself throws; probe is invoked as a static method,
	 * hence the null receiver.
	 */
	public static boolean adapterAvailable() throws ReflectiveOperationException {
		Class<?> adapter = Class.forName(
				"com.dortalin.createfirefightingadd.integration.simulated.SimulatedPhysicalHoseBlockEntity");
		adapter.getMethod("probe").invoke(null);
		factory = adapter.asSubclass(PhysicalHoseBlockEntity.class)
				.getConstructor(BlockPos.class, BlockState.class);
		return true;
	}

	/**
	 * Factory for every hose block entity; a failure while constructing the adapter disables the
	 * capability and returns the base entity.
	 */
	private static PhysicalHoseBlockEntity create(BlockPos pos, BlockState state) {
		if (enabled())
			try {
				return factory.newInstance(pos, state);
			} catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
				CompatibilityManager.disable(Capability.PHYSICAL_HOSE, "Physical hose adapter could not be constructed");
				CreateFireFightingAdd.LOGGER.debug("Physical hose adapter failure", error);
			}
		return new PhysicalHoseBlockEntity(pos, state);
	}

	private PhysicalHoses() {
	}
}
