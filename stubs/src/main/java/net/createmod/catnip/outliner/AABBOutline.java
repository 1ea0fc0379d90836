// Stand-in for Catnip's AABBOutline (the host): the 12 edges of a box.
package net.createmod.catnip.outliner;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.catnip.render.PonderRenderTypes;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector4f;

public class AABBOutline extends Outline {
    protected AABB bb;

    public AABBOutline(AABB bb) { this.bb = bb; }

    public void setBounds(AABB bb) { this.bb = bb; }

    @Override
    public void render(PoseStack pose, SuperRenderTypeBuffer buffer, Vec3 camera, float partialTick) {
        // Only the twelve edges are drawn here, unlike Catnip's AABBOutline, which also draws face
        // textures and a highlighted face when the params set them.
        renderBox(pose, buffer, camera, bb, params.loadColor(new Vector4f()), params.lightmap, params.disableLineNormals);
    }

    protected void renderBox(PoseStack pose, SuperRenderTypeBuffer buffer, Vec3 camera, AABB box, Vector4f color, int lightmap, boolean disableLineNormals) {
        double[] x = {box.minX, box.maxX}, y = {box.minY, box.maxY}, z = {box.minZ, box.maxZ};
        for (int i = 0; i < 8; i++)
            for (int bit = 1; bit <= 4; bit <<= 1)
                if ((i & bit) == 0) {
                    int j = i | bit;
                    bufferCuboidLine(pose, buffer.getBuffer(PonderRenderTypes.outlineSolid()), camera, new Vector3d(x[i & 1], y[i >> 1 & 1], z[i >> 2 & 1]),
                            new Vector3d(x[j & 1], y[j >> 1 & 1], z[j >> 2 & 1]), params.getLineWidth(), color, lightmap, disableLineNormals);
                }
    }
}
