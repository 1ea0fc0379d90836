// Stand-in for Minecraft's ChunkSource (the host): a level's chunks; every chunk of a stand-in level is loaded.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * getChunkNow never gives null here; Minecraft gives null for an unloaded chunk.
 */
public class ChunkSource {
    private final Level level;

    public ChunkSource(Level level) { this.level = level; }

    /** The chunk if it is loaded, without loading it. */
    public LevelChunk getChunkNow(int x, int z) { return new LevelChunk(level, new ChunkPos(x, z)); }
}
