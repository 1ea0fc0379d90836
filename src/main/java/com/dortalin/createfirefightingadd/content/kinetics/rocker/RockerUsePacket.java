/*
 * Empty client-to-server payload asking the server to let the sending player use the rocker they
 * are looking at. The handler runs on the main thread through enqueueWork. It repeats the ray pick
 * on the server's own index instead of trusting any client data.
 */
package com.dortalin.createfirefightingadd.content.kinetics.rocker;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.simibubi.create.AllItems;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "createfirefightingadd")
public record RockerUsePacket() implements CustomPacketPayload {
	public static final Type<RockerUsePacket> TYPE = new Type<>(CreateFireFightingAdd.path("rocker_use"));
	/**
	 * The unit codec writes no bytes and always decodes to the same instance.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, RockerUsePacket> CODEC = StreamCodec.unit(new RockerUsePacket());

	@SubscribeEvent
	public static void register(RegisterPayloadHandlersEvent event) {
		event.registrar("createfirefightingadd").playToServer(TYPE, CODEC, (packet, context) -> context.enqueueWork(() -> {
			Player player = context.player();
			// Spectators are ignored, as are players holding a Create wrench in the main hand.
			if (player.isSpectator() || player.getMainHandItem().is(AllItems.WRENCH.get())) {
				return;
			}
			RockerTargets.Target hit = RockerTargets.pick(player);
			// The dial gets the hit point in local coordinates first; only when dial() returns
			// false does the rocker fall back to use(player).
			if (hit != null && !hit.be().dial(hit.local()))
				hit.be().use(player);
		}));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
