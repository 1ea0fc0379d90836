/*
 * Converts between the rocker model's voxel space and block-local coordinates for a given facing
 * and arm angle. point shifts a model point to the pivot at voxel (26, 8, 8), scales to blocks,
 * rotates about model Z, swaps axes and orients the result via FluidCouplingGeometry; inverse
 * undoes those steps in reverse order. The other methods build on this pair: finding which core
 * half a hit lies in, splitting the core box, boxing transformed cuboids and clipping rays against
 * INTERACTION_BOX.
 */
package com.dortalin.createfirefightingadd.content.kinetics.rocker;

import com.dortalin.createfirefightingadd.content.fluids.coupling.FluidCouplingGeometry;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RockerGeometry {
	// Model coordinates in voxels. X/Y are flat, Z is the 3-voxel thickness.
	public static final AABB INTERACTION_BOX = new AABB(-16, 5, 10, 32, 11, 13);

	private RockerGeometry() {
	}

	public static AABB coreHalf(Direction face, int side, AABB bounds) {
		// Split the core bounds along the model's Y axis.
		AABB local = new AABB(inverse(new Vec3(bounds.minX, bounds.minY, bounds.minZ), face, 0), inverse(new Vec3(bounds.maxX, bounds.maxY, bounds.maxZ), face, 0));
		double mid = (local.minY + local.maxY) / 2;
		return new AABB(local.minX, side > 0 ? mid : local.minY, local.minZ, local.maxX, side > 0 ? local.maxY : mid, local.maxZ);
	}

	public static int selectionSide(Vec3 local, Direction face, AABB bounds) {
		// Inflated by 1e-5 so hits exactly on the far faces, which AABB.contains excludes, still
		// count; points outside return 0.
		if (!bounds.inflate(1.0e-5).contains(local))
			return 0;
		Vec3 p = inverse(local, face, 0);
		// Model Y 8 is the pivot height: at or above gives side 1, below gives -1.
		return p.y >= 8 ? 1 : -1;
	}

	public static Vec3 point(Vec3 source, Direction face, double inputAngle) {
		Vec3 p = rotate(source.subtract(26, 8, 8).scale(1 / 16f), inputAngle);
		// Swap model axes before orienting to the block's facing.
		return FluidCouplingGeometry.orient(new Vec3(p.x, -p.z, p.y), face).add(.5, .5, .5);
	}

	public static Vec3 inverse(Vec3 local, Direction face, double inputAngle) {
		Vec3 p = FluidCouplingGeometry.unorient(local.subtract(.5, .5, .5), face);
		// The swap (x, z, -y) undoes point's (x, -z, y) before the rotation is reversed.
		return rotate(new Vec3(p.x, p.z, -p.y), -inputAngle).scale(16).add(26, 8, 8);
	}

	private static Vec3 rotate(Vec3 p, double inputAngle) {
		double radians = Math.toRadians(inputAngle), cos = Math.cos(radians), sin = Math.sin(radians);
		// Rotates about model Z; at 90 degrees, (1, 0, 0) becomes (0, -1, 0).
		return new Vec3(p.x * cos + p.y * sin, p.y * cos - p.x * sin, p.z);
	}

	public static AABB box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ, Direction face, double inputAngle) {
		// Starts as an inverted infinite box so the first corner sets both bounds; the result
		// encloses all eight transformed corners.
		Vec3 min = new Vec3(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY), max = min.scale(-1);
		for (int i = 0; i < 8; i++) {
			Vec3 p = point(new Vec3((i & 1) == 0 ? minX : maxX, (i & 2) == 0 ? minY : maxY, (i & 4) == 0 ? minZ : maxZ), face, inputAngle);
			min = new Vec3(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
			max = new Vec3(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
		}
		return new AABB(min, max);
	}

	public static Vec3 clip(Vec3 start, Vec3 end, Direction face, double inputAngle) {
		Vec3 a = inverse(start, face, inputAngle), b = inverse(end, face, inputAngle);
		// The ray is tested in model space, where INTERACTION_BOX is axis-aligned, and the hit is
		// mapped back; null when the ray misses.
		return INTERACTION_BOX.clip(a, b).map(hit -> point(hit, face, inputAngle)).orElse(null);
	}
}
