/*
 * Registers the fluid coupling's client-side pieces on the client mod event bus: its block entity
 * renderer, extra models, menu screen and a per-tick client update. The menu is shown with the
 * kinetic BallCouplingScreen, so FluidCouplings.MENU must build a menu that screen accepts.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

import com.dortalin.createfirefightingadd.content.kinetics.coupling.BallCouplingScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Client joins of the coupling: its renderer and models, the settings screen and the wrench outline. */
@EventBusSubscriber(modid = "createfirefightingadd", value = Dist.CLIENT)
public final class FluidCouplingClientEvents {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(FluidCouplings.BLOCK_ENTITY.get(), FluidCouplingRenderer::new);
    }

    @SubscribeEvent
    public static void models(ModelEvent.RegisterAdditional event) {
        // FluidCouplingRenderer registers its own extra models, so the renderer and its model list
        // stay together.
        FluidCouplingRenderer.models(event);
    }

    @SubscribeEvent
    public static void screens(RegisterMenuScreensEvent event) {
        event.register(FluidCouplings.MENU.get(), BallCouplingScreen::new);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // Runs once after every client tick.
        FluidCouplingClient.tick();
    }

    private FluidCouplingClientEvents() {}
}
