// Stand-in for Simulated's ZiplineClientManager (the host): the click handler for ropes. hoveringRope is the rope
// under the crosshair (set by its hover check); a use click on it starts riding it. Leaving the world forgets both.
package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import java.util.UUID;

import dev.simulated_team.simulated.util.click_interactions.InteractCallback;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ZiplineClientManager implements InteractCallback {
    public static final ZiplineClientManager INSTANCE = new ZiplineClientManager();
    public static UUID hoveringRope;
    /** The rope the player rides, null when not on a zipline. */
    public static UUID ridingRope;

    static {
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> hoveringRope = ridingRope = null);
    }

    @Override
    public InteractCallback.Result onUse(int button, int action, KeyMapping key) {
        if (hoveringRope == null) return InteractCallback.Result.empty();
        ridingRope = hoveringRope;
        return InteractCallback.Result.consume();
    }
}
