// Stand-in for Minecraft's RenderType (the host): a named render layer; recorded draws are grouped by it.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name;

    protected RenderType(String name) { this.name = name; }

    /**
     * There is one shared type per name, where Minecraft builds each type from a vertex format and
     * render state.
     */
    public static RenderType create(String name) { return TYPES.computeIfAbsent(name, RenderType::new); }
    public static RenderType solid() { return create("solid"); }
    public static RenderType cutout() { return create("cutout"); }
    public static RenderType cutoutMipped() { return create("cutout_mipped"); }
    public static RenderType lines() { return create("lines"); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return create("entity_cutout_no_cull[" + texture + "]"); }

    @Override public String toString() { return name; }
}
