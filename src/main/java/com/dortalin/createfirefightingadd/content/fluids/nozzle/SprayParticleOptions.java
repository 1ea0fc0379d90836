/*
 * Describes the spray particle, which carries no data: one shared instance stands for every spray.
 * Both codecs are unit codecs that write nothing and always give back INSTANCE.
 */
package com.dortalin.createfirefightingadd.content.fluids.nozzle;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Spray carries no parameters, so one instance serves every particle and both codecs read it back as is. */
public final class SprayParticleOptions implements ParticleOptions {
    public static final SprayParticleOptions INSTANCE = new SprayParticleOptions();
    public static final MapCodec<SprayParticleOptions> CODEC = MapCodec.unit(INSTANCE);
    public static final StreamCodec<? super RegistryFriendlyByteBuf, SprayParticleOptions> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    private SprayParticleOptions() {}

    /**
     * The registered spray type's codecs should give back this same INSTANCE.
     */
    @Override public ParticleType<?> getType() { return CreateFireFightingAdd.SPRAY.get(); }
}
