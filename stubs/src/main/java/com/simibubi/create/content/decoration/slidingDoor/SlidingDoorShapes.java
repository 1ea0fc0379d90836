// Stand-in for Create's SlidingDoorShapes (the host): the shape of an open sliding or folding door. A sliding panel has
// moved 13/16 towards its hinge side, leaving 3/16 in the doorway; a folding door stands as two half-width leaves folded
// up across the hinge jamb, half a block deep.
package com.simibubi.create.content.decoration.slidingDoor;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SlidingDoorShapes {
    public static VoxelShape get(Direction facing, boolean rightHinge, boolean fold) {
        // In sixteenths, for a door facing NORTH (closed at z 13..16) hinged on the west: minX, minZ, maxX, maxZ.
        double[] box = fold ? new double[] {-3, 8, 3, 16} : new double[] {-13, 13, 3, 16};
        if (rightHinge) box = new double[] {16 - box[2], box[1], 16 - box[0], box[3]};
        for (Direction turned = Direction.NORTH; turned != facing; turned = turned.getClockWise())
            box = new double[] {16 - box[3], box[0], 16 - box[1], box[2]};
        return Block.box(box[0], 0, box[1], box[2], 16, box[3]);
    }
}
