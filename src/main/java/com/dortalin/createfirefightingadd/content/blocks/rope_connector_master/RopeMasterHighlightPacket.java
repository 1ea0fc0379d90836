/*
 * A payload sent from server to client that carries an endpoint position and a colour. On receipt,
 * the client draws an outline box of that colour around the block for 40 ticks. The type and codec
 * are registered through the mod event bus.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_connector_master;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "createfirefightingadd")
public record RopeMasterHighlightPacket(BlockPos endpoint, int color) implements CustomPacketPayload {
    public static final Type<RopeMasterHighlightPacket> TYPE =
            new Type<>(CreateFireFightingAdd.path("rope_master_highlight"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RopeMasterHighlightPacket> CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, RopeMasterHighlightPacket::endpoint,
                    ByteBufCodecs.VAR_INT, RopeMasterHighlightPacket::color, RopeMasterHighlightPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    @SubscribeEvent
    static void register(RegisterPayloadHandlersEvent event) {
        // enqueueWork runs the drawing on the client's main thread rather than the network thread.
        event.registrar("createfirefightingadd").playToClient(TYPE, CODEC,
                (packet, context) -> context.enqueueWork(() -> Client.show(packet)));
    }

    public static final class Client {
        static void show(RopeMasterHighlightPacket packet) {
            ClientLevel level = Minecraft.getInstance().level;
            if (level == null) return;
            BlockPos pos = packet.endpoint();
            // The key depends only on the position, so a new highlight on the same block reuses
            // the same outline slot.
            String key = "rope_master:" + pos.asLong();
            // Shrinking by 0.1875 on every side leaves a box from 0.1875 to 0.8125 inside the
            // block, drawn for 40 ticks.
            Outliner.getInstance().showAABB(key, new AABB(pos).deflate(0.1875D), 40)
                    .colored(packet.color()).lineWidth(1F / 12F);
        }
    }
}
