// Stand-in for Minecraft's TextureAtlasSprite (the host): a named texture; nothing is stitched, so it spans u and v 0..1.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) { this.name = name; }

    public ResourceLocation name() { return name; }
    public float getU0() { return 0; }
    public float getU1() { return 1; }
    public float getV0() { return 0; }
    public float getV1() { return 1; }
    public float getU(float u) { return getU0() + (getU1() - getU0()) * u; }
    public float getV(float v) { return getV0() + (getV1() - getV0()) * v; }
}
