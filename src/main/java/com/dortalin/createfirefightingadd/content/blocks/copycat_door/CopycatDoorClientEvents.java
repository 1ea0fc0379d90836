/*
 * Listens on the game event bus, since no bus is named, and forwards every ClientTickEvent.Post to
 * CopycatDoorClient.tick, so that runs once per client tick after the tick's own work.
 */
package com.dortalin.createfirefightingadd.content.blocks.copycat_door;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Client game-bus join: the per-tick wrench axis line. */
@EventBusSubscriber(modid = "createfirefightingadd", value = Dist.CLIENT)
public final class CopycatDoorClientEvents {
	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		CopycatDoorClient.tick();
	}

	private CopycatDoorClientEvents() {
	}
}
