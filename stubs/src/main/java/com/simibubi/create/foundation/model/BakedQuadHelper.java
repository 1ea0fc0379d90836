// Stand-in for Create's BakedQuadHelper (the host): reads and writes vertex positions and uvs in baked-quad data
// (BLOCK format: 8 ints per vertex, x y z first, u v at 4 and 5).
package com.simibubi.create.foundation.model;

import net.minecraft.world.phys.Vec3;

public final class BakedQuadHelper {
    public static final int VERTEX_STRIDE = 8;

    public static Vec3 getXYZ(int[] data, int vertex) {
        int o = vertex * VERTEX_STRIDE;
        return new Vec3(Float.intBitsToFloat(data[o]), Float.intBitsToFloat(data[o + 1]), Float.intBitsToFloat(data[o + 2]));
    }

    public static void setXYZ(int[] data, int vertex, Vec3 xyz) {
        int o = vertex * VERTEX_STRIDE;
        data[o] = Float.floatToRawIntBits((float) xyz.x);
        data[o + 1] = Float.floatToRawIntBits((float) xyz.y);
        data[o + 2] = Float.floatToRawIntBits((float) xyz.z);
    }

    public static float getU(int[] data, int vertex) { return Float.intBitsToFloat(data[vertex * VERTEX_STRIDE + 4]); }
    public static float getV(int[] data, int vertex) { return Float.intBitsToFloat(data[vertex * VERTEX_STRIDE + 5]); }
    public static void setU(int[] data, int vertex, float u) { data[vertex * VERTEX_STRIDE + 4] = Float.floatToRawIntBits(u); }
    public static void setV(int[] data, int vertex, float v) { data[vertex * VERTEX_STRIDE + 5] = Float.floatToRawIntBits(v); }

    private BakedQuadHelper() {}
}
