// Stand-in for Create's SlidingDoorMovementBehaviour (the host): doors on a contraption open while it stands at a station
// whose door control takes their side, and close when it leaves.
package com.simibubi.create.content.decoration.slidingDoor;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;

public class SlidingDoorMovementBehaviour implements MovementBehaviour {
    @Override public void tick(MovementContext context) {
        StructureBlockInfo info = context.contraption.getBlocks().get(context.localPos);
        // Only the server side is handled here; Create's tick also chases the door's open
        // animation on the client from this state.
        if (info != null && !context.world.isClientSide) tickOpen(context, info.state().getValue(DoorBlock.OPEN));
    }

    protected void tickOpen(MovementContext context, boolean currentlyOpen) {
        boolean open = shouldOpen(context);
        if (!shouldUpdate(context, open) || currentlyOpen == open) return;
        StructureBlockInfo info = context.contraption.getBlocks().get(context.localPos);
        // Only this block changes and no sound plays; Create also flips the door's other half and
        // plays a door sound when it opens.
        context.contraption.entity.setBlock(context.localPos, new StructureBlockInfo(info.pos(), info.state().setValue(DoorBlock.OPEN, open), info.nbt()));
    }

    /** Only a change of the wanted state acts, so a door shut by hand at a station stays shut. */
    protected boolean shouldUpdate(MovementContext context, boolean shouldOpen) {
        boolean changed = !context.data.contains("Open") || context.data.getBoolean("Open") != shouldOpen;
        context.data.putBoolean("Open", shouldOpen);
        return changed;
    }

    protected boolean shouldOpen(MovementContext context) {
        DoorControl control = context.contraption.entity.doorControl;
        return context.motion.length() < 1 / 128f && control != null && control.matches(getDoorFacing(context));
    }

    /** The door's axis, pointing away from the middle of the contraption. */
    protected Direction getDoorFacing(MovementContext context) {
        Direction stateFacing = context.state.getValue(DoorBlock.FACING);
        Direction facing = Direction.get(Direction.AxisDirection.POSITIVE, stateFacing.getAxis());
        Vec3 diff = Vec3.atCenterOf(context.localPos).add(Vec3.atLowerCornerOf(stateFacing.getNormal()).scale(-.45f))
                .subtract(context.contraption.bounds.getCenter());
        return facing.getAxis().choose(diff.x, diff.y, diff.z) < 0 ? facing.getOpposite() : facing;
    }
}
