/*
 * Drives the client side of hooking a hose bracket onto a physical hose. On each frame after
 * translucent blocks, `render` prunes the tracked hoses and, while a bracket is held, does one of
 * two things. If a selection already exists, it previews the selected segment and where a new
 * bracket would sit. Otherwise it casts the view ray against every tracked hose's free segments
 * and records the nearest hit in `hovered` and `hoveredSegment`. `input` reads those static
 * fields, or the stored selection, to send a `PhysicalHoseBracketPacket` and cancel the vanilla
 * use, so it acts on whatever the last rendered frame found.
 */
package com.dortalin.createfirefightingadd.content.blocks.physical_hose;

import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketInteraction;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureClientCompat;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.createmod.catnip.outliner.ChasingAABBOutline;
import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.render.PonderRenderTypes;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;
import org.joml.Vector4f;

@EventBusSubscriber(modid = "createfirefightingadd", value = Dist.CLIENT)
public final class PhysicalHoseBracketClient {
    /**
     * Used as a set of hoses registered through `track`. Weak keys let unloaded block entities be
     * collected, and `render` also drops entries that are removed or belong to another level.
     */
    private static final Map<PhysicalHoseBlockEntity, Boolean> HOSES = new WeakHashMap<>();
    /**
     * Null when no free segment is under the crosshair. It is reset at the start of every
     * `AFTER_TRANSLUCENT_BLOCKS` pass, so it never outlives one frame's search.
     */
    private static PhysicalHoseBlockEntity hovered;
    /**
     * Only meaningful while `hovered` is non-null. It indexes the list from `indexedSegments` of
     * that hose.
     */
    private static int hoveredSegment;

    public static void track(PhysicalHoseBlockEntity be) {
        HOSES.put(be, true);
    }

