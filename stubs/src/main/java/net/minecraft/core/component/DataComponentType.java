// Stand-in for Minecraft's DataComponentType (the host): a typed key for an item stack's data; persistent when built with a codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public final class DataComponentType<T> {
    private final String name;
    private final Codec<T> codec;

    public DataComponentType(String name) { this(name, null); }
    private DataComponentType(String name, Codec<T> codec) { this.name = name; this.codec = codec; }

    public static <T> Builder<T> builder() { return new Builder<>(); }
    /** The codec it is saved with; null for a component that is never saved. */
    public boolean isTransient() { return codec == null; }

    @Override public String toString() { return name != null ? name : String.valueOf(net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this)); }

    public static class Builder<T> {
        private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) { this.codec = codec; return this; }
        public DataComponentType<T> build() { return new DataComponentType<>(null, codec); }
    }
}
