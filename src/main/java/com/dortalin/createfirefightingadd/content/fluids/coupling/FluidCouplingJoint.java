/*
 * Builds the physics-side description of a fluid coupling joint for the coupling physics
 * integration. `endpoint` turns a block's position, facing and settings into a world-space anchor
 * point plus a normal and a tangent axis. `request` checks that two endpoints can pair, then wraps
 * them with the controller's angular constraint under a fixed feature id. Callers build both
 * endpoints first and pass them to `request` together with the two sides' settings.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

import com.dortalin.createfirefightingadd.integration.synaxis.CouplingPhysics;

import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class FluidCouplingJoint {
    public static final ResourceLocation FEATURE = ResourceLocation.fromNamespaceAndPath(
            "createfirefightingadd",
            "fluid_coupling"
    );

    /**
     * The anchor is the type's joint pivot for the configured height, turned to the block's facing
     * and shifted to the block's corner. The two axes depend on the interface type.
     */
    public static CouplingPhysics.Endpoint endpoint(ResourceKey<Level> dimension,
                                                    UUID body,
                                                    BlockPos pos,
                                                    Direction facing,
                                                    FluidCouplingSettings settings,
                                                    UnaryOperator<Vec3> toWorldDirection) {
        Vec3 anchor = FluidCouplingGeometry.modelPoint(settings.type().jointPivot(settings.height()), facing)
                .add(Vec3.atLowerCornerOf(pos));
        boolean hard = settings.type().hardBoom();
        boolean passive = settings.type() == FluidCouplingInterfaces.BOOM_NOZZLE;
        // Hard booms use model +X as normal and +Y as tangent. The passive `BOOM_NOZZLE` negates
        // both, so it faces back toward its active partner. Any other type uses +Y as normal and
        // +X as tangent.
        Vec3 normal = hard ? new Vec3(passive ? -1 : 1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 tangent = hard ? new Vec3(0, passive ? -1 : 1, 0) : new Vec3(1, 0, 0);
        // Axes are first turned to the block facing, then mapped by the caller's operator, which
        // may include a moving body's rotation. They are re-normalized after that mapping.
        normal = toWorldDirection.apply(FluidCouplingGeometry.orient(normal, facing)).normalize();
        tangent = toWorldDirection.apply(FluidCouplingGeometry.orient(tangent, facing)).normalize();
        return new CouplingPhysics.Endpoint(dimension, body, vector(anchor), vector(normal), vector(tangent));
    }

    public static CouplingPhysics.Request request(UUID pair,
                                                  FluidCouplingSettings controller,
                                                  FluidCouplingSettings other,
                                                  CouplingPhysics.Endpoint a,
                                                  CouplingPhysics.Endpoint b) {
        // A pair is rejected unless it has an id and each type accepts the other. The controller
        // also must not be passive, and both endpoints must share a dimension.
        if (pair == null || !controller.type().accepts(other.type()) || !other.type().accepts(controller.type()) ||
                controller.type().activation() == FluidCouplingInterface.Activation.PASSIVE ||
                !a.dimension().equals(b.dimension()))
            throw new IllegalArgumentException("Invalid fluid coupling pair");
        // Only the controller's constraint is used; the other side's range settings are ignored.
        FluidCouplingSettings.Constraint rule = controller.constraint();
        return new CouplingPhysics.Request(FEATURE, pair, a, b, rule.mode(), rule.lower(), rule.upper(),
                rule.flipRange(), rule.modelZero());
    }

    private static Vector3d vector(Vec3 value) {
        return new Vector3d(value.x, value.y, value.z);
    }

    private FluidCouplingJoint() {}
}
