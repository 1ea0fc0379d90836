/*
 * Server-side hooks that keep clients in step with the compatibility state and block disabled
 * content. A capability mask goes to each player at login, and to every player whenever the
 * manager's revision changes. Right-clicks involving a disabled held item or a disabled block are
 * cancelled, and disabled items are removed from block drops. A summary is logged once the server
 * has started.
 */
package com.dortalin.createfirefightingadd.compatibility;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "createfirefightingadd")
public final class CompatibilityEvents {
    /**
     * Revision last broadcast. It starts at 0, so a non-zero revision is sent on the first tick.
     */
    private static long syncedRevision;

    private CompatibilityEvents() {}

    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        CompatibilityManager.logSummary();
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player,
                    new CompatibilitySyncPacket(CompatibilityManager.mask()));
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        long revision = CompatibilityManager.revision();
        if (syncedRevision == revision) return;
        syncedRevision = revision;
        CompatibilitySyncPacket packet = new CompatibilitySyncPacket(CompatibilityManager.mask());
        // One packet is built per change and sent to each online player.
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, packet);
        }
    }

    /**
     * Highest priority so the cancellation happens before other handlers act on the click.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent.RightClickBlock event) {
        Block block = event.getLevel().getBlockState(event.getPos()).getBlock();
        boolean heldDisabled = !ComponentPolicies.enabled(event.getItemStack());
        boolean blockDisabled = !ComponentPolicies.enabled(block);
        // Recovery case: an empty hand on the rope connector master block is allowed through even
        // when that block is disabled.
        boolean recovery = BuiltInRegistries.BLOCK.getKey(block).equals(
                CreateFireFightingAdd.path("rope_connector_master"))
                && event.getItemStack().isEmpty();
        // The click passes only when the held item is enabled and the block is either enabled or
        // in the recovery case. For example, an enabled item used on a disabled block is
        // cancelled.
        if (!heldDisabled && (!blockDisabled || recovery)) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        // The event fires on both sides, so the action-bar message is sent only from the server to
        // avoid showing it twice.
        if (!event.getLevel().isClientSide()) {
            event.getEntity().displayClientMessage(
                    Component.translatable("createfirefightingadd.compatibility.disabled"), true);
        }
    }

    @SubscribeEvent
    public static void drops(BlockDropsEvent event) {
        // Block drops lose every item stack that the policy disables.
        event.getDrops().removeIf(item -> !ComponentPolicies.enabled(item.getItem()));
    }
}
