// Stand-in for Minecraft's DustParticleOptions (the host): a coloured redstone-dust particle.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
    /** The dust type; the stand-in sends no particles over the network, so it has no codecs. */
    public static final ParticleType<DustParticleOptions> TYPE = new ParticleType<>(false) {
        // Minecraft's dust type has working codecs, so its particles can be saved and sent.
        @Override public com.mojang.serialization.MapCodec<DustParticleOptions> codec() { throw new UnsupportedOperationException("No particle codecs in the stand-in"); }
        @Override public net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, DustParticleOptions> streamCodec() { throw new UnsupportedOperationException("No particle codecs in the stand-in"); }
    };

    @Override public ParticleType<?> getType() { return TYPE; }
}
