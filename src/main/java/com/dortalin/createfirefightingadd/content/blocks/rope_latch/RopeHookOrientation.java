/*
 * Builds the hook model's rotation from the block's FACING and AXIS_ALONG_FIRST_COORDINATE state:
 * a yaw about Y, then a pitch about X, then an optional quarter turn about Y.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;

/**
 * Model rotation for the rope hook, derived from the block's facing and axis state.
 */
final class RopeHookOrientation {
    private RopeHookOrientation() {
    }

    static Quaternionf rotation(final BlockState state) {
        final Direction facing = state.getValue(RopeLatchBlock.FACING);
        final boolean axisAlongFirst = state.getValue(RopeLatchBlock.AXIS_ALONG_FIRST_COORDINATE);
        final boolean upright = facing.getAxis() == Direction.Axis.Y;
        final int yaw = switch (facing) {
            case EAST -> 270;
            case NORTH -> 180;
            case WEST -> 90;
            // SOUTH, UP and DOWN land here; only UP or DOWN with the axis flag cleared get a 90°
            // yaw.
            default -> upright && !axisAlongFirst ? 90 : 0;
        };
        final int pitch = facing == Direction.UP ? 0 : facing == Direction.DOWN ? 180 : 270;
        // For X-facing blocks the quarter turn follows the axis flag, and for Z-facing blocks its
        // inverse; e.g. EAST with the flag set turns an extra 90°.
        final boolean quarterTurn = !upright && (facing.getAxis() == Direction.Axis.X ? axisAlongFirst : !axisAlongFirst);
        return new Quaternionf()
                .rotateY((float) Math.toRadians(-yaw))
                .rotateX((float) Math.toRadians(-pitch))
                .rotateY(quarterTurn ? Mth.HALF_PI : 0.0f);
    }
}
