/*
 * Creates, checks, removes and persists the joint constraints of coupled pairs in Synaxis. A
 * handle given to callers is an opaque Object wrapping dimension, feature and pair id; callers
 * keep it, save it with saveReference, restore it with restoreReference and pass it back to
 * update, active and remove. Each call looks up the level's constraint set again through the
 * running server and does nothing when that server or dimension is absent.
 */
package com.dortalin.createfirefightingadd.integration.synaxis;

import dev.synaxis.api.SynaxisConstraints;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * Coupling joints as Synaxis constraints owned by the coupling feature. A constraint is keyed by its pair id, so the
 * saved data can remove it by pair alone.
 */
public final class CouplingPhysics {
    /**
     * One end of a joint. The anchor is in the body's own block space (world block space when body is null);
     * normal and tangent are world directions.
     */
    public record Endpoint(ResourceKey<Level> dimension, @Nullable UUID body, Vector3d anchor, Vector3d normal,
                           Vector3d tangent) {}

    /** Mode 0 is a free ball joint, 1 a hinge about the normal limited to lower..upper, 2 a locked joint. */
    public record Request(ResourceLocation feature, UUID pair, Endpoint a, Endpoint b, int mode, double lower,
                          double upper, boolean flipRange, boolean modelZero) {}

    /** The handle of one constraint: where it lives and under which owner and id. */
    private record Constraint(ResourceKey<Level> dimension, ResourceLocation feature, UUID id) {}

    /**
     * Creates the pair's constraint, or keeps the one a restored or released reference still names.
     */
    public static Object update(@Nullable Object reference, Request request) {
        // Only endpoint a's dimension is used to place the constraint.
        Constraint constraint = new Constraint(request.a().dimension(), request.feature(), request.pair());
        // Adds only when the reference differs from this pair's handle or Synaxis no longer holds
        // the id, so a restored handle whose constraint survived is kept as is; the handle is
        // returned even when no level was found.
        if (constraints(constraint.dimension()) instanceof SynaxisConstraints s && !(constraint.equals(reference) && s.contains(constraint.id())))
            s.add(request.feature(), request.pair(), joint(request), true);
        return constraint;
    }

    public static boolean active(@Nullable Object constraint) {
        // Uses Synaxis's live check rather than contains; false for a null or foreign reference
        // and when the level is absent.
        return constraint instanceof Constraint c && constraints(c.dimension()) instanceof SynaxisConstraints s && s.live(c.id());
    }

    public static void remove(@Nullable Object constraint) {
        // Anything that is not a handle from update or restoreReference is ignored.
        if (constraint instanceof Constraint c && constraints(c.dimension()) instanceof SynaxisConstraints s) s.remove(c.id());
    }

    /** Removes a pair's constraint by its id; the removal is done at the next physics step. */
    public static void remove(ServerLevel level, UUID pair) { SynaxisConstraints.of(level).remove(pair); }

    public static boolean removing(ServerLevel level, UUID pair) { return SynaxisConstraints.of(level).removing(pair); }

    public static CompoundTag saveReference(@Nullable Object constraint) {
        CompoundTag tag = new CompoundTag();
        if (constraint instanceof Constraint c) {
            // Dimension and feature are stored as resource-location strings and parsed back by
            // restoreReference.
            tag.putString("Dimension", c.dimension().location().toString());
            tag.putString("Feature", c.feature().toString());
            tag.putUUID("Id", c.id());
        }
        return tag;
    }

    public static @Nullable Object restoreReference(CompoundTag tag) {
        // A tag without Id, such as the empty tag saved for a null reference, restores to null.
        if (!tag.hasUUID("Id")) return null;
        return new Constraint(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension"))),
                ResourceLocation.parse(tag.getString("Feature")), tag.getUUID("Id"));
    }

    static @Nullable SynaxisConstraints constraints(ResourceKey<Level> dimension) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel level = server == null ? null : server.getLevel(dimension);
        // Null when no server is running or the dimension is not loaded.
        return level == null ? null : SynaxisConstraints.of(level);
    }

    private static CompoundTag joint(Request request) {
        CompoundTag tag = new CompoundTag();
        tag.put("A", endpoint(request.a()));
        tag.put("B", endpoint(request.b()));
        tag.putInt("Mode", request.mode());
        tag.putDouble("Lower", request.lower());
        tag.putDouble("Upper", request.upper());
        tag.putBoolean("FlipRange", request.flipRange());
        tag.putBoolean("ModelZero", request.modelZero());
        return tag;
    }

    static CompoundTag endpoint(Endpoint endpoint) {
        CompoundTag tag = new CompoundTag();
        // Body is left out for a world endpoint, so its anchor is read in world block space.
        if (endpoint.body() != null) tag.putUUID("Body", endpoint.body());
        tag.put("Anchor", vector(endpoint.anchor()));
        tag.put("Normal", vector(endpoint.normal()));
        tag.put("Tangent", vector(endpoint.tangent()));
        return tag;
    }

    private static CompoundTag vector(Vector3d value) {
        CompoundTag tag = new CompoundTag();
        // Each vector becomes a compound of X, Y and Z doubles.
        tag.putDouble("X", value.x);
        tag.putDouble("Y", value.y);
        tag.putDouble("Z", value.z);
        return tag;
    }

    private CouplingPhysics() {}
}
