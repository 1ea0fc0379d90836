/*
 * Declares four partial models under the mod's block model folder. On the client mod bus, it
 * registers them as extra models so they get baked, and it hands block entity renderer
 * registration to RopeLatchCompatibility. The renderer draws the models named here; the event
 * handlers only make sure they exist when it runs.
 */
package com.dortalin.createfirefightingadd;

import com.dortalin.createfirefightingadd.content.blocks.rope_latch.RopeLatchCompatibility;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Block-entity-drawn parts of the rope hook and the tail hook, and the joins that draw them.
 */
@EventBusSubscriber(modid = "createfirefightingadd", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PartialModels {
    public static final PartialModel ROPE_HOOK_BODY = block("rope_hook/body");
    public static final PartialModel ROPE_HOOK_MOVE = block("rope_hook/move");
    public static final PartialModel TAIL_HOOK_BASE = block("tail_hook/base");
    public static final PartialModel TAIL_HOOK_ROD = block("tail_hook/rod");

    private PartialModels() {
    }

    private static PartialModel block(String path) {
        // Prefixes block/ and puts the path in the mod's namespace; for example, "rope_hook/body"
        // becomes createfirefightingadd:block/rope_hook/body.
        return PartialModel.of(CreateFireFightingAdd.path("block/" + path));
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The choice of which renderer is registered is left entirely to RopeLatchCompatibility.
        RopeLatchCompatibility.registerRenderer(event);
    }

    /**
     * Registered as standalone models so they are baked before the renderer asks for them.
     */
    @SubscribeEvent
    public static void models(ModelEvent.RegisterAdditional event) {
        // A new partial model must also be added to this array, or it is never registered and so
        // never baked.
        for (PartialModel model : new PartialModel[] {ROPE_HOOK_BODY, ROPE_HOOK_MOVE, TAIL_HOOK_BASE, TAIL_HOOK_ROD})
            event.register(ModelResourceLocation.standalone(model.modelLocation()));
    }
}
