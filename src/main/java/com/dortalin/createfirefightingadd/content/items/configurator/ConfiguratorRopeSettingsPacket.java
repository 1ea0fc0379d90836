/*
 * Carries a full rope-physics settings snapshot from the client and the id of the configurator
 * menu it came from. The stream codec writes and reads the fields in one fixed order. The handler
 * runs on the server's main thread. It drops the packet if rope capture is unavailable or the
 * player's open menu does not match. It refuses players without permission level 2, and otherwise
 * saves through Config and reports the result in the action bar.
 */
package com.dortalin.createfirefightingadd.content.items.configurator;

import com.dortalin.createfirefightingadd.Config;
import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.compatibility.Capability;
import com.dortalin.createfirefightingadd.compatibility.CompatibilityManager;
import com.dortalin.createfirefightingadd.content.blocks.rope_latch.RopeSlideSettings;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Authorizes and persists a complete numeric rope-physics snapshot for the active configurator menu. */
@EventBusSubscriber(modid = "createfirefightingadd")
public record ConfiguratorRopeSettingsPacket(int containerId, RopeSlideSettings settings) implements CustomPacketPayload {
    public static final Type<ConfiguratorRopeSettingsPacket> TYPE =
            new Type<>(CreateFireFightingAdd.path("configurator_rope_settings"));

    /**
     * Reader and writer must keep the same field order, matching the RopeSlideSettings
     * constructor; the two tick and second counts go as VarInts and the rest as doubles. Java
     * evaluates the reader's arguments left to right, so reads occur in that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfiguratorRopeSettingsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.containerId);
                var s = packet.settings;
                buf.writeDouble(s.friction()); buf.writeDouble(s.geometricFriction()); buf.writeDouble(s.responseGain());
                buf.writeDouble(s.maxSpeed()); buf.writeDouble(s.gravityAcceleration());
                buf.writeDouble(s.gravityRetention()); buf.writeDouble(s.tautRatio());
                buf.writeVarInt(s.scanIntervalTicks()); buf.writeVarInt(s.searchDurationSeconds());
                buf.writeDouble(s.swingDamping()); buf.writeDouble(s.upperSwingDamping());
            },
            buf -> new ConfiguratorRopeSettingsPacket(buf.readVarInt(), new RopeSlideSettings(buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readVarInt(), buf.readVarInt(), buf.readDouble(), buf.readDouble())));

    @SubscribeEvent
    static void register(final RegisterPayloadHandlersEvent event) {
        // playToServer registers the payload as serverbound only.
        event.registrar("createfirefightingadd").playToServer(TYPE, STREAM_CODEC, (packet, context) -> handle(packet, context));
    }

    private static void handle(final ConfiguratorRopeSettingsPacket packet, final IPayloadContext context) {
        // enqueueWork defers the checks and the save to the main server thread, where menus and
        // config are touched.
        context.enqueueWork(() -> {
            // Ignore the packet when rope capture is not available.
            if (!CompatibilityManager.available(Capability.ROPE_CAPTURE)) return;
            // Silently discards stale packets: a different menu, a mismatched container id, or a
            // menu the player can no longer use.
            if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof MultifunctionConfiguratorMenu menu)
                    || menu.containerId != packet.containerId || !menu.stillValid(player)) return;
            // Authorization is checked after the menu match, so only a player with a live matching
            // menu sees the denial message.
            if (!player.hasPermissions(2)) {
                player.displayClientMessage(Component.translatable("rope_latch.settings.denied"), true);
                return;
            }
            var saved = Config.saveRopeSlideSettings(packet.settings);
            // saveRopeSlideSettings' boolean selects the saved or invalid message, and the true
            // flag sends it to the action bar.
            player.displayClientMessage(Component.translatable(saved ? "rope_latch.settings.saved"
                    : "rope_latch.settings.invalid"), true);
        });
    }

    @Override public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
