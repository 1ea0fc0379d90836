/*
 * Carries the server's capability mask to clients as one varint. The handler is registered
 * play-to-client only. The client defers CompatibilitySnapshot.receive to the main thread through
 * enqueueWork, so the snapshot and any JEI refresh happen there.
 */
package com.dortalin.createfirefightingadd.compatibility;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "createfirefightingadd")
public record CompatibilitySyncPacket(int mask) implements CustomPacketPayload {
    public static final Type<CompatibilitySyncPacket> TYPE = new Type<>(CreateFireFightingAdd.path("compatibility"));
    /**
     * The field is written and read back unchanged as a varint; a mask of 127, with seven bits
     * set, fits in one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompatibilitySyncPacket> CODEC = StreamCodec.of((b, p) -> b.writeVarInt(p.mask), b -> new CompatibilitySyncPacket(b.readVarInt()));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    @SubscribeEvent static void register(RegisterPayloadHandlersEvent event) {
        // enqueueWork moves the update off the network thread before touching the snapshot.
        event.registrar("createfirefightingadd").playToClient(TYPE, CODEC, (CompatibilitySyncPacket packet, IPayloadContext context) -> context.enqueueWork(() -> CompatibilitySnapshot.receive(packet.mask)));
    }
}
