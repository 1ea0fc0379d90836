/*
 * Each client tick, while the player holds a Create wrench and targets a FREE coupling, this draws
 * a square outline around the coupling's anchor. Corners lie a quarter block from the anchor along
 * the two axes perpendicular to the block's facing. They are moved into world space by
 * SableStructureCompat.transformPositionToWorld and shown as four Outliner lines. In every other
 * case the four lines are removed.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;
import com.simibubi.create.AllItems;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class FluidCouplingClient {
    /**
     * Four fixed key objects, one per edge, are passed on every tick, so the same outliner entries
     * are shown again or removed.
     */
    private static final Object[] EDGES = { new Object(), new Object(), new Object(), new Object() };

    private FluidCouplingClient() {}

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null ||
                !(mc.hitResult instanceof BlockHitResult hit) ||
                !mc.player.getMainHandItem().is(AllItems.WRENCH.get()) ||
                !(mc.level.getBlockEntity(hit.getBlockPos()) instanceof FluidCouplingBlockEntity be) ||
                be.settings().type() != FluidCouplingInterfaces.FREE) {
            for (Object edge : EDGES) Outliner.getInstance().remove(edge);
            return;
        }
        Vec3 center = be.localAnchor();
        // The offsets are oriented by facing, so the square always lies across the facing axis and
        // is half a block wide.
        Vec3 x = FluidCouplingGeometry.orient(new Vec3(.25, 0, 0), be.facing());
        Vec3 z = FluidCouplingGeometry.orient(new Vec3(0, 0, .25), be.facing());
        Vec3[] corners = { center.add(x).add(z), center.subtract(x).add(z),
                center.subtract(x).subtract(z), center.add(x).subtract(z) };
        // The index corners[(i + 1) % 4] closes the square: edge 3 joins the last corner back to
        // the first.
        for (int i = 0; i < 4; i++)
            Outliner.getInstance().showLine(EDGES[i],
                    SableStructureCompat.transformPositionToWorld(be, corners[i]),
                    SableStructureCompat.transformPositionToWorld(be, corners[(i + 1) % 4]))
                    .colored(0x70FF33).lineWidth(1f / 16f).disableLineNormals();
    }
}
