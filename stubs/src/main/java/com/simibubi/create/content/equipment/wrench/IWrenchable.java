// Stand-in for Create's IWrenchable (the host): a block that reacts to Create's wrench; by default it turns its FACING
// about the clicked face's axis.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public interface IWrenchable {
    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState rotated = getRotatedBlockState(state, context.getClickedFace());
        if (!rotated.canSurvive(level, pos)) return InteractionResult.PASS;
        // The state is set directly, without the rotate sound Create's onWrenched plays.
        if (!level.isClientSide) level.setBlock(pos, rotated, 3);
        return InteractionResult.SUCCESS;
    }

    /** Sneaking: the block is picked up, its drops going to the player. */
    default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        net.minecraft.world.entity.player.Player player = context.getPlayer();
        // With no player nothing is removed here, unlike Create, which still breaks the block on
        // the server.
        if (level instanceof net.minecraft.server.level.ServerLevel server && player != null) {
            if (!player.isCreative())
                state.getDrops(server, pos, level.getBlockEntity(pos)).forEach(player.getInventory()::placeItemBackInInventory);
            level.destroyBlock(pos, false);
        }
        return InteractionResult.SUCCESS;
    }

    default BlockState getRotatedBlockState(BlockState state, Direction face) {
        if (!state.hasProperty(BlockStateProperties.FACING)) return state;
        Direction facing = state.getValue(BlockStateProperties.FACING);
        return facing.getAxis() == face.getAxis() ? state : state.setValue(BlockStateProperties.FACING, facing.getClockWise(face.getAxis()));
    }
}
