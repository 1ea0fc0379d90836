/*
 * Carries a request to cut one rope from the client to the server: the dimension id, the connector
 * position, the rope UUID and the hand holding the cutting tool. The payload is registered as
 * play-to-server when payload handlers are registered. On arrival, its handling is queued to run
 * later, and only a ServerPlayer sender is passed on to SmartRopeCompatibility.cut.
 */
package com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "createfirefightingadd")
public record SmartRopeCutPacket(ResourceLocation dimension, BlockPos pos, UUID rope, InteractionHand hand)
    implements CustomPacketPayload {

    public static final Type<SmartRopeCutPacket> TYPE = new Type<>(CreateFireFightingAdd.path("smart_rope_cut"));
    /**
     * Fields are written and read in the same order: dimension, position, UUID, then hand.
     * Changing the order on only one side would misread the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SmartRopeCutPacket> CODEC = StreamCodec.of((buf, packet) -> {
        buf.writeResourceLocation(packet.dimension);
        buf.writeBlockPos(packet.pos);
        buf.writeUUID(packet.rope);
        buf.writeEnum(packet.hand);
    }, buf -> new SmartRopeCutPacket(buf.readResourceLocation(), buf.readBlockPos(), buf.readUUID(), buf.readEnum(InteractionHand.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @SubscribeEvent
    static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("createfirefightingadd").playToServer(TYPE, CODEC, (packet, context) ->
            context.enqueueWork(() -> {
                // Only a ServerPlayer is handed on; any other sender context is dropped without a
                // message.
                if (context.player() instanceof ServerPlayer player) {
                    SmartRopeCompatibility.cut(player, packet);
                }
            }));
    }
}
