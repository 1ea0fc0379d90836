// Stand-in for Create's AllItems (the host): the Create items the mod names, registered under "create".
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class AllItems {
    public static final ItemEntry<WrenchItem> WRENCH = item("wrench", new WrenchItem(new Item.Properties().stacksTo(1)));
    /**
     * A plain Item here, unlike Create, whose extendo grip has its own item class.
     */
    public static final ItemEntry<Item> EXTENDO_GRIP = item("extendo_grip", new Item(new Item.Properties().stacksTo(1)));

    private static <T extends Item> ItemEntry<T> item(String name, T item) {
        ((MappedRegistry<Item>) BuiltInRegistries.ITEM).register(ResourceLocation.fromNamespaceAndPath("create", name), item);
        return new ItemEntry<>(item);
    }

    public static void register() {}

    private AllItems() {}
}
