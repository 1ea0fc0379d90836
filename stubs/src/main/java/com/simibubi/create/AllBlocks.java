// Stand-in for Create's AllBlocks (the host): the Create blocks the mod names, registered under "create" with their items.
package com.simibubi.create;

import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class AllBlocks {
    /**
     * All four are plain Blocks here with no block entity or behaviour of their own, unlike
     * Create, where the brackets, copycat base and hand crank each have their own block class.
     */
    public static final BlockEntry<Block> WOODEN_BRACKET = block("wooden_bracket", BlockBehaviour.Properties.of().sound(SoundType.WOOD).noOcclusion());
    public static final BlockEntry<Block> METAL_BRACKET = block("metal_bracket", BlockBehaviour.Properties.of().sound(SoundType.METAL).noOcclusion());
    public static final BlockEntry<Block> COPYCAT_BASE = block("copycat_base", BlockBehaviour.Properties.of());
    public static final BlockEntry<Block> HAND_CRANK = block("hand_crank", BlockBehaviour.Properties.of().noOcclusion());

    private static BlockEntry<Block> block(String name, BlockBehaviour.Properties properties) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("create", name);
        Block block = ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).register(id, new Block(properties));
        ((MappedRegistry<Item>) BuiltInRegistries.ITEM).register(id, new BlockItem(block, new Item.Properties()));
        return new BlockEntry<>(block);
    }

    public static void register() {}

    private AllBlocks() {}
}
