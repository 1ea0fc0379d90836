/*
 * Defines the rope latch block: a directional-axis block with a POWERED flag, backed by a
 * RopeLatchBlockEntity that it notifies through world callbacks. On the server, neighbour updates
 * make the entity resample its signal. Replacing the latch with a different block releases it
 * unless the entity reports it is moving. The sub-level assembly hooks call beginMove at the old
 * position and finishMove at the new one.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener;
import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;
import dev.simulated_team.simulated.content.blocks.util.AbstractDirectionalAxisBlock;
import dev.simulated_team.simulated.util.DirectionalAxisShaper;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class RopeLatchBlock extends AbstractDirectionalAxisBlock implements IBE<RopeLatchBlockEntity>, BlockSubLevelCollisionShape, BlockSubLevelAssemblyListener {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    private static final MapCodec<RopeLatchBlock> CODEC = simpleCodec(RopeLatchBlock::new);
    /**
     * Both shapes start from one 6×6 column and are looked up per FACING and axis flag; the
     * outline is 8 pixels tall, the collision only 3.
     */
    private static final DirectionalAxisShaper OUTLINE_SHAPE = DirectionalAxisShaper.make(Block.box(5, 0, 5, 11, 8, 11));
    private static final DirectionalAxisShaper COLLISION_SHAPE = DirectionalAxisShaper.make(Block.box(5, 0, 5, 11, 3, 11));

    public RopeLatchBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // Only POWERED's default is set here; FACING and the axis flag keep the superclass
        // defaults.
        registerDefaultState(defaultBlockState()
                .setValue(POWERED, false));
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(final BlockState state) {
        // ENTITYBLOCK_ANIMATED means no static block model is drawn, so the block's appearance
        // depends on block entity rendering.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public Class<RopeLatchBlockEntity> getBlockEntityClass() {
        return RopeLatchBlockEntity.class;
    }

    @Override
    public ItemStack getCloneItemStack(final LevelReader level, final BlockPos pos, final BlockState state) {
        return new ItemStack(CreateFireFightingAdd.ROPE_HOOK_ITEM.get());
    }

    @Override
    public BlockEntityType<? extends RopeLatchBlockEntity> getBlockEntityType() {
        return CreateFireFightingAdd.ROPE_LATCH_BE.get();
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(POWERED);
    }

    @Override
    public void neighborChanged(final BlockState state, final Level level, final BlockPos pos,
                                final Block neighbour, final BlockPos neighbourPos, final boolean moving) {
        super.neighborChanged(state, level, pos, neighbour, neighbourPos, moving);
        // Resampling runs only on the server, after the superclass has handled the update.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RopeLatchBlockEntity latch)
            latch.sampleSignal();
    }

    @Override
    public VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return OUTLINE_SHAPE.get(state.getValue(FACING), state.getValue(AXIS_ALONG_FIRST_COORDINATE));
    }

    @Override
    public VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return COLLISION_SHAPE.get(state.getValue(FACING), state.getValue(AXIS_ALONG_FIRST_COORDINATE));
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter level, BlockState state) {
        // Inside a physics sub-level the latch contributes no collision, unlike its normal world
        // collision shape.
        return Shapes.empty();
    }

    @Override
    public void onRemove(final BlockState state, final Level level, final BlockPos pos,
                         final BlockState replacement, final boolean moving) {
        // A state change that keeps the same block does not release, and neither does removal
        // while the entity reports isMoving.
        if (!state.is(replacement.getBlock()) && level.getBlockEntity(pos) instanceof RopeLatchBlockEntity latch && !latch.isMoving())
            latch.release();

        // This comes after the release check because that check reads the block entity at pos.
        IBE.onRemove(state, level, pos, replacement);
    }

    @Override
    public void beforeMove(final ServerLevel origin, final ServerLevel target,
                           final BlockState state, final BlockPos oldPos, final BlockPos newPos) {
        // Marks the move on the entity at the old position, so the isMoving check in onRemove can
        // skip the release.
        if (origin.getBlockEntity(oldPos) instanceof RopeLatchBlockEntity latch)
            latch.beginMove();
    }

    @Override
    public void afterMove(final ServerLevel origin, final ServerLevel target,
                          final BlockState state, final BlockPos oldPos, final BlockPos newPos) {
        // The entity is looked up at newPos in the target level, where the block sits after the
        // move.
        if (target.getBlockEntity(newPos) instanceof RopeLatchBlockEntity latch)
            latch.finishMove();
    }
}
