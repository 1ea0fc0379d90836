// Stand-in for Minecraft's LevelReader (the host): read access to a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockAndTintGetter {
    boolean isClientSide();
    /**
     * Always true in this stub; Minecraft returns whether the chunk holding the position is
     * loaded.
     */
    default boolean hasChunkAt(BlockPos pos) { return true; }
    default boolean isLoaded(BlockPos pos) { return true; }
}
