// Stand-in for Minecraft's BuiltInRegistries (the host): the registries themselves, looked up by key.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, MappedRegistry<?>> ALL = new LinkedHashMap<>();
    public static final Registry<Block> BLOCK = add(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = add(Registries.ITEM, "air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU);
    public static final Registry<net.minecraft.core.particles.ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE);
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB);
    /**
     * Nothing here registers the vanilla component types, so DataComponents.CUSTOM_DATA has no key
     * in this registry, unlike Minecraft.
     */
    public static final Registry<net.minecraft.core.component.DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE);

    private BuiltInRegistries() {}

    private static <T> MappedRegistry<T> add(ResourceKey<Registry<T>> key) { return add(key, null); }

    private static <T> MappedRegistry<T> add(ResourceKey<Registry<T>> key, String defaultId) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultId == null ? null : ResourceLocation.withDefaultNamespace(defaultId));
        ALL.put(key.location(), registry);
        return registry;
    }

    /** The registry a key names, or null for one this host does not keep. */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) { return (MappedRegistry<T>) ALL.get(key.location()); }
    public static Iterable<MappedRegistry<?>> all() { return ALL.values(); }
    /** A registry that NeoForge adds (e.g. NeoForgeRegistries): it joins the ones the registry events fire for. */
    public static <T> MappedRegistry<T> addModded(ResourceKey<Registry<T>> key) { return add(key); }
}
