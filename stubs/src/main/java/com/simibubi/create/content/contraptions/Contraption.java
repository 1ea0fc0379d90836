// Stand-in for Create's Contraption (the host): the blocks a contraption moves, by local position, with the movement
// behaviours (actors) and interaction behaviours found for them when it is assembled.
package com.simibubi.create.content.contraptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;

public abstract class Contraption {
    public AbstractContraptionEntity entity;
    public AABB bounds;
    protected final Map<BlockPos, StructureBlockInfo> blocks = new LinkedHashMap<>();
    protected final List<MovementContext> actors = new ArrayList<>();
    protected final Map<BlockPos, MovingInteractionBehaviour> interactors = new HashMap<>();
    /** The block entities the client draws the moving blocks with. */
    public final Map<BlockPos, BlockEntity> presentBlockEntities = new HashMap<>();

    /** Takes the given world blocks into the contraption, relative to anchor, and removes them from the world (stand-in
     *  for Create's structure search, which here is given the positions). */
    public void assemble(Level level, BlockPos anchor, Iterable<BlockPos> positions) {
        for (BlockPos pos : positions) {
            BlockState state = level.getBlockState(pos);
            BlockEntity be = level.getBlockEntity(pos);
            BlockPos local = pos.subtract(anchor);
            StructureBlockInfo info = new StructureBlockInfo(local, state, be == null ? null : be.saveWithFullMetadata(level.registryAccess()));
            blocks.put(local, info);
            bounds = bounds == null ? new AABB(local) : bounds.minmax(new AABB(local));
            if (MovementBehaviour.REGISTRY.get(state.getBlock()) != null) actors.add(new MovementContext(level, info, this));
            MovingInteractionBehaviour interaction = MovingInteractionBehaviour.REGISTRY.get(state.getBlock());
            if (interaction != null) interactors.put(local, interaction);
            if (be != null) {
                BlockEntity copy = ((EntityBlock) state.getBlock()).newBlockEntity(local, state);
                copy.loadWithComponents(info.nbt(), level.registryAccess());
                presentBlockEntities.put(local, copy);
                level.removeBlockEntity(pos);
            }
        }
        for (BlockPos pos : positions)
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS | Block.UPDATE_MOVE_BY_PISTON);
    }

    public Map<BlockPos, StructureBlockInfo> getBlocks() { return blocks; }

    public BlockEntity getBlockEntityClientSide(BlockPos localPos) { return presentBlockEntities.get(localPos); }

    /** Drops the cached collision shapes; this stand-in builds none, so nothing is kept. */
    public void invalidateColliders() {}
}
