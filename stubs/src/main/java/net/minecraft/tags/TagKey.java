// Stand-in for Minecraft's TagKey (the host): a named tag of a registry. The stand-in keeps the members the tag's data
// lists with the key itself.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's TagKey, members are a component and count in equals.
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location, Set<T> members) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location, new java.util.HashSet<>());
    }

    /** Stand-in: adds what the tag's data file lists. */
    @SafeVarargs
    public final TagKey<T> with(T... values) {
        members.addAll(Set.of(values));
        return this;
    }
}
