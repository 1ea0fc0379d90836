// Stand-in for NeoForge's BlockSnapshot (the host): a block state and its block entity data at a position, to put back.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final ResourceKey<Level> dimension;
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;
    private final CompoundTag blockEntityTag;

    private BlockSnapshot(ResourceKey<Level> dimension, Level level, BlockPos pos, BlockState state, CompoundTag blockEntityTag) {
        this.dimension = dimension;
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
        this.blockEntityTag = blockEntityTag;
    }

    public static BlockSnapshot create(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos) {
        // Casts to Level, so a LevelAccessor that is not a Level throws ClassCastException here,
        // unlike NeoForge, which keeps the accessor as given.
        Level world = (Level) level;
        BlockEntity be = world.getBlockEntity(pos);
        return new BlockSnapshot(dimension, world, pos, world.getBlockState(pos), be == null ? null : be.saveWithFullMetadata(world.registryAccess()));
    }

    public Level getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    /** What is at the position now. */
    public BlockState getCurrentState() { return level.getBlockState(pos); }

    public boolean restore() { return restore(Block.UPDATE_ALL); }

    public boolean restore(int flags) {
        level.setBlock(pos, state, flags);
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null && blockEntityTag != null) be.loadWithComponents(blockEntityTag, level.registryAccess());
        return true;
    }
}
