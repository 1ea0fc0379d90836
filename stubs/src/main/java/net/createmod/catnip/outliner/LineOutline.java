// Stand-in for Catnip's LineOutline (the host): an outline from one point to another.
package net.createmod.catnip.outliner;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.createmod.catnip.render.PonderRenderTypes;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector4f;

public class LineOutline extends Outline {
    protected final Vector3d start = new Vector3d();
    protected final Vector3d end = new Vector3d();

    public LineOutline set(Vec3 start, Vec3 end) {
        this.start.set(start.x, start.y, start.z);
        this.end.set(end.x, end.y, end.z);
        return this;
    }

    @Override
    public void render(PoseStack pose, SuperRenderTypeBuffer buffer, Vec3 camera, float partialTick) {
        float width = params.getLineWidth();
        if (width == 0) return;
        renderInner(pose, buffer.getBuffer(PonderRenderTypes.outlineSolid()), camera, partialTick, width, params.loadColor(new Vector4f()), params.lightmap,
                params.disableLineNormals);
    }

    protected void renderInner(PoseStack pose, VertexConsumer consumer, Vec3 camera, float partialTick, float width, Vector4f color, int lightmap,
            boolean disableNormals) {
        bufferCuboidLine(pose, consumer, camera, start, end, width, color, lightmap, disableNormals);
    }
}
