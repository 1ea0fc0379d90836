// Stand-in for Sable's Pose3d (the host): a body's pose; a plot point p maps to the world as
// orientation * (p - rotationPoint) + position.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d {
    private final Vector3d position;
    private final Quaterniond orientation;
    private final Vector3d rotationPoint;

    public Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint) {
        this.position = position;
        this.orientation = orientation;
        this.rotationPoint = rotationPoint;
    }

    public Pose3d(Pose3d other) {
        this(new Vector3d(other.position), new Quaterniond(other.orientation), new Vector3d(other.rotationPoint));
    }

    public Vector3d position() { return position; }
    public Quaterniond orientation() { return orientation; }
    public Vector3d rotationPoint() { return rotationPoint; }

    public Vector3d transformPosition(Vector3d p) { return orientation.transform(p.sub(rotationPoint)).add(position); }
    public Vector3d transformPositionInverse(Vector3d p) { return orientation.transformInverse(p.sub(position)).add(rotationPoint); }
    public Vector3d transformNormal(Vector3d n) { return orientation.transform(n); }
    public Vector3d transformNormalInverse(Vector3d n) { return orientation.transformInverse(n); }

    public Vec3 transformPosition(Vec3 p) { return vec(transformPosition(vector(p))); }
    public Vec3 transformPositionInverse(Vec3 p) { return vec(transformPositionInverse(vector(p))); }
    public Vec3 transformNormal(Vec3 n) { return vec(transformNormal(vector(n))); }
    public Vec3 transformNormalInverse(Vec3 n) { return vec(transformNormalInverse(vector(n))); }

    private static Vector3d vector(Vec3 v) { return new Vector3d(v.x, v.y, v.z); }
    private static Vec3 vec(Vector3d v) { return new Vec3(v.x, v.y, v.z); }
}
