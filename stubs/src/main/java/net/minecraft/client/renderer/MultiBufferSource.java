// Stand-in for Minecraft's MultiBufferSource (the host): hands out a vertex buffer per render type. Nothing is shown:
// the stand-in BufferSource records every vertex written (in world coordinates) per render type.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Vec3 origin;
        private final Map<RenderType, List<Vec3>> vertices = new LinkedHashMap<>();

        /** origin: the world position that pose-space (0, 0, 0) stands for, i.e. the camera. */
        public BufferSource(Vec3 origin) { this.origin = origin; }

        @Override public VertexConsumer getBuffer(RenderType type) {
            List<Vec3> list = vertices.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                // Only positions are kept, moved by the origin into world space; colour, uv, light
                // and normal are dropped, while Minecraft's buffers store them for drawing.
                public VertexConsumer addVertex(float x, float y, float z) { list.add(origin.add(x, y, z)); return this; }
                public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
                public VertexConsumer setUv(float u, float v) { return this; }
                public VertexConsumer setUv1(int u, int v) { return this; }
                public VertexConsumer setUv2(int u, int v) { return this; }
                public VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        }

        /** Stand-in record: the world positions of the vertices written to one render type. */
        public List<Vec3> vertices(RenderType type) { return vertices.getOrDefault(type, List.of()); }
        public int vertexCount() { return vertices.values().stream().mapToInt(List::size).sum(); }
    }
}
