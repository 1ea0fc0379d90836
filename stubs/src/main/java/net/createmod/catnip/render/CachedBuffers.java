// Stand-in for Catnip's CachedBuffers (the host): buffers of baked models (all their quads) to draw.
package net.createmod.catnip.render;

import java.util.ArrayList;
import java.util.List;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class CachedBuffers {
    /**
     * A new buffer is built from the model's quads on every call, where Catnip caches one per
     * model and state.
     */
    public static SuperByteBuffer partial(PartialModel partial, BlockState referenceState) {
        return new SuperByteBuffer(quads(partial.get(), referenceState));
    }

    static List<BakedQuad> quads(BakedModel model, BlockState state) {
        List<BakedQuad> quads = new ArrayList<>();
        if (model == null) return quads;
        RandomSource random = RandomSource.create();
        quads.addAll(model.getQuads(state, null, random));
        for (Direction side : Direction.values()) quads.addAll(model.getQuads(state, side, random));
        return quads;
    }
}
