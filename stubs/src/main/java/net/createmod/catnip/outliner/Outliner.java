// Stand-in for Catnip's Outliner (the host): client-side outlines by key. A shown outline lives one tick, then fades for
// 8 more unless shown or kept again; removal is at once. Drawn each frame (LevelRenderer), ticked each client tick.
package net.createmod.catnip.outliner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    private final Map<Object, OutlineEntry> outlines = new LinkedHashMap<>();

    public static Outliner getInstance() { return INSTANCE; }

    public Outline.OutlineParams showLine(Object slot, Vec3 start, Vec3 end) {
        if (!(outlines.get(slot) instanceof OutlineEntry entry && entry.outline instanceof LineOutline line)) return showOutline(slot, new LineOutline().set(start, end));
        line.set(start, end);
        entry.ticksTillRemoval = 1;
        return line.getParams();
    }

    public Outline.OutlineParams showAABB(Object slot, AABB box, int ttl) {
        Outline.OutlineParams params = showOutline(slot, new AABBOutline(box));
        outlines.get(slot).ticksTillRemoval = ttl;
        return params;
    }

    public Outline.OutlineParams showOutline(Object slot, Outline outline) {
        outlines.put(slot, new OutlineEntry(outline));
        return outline.getParams();
    }

    public void keep(Object slot) { if (outlines.get(slot) instanceof OutlineEntry entry) entry.ticksTillRemoval = 1; }
    public void remove(Object slot) { outlines.remove(slot); }
    public Map<Object, OutlineEntry> getOutlines() { return outlines; }

    public void tickOutlines() {
        for (OutlineEntry entry : List.copyOf(outlines.values())) {
            entry.ticksTillRemoval--;
            entry.outline.tick();
        }
        outlines.values().removeIf(entry -> entry.ticksTillRemoval < -OutlineEntry.FADE_TICKS);
    }

    public void renderOutlines(PoseStack pose, SuperRenderTypeBuffer buffer, Vec3 camera, float partialTick) {
        // Fading outlines are drawn at their full colour here; Catnip's outliner lowers their
        // alpha over the fade ticks, which nothing here does.
        for (OutlineEntry entry : List.copyOf(outlines.values())) entry.outline.render(pose, buffer, camera, partialTick);
    }

    public static class OutlineEntry {
        static final int FADE_TICKS = 8;
        private final Outline outline;
        private int ticksTillRemoval = 1;

        OutlineEntry(Outline outline) { this.outline = outline; }

        public Outline getOutline() { return outline; }
    }
}
