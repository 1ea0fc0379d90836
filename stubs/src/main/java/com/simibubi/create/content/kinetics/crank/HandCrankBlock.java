// Stand-in for Create's HandCrankBlock (the host), with the part of its DirectionalKineticBlock parent it uses: a crank
// facing away from the block it is placed on; a use turns it at 32 RPM, costing hunger. Create's own hand crank
// block entity type is not in this host, so a crank block names its type.
package com.simibubi.create.content.kinetics.crank;

import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.advancement.AllAdvancements;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.infrastructure.config.AllConfigs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class HandCrankBlock extends Block implements IBE<HandCrankBlockEntity> {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public HandCrankBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }

    /** No shaft is next to it in this host, so it faces the clicked face. */
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState().setValue(FACING, context.getClickedFace()); }

    public int getRotationSpeed() { return 32; }

    @Override public Class<HandCrankBlockEntity> getBlockEntityClass() { return HandCrankBlockEntity.class; }

    /** Create's crank shape: a 6x1x6 base and a 10x7x10 hub on it, both square about the centre line, so facing only
     *  moves their height range onto its axis. */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.getValue(FACING);
        return Shapes.or(box(facing, 5, 0, 1), box(facing, 3, 1, 8));
    }

    private static VoxelShape box(Direction facing, double inset, double from, double to) {
        double lo = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? from : 16 - to, hi = lo + to - from;
        double[] min = {inset, inset, inset}, max = {16 - inset, 16 - inset, 16 - inset};
        min[facing.getAxis().ordinal()] = lo;
        max[facing.getAxis().ordinal()] = hi;
        return Shapes.box(min[0] / 16, min[1] / 16, min[2] / 16, max[0] / 16, max[1] / 16, max[2] / 16);
    }

    @Override protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (player.isSpectator()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        withBlockEntityDo(level, pos, be -> be.turn(player.isShiftKeyDown()));
        if (!player.getItemInHand(hand).is(AllItems.EXTENDO_GRIP.get()))
            player.causeFoodExhaustion(getRotationSpeed() * AllConfigs.server().kinetics.crankHungerMultiplier.getF());
        if (player.getFoodData().getFoodLevel() == 0) AllAdvancements.HAND_CRANK.awardTo(player);
        return ItemInteractionResult.SUCCESS;
    }

    @Override protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        IBE.onRemove(state, level, pos, newState);
    }
}
