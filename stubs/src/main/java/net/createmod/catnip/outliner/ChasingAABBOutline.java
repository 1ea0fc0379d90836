// Stand-in for Catnip's ChasingAABBOutline (the host): a box outline that moves halfway to its target each tick.
package net.createmod.catnip.outliner;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;

public class ChasingAABBOutline extends AABBOutline {
    private AABB targetBB;
    private AABB prevBB;

    public ChasingAABBOutline(AABB bb) {
        super(bb);
        prevBB = bb;
        targetBB = bb;
    }

    public void target(AABB target) { targetBB = target; }

    @Override public void tick() {
        prevBB = bb;
        setBounds(lerp(bb, targetBB, .5f));
    }

    @Override public void render(PoseStack pose, SuperRenderTypeBuffer buffer, Vec3 camera, float partialTick) {
        renderBox(pose, buffer, camera, lerp(prevBB, bb, partialTick), params.loadColor(new Vector4f()), params.lightmap, params.disableLineNormals);
    }

    private static AABB lerp(AABB a, AABB b, float t) {
        return new AABB(a.minX + (b.minX - a.minX) * t, a.minY + (b.minY - a.minY) * t, a.minZ + (b.minZ - a.minZ) * t,
                a.maxX + (b.maxX - a.maxX) * t, a.maxY + (b.maxY - a.maxY) * t, a.maxZ + (b.maxZ - a.maxZ) * t);
    }
}
