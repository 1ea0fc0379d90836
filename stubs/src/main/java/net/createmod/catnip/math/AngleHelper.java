// Stand-in for Catnip's AngleHelper (the host): the Y angle, in degrees, that turns a model to face a direction.
package net.createmod.catnip.math;

import net.minecraft.core.Direction;

public final class AngleHelper {
    public static float horizontalAngle(Direction facing) {
        if (facing.getAxis().isVertical()) return 0;
        float angle = facing.toYRot();
        return facing.getAxis() == Direction.Axis.X ? -angle : angle;
    }

    private AngleHelper() {}
}
