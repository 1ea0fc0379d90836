// Stand-in for Minecraft's SoundType (the host): a block's sounds, by name.
package net.minecraft.world.level.block;

/**
 * Holds only a name, volume and pitch; Minecraft's SoundType also holds the break, step, place,
 * hit and fall sound events.
 */
public record SoundType(String name, float volume, float pitch) {
    public static final SoundType STONE = new SoundType("stone", 1, 1);
    public static final SoundType WOOD = new SoundType("wood", 1, 1);
    public static final SoundType METAL = new SoundType("metal", 1, 1);
    public static final SoundType COPPER = new SoundType("copper", 1, 1);
    public static final SoundType WOOL = new SoundType("wool", 1, 1);
    public static final SoundType CHAIN = new SoundType("chain", 1, 1);

}
