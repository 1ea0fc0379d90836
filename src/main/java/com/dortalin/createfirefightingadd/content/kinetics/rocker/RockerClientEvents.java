/*
 * Registers the rocker's client pieces on the client-only event bus: its block entity renderer,
 * the extra models that renderer asks for, and a hook that runs RockerClient.tick after every
 * client tick.
 */
package com.dortalin.createfirefightingadd.content.kinetics.rocker;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Client joins: the renderer, its partial models and the per-tick hover and outline update.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "createfirefightingadd")
public final class RockerClientEvents {
	private RockerClientEvents() {
	}

	@SubscribeEvent
	public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerBlockEntityRenderer(Rockers.BLOCK_ENTITY.get(), RockerRenderer::new);
	}

	@SubscribeEvent
	public static void models(ModelEvent.RegisterAdditional event) {
		RockerRenderer.models(event);
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		// Post phase: runs once per client tick, after the game's own tick work.
		RockerClient.tick();
	}
}
