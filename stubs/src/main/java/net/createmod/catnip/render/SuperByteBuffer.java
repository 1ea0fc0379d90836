// Stand-in for Catnip's SuperByteBuffer (the host): a model's quads ready to draw with light and overlay.
package net.createmod.catnip.render;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.block.model.BakedQuad;

public class SuperByteBuffer {
    private final List<BakedQuad> quads;
    private int light;
    private int overlay;

    public SuperByteBuffer(List<BakedQuad> quads) { this.quads = quads; }

    public SuperByteBuffer light(int value) { light = value; return this; }
    public SuperByteBuffer overlay(int value) { overlay = value; return this; }

    public void renderInto(PoseStack pose, VertexConsumer consumer) {
        // Quads go out with a white tint and only the set light and overlay; Catnip's buffer also
        // applies its own transforms and colour.
        for (BakedQuad quad : quads)
            consumer.putBulkData(pose.last(), quad, 1, 1, 1, 1, light, overlay);
    }
}
