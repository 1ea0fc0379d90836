// Stand-in for Catnip's Color (the host): an RGB colour.
package net.createmod.catnip.theme;

import org.joml.Vector3f;

public class Color {
    private final int rgb;

    public Color(int rgb) { this.rgb = rgb & 0xFFFFFF; }

    public Vector3f asVectorF() { return new Vector3f((rgb >> 16 & 255) / 255f, (rgb >> 8 & 255) / 255f, (rgb & 255) / 255f); }
}
