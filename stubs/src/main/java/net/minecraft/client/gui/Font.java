// Stand-in for Minecraft's Font (the host): measures text; every character advances a fixed 6 pixels (the default
// font's common advance), as this host draws no glyphs.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * ADVANCE; }
    public int width(Component text) { return width(text.getString()); }
    public String plainSubstrByWidth(String text, int maxWidth) { return text.substring(0, Math.min(text.length(), maxWidth / ADVANCE)); }
}
