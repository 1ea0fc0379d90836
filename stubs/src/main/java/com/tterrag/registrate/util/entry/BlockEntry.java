// Stand-in for Registrate's BlockEntry (the host): a registered block of another mod, with its item.
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntry<T extends Block> implements Supplier<T> {
    private final T block;

    public BlockEntry(T block) { this.block = block; }

    @Override public T get() { return block; }
    public BlockState getDefaultState() { return block.defaultBlockState(); }
    public boolean has(BlockState state) { return state.is(block); }
    /**
     * An empty stack gives false here; Registrate compares the stack's item with the block's item,
     * so a block without an item would match an empty stack.
     */
    public boolean isIn(ItemStack stack) { return !stack.isEmpty() && stack.is(block.asItem()); }
    public ItemStack asStack(int count) { return new ItemStack(block, count); }
}
