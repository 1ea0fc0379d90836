// Stand-in for Registrate's ItemEntry (the host): a registered item of another mod.
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemEntry<T extends Item> implements Supplier<T> {
    private final T item;

    public ItemEntry(T item) { this.item = item; }

    @Override public T get() { return item; }
    public ItemStack asStack() { return new ItemStack(item); }
}
