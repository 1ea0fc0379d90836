/*
 * Copycat door that slides, or folds in two when folds is set, and keeps FACING, HINGE and HALF
 * like a vanilla door. Two such doors side by side with the same facing and suitable hinges act as
 * a pair. Placement picks hinges to form pairs, partnerPos and matches find the partner, and
 * setOpen and the redstone handling move both doors together. Power is rechecked on neighbour
 * changes and once, one tick after placement.
 */
package com.dortalin.createfirefightingadd.content.blocks.copycat_door;

import com.simibubi.create.content.decoration.slidingDoor.SlidingDoorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

public class ShortSlidingDoorBlock extends CopycatDoorBlock {
    /**
     * Fixed per block at construction; it selects the folding or plain sliding path in
     * DoorGeometry for models, axes and open shapes.
     */
    public final boolean folds;

    public ShortSlidingDoorBlock(Properties properties, boolean folds) {
        super(properties);
        this.folds = folds;
        registerDefaultState(defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.NORTH)
                .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT)
                .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(DoorBlock.FACING, DoorBlock.HINGE, DoorBlock.HALF);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is the player's horizontal direction. The hinge starts on the right when the
        // click lands right of the block centre as seen along facing. For example, facing NORTH
        // makes right EAST, so hit.x > 0 gives RIGHT.
        Direction facing = context.getHorizontalDirection();
        BlockPos pos = context.getClickedPos();
        Vec3 hit = context.getClickLocation().subtract(pos.getCenter());
        Direction right = facing.getClockWise();
        DoorHingeSide hinge = hit.x * right.getStepX() + hit.z * right.getStepZ() > 0
                ? DoorHingeSide.RIGHT
                : DoorHingeSide.LEFT;
        // A neighbour of this same block with the same facing can override that choice. A
        // neighbour on the right asks for LEFT and one on the left asks for RIGHT, but only if the
        // neighbour's own hinge differs from the asked value. The right side is checked first, and
        // the first override wins. Example: a right neighbour hinged RIGHT makes this door LEFT.
        for (Direction side : new Direction[]{right, right.getOpposite()}) {
            BlockState neighbor = context.getLevel().getBlockState(pos.relative(side));
            if (neighbor.is(this) && neighbor.getValue(DoorBlock.FACING) == facing) {
                DoorHingeSide desired = side == right ? DoorHingeSide.LEFT : DoorHingeSide.RIGHT;
                if (neighbor.getValue(DoorBlock.HINGE) != desired) {
                    hinge = desired;
                    break;
                }
            }
        }
        return defaultBlockState()
                .setValue(DoorBlock.FACING, facing)
                .setValue(DoorBlock.HINGE, hinge);
    }

    /**
     * A LEFT hinge pairs with the block clockwise of facing, and a RIGHT hinge with the block
     * counter-clockwise. For facing NORTH, a LEFT door's partner is to the east.
     */
    public static BlockPos partnerPos(BlockPos pos, BlockState state) {
        Direction facing = state.getValue(DoorBlock.FACING);
        return pos.relative(state.getValue(DoorBlock.HINGE) == DoorHingeSide.LEFT ? facing.getClockWise() : facing.getCounterClockWise());
    }

    /**
     * Any block that is not a short sliding door never matches. Otherwise the check is delegated
     * to Create's SlidingDoorBlock.isDoubleDoor, passing this state with OPEN set opposite to the
     * other's.
     */
    public static boolean matches(BlockState state, BlockState other) {
        if (!(other.getBlock() instanceof ShortSlidingDoorBlock))
            return false;
        return SlidingDoorBlock.isDoubleDoor(
                state.setValue(OPEN, !other.getValue(OPEN)),
                state.getValue(DoorBlock.HINGE),
                state.getValue(DoorBlock.FACING),
                other
        );
    }

    @Override
    public void setOpen(Level level, BlockPos pos, BlockState state, boolean open, Player player) {
        // The partner is read before this block changes. It is switched through the parent's
        // setOpen only when matches accepts it against the old state.
        BlockPos otherPos = partnerPos(pos, state);
        BlockState other = level.getBlockState(otherPos);
        super.setOpen(level, pos, state, open, player);
        if (matches(state, other))
            super.setOpen(level, otherPos, other, open, player);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        // Only a new placement schedules the tick; a state change within this same block does not.
        // The tick runs one game tick later on the server and reruns neighborChanged, so a door
        // placed beside a signal or a powered partner takes that power at once.
        if (!old.is(this) && !level.isClientSide) level.scheduleTick(pos, this, 1);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        neighborChanged(state, level, pos, this, pos, false);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block source, BlockPos from, boolean moving) {
        // A matched pair shares power: a signal at either block powers both. If POWERED is
        // unchanged nothing is written. Otherwise both blocks get the new POWERED with client
        // updates, and setOpen opens or closes the pair to match.
        if (level.isClientSide) return;
        BlockPos otherPos = partnerPos(pos, state);
        BlockState other = level.getBlockState(otherPos);
        boolean paired = matches(state, other);
        boolean powered = level.hasNeighborSignal(pos) || paired && level.hasNeighborSignal(otherPos);
        if (powered == state.getValue(POWERED)) return;
        state = state.setValue(POWERED, powered);
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        if (paired) level.setBlock(otherPos, other.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
        setOpen(level, pos, state, powered, null);
    }

    @Override
    public BlockState getRotatedBlockState(BlockState state, Direction face) {
        // Rotating about a vertical face cycles FACING through the property's values; any other
        // face cycles HINGE.
        return face.getAxis() == Direction.Axis.Y
                ? state.cycle(DoorBlock.FACING)
                : state.cycle(DoorBlock.HINGE);
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(DoorBlock.FACING,
                rotation.rotate(state.getValue(DoorBlock.FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirror.NONE returns the state unchanged. Any other mirror reflects FACING and swaps
        // HINGE.
        return mirror == Mirror.NONE
                ? state
                : state.setValue(DoorBlock.FACING,
                mirror.mirror(state.getValue(DoorBlock.FACING))).cycle(DoorBlock.HINGE);
    }
}
