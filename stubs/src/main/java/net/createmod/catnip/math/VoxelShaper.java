// Stand-in for Catnip's VoxelShaper (the host): one shape turned to each direction about the block centre.
package net.createmod.catnip.math;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class VoxelShaper {
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    /** shape is given facing `facing`; the shaper holds it turned to every direction. */
    public static VoxelShaper forDirectional(VoxelShape shape, Direction facing) {
        VoxelShaper shaper = new VoxelShaper();
        for (Direction direction : Direction.values()) shaper.shapes.put(direction, rotate(shape, step(facing), step(direction)));
        return shaper;
    }

    public VoxelShape get(Direction direction) { return shapes.get(direction); }

    private static Vector3f step(Direction d) { return new Vector3f(d.getStepX(), d.getStepY(), d.getStepZ()); }

    private static VoxelShape rotate(VoxelShape shape, Vector3f from, Vector3f to) {
        Quaternionf rotation = new Quaternionf().rotationTo(from, to);
        List<AABB> boxes = new ArrayList<>();
        for (AABB box : shape.toAabbs()) {
            Vector3f a = rotation.transform(new Vector3f((float) box.minX - .5f, (float) box.minY - .5f, (float) box.minZ - .5f));
            Vector3f b = rotation.transform(new Vector3f((float) box.maxX - .5f, (float) box.maxY - .5f, (float) box.maxZ - .5f));
            boxes.add(new AABB(round(Math.min(a.x, b.x)), round(Math.min(a.y, b.y)), round(Math.min(a.z, b.z)),
                    round(Math.max(a.x, b.x)), round(Math.max(a.y, b.y)), round(Math.max(a.z, b.z))));
        }
        return boxes.stream().map(Shapes::create).reduce(Shapes.empty(), (x, y) -> Shapes.or(x, y));
    }

    private static double round(float v) { return Math.round((v + .5) * 1e5) / 1e5; }
}
