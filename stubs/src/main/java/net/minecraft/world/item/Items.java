// Stand-in for Minecraft's Items (the host): the vanilla items the mod and its tests use.
package net.minecraft.world.item;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item OAK_PLANKS = register("oak_planks", new BlockItem(Blocks.OAK_PLANKS, new Item.Properties()));
    public static final Item REDSTONE_BLOCK = register("redstone_block", new BlockItem(Blocks.REDSTONE_BLOCK, new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    /**
     * Here shears are a plain item that stacks to one, with no durability; Minecraft's shears are
     * a ShearsItem with durability.
     */
    public static final Item SHEARS = register("shears", new Item(new Item.Properties().stacksTo(1)));

    private Items() {}

    private static Item register(String name, Item item) {
        return ((MappedRegistry<Item>) BuiltInRegistries.ITEM).register(ResourceLocation.withDefaultNamespace(name), item);
    }
    public static void bootstrap() {}
}
