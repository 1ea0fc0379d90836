// Stand-in for Simulated's DirectionalAxisShaper (the host): a shape given facing up, turned to each facing, and its
// quarter turn about the facing for the other axis.
package dev.simulated_team.simulated.util;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DirectionalAxisShaper {
    private final VoxelShaper alongFirst;
    private final VoxelShaper alongSecond;

    private DirectionalAxisShaper(VoxelShape shape) {
        alongFirst = VoxelShaper.forDirectional(shape, Direction.UP);
        List<AABB> turned = new ArrayList<>();
        for (AABB box : shape.toAabbs()) turned.add(new AABB(box.minZ, box.minY, 1 - box.maxX, box.maxZ, box.maxY, 1 - box.minX));
        alongSecond = VoxelShaper.forDirectional(turned.stream().map(Shapes::create).reduce(Shapes.empty(), (a, b) -> Shapes.or(a, b)), Direction.UP);
    }

    public static DirectionalAxisShaper make(VoxelShape shape) { return new DirectionalAxisShaper(shape); }

    public VoxelShape get(Direction facing, boolean axisAlongFirst) { return (axisAlongFirst ? alongFirst : alongSecond).get(facing); }
}
