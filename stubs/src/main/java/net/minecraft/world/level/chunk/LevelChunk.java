// Stand-in for Minecraft's LevelChunk (the host): a view of one chunk column of a level (the stand-in level keeps no
// chunks of its own).
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** The block entities in this column, by position. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        // A new map is built on each call, so edits to it never reach the level, unlike
        // Minecraft's live map.
        Map<BlockPos, BlockEntity> result = new LinkedHashMap<>();
        for (BlockEntity be : level.blockEntities())
            if (be.getBlockPos().getX() >> 4 == pos.x() && be.getBlockPos().getZ() >> 4 == pos.z()) result.put(be.getBlockPos(), be);
        return result;
    }
}
