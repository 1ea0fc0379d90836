// Stand-in for Create's SlidingDoorBlock (the host): only its test for two doors forming a double door.
package com.simibubi.create.content.decoration.slidingDoor;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

public class SlidingDoorBlock extends DoorBlock {
    public SlidingDoorBlock(Properties properties) { super(properties); }

    public static boolean isDoubleDoor(BlockState state, DoorHingeSide hinge, Direction facing, BlockState other) {
        return other.getBlock() == state.getBlock() && other.getValue(HINGE) != hinge && other.getValue(FACING) == facing
                && other.getValue(OPEN) != state.getValue(OPEN) && other.getValue(HALF) == state.getValue(HALF);
    }
}
