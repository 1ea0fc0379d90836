package com.dortalin.createfirefightingadd.content.fluids.coupling;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Physical identity of a coupling endpoint. Points are expressed in the
 * owning mount's 1/16-block axes.
 */
public interface FluidCouplingInterface {
    /**
     * Role of an endpoint when pairing.
     */
    enum Activation { FREE, ACTIVE, PASSIVE }

    ResourceLocation id();
    boolean accepts(FluidCouplingInterface other);
    Activation activation();
    /** True for interfaces that form a locked link instead of a free one. */
    boolean locksConstraint();
    /**
     * Contact point in mount pixels for the given free height and pitch.
     */
    Vec3 contact(int freeHeight, double pitchDegrees);
    Vec3 jointPivot(int freeHeight);
}
