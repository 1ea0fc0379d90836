/*
 * Registers the mod's blocks, items, block entity types, menus, particle type, data component and
 * creative tab through deferred registers held in static fields. The constructor attaches every
 * register to the mod bus, registers the common config, runs the subsystem init calls, and adds
 * listeners for capability registration and common setup. Holders such as ROPE_LATCH_BE stay empty
 * until the registry events run, so their get calls belong only inside suppliers, factories or
 * later events. Several blocks and block entities come from compatibility factories, and the type
 * helper casts their builder result so the holders can name the working block entity classes.
 */
package com.dortalin.createfirefightingadd;

import org.slf4j.Logger;

import com.dortalin.createfirefightingadd.content.blocks.copycat_door.CopycatDoors;
import com.dortalin.createfirefightingadd.content.kinetics.rocker.Rockers;
import com.dortalin.createfirefightingadd.content.fluids.nozzle.SprayParticleType;
import com.dortalin.createfirefightingadd.content.fluids.coupling.FluidCouplings;
import com.dortalin.createfirefightingadd.content.kinetics.coupling.BallCouplings;
import com.dortalin.createfirefightingadd.compatibility.CapabilityCondition;
import com.dortalin.createfirefightingadd.compatibility.CompatibleBlockItem;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseBlockEntity;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketBlock;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketBlockEntity;
import com.dortalin.createfirefightingadd.content.blocks.physical_hose.PhysicalHoses;
import com.dortalin.createfirefightingadd.content.blocks.rope_connector_master.RopeMasterBlock;
import com.dortalin.createfirefightingadd.content.blocks.rope_connector_master.RopeMasterBlockEntity;
import com.dortalin.createfirefightingadd.content.blocks.rope_connector_master.RopeMasterCompatibility;
import com.dortalin.createfirefightingadd.content.blocks.rope_connector_master.RopeMasterMenu;
import com.dortalin.createfirefightingadd.content.blocks.rope_latch.RopeLatchBlockEntity;
import com.dortalin.createfirefightingadd.content.blocks.rope_latch.RopeLatchCompatibility;
import com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector.SmartRopeCompatibility;
import com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector.SmartRopeConnectorBlockEntity;
import com.dortalin.createfirefightingadd.content.items.configurator.MultifunctionConfiguratorItem;
import com.dortalin.createfirefightingadd.content.items.configurator.MultifunctionConfiguratorMenu;
import com.mojang.logging.LogUtils;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(CreateFireFightingAdd.MODID)
public final class CreateFireFightingAdd {
    /**
     * This namespace must stay the same as the literal modid used in the annotations of
     * PartialModels and CopycatDoorClientEvents.
     */
    public static final String MODID = "createfirefightingadd";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * A DeferredRegister only collects suppliers. Its entries exist once register(modBus) in the
     * constructor has handed it to the bus and the registry events have run.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, MODID);
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(Registries.PARTICLE_TYPE, MODID);
    /**
     * The particle factory is the SprayParticleType constructor; the holder is resolved after
     * registration.
     */
    public static final DeferredHolder<ParticleType<?>, SprayParticleType> SPRAY = PARTICLE_TYPES.register("spray", SprayParticleType::new);
    public static final DeferredBlock<HoseBracketBlock> HOSE_BRACKET = BLOCKS.register("hose_bracket",
            () -> new HoseBracketBlock(BlockBehaviour.Properties.of().strength(1).sound(SoundType.METAL).noOcclusion()));
    /**
     * The factory reads HOSE_BRACKET_BLOCK_ENTITY itself. This works because the lambda runs only
     * when a block entity is created, after registration has filled the holder. build(null) passes
     * no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HoseBracketBlockEntity>> HOSE_BRACKET_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("hose_bracket", () -> BlockEntityType.Builder.of((pos, state) ->
                    new HoseBracketBlockEntity(CreateFireFightingAdd.HOSE_BRACKET_BLOCK_ENTITY.get(), pos, state), HOSE_BRACKET.get()).build(null));

    /**
     * The block instance comes from SmartRopeCompatibility instead of a fixed class, so the holder
     * is typed as plain Block.
     */
    public static final DeferredBlock<Block> SMART_ROPE_CONNECTOR = BLOCKS.register("smart_rope_connector",
            () -> SmartRopeCompatibility.createBlock(BlockBehaviour.Properties.of().strength(2).sound(SoundType.METAL).noOcclusion()));
    /**
     * CompatibleBlockItem refuses to place the block while its component is disabled.
     */
    public static final DeferredItem<BlockItem> SMART_ROPE_CONNECTOR_ITEM = ITEMS.register("smart_rope_connector",
            () -> new CompatibleBlockItem(SMART_ROPE_CONNECTOR.get(), new Item.Properties()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SmartRopeConnectorBlockEntity>> SMART_ROPE_CONNECTOR_BE =
            BLOCK_ENTITY_TYPES.register("smart_rope_connector", () -> type(SmartRopeCompatibility::createEntity, SMART_ROPE_CONNECTOR.get()));
    public static final DeferredBlock<Block> ROPE_LATCH = BLOCKS.register("rope_latch",
            () -> RopeLatchCompatibility.createBlock(BlockBehaviour.Properties.of().strength(2).sound(SoundType.METAL).noOcclusion()));
    /**
     * Hidden; the rope hook item below places the same block and is the one it drops.
     */
    public static final DeferredItem<BlockItem> ROPE_LATCH_ITEM = ITEMS.register("rope_latch",
            () -> new CompatibleBlockItem(ROPE_LATCH.get(), new Item.Properties()));
    /**
     * This item places the same block as ROPE_LATCH_ITEM. Both go through ITEMS, so both reach the
     * creative tab's list before filtering.
     */
    public static final DeferredItem<BlockItem> ROPE_HOOK_ITEM = ITEMS.register("rope_hook",
            () -> new CompatibleBlockItem(ROPE_LATCH.get(), new Item.Properties()));
    /**
     * type() casts the built type so the holder can name RopeLatchBlockEntity, even though the
     * factory's result type is a wildcard.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RopeLatchBlockEntity>> ROPE_LATCH_BE =
            BLOCK_ENTITY_TYPES.register("rope_latch", () -> type(RopeLatchCompatibility::createEntity, ROPE_LATCH.get()));
    public static final DeferredBlock<RopeMasterBlock> ROPE_MASTER = BLOCKS.register("rope_connector_master",
            () -> RopeMasterCompatibility.createBlock(BlockBehaviour.Properties.of().strength(2).sound(SoundType.METAL).noOcclusion()));
    public static final DeferredItem<BlockItem> ROPE_MASTER_ITEM = ITEMS.register("rope_connector_master",
            () -> new CompatibleBlockItem(ROPE_MASTER.get(), new Item.Properties()));
    /**
     * Built straight from the RopeMasterBlockEntity constructor, unlike the two
     * compatibility-built types, so this type really produces that class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RopeMasterBlockEntity>> ROPE_MASTER_BE =
            BLOCK_ENTITY_TYPES.register("rope_connector_master", () -> BlockEntityType.Builder.of(RopeMasterBlockEntity::new, ROPE_MASTER.get()).build(null));
    /**
     * IMenuTypeExtension.create passes the extra data buffer sent by the server to the client-side
     * factory, RopeMasterMenu::create.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RopeMasterMenu>> ROPE_MASTER_MENU =
            MENU_TYPES.register("rope_connector_master", () -> IMenuTypeExtension.create(RopeMasterMenu::create));
    public static final DeferredItem<MultifunctionConfiguratorItem> CONFIGURATOR_ITEM = ITEMS.register("multifunction_configurator",
            () -> new MultifunctionConfiguratorItem(new Item.Properties().stacksTo(1)));
    /**
     * The extra buffer is ignored, because this menu is built from the window id and the player
     * inventory alone.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MultifunctionConfiguratorMenu>> CONFIGURATOR_MENU =
            MENU_TYPES.register("multifunction_configurator", () -> IMenuTypeExtension.create((id, inventory, buffer) -> new MultifunctionConfiguratorMenu(id, inventory)));

    /**
     * Attached to the mod bus in the constructor together with the other registers.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, MODID);
    /**
     * A rope coupling's pending smart-connector selection: the first connector's Pos and Dimension.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> SMART_ROPE_SELECTION =
            DATA_COMPONENTS.register("smart_rope_selection", () -> DataComponentType.<CompoundTag>builder().persistent(CompoundTag.CODEC).build());

    /**
     * Attached to the mod bus in the constructor, after the subsystem init calls.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    /**
     * Lists every item of the mod; the compatibility filter and the creative sections then drop the
     * hidden ones and group the rest.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATIVE_TAB = CREATIVE_MODE_TABS.register("main",
            () -> CreativeModeTab.builder().title(Component.translatable("itemGroup.createfirefightingadd"))
                    .icon(() -> new ItemStack(PhysicalHoses.ITEM.get()))
                    .displayItems((parameters, output) -> ITEMS.getEntries().forEach(item -> output.accept(item.get())))
                    .build());

    public CreateFireFightingAdd(IEventBus modBus, ModContainer container) {
        // Every register must be attached here, during construction, before the registry events
        // fire. A register attached later would leave its entries unregistered and its holders
        // empty.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
        MENU_TYPES.register(modBus);
        PARTICLE_TYPES.register(modBus);
        DATA_COMPONENTS.register(modBus);
        // Config.onLoad refreshes the static fields whenever this COMMON config is loaded or
        // reloaded.
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        PhysicalHoses.init();
        BallCouplings.init();
        FluidCouplings.init();
        CREATIVE_MODE_TABS.register(modBus);
        CapabilityCondition.register(modBus);
        Rockers.init();
        // Runs during the capability event, when ROPE_MASTER_BE and PhysicalHoses.BLOCK_ENTITY are
        // already filled.
        modBus.addListener(RegisterCapabilitiesEvent.class, CreateFireFightingAdd::capabilities);
        CopycatDoors.init();
        // enqueueWork defers CopycatDoors.registerBehaviours to the main thread, so it does not
        // run on the setup worker thread.
        modBus.addListener(FMLCommonSetupEvent.class, event -> event.enqueueWork(CopycatDoors::registerBehaviours));
    }

    /**
     * Hoppers and pipes fill the rope master's material slot.
     */
    private static void capabilities(RegisterCapabilitiesEvent event) {
        // The side is ignored, so every face of the rope master gives the same item handler.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ROPE_MASTER_BE.get(), (master, side) -> master.getItemHandler());
        // Fluid reaches a hose end's buffer through its fluid handler.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, PhysicalHoses.BLOCK_ENTITY.get(), FireHoseBlockEntity::getFluidHandler);
    }

    /**
     * The compatibility factories may hand back an inert block entity, so the type is only
     * nominally the working one's.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends BlockEntity> BlockEntityType<T> type(BlockEntityType.BlockEntitySupplier<?> factory, Block block) {
        // The raw cast lets each holder carry a concrete type parameter, while the factory itself
        // may produce a different class.
        return (BlockEntityType) BlockEntityType.Builder.of(factory, block).build(null);
    }

    /**
     * Builds an id in this mod's namespace; for example, path("default") gives
     * createfirefightingadd:default.
     */
    public static ResourceLocation path(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
