// Stand-in for Create's BakedModelHelper (the host): crops a quad to a box, its uvs following along its edges, and moves it.
package com.simibubi.create.foundation.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BakedModelHelper {
    /** Vertex 0 to 3 runs along u and vertex 0 to 1 along v, as baked faces are laid out. */
    public static int[] cropAndMove(int[] vertexData, TextureAtlasSprite sprite, AABB crop, Vec3 moveBy) {
        // The sprite argument is never read in this stub: uvs come only from the quad's corner
        // uvs. Create's cropAndMove uses the sprite in working out the new uvs.
        int[] data = vertexData.clone();
        Vec3 origin = BakedQuadHelper.getXYZ(vertexData, 0);
        Vec3 uAxis = BakedQuadHelper.getXYZ(vertexData, 3).subtract(origin);
        Vec3 vAxis = BakedQuadHelper.getXYZ(vertexData, 1).subtract(origin);
        float u0 = BakedQuadHelper.getU(vertexData, 0), u3 = BakedQuadHelper.getU(vertexData, 3);
        float v0 = BakedQuadHelper.getV(vertexData, 0), v1 = BakedQuadHelper.getV(vertexData, 1);
        for (int vertex = 0; vertex < 4; vertex++) {
            Vec3 xyz = BakedQuadHelper.getXYZ(vertexData, vertex);
            Vec3 cropped = new Vec3(clamp(xyz.x, crop.minX, crop.maxX), clamp(xyz.y, crop.minY, crop.maxY), clamp(xyz.z, crop.minZ, crop.maxZ));
            Vec3 offset = cropped.subtract(origin);
            BakedQuadHelper.setU(data, vertex, u0 + (u3 - u0) * (float) (offset.dot(uAxis) / uAxis.lengthSqr()));
            BakedQuadHelper.setV(data, vertex, v0 + (v1 - v0) * (float) (offset.dot(vAxis) / vAxis.lengthSqr()));
            BakedQuadHelper.setXYZ(data, vertex, cropped.add(moveBy));
        }
        return data;
    }

    private static double clamp(double value, double min, double max) { return Math.max(min, Math.min(max, value)); }

    private BakedModelHelper() {}
}
