/*
 * Registers the fluid coupling block, item, block entity type and configuration menu, and wires
 * its fluid capability and server-stop cleanup. The block entity is created through a factory that
 * prefers a Sable-aware subclass, loaded by reflection, when the fluid coupling capability is
 * enabled. It falls back to the base block entity when the capability is off or construction
 * fails. `adapterAvailable` resolves and caches that subclass's constructor, so it has to succeed
 * before `create` can build the subclass.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.compatibility.Capability;
import com.dortalin.createfirefightingadd.compatibility.CompatibilityManager;
import com.dortalin.createfirefightingadd.compatibility.CompatibleBlockItem;
import com.dortalin.createfirefightingadd.content.kinetics.coupling.BallCouplingMenu;

import java.lang.reflect.Constructor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

@EventBusSubscriber(modid = "createfirefightingadd")
public final class FluidCouplings {
    /**
     * Clears the shared coupling index when a server stops, so entries from one world do not carry
     * into the next.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { FluidCouplingIndex.clear(); }

    /** Pipes reach the coupling's buffer through the fluid handler on its back face. */
    @SubscribeEvent public static void capabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, BLOCK_ENTITY.get(), FluidCouplingBlockEntity::getFluidHandler);
    }

    /**
     * `noOcclusion` and `dynamicShape` are set because the block's shape is not a full, fixed
     * cube.
     */
    public static final DeferredBlock<FluidCouplingBlock> BLOCK = CreateFireFightingAdd.BLOCKS.register(
            "fluid_coupling",
            () -> new FluidCouplingBlock(BlockBehaviour.Properties.of().strength(2).sound(SoundType.METAL)
                    .noOcclusion().dynamicShape()));
    public static final DeferredItem<BlockItem> ITEM = CreateFireFightingAdd.ITEMS.register("fluid_coupling",
            () -> new CompatibleBlockItem(BLOCK.get(), new Item.Properties()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidCouplingBlockEntity>> BLOCK_ENTITY =
            CreateFireFightingAdd.BLOCK_ENTITY_TYPES.register("fluid_coupling",
                    () -> BlockEntityType.Builder.of(FluidCouplings::create, BLOCK.get()).build(null));
    /**
     * The menu reuses the ball coupling menu, passing `true` for the fluid variant's flag.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<BallCouplingMenu>> MENU =
            CreateFireFightingAdd.MENU_TYPES.register("fluid_coupling", () -> IMenuTypeExtension.create(
                    (id, inventory, buffer) -> new BallCouplingMenu(id, inventory, buffer, true)));
    /**
     * Cached constructor of the Sable subclass; it stays null until `adapterAvailable` succeeds.
     */
    private static Constructor<? extends FluidCouplingBlockEntity> factory;

    public static void init() {}

    public static boolean enabled() { return CompatibilityManager.available(Capability.FLUID_COUPLING); }

    /**
     * Loads the subclass by name, checks that it extends `FluidCouplingBlockEntity`, and caches
     * its `(BlockPos, BlockState)` constructor. It returns true or throws; a failed lookup leaves
     * `factory` null, so the next call retries.
     */
    public static boolean adapterAvailable() throws ReflectiveOperationException {
        if (factory == null)
            factory = Class.forName("com.dortalin.createfirefightingadd.integration.sable" +
                            ".SableFluidCouplingBlockEntity")
                    .asSubclass(FluidCouplingBlockEntity.class)
                    .getConstructor(BlockPos.class, BlockState.class);
        return true;
    }

    private static FluidCouplingBlockEntity create(BlockPos pos, BlockState state) {
        // Any reflective, linkage or runtime failure, including a null `factory`, disables the
        // capability through `CompatibilityManager` and logs at debug level. The block then gets a
        // base entity instead of crashing.
        if (enabled()) try {
            return factory.newInstance(pos, state);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            CompatibilityManager.disable(Capability.FLUID_COUPLING,
                    "Fluid coupling adapter could not be constructed");
            CreateFireFightingAdd.LOGGER.debug("Fluid coupling Sable adapter failure", error);
        }
        return new FluidCouplingBlockEntity(pos, state);
    }

    private FluidCouplings() {}
}