    /**
     * Returns the first hand holding a bracket, checking the main hand before the off hand because
     * that is the enum's declaration order. Returns null with no player or no bracket.
     */
    private static InteractionHand hand() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null)
            return null;
        for (InteractionHand hand : InteractionHand.values())
            if (HoseBracketInteraction.isBracket(player.getItemInHand(hand)))
                return hand;
        return null;
    }

    /**
     * Render points are relative to the hose's block position. Adding the block corner turns them
     * into level coordinates before they are converted to world space, so hover, preview and
     * placement all compare in one space.
     */
    private static PhysicalHoseAnchors.Snapshot snapshot(PhysicalHoseBlockEntity be, float partial) {
        Vec3 offset = Vec3.atLowerCornerOf(be.getBlockPos());
        return new PhysicalHoseAnchors.Snapshot(be.bracketStrand, be.renderPoints(partial).stream()
                .map(point -> SableStructureClientCompat.renderPositionToWorld(be, point.add(offset))).toList(),
                be.bracketFirstLength);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)
            return;
        Minecraft mc = Minecraft.getInstance();
        // Hover and preview both use the complete world-space snapshot.
        hovered = null;
        // Pruning runs before the held-item early return, so stale entries are dropped even while
        // no bracket is held.
        HOSES.keySet().removeIf(be -> be.isRemoved() || be.getLevel() != mc.level);
        InteractionHand hand = hand();
        if (hand == null || mc.level == null || mc.player == null || mc.screen != null || !PhysicalHoses.enabled())
            return;
        CompoundTag selection = HoseBracketInteraction.selection(mc.player.getItemInHand(hand));
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // With an active selection, only the preview is drawn and the hover search is skipped.
        // `hovered` stays null and `input` takes the selection branch.
        if (selection.hasUUID("PhysicalEndpoint")) {
            PhysicalHoseBlockEntity be = PhysicalHoseBracketInteraction.selected(mc.level, selection);
            if (be != null)
                preview(be, snapshot(be, partial), selection.getInt("Segment"));
            return;
        }
        Vec3 eye = mc.player.getEyePosition(partial);
        double reach = mc.player.blockInteractionRange();
        Vec3 ray = eye.add(mc.player.getViewVector(partial).scale(reach));
        // Only hits closer than `best` count. It starts at the reach and is capped by the distance
        // to the block under the crosshair, so a hose behind a wall is never hovered. Example:
        // reach 4.5 with a block hit at 2.0 accepts only segments nearer than 2.0.
        double best = reach;
        if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK)
            best = Math.min(best, eye.distanceTo(SableStructureCompat.projectFromBlockToWorld(
                    mc.level, hit.getBlockPos(), hit.getLocation())));
        for (PhysicalHoseBlockEntity be : HOSES.keySet()) {
            PhysicalHoseAnchors.Snapshot shape = snapshot(be, partial);
            // A hose with no bracket strand offers nothing to attach to.
            if (shape.rope() == null)
                continue;
            List<PhysicalHoseGeometry.Segment> segments =
                    PhysicalHoseAnchors.indexedSegments(shape.points());
            for (int index = 0; index < segments.size(); index++) {
                // Fixed segments cannot take another bracket, so they are neither hovered nor
                // selectable.
                if (PhysicalHoseAnchors.fixed(be.anchors, index))
                    continue;
                var segment = segments.get(index);
                if (segment == null)
                    continue;
                double distance = PhysicalHoseAnchors.hit(eye, ray, segment, be.width());
                // The strict comparison keeps the first of equally distant segments.
                if (distance < best) {
                    best = distance;
                    hovered = be;
                    hoveredSegment = index;
                }
            }
        }
        if (hovered != null) {
            PhysicalHoseGeometry.Segment segment = PhysicalHoseAnchors.indexedSegments(
                    snapshot(hovered, partial).points()).get(hoveredSegment);
            // The half-size is `width / 32`, so the highlight cube is one sixteenth of the hose
            // width across.
            box("physical_hose_hover", segment.center(), segment.normal(),
                    segment.up(), hovered.width() / 32.0, 0x70FF33);
        }
    }

    /**
     * Outlines the selected segment, then, if the crosshair rests on a block, shows a chasing
     * marker where the bracket would go. Lines to the segment's ends are coloured by the same
     * reachability test the server applies in `use`.
     */
    private static void preview(PhysicalHoseBlockEntity be,
                                PhysicalHoseAnchors.Snapshot shape, int segmentIndex) {
        Minecraft mc = Minecraft.getInstance();
        if (!shape.valid(segmentIndex) || PhysicalHoseAnchors.fixed(be.anchors, segmentIndex))
            return;
        List<PhysicalHoseGeometry.Segment> segments =
                PhysicalHoseAnchors.indexedSegments(shape.points());
        PhysicalHoseGeometry.Segment segment = segments.get(segmentIndex);
        if (segment == null)
            return;
        box("physical_hose_selected", segment.center(), segment.normal(),
                segment.up(), be.width() / 32.0, 0x70FF33);
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK)
            return;
        // The bracket would occupy the block next to the clicked face, matching the position `use`
        // places into.
        BlockPos pos = hit.getBlockPos().relative(hit.getDirection());
        PhysicalHoseAnchors.Target target = PhysicalHoseAnchors.target(shape, segmentIndex,
                pos, hit.getDirection(), mc.player.getLookAngle(), point ->
                        SableStructureCompat.projectFromBlockToWorld(mc.level, hit.getBlockPos(), point));
        Vec3 left = target.start();
        Vec3 right = target.end();
        PhysicalHoseAnchors.Placement placement =
                PhysicalHoseAnchors.placement(shape, be.anchors, segmentIndex, left, right);
        Vec3 center = left.add(right).scale(0.5);
        var outliner = Outliner.getInstance();
        PreviewOutline target3D;
        // Reusing the outline already stored under this key, and calling `keep` instead of showing
        // a new one, lets the chase continue from where it was last frame rather than restarting
        // at the centre.
        var existing = outliner.getOutlines().get("physical_hose_target");
        if (existing != null && existing.getOutline() instanceof PreviewOutline previous) {
            target3D = previous;
            outliner.keep("physical_hose_target");
        } else {
            target3D = new PreviewOutline(center);
            outliner.showOutline("physical_hose_target", target3D);
        }
        // A zero-size box at the midpoint of the target ends is the point the outline moves
        // toward.
        target3D.target(new AABB(center, center));
        target3D.placement = placement;
    }

    /**
     * Highest priority so the bracket use is intercepted before other listeners see the key press.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        InteractionHand hand = hand();
        // Only use-item presses made with the hand that holds the bracket, and only with no screen
        // open, are handled.
        if (!event.isUseItem() || hand == null || event.getHand() != hand ||
                mc.player == null || mc.screen != null)
            return;
        CompoundTag selection = HoseBracketInteraction.selection(mc.player.getItemInHand(hand));
        if (selection.hasUUID("PhysicalEndpoint")) {
            // With a selection, only shift-use is intercepted. It sends segment -1, which `select`
            // treats as a cancel before reading the owner position, so `BlockPos.ZERO` is never
            // used. A plain use falls through to normal right-click handling.
            if (!mc.player.isShiftKeyDown())
                return;
            PacketDistributor.sendToServer(new PhysicalHoseBracketPacket(
                    BlockPos.ZERO, selection.getUUID("Strand"), -1, hand));
        } else {
            // Without a selection, a press does nothing unless the last frame found a live hovered
            // hose with a strand.
            if (hovered == null || hovered.isRemoved() || hovered.bracketStrand == null)
                return;
            PacketDistributor.sendToServer(new PhysicalHoseBracketPacket(
                    hovered.getBlockPos(), hovered.bracketStrand, hoveredSegment, hand));
        }
        // Cancelling the event stops the vanilla item use, and the swing animation is suppressed
        // as well.
        event.setCanceled(true);
        event.setSwingHand(false);
    }

    private static void line(String key, Vec3 start, Vec3 end, int color) {
        Outliner.getInstance().showLine(key, start, end).colored(color).lineWidth(0.0625f);
    }

    /**
     * Draws the 12 edges of a cube oriented by `forward` and `side`, with half-size `r`. In each
     * corner index, bit 1 picks the up sign, bit 2 the side sign and bit 4 the forward sign. Every
     * edge is drawn once, from the corner with that bit clear to the corner with it set. For
     * example, i=0 with bit 2 joins p[0] and p[2]; 8 corners times 3 bits, halved, gives 12
     * uniquely keyed lines.
     */
    private static void box(String key, Vec3 center, Vec3 forward, Vec3 side, double r, int color) {
        // The third axis is the cross product of the two segment directions, scaled like the
        // others to the half-size.
        Vec3 up = side.cross(forward).scale(r);
        side = side.scale(r);
        forward = forward.scale(r);
        Vec3[] p = new Vec3[8];
        for (int i = 0; i < 8; i++)
            p[i] = center.add(up.scale((i & 1) == 0 ? -1 : 1)).add(side.scale((i & 2) == 0 ? -1 : 1))
                    .add(forward.scale((i & 4) == 0 ? -1 : 1));
        for (int i = 0; i < 8; i++)
            for (int bit = 1; bit <= 4; bit <<= 1)
                if ((i & bit) == 0)
                    line(key + "_" + i + "_" + bit, p[i], p[i | bit], color);
    }

    /**
     * A chasing outline that also draws two lines from the placement's left and right points to
     * the box centre: green when that side is reachable, red when it is not.
     */
    private static final class PreviewOutline extends ChasingAABBOutline {
        private PhysicalHoseAnchors.Placement placement;
        /**
         * Kept as fields and overwritten on each draw, so rendering allocates no new vectors per
         * frame.
         */
        private final Vector3d start = new Vector3d();
        private final Vector3d end = new Vector3d();
        private final Vector4f lineColor = new Vector4f();

        private PreviewOutline(Vec3 center) {
            super(new AABB(center, center));
            params.colored(0x70FF33).lineWidth(0.2f).disableLineNormals();
        }

        @Override
        protected void renderBox(PoseStack poseStack,
                                 SuperRenderTypeBuffer buffer, Vec3 camera,
                                 AABB box, Vector4f color,
                                 int lightmap, boolean disableLineNormals) {
            super.renderBox(poseStack, buffer, camera, box, color, lightmap, disableLineNormals);
            Vec3 anchor = box.getCenter();
            renderLine(poseStack, buffer, camera, placement.left(), anchor,
                    placement.leftReachable(), color.w, lightmap);
            renderLine(poseStack, buffer, camera, anchor, placement.right(),
                    placement.rightReachable(), color.w, lightmap);
        }

        private void renderLine(PoseStack poseStack,
                                SuperRenderTypeBuffer buffer, Vec3 camera,
                                Vec3 left, Vec3 right, boolean reachable,
                                float alpha, int lightmap) {
            int rgb = reachable ? 0x70FF33 : 0xFF5555;
            // Unpacks 0xRRGGBB into 0–1 floats and keeps the outline's alpha. For example,
            // 0xFF5555 becomes (1.0, 0.333, 0.333).
            lineColor.set(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
                    (rgb & 0xFF) / 255f, alpha);
            start.set(left.x, left.y, left.z);
            end.set(right.x, right.y, right.z);
            // With the constructor's line width of 0.2, the thickness works out to 0.2 / 0.2 / 16
            // = 1/16 block.
            bufferCuboidLine(poseStack, buffer.getBuffer(PonderRenderTypes.outlineSolid()),
                    camera, start, end, params.getLineWidth() / 0.2f / 16f,
                    lineColor, lightmap, false);
        }
    }

    private PhysicalHoseBracketClient() {}
}
