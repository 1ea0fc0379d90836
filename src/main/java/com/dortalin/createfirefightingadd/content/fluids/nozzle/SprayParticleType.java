/*
 * Declares the spray particle type and hands both of its serialization paths to the codecs
 * declared on SprayParticleOptions.
 */
package com.dortalin.createfirefightingadd.content.fluids.nozzle;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Particle type for spray. */
public final class SprayParticleType extends ParticleType<SprayParticleOptions> {
    /**
     * Passes true as the vanilla ParticleType override-limiter flag.
     */
    public SprayParticleType() { super(true); }

    /**
     * Gives the map codec for data forms, while streamCodec below serves network transfer.
     */
    @Override public MapCodec<SprayParticleOptions> codec() {
        return SprayParticleOptions.CODEC;
    }

    @Override public StreamCodec<? super RegistryFriendlyByteBuf, SprayParticleOptions> streamCodec() {
        return SprayParticleOptions.STREAM_CODEC;
    }
}
