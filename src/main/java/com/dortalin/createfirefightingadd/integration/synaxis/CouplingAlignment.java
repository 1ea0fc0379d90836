/*
 * Starts and tracks a temporary Synaxis drive that brings two coupling ends together. begin writes
 * both endpoints and the joint options into a tag under a fresh random id; the returned Session
 * lets the caller poll for the drive vanishing and must be closed to remove it.
 */
package com.dortalin.createfirefightingadd.integration.synaxis;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import dev.synaxis.api.SynaxisConstraints;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Pulls two bodies together until their coupling anchors meet: a transient Synaxis drive between the two endpoints
 * that the physics step works on. The caller watches the anchors and enforces the time limit.
 */
public final class CouplingAlignment {
    public static final ResourceLocation SYSTEM = CreateFireFightingAdd.path("coupling_alignment");

    /**
     * Null when no drive can start: the ends are in different dimensions, or neither is on a body that can move.
     * Free drives only bring the anchors together; the others also line up the axes for the joint mode.
     */
    public static @Nullable Session begin(CouplingPhysics.Endpoint self, CouplingPhysics.Endpoint other, int mode,
                                          boolean free, double range) {
        // constraints returns null when the server or the dimension is absent, and the instanceof
        // pattern then fails, so that case also yields null.
        if (!self.dimension().equals(other.dimension()) || self.body() == null && other.body() == null ||
                !(CouplingPhysics.constraints(self.dimension()) instanceof SynaxisConstraints constraints)) return null;
        CompoundTag drive = new CompoundTag();
        drive.put("A", CouplingPhysics.endpoint(self));
        drive.put("B", CouplingPhysics.endpoint(other));
        drive.putInt("Mode", mode);
        drive.putBoolean("Free", free);
        drive.putDouble("Range", range);
        // A new random id per call, so repeated attempts never share a drive.
        UUID id = UUID.randomUUID();
        constraints.add(SYSTEM, id, drive, false);
        return new Session(constraints, id);
    }

    public static final class Session {
        private final SynaxisConstraints constraints;
        private final UUID id;

        private Session(SynaxisConstraints constraints, UUID id) {
            this.constraints = constraints;
            this.id = id;
        }

        /** The physics system dropped the drive before the anchors met. */
        public boolean failed() { return !constraints.contains(id); }

        /**
         * Removes the drive; call it once the anchors meet or the caller's time runs out, since
         * nothing else here removes it.
         */
        public void close() { constraints.remove(id); }
    }

    private CouplingAlignment() {}
}
