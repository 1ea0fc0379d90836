// Stand-in for Minecraft's Mth (the host): math helpers.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = PI / 2;
    public static final float TWO_PI = PI * 2;
    public static final float DEG_TO_RAD = PI / 180;
    public static final float RAD_TO_DEG = 180 / PI;
    public static final float EPSILON = 1.0E-5F;

    private Mth() {}

    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    /**
     * A negative step moves away from target here; Minecraft's uses its absolute value.
     */
    public static float approach(float value, float target, float step) { return value < target ? Math.min(value + step, target) : Math.max(value - step, target); }
}
