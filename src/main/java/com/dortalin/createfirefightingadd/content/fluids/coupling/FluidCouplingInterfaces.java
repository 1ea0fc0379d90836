/*
 * Defines the five concrete coupling interfaces and which of them pair. FREE pairs with FREE, the
 * boom receptacle with the boom nozzle, and the hose drogue with the hose probe. Every type except
 * FREE locks its link, and each locked pair has one ACTIVE side and one PASSIVE side. Contact and
 * joint points are built from FluidCouplingGeometry in mount pixels.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public enum FluidCouplingInterfaces implements FluidCouplingInterface {
    FREE("free", Activation.FREE),
    RECEPTACLE("boom_receptacle", Activation.ACTIVE),
    BOOM_NOZZLE("boom_nozzle", Activation.PASSIVE),
    HOSE_DROGUE("hose_drogue", Activation.ACTIVE),
    HOSE_PROBE("hose_probe", Activation.PASSIVE);

    private final ResourceLocation id;
    private final Activation activation;

    FluidCouplingInterfaces(String path, Activation activation) {
        // Every id shares the createfirefightingadd namespace, with the given path.
        this.id = ResourceLocation.fromNamespaceAndPath("createfirefightingadd", path);
        this.activation = activation;
    }

    @Override public ResourceLocation id() { return id; }
    @Override public Activation activation() { return activation; }
    @Override public boolean locksConstraint() { return this != FREE; }
    public boolean hardBoom() { return this == RECEPTACLE || this == BOOM_NOZZLE; }
    public boolean hose() { return this == HOSE_DROGUE || this == HOSE_PROBE; }

    @Override public boolean accepts(FluidCouplingInterface other) {
        if (other == null) return false;
        return switch (this) {
            // Matching compares ids rather than instances, so any FluidCouplingInterface with the
            // partner's id is accepted.
            case FREE -> other.id().equals(FREE.id);
            case RECEPTACLE -> other.id().equals(BOOM_NOZZLE.id);
            case BOOM_NOZZLE -> other.id().equals(RECEPTACLE.id);
            case HOSE_DROGUE -> other.id().equals(HOSE_PROBE.id);
            case HOSE_PROBE -> other.id().equals(HOSE_DROGUE.id);
        };
    }

    /**
     * Only FREE reads freeHeight, and it throws outside 0 to 4. Only RECEPTACLE reads pitch. The
     * others are fixed; BOOM_NOZZLE gives (8, 23.475, 8).
     */
    @Override public Vec3 contact(int freeHeight, double pitchDegrees) {
        return switch (this) {
            case FREE -> FluidCouplingGeometry.freeAnchor(freeHeight);
            case RECEPTACLE -> FluidCouplingGeometry.receptacleContact(pitchDegrees);
            case BOOM_NOZZLE -> FluidCouplingGeometry.nozzleToMount(FluidCouplingGeometry.nozzleTip());
            // hoseToMount maps (7, 8, 8) to (8, 9, 8) for the drogue and (-6, 8, 8) to (8, 22, 8)
            // for the probe.
            case HOSE_DROGUE -> FluidCouplingGeometry.hoseToMount(new Vec3(7, 8, 8));
            case HOSE_PROBE -> FluidCouplingGeometry.hoseToMount(new Vec3(-6, 8, 8));
        };
    }

    @Override public Vec3 jointPivot(int freeHeight) {
        return switch (this) {
            case FREE -> FluidCouplingGeometry.freeAnchor(freeHeight);
            // The receptacle turns about PITCH_PIVOT, and its contact swings around that point
            // with pitch.
            case RECEPTACLE -> FluidCouplingGeometry.PITCH_PIVOT;
            case BOOM_NOZZLE -> FluidCouplingGeometry.nozzleToMount(FluidCouplingGeometry.nozzleJointPivot());
            // Hose types ignore both arguments, so their joint pivot is their fixed contact point.
            case HOSE_DROGUE, HOSE_PROBE -> contact(freeHeight, 0);
        };
    }
}
