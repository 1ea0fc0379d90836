/*
 * Stores a door panel that can face any of the six directions and hinge on any perpendicular side,
 * as NORMAL plus EDGE quarter turns around it. Placement, face rotation, structure rotation and
 * mirroring, and contraption transforms all follow one pattern. Each reads NORMAL and the current
 * hinge from DoorGeometry.hingeSide, transforms both directions, and lets DoorGeometry.orient find
 * the EDGE that produces the new hinge.
 */
package com.dortalin.createfirefightingadd.content.blocks.copycat_door;

import com.simibubi.create.api.contraption.transformable.TransformableBlock;
import com.simibubi.create.content.contraptions.StructureTransform;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;

public class MultidirectionalTrapdoorBlock extends CopycatDoorBlock implements TransformableBlock {
    /**
     * The property is unfiltered, so all six directions are valid values; EDGE counts quarter
     * turns about this normal.
     */
    public static final DirectionProperty NORMAL = DirectionProperty.create("normal");
    public static final IntegerProperty EDGE = IntegerProperty.create("edge", 0, 3);

    public MultidirectionalTrapdoorBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(NORMAL, Direction.UP).setValue(EDGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(NORMAL, EDGE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The normal is the opposite of the clicked face. The hinge is the side that the click
        // point leans towards, measured from the centre of the placed block.
        Direction normal = context.getClickedFace().getOpposite();
        Vec3 offset = context.getClickLocation().subtract(context.getClickedPos().getCenter());
        Direction hinge = DoorGeometry.placementHinge(normal, offset, context.getHorizontalDirection());
        // Placing at a powered position gives a door that is already open, with POWERED set to
        // match.
        boolean powered = context.getLevel().hasNeighborSignal(context.getClickedPos());
        return DoorGeometry.orient(defaultBlockState(), normal, hinge)
                .setValue(OPEN, powered)
                .setValue(POWERED, powered);
    }

    @Override
    public BlockState getRotatedBlockState(BlockState state, Direction face) {
        // hingeSide is read from the old state before orient rewrites EDGE.
        return DoorGeometry.orient(
                state,
                rotate(state.getValue(NORMAL), face),
                rotate(DoorGeometry.hingeSide(state), face)
        );
    }

    /**
     * Turns a quarter about axis: clockwise for a positive axis direction and counter-clockwise
     * for a negative one. A direction on the axis itself is returned unchanged.
     */
    private static Direction rotate(Direction direction, Direction axis) {
        if (direction.getAxis() == axis.getAxis()) return direction;
        return axis.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? direction.getClockWise(axis.getAxis())
                : direction.getCounterClockWise(axis.getAxis());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return DoorGeometry.orient(
                state,
                rotation.rotate(state.getValue(NORMAL)),
                rotation.rotate(DoorGeometry.hingeSide(state))
        );
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return DoorGeometry.orient(
                state,
                mirror.mirror(state.getValue(NORMAL)),
                mirror.mirror(DoorGeometry.hingeSide(state))
        );
    }

    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        // Applies the mirror to both directions before the rotation.
        return DoorGeometry.orient(
                state,
                transform.rotateFacing(transform.mirrorFacing(state.getValue(NORMAL))),
                transform.rotateFacing(transform.mirrorFacing(DoorGeometry.hingeSide(state)))
        );
    }
}
