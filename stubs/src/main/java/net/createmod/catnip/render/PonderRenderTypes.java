// Stand-in for Catnip's PonderRenderTypes (the host): the render types outlines are drawn with.
package net.createmod.catnip.render;

import net.minecraft.client.renderer.RenderType;

public class PonderRenderTypes {
    public static RenderType outlineSolid() { return RenderType.create("outline_solid"); }
}
