// Stand-in for Catnip's Outline (the host): something the outliner draws, with its look (colour, line width, normals).
package net.createmod.catnip.outliner;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector4f;

public abstract class Outline {
    protected final OutlineParams params = new OutlineParams();

    public abstract void render(PoseStack pose, SuperRenderTypeBuffer buffer, Vec3 camera, float partialTick);

    public void tick() {}

    public OutlineParams getParams() { return params; }

    /** A line drawn as a thin box (its 6 faces) from start to end, in world coordinates seen from the camera. */
    public void bufferCuboidLine(PoseStack pose, VertexConsumer consumer, Vec3 camera, Vector3d start, Vector3d end, float width, Vector4f color,
            int lightmap, boolean disableNormals) {
        // Unlike Catnip, which turns the box along the line, this draws the axis-aligned box
        // around both ends grown by half the width, so a diagonal line fills its whole bounding
        // box; disableNormals is ignored and no normal is set.
        Vector3d a = new Vector3d(start).sub(camera.x, camera.y, camera.z), b = new Vector3d(end).sub(camera.x, camera.y, camera.z);
        double h = width / 2;
        Vector3d min = new Vector3d(a).min(b).sub(h, h, h), max = new Vector3d(a).max(b).add(h, h, h);
        double[][] c = {{min.x, max.x}, {min.y, max.y}, {min.z, max.z}};
        for (int axis = 0; axis < 3; axis++)
            for (int side = 0; side < 2; side++)
                for (int corner : new int[] {0, 1, 3, 2}) {
                    double[] p = new double[3];
                    p[axis] = c[axis][side];
                    p[(axis + 1) % 3] = c[(axis + 1) % 3][corner & 1];
                    p[(axis + 2) % 3] = c[(axis + 2) % 3][corner >> 1];
                    consumer.addVertex(pose.last(), (float) p[0], (float) p[1], (float) p[2]).setColor(color.x, color.y, color.z, color.w).setLight(lightmap);
                }
    }

    public static class OutlineParams {
        private final Vector4f color = new Vector4f(1, 1, 1, 1);
        private float lineWidth = 1 / 32f;
        protected boolean disableLineNormals;
        protected int lightmap = 0xF000F0;

        public OutlineParams colored(int rgb) {
            color.set((rgb >> 16 & 255) / 255f, (rgb >> 8 & 255) / 255f, (rgb & 255) / 255f, 1);
            return this;
        }
        public OutlineParams lineWidth(float width) { lineWidth = width; return this; }
        public OutlineParams disableLineNormals() { disableLineNormals = true; return this; }
        public float getLineWidth() { return lineWidth; }
        public Vector4f loadColor(Vector4f into) { return into.set(color); }
    }
}
