// Stand-in for Minecraft's ParticleOptions (the host): one particle's parameters, naming its type.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
