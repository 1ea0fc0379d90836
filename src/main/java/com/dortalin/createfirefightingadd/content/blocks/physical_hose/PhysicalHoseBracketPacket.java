/*
 * Carries a bracket selection request from client to server: the owner hose position, the strand
 * UUID, the segment index and the hand. A segment of -1 means cancel. The codec writes and reads
 * the fields in the same order, and the handler registered here hands each packet to
 * `PhysicalHoseBracketInteraction.select` on the main thread.
 */
package com.dortalin.createfirefightingadd.content.blocks.physical_hose;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "createfirefightingadd")
public record PhysicalHoseBracketPacket(BlockPos owner, UUID rope, int segment,
                                        InteractionHand hand) implements CustomPacketPayload {
    public static final Type<PhysicalHoseBracketPacket> TYPE = new Type<>(
            CreateFireFightingAdd.path("physical_hose_bracket"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PhysicalHoseBracketPacket> CODEC =
            StreamCodec.of((buffer, packet) -> {
                        buffer.writeBlockPos(packet.owner);
                        buffer.writeUUID(packet.rope);
                        // Written as a VarInt, which also encodes the negative cancel value -1.
                        buffer.writeVarInt(packet.segment);
                        buffer.writeEnum(packet.hand);
                    },
                    buffer -> new PhysicalHoseBracketPacket(buffer.readBlockPos(), buffer.readUUID(),
                            buffer.readVarInt(), buffer.readEnum(InteractionHand.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    @SubscribeEvent
    static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("createfirefightingadd").playToServer(TYPE, CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player)
                        PhysicalHoseBracketInteraction.select(player, packet);
                }));
    }
}
