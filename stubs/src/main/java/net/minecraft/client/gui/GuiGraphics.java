// Stand-in for Minecraft's GuiGraphics (the host): a screen frame; nothing is shown, the text drawn into it is recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** Stand-in record of the text drawn, in order. */
    private final List<String> text = new ArrayList<>();

    public int drawString(Font font, String value, int x, int y, int color, boolean shadow) {
        text.add(value);
        return x + font.width(value);
    }
    public int drawString(Font font, Component value, int x, int y, int color, boolean shadow) { return drawString(font, value.getString(), x, y, color, shadow); }
    /**
     * Fills nothing and records nothing here.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {}

    public List<String> drawnText() { return text; }

    /** A texture region drawn at a screen position (stand-in record). */
    public record Blit(net.minecraft.resources.ResourceLocation texture, int x, int y, int width, int height) {}
    private final List<Blit> blits = new ArrayList<>();
    private final com.mojang.blaze3d.vertex.PoseStack pose = new com.mojang.blaze3d.vertex.PoseStack();

    public com.mojang.blaze3d.vertex.PoseStack pose() { return pose; }
    /**
     * Both overloads keep only the texture, place and size; the texture coordinates are dropped.
     */
    public void blit(net.minecraft.resources.ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blits.add(new Blit(texture, x, y, width, height));
    }
    public void blit(net.minecraft.resources.ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, x, y, width, height));
    }
    public List<Blit> blits() { return blits; }
}
