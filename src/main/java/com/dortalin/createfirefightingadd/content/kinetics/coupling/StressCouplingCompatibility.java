/*
 * Decides whether the coupling feature can run by checking that the Synaxis constraint API is on
 * the classpath, and tells a player when it cannot.
 */
package com.dortalin.createfirefightingadd.content.kinetics.coupling;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** The shared coupling backend: its probe and the message shown while couplings are disabled. */
public final class StressCouplingCompatibility {
    /**
     * The COUPLING probe, run by CompatibilityManager while it resolves COUPLING, so it must not ask
     * the manager about COUPLING. It checks the Synaxis constraint API the coupling joints use,
     * without initializing it; a missing class or member throws.
     */
    public static boolean enabled() throws ReflectiveOperationException {
        // initialize=false resolves the class without running its static initialisers; a missing
        // class throws ClassNotFoundException.
        var constraints = Class.forName("dev.synaxis.api.SynaxisConstraints", false,
                StressCouplingCompatibility.class.getClassLoader());
        constraints.getMethod("of", ServerLevel.class);
        // Each lookup throws NoSuchMethodException when the signature differs, so reaching true
        // means every member the joints call exists.
        constraints.getMethod("add", ResourceLocation.class, UUID.class, CompoundTag.class, boolean.class);
        constraints.getMethod("contains", UUID.class);
        constraints.getMethod("live", UUID.class);
        constraints.getMethod("remove", UUID.class);
        constraints.getMethod("removing", UUID.class);
        return true;
    }

    /**
     * Callers run on both sides and may pass no player, so the action-bar message is sent from the
     * server side only.
     */
    public static void notifyPlayer(@Nullable Player player) {
        // The second argument, true, puts the message on the action bar instead of in chat.
        if (player != null && !player.level().isClientSide())
            player.displayClientMessage(Component.translatable("createfirefightingadd.compatibility.disabled"), true);
    }

    private StressCouplingCompatibility() {}
}
