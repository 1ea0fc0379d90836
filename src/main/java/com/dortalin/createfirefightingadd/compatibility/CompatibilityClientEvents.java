/*
 * Client-side hooks that filter creative tabs by component visibility and refresh the client
 * compatibility snapshot whenever the manager's revision changes. They also reset the snapshot on
 * logout.
 */
package com.dortalin.createfirefightingadd.compatibility;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

@EventBusSubscriber(modid = "createfirefightingadd", value = Dist.CLIENT)
public final class CompatibilityClientEvents {
    /**
     * Last revision seen. Polling it each client tick refreshes the snapshot once per change
     * rather than every tick. It starts at 0, so any other revision triggers a refresh on the
     * first tick.
     */
    private static long localRevision;

    private CompatibilityClientEvents() {}

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        CompatibilityCreativeContents.filter(event, ComponentPolicies::visible);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        long revision = CompatibilityManager.revision();
        if (localRevision == revision) return;
        localRevision = revision;
        CompatibilitySnapshot.refresh();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        CompatibilitySnapshot.reset();
    }
}
