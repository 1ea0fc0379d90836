// Stand-in for Minecraft's ItemStack (the host): a count of an item with its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    /**
     * A new stack starts with no components at all; in Minecraft a stack carries its item's
     * default components, so get gives those values where this stub gives null.
     */
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int value) { count = value; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public void consume(int n, net.minecraft.world.entity.LivingEntity entity) {
        if (!(entity instanceof net.minecraft.world.entity.player.Player player) || !player.isCreative()) shrink(n);
    }
    /**
     * The item's default is used even when the stack has its own max stack size component;
     * Minecraft reads that component from the stack.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(net.minecraft.tags.TagKey<Item> tag) { return tag.members().contains(getItem()); }
    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }
    public ItemStack copyWithCount(int n) { ItemStack copy = copy(); if (!copy.isEmpty()) copy.setCount(n); return copy; }
    public ItemStack split(int n) {
        int taken = Math.min(n, count);
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }
    /**
     * This hands straight to the item; Minecraft's also refuses a block an adventure-mode player
     * may not use the stack on, and counts a successful use in the player's statistics.
     */
    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T value = get(type); return value == null ? fallback : value; }
    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked") T previous = (T) (value == null ? components.remove(type) : components.put(type, value));
        return previous;
    }
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    /** Saved as id and count; of the data components the stand-in keeps custom data and the registered persistent ones
     *  whose values are NBT (written as they are, under their registry id: this host's codecs work over JSON only). */
    public net.minecraft.nbt.Tag save(net.minecraft.core.HolderLookup.Provider registries) {
        // An empty stack is written here as air with count 0; Minecraft throws when asked to save
        // an empty stack.
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putString("id", net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        net.minecraft.nbt.CompoundTag saved = new net.minecraft.nbt.CompoundTag();
        net.minecraft.world.item.component.CustomData data = get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        if (data != null) saved.put("minecraft:custom_data", data.copyTag());
        components.forEach((type, value) -> {
            var id = net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (id != null && !type.isTransient() && value instanceof net.minecraft.nbt.Tag nbt) saved.put(id.toString(), nbt.copy());
        });
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }
    /** The stack a saved tag holds; empty for an empty tag or an unknown item. */
    public static ItemStack parseOptional(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.CompoundTag tag) {
        var id = net.minecraft.resources.ResourceLocation.tryParse(tag.getString("id"));
        if (tag.isEmpty() || id == null || !net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(id)) return EMPTY;
        ItemStack stack = new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id), tag.contains("count") ? tag.getInt("count") : 1);
        var components = tag.getCompound("components");
        if (components.contains("minecraft:custom_data"))
            stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(components.getCompound("minecraft:custom_data")));
        for (String key : components.getAllKeys()) {
            var type = net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.get(net.minecraft.resources.ResourceLocation.tryParse(key));
            if (type != null && !type.isTransient()) stack.components.put(type, components.get(key).copy());
        }
        return stack.isEmpty() ? EMPTY : stack;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return isSameItem(a, b) && Objects.equals(a.components, b.components); }
    @Override public String toString() { return getCount() + " " + getItem(); }
}
