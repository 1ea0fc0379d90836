// Stand-in for Create's StructureTransform (the host): the offset, quarter turns about an axis and mirror that a
// contraption or schematic applies to the blocks it places.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.contraption.transformable.TransformableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTransform {
    public final BlockPos offset;
    public final Direction.Axis rotationAxis;
    public final Rotation rotation;
    public final Mirror mirror;

    public StructureTransform(BlockPos offset, Direction.Axis axis, Rotation rotation, Mirror mirror) {
        this.offset = offset;
        this.rotationAxis = axis;
        this.rotation = rotation;
        this.mirror = mirror;
    }

    public Direction rotateFacing(Direction facing) {
        for (int i = 0; i < rotation.ordinal(); i++) facing = facing.getClockWise(rotationAxis);
        return facing;
    }

    public Direction mirrorFacing(Direction facing) { return mirror == null ? facing : mirror.mirror(facing); }

    /** The state as placed: a TransformableBlock transforms itself; others are mirrored, then turned about Y
     *  (this stand-in turns plain blocks about Y only). */
    public BlockState apply(BlockState state) {
        if (state.getBlock() instanceof TransformableBlock block) return block.transform(state, this);
        if (mirror != null) state = state.mirror(mirror);
        return rotationAxis == Direction.Axis.Y ? state.rotate(rotation) : state;
    }
}
