// Stand-in for Minecraft's BlockAndTintGetter (the host): a block getter that colour handlers read.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {}
