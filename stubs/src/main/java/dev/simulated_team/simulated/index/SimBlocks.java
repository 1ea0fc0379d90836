// Stand-in for Simulated's SimBlocks (the host): the rope blocks the mod ties to (rope connector and rope winch), with
// their items and block entity types, and the rope coupling item that ropes are made of; registered under "simulated".
package dev.simulated_team.simulated.index;

import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.simulated_team.simulated.content.blocks.rope.RopeHolderBlock;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.rope_winch.RopeWinchBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class SimBlocks {
    public static final HolderBlock<RopeConnectorBlockEntity> ROPE_CONNECTOR = block("rope_connector", RopeConnectorBlockEntity.class, RopeConnectorBlockEntity::new);
    public static final HolderBlock<RopeWinchBlockEntity> ROPE_WINCH = block("rope_winch", RopeWinchBlockEntity.class, RopeWinchBlockEntity::new);
    public static final Item ROPE_COUPLING = ((MappedRegistry<Item>) BuiltInRegistries.ITEM).register(id("rope_coupling"), new Item(new Item.Properties()));

    private static ResourceLocation id(String name) { return ResourceLocation.fromNamespaceAndPath("simulated", name); }

    private static <T extends SmartBlockEntity> HolderBlock<T> block(String name, Class<T> type, Factory<T> factory) {
        HolderBlock<T> block = new HolderBlock<>(type, BlockBehaviour.Properties.of());
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).register(id(name), block);
        ((MappedRegistry<Item>) BuiltInRegistries.ITEM).register(id(name), new BlockItem(block, new Item.Properties()));
        block.entityType = new BlockEntityType<>((pos, state) -> factory.create(block.entityType, pos, state), java.util.Set.of(block));
        ((MappedRegistry<BlockEntityType<?>>) BuiltInRegistries.BLOCK_ENTITY_TYPE).register(id(name), block.entityType);
        return block;
    }

    public static void register() {}

    private SimBlocks() {}

    interface Factory<T> {
        T create(BlockEntityType<?> type, BlockPos pos, BlockState state);
    }

    /** A rope holder block; breaking it destroys its rope. */
    public static final class HolderBlock<T extends SmartBlockEntity> extends Block implements RopeHolderBlock<T> {
        private final Class<T> type;
        private BlockEntityType<T> entityType;

        HolderBlock(Class<T> type, Properties properties) {
            super(properties);
            this.type = type;
        }

        @Override public Class<T> getBlockEntityClass() { return type; }
        @Override public BlockEntityType<? extends T> getBlockEntityType() { return entityType; }

        @Override protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
            IBE.onRemove(state, level, pos, newState);
        }
    }
}
