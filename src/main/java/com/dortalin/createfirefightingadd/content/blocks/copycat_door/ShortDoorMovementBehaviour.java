/*
 * Drives copycat doors carried on Create contraptions. On the server, each tick compares the
 * stored OPEN value with Create's shouldOpen. On a change, it updates the contraption's copy and
 * any matching world door one block ahead along facing. On the client, it only passes the stored
 * state to the block entity's animation.
 */
package com.dortalin.createfirefightingadd.content.blocks.copycat_door;

import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.decoration.slidingDoor.SlidingDoorMovementBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class ShortDoorMovementBehaviour extends SlidingDoorMovementBehaviour {
    @Override
    public void tick(MovementContext context) {
        StructureTemplate.StructureBlockInfo info = context.contraption.getBlocks().get(context.localPos);
        // A position with no stored block does nothing this tick.
        if (info == null) return;
        if (!context.world.isClientSide)
            tickOpen(context, info.state().getValue(CopycatDoorBlock.OPEN));
        else if (context.contraption.getBlockEntityClientSide(context.localPos) instanceof CopycatDoorBlockEntity door)
            door.animate(info.state());
    }

    @Override
    protected void tickOpen(MovementContext context, boolean current) {
        boolean open = shouldOpen(context);
        // Returns early when shouldUpdate refuses or the door already has the wanted open state.
        if (!shouldUpdate(context, open) || current == open) return;
        StructureTemplate.StructureBlockInfo info = context.contraption.getBlocks().get(context.localPos);
        if (info == null) return;
        CopycatDoorInteraction.setOpen(context.contraption.entity, info, open);
        Direction facing = getDoorFacing(context);
        // The world block at the contraption's rounded position, plus one step along facing, is
        // set the same way. This happens only for a short sliding door or a DoorBlock whose FACING
        // shares the axis of facing.
        BlockPos platform = BlockPos.containing(context.position).relative(facing);
        BlockState state = context.world.getBlockState(platform);
        if (state.getBlock() instanceof ShortSlidingDoorBlock door
                && state.getValue(DoorBlock.FACING).getAxis() == facing.getAxis())
            door.setOpen(context.world, platform, state, open, null);
        else if (state.getBlock() instanceof DoorBlock door
                && state.getValue(DoorBlock.FACING).getAxis() == facing.getAxis())
            door.setOpen(null, context.world, state, platform, open);
    }
}
