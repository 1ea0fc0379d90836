// Stand-in for Catnip's SuperRenderTypeBuffer (the host): the buffers outlines are drawn into.
package net.createmod.catnip.render;

import net.minecraft.client.renderer.MultiBufferSource;

@FunctionalInterface
public interface SuperRenderTypeBuffer extends MultiBufferSource {}
