/*
 * Client-side input and highlighting for rockers. The use key is intercepted: when
 * RockerTargets.pick finds a rocker and the hit is not on its ratio dial, the vanilla interaction
 * is cancelled, the hand swings and a RockerUsePacket goes to the server. Wrench clicks are
 * skipped so they reach RockerBlock. tick has no event annotation and is driven by its caller; it
 * resets the hovered target and, with a wrench aimed at a rocker's core, outlines the half a click
 * would select using twelve reusable outline keys. renderStage drops those lines whenever outlines
 * are hidden.
 */
package com.dortalin.createfirefightingadd.content.kinetics.rocker;

import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;
import com.simibubi.create.AllItems;
import com.simibubi.create.AllKeys;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(value = Dist.CLIENT, modid = "createfirefightingadd")
public final class RockerClient {
	private static RockerTargets.Target hovered;

	private RockerClient() {
	}

	public static boolean isHovered(RockerBlockEntity be) {
		// True only while outlines are visible and the latest hovered target is this rocker.
		return outlinesVisible() && hovered != null && hovered.be() == be;
	}

	private static boolean outlinesVisible() {
		Minecraft mc = Minecraft.getInstance();
		return mc.player != null && mc.screen == null && !mc.options.hideGui && !AllKeys.ROTATE_MENU.isPressed();
	}

	@SubscribeEvent
	public static void renderStage(RenderLevelStageEvent event) {
		// Lines left by tick are removed each frame while the GUI is hidden, a screen is open or
		// the rotate menu key is held.
		if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY && !outlinesVisible())
			for (Object key : EDGES) Outliner.getInstance().remove(key);
	}

	/**
	 * One fixed key per box edge, so each tick replaces the same 12 outliner lines instead of
	 * adding new ones.
	 */
	private static final Object[] EDGES = new Object[12];

	static {
		for (int i = 0; i < EDGES.length; i++) EDGES[i] = new Object();
	}

	@SubscribeEvent
	public static void input(InputEvent.InteractionKeyMappingTriggered event) {
		Minecraft mc = Minecraft.getInstance();
		if (!event.isUseItem() || mc.player == null || mc.screen != null || AllKeys.ROTATE_MENU.isPressed() || mc.player.getMainHandItem().is(AllItems.WRENCH.get()))
			return;

		RockerTargets.Target hit = RockerTargets.pick(mc.player);
		// Dial hits keep the normal interaction; only other rocker hits are turned into a use
		// packet.
		if (hit != null && !hit.be().dial(hit.local())) {
			event.setCanceled(true);
			event.setSwingHand(true);
			PacketDistributor.sendToServer(new RockerUsePacket());
		}
	}

	public static void tick() {
		Minecraft mc = Minecraft.getInstance();
		// Lines are cleared first, so every return before drawing leaves no stale outline.
		for (Object key : EDGES) Outliner.getInstance().remove(key);
		hovered = null;
		if (mc.level == null) {
			RockerTargets.clearClient();
			return;
		}
		if (!outlinesVisible())
			return;

		RockerBlockEntity core = null;
		Vec3 local = null;
		// A direct block hit on a rocker takes priority; otherwise RockerTargets.pick supplies the
		// hovered target, but no outline is drawn for it.
		if (mc.hitResult instanceof BlockHitResult blockHit && blockHit.getType() == HitResult.Type.BLOCK && mc.level.getBlockEntity(blockHit.getBlockPos()) instanceof RockerBlockEntity be) {
			core = be;
			local = blockHit.getLocation().subtract(Vec3.atLowerCornerOf(be.getBlockPos()));
			hovered = new RockerTargets.Target(be, local, SableStructureCompat.transformPositionToWorld(be, blockHit.getLocation()));
		} else
			hovered = RockerTargets.pick(mc.player);
		if (!mc.player.getMainHandItem().is(AllItems.WRENCH.get()))
			return;

		if (core == null)
			return;

		RockerBlockEntity be = core;
		AABB coreBounds = be.getBlockState().getShape(be.getLevel(), be.getBlockPos()).bounds();
		int side = RockerGeometry.selectionSide(local, be.facing(), coreBounds);
		if (side == 0)
			return;

		AABB bounds = RockerGeometry.coreHalf(be.facing(), side, coreBounds);
		Vec3[] corners = new Vec3[8];
		for (int i = 0; i < 8; i++) {
			// Corner index bits choose max X (1), Y (2) and Z (4); corners go from model voxels to
			// block-local coordinates at angle 0, then through SableStructureCompat to world
			// space.
			Vec3 v = RockerGeometry.point(new Vec3((i & 1) == 0 ? bounds.minX : bounds.maxX, (i & 2) == 0 ? bounds.minY : bounds.maxY, (i & 4) == 0 ? bounds.minZ : bounds.maxZ), be.facing(), 0);
			corners[i] = SableStructureCompat.transformPositionToWorld(be, Vec3.atLowerCornerOf(be.getBlockPos()).add(v));
		}
		int key = 0;
		// Each edge joins a corner to the one with a single unset bit turned on, e.g. corner 0 to
		// 1, 2 and 4; the unset bits over all eight corners total 12, matching EDGES.
		for (int i = 0; i < corners.length; i++) for (int bit = 1; bit <= 4; bit *= 2)
			if ((i & bit) == 0)
				Outliner.getInstance().showLine(EDGES[key++], corners[i], corners[i | bit]).colored(0x70FF33).lineWidth(1 / 16f).disableLineNormals();
	}
}
