/*
 * Draws a physical fire hose block entity on the client: an optional head model at the block, then
 * the hose body built from the entity's interpolated segments. Segment middles that are long
 * enough, and straight joins between neighbours, use baked partial models registered through
 * models(). Short middles, bends and the two ends are filled with tube geometry built by
 * FireHoseDynamicRenderer. Before drawing, segments tied to hose bracket anchors get the bracket's
 * up vector, and the end frames are ordered so the start frame meets the first segment.
 */
package com.dortalin.createfirefightingadd.content.blocks.physical_hose;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.api.fire_hose.FireHoseAppearances;
import com.dortalin.createfirefightingadd.api.fire_hose.FireHoseEndpointModel;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseBlock;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseDynamicRenderer;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketBlock;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketBlockEntity;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketRenderer;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureClientCompat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Quaternionf;
import org.joml.Vector3d;

public final class PhysicalHoseRenderer extends SafeBlockEntityRenderer<PhysicalHoseBlockEntity> {
	/**
	 * Keyed by names such as 4_mid or 6_b_black; models() iterates every entry, and lookups
	 * rebuild the same keys from the hose width.
	 */
	private static final Map<String, PartialModel> MODELS = new LinkedHashMap<>();

	static {
		// Widths 4, 6 and 8 times plain and black times a, mid and b give 18 segment models, plus
		// three head models in the loop below.
		for (int width : new int[] { 4, 6, 8 })
			for (String color : new String[] { "", "_black" })
				for (String part : new String[] { "a", "mid", "b" }) {
					String name = width + "_" + part + color;
					MODELS.put(name, PartialModel.of(CreateFireFightingAdd.path("block/physical_fire_hose/" + name)));
				}
		for (int width : new int[] { 4, 6, 8 })
			MODELS.put(width + "_head", PartialModel.of(CreateFireFightingAdd.path("block/physical_fire_hose/" + width + "_head")));
	}

	public PhysicalHoseRenderer(BlockEntityRendererProvider.Context context) {
	}

	/**
	 * Registers every path in MODELS as a standalone model so each partial is baked and can be
	 * fetched when rendering.
	 */
	public static void models(ModelEvent.RegisterAdditional event) {
		MODELS.values().forEach(model -> event.register(ModelResourceLocation.standalone(model.modelLocation())));
	}

	/**
	 * Off-screen and visibility checks are both bypassed, so the hose is drawn wherever the block
	 * sits relative to the view.
	 */
	@Override
	public boolean shouldRenderOffScreen(PhysicalHoseBlockEntity be) {
		return true;
	}

	@Override
	public boolean shouldRender(PhysicalHoseBlockEntity be, Vec3 camera) {
		return true;
	}

	@Override
	protected void renderSafe(PhysicalHoseBlockEntity be, float partial, PoseStack pose,
			MultiBufferSource buffers, int light, int overlay) {
		PhysicalHoseBracketClient.track(be);
		var appearance = be.getHoseAppearance();
		// The head is drawn only when the block state selects the CUSTOM endpoint, and before the
		// texture check, so it still shows when the appearance has no hose texture.
		if (be.getBlockState().getValue(FireHoseBlock.APPEARANCE) == FireHoseEndpointModel.CUSTOM) {
			Direction facing = be.getBlockState().getValue(FireHoseBlock.FACING);
			// Angles in degrees for BlockModelRotation: UP needs no tilt, DOWN flips 180, and each
			// horizontal facing tilts 90 then turns about Y, e.g. EAST gives x=90, y=90.
			int x = facing == Direction.UP ? 0 : facing == Direction.DOWN ? 180 : 90;
			int y = switch (facing) {
				case EAST -> 90;
				case SOUTH -> 180;
				case WEST -> 270;
				default -> 0;
			};
			pose.pushPose();
			pose.translate(.5, .5, .5);
			// Rotating about the block centre keeps the rotated head inside its own block space.
			pose.mulPose(BlockModelRotation.by(x, y).getRotation().getLeftRotation());
			pose.translate(-.5, -.5, -.5);
			HoseBracketRenderer.renderPipe(MODELS.get(be.width() + "_head").get(), pose, buffers
					.getBuffer(RenderType.entityCutoutNoCull(appearance.endpointTexture())), light);
			pose.popPose();
		}
		ResourceLocation texture = appearance.hoseTexture();
		if (texture == null)
			return;
		// indexed keeps one slot per hose segment, nulls included, so anchor bindings can find
		// their segment by index; segments is the null-free mutable copy that is actually drawn
		// and edited.
		List<PhysicalHoseGeometry.Segment> indexed = PhysicalHoseAnchors.indexedSegments(be.renderPoints(partial));
		List<PhysicalHoseGeometry.Segment> segments = new ArrayList<>(indexed.stream().filter(Objects::nonNull).toList());
		if (segments.isEmpty())
			return;
		alignFixedSegments(be, segments, indexed);
		int width = be.width();
		PhysicalHoseBlockEntity.EndFrame start = be.renderEnd(true);
		PhysicalHoseBlockEntity.EndFrame end = be.renderEnd(false);
		// When the ownerAtFirst test fails, the frames are swapped so start attaches to the first
		// segment and end to the last.
		if (start != null && end != null && !PhysicalHoseGeometry.ownerAtFirst(start.point(), end.point(), segments)) {
			PhysicalHoseBlockEntity.EndFrame tmp = start;
			start = end;
			end = tmp;
		}
		// The first pass draws baked models: a mid model for each long middle, and at each
		// straight join an a piece on the later segment and a b piece on the earlier one.
		for (int i = 0; i < segments.size(); i++) {
			PhysicalHoseGeometry.Segment segment = segments.get(i);
			// The threshold sits just below 0.75, so a length computed as 0.7499999 still counts
			// as long; the second pass uses the opposite test, so each middle is drawn once,
			// either as a model or as a tube.
			if (segment.middleLength() >= .749999)
				draw(width + "_mid", segment, pose, buffers, appearance, light, overlay);
			if (i > 0 && PhysicalHoseGeometry.straight(segments.get(i - 1), segment)) {
				draw(width + "_a", segment, pose, buffers, appearance, light, overlay);
				draw(width + "_b", segments.get(i - 1), pose, buffers, appearance, light, overlay);
			}
		}
		VertexConsumer tube = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
		for (int i = 0; i < segments.size(); i++) {
			PhysicalHoseGeometry.Segment segment = segments.get(i);
			// A short middle becomes a straight tube whose start value is 0.5 minus half its
			// length, e.g. a 0.5 middle starts at 0.25 and, with endpoints 0.5 apart, ends at
			// 0.75.
			if (segment.middleLength() < .749999)
				line(segment.midStart(), segment.midEnd(), segment.normal(), segment.up(),
						(float) (.5 - segment.middleLength() / 2), pose, tube, light, width);
			// Joins that are not straight get a spline bridge instead of the a/b models, with the
			// later segment's normal negated for the bridge's far end.
			if (i > 0 && !PhysicalHoseGeometry.straight(segments.get(i - 1), segment)) {
				PhysicalHoseGeometry.Segment previous = segments.get(i - 1);
				bridge(previous.midEnd(), segment.midStart(), previous.normal(), segment.normal().scale(-1),
						previous.up(), segment.up(), pose, tube, light, width);
			}
		}
		PhysicalHoseGeometry.Segment first = segments.getFirst();
		PhysicalHoseGeometry.Segment last = segments.getLast();
		// With an end frame the hose curves from the frame's point into the segment; without one,
		// a straight tube covers the segment's outer part, starting at 0 at the start or 0.875 at
		// the end.
		if (start != null)
			headBridge(start, first.midStart(), first.normal().scale(-1), first.up(), pose, tube, light, width);
		else
			line(first.start(), first.midStart(), first.normal(), first.up(), 0, pose, tube, light, width);
		if (end != null)
			headBridge(end, last.midEnd(), last.normal(), last.up(), pose, tube, light, width);
		else
			line(last.midEnd(), last.end(), last.normal(), last.up(), .875f, pose, tube, light, width);
	}

	/**
	 * For each anchor bound to a resolvable bracket, replaces that segment's up vector with the
	 * bracket's up direction, so the hose's roll matches the bracket.
	 */
	private static void alignFixedSegments(PhysicalHoseBlockEntity hose,
			List<PhysicalHoseGeometry.Segment> segments, List<PhysicalHoseGeometry.Segment> indexed) {
		for (PhysicalHoseAnchors.Binding binding : hose.anchors) {
			HoseBracketBlockEntity bracket = binding.resolve(hose.getLevel());
			// Bindings whose bracket does not resolve, or whose index lies beyond the indexed
			// list, leave their segment unchanged.
			if (bracket == null || binding.segment() >= indexed.size())
				continue;
			// A null indexed slot was filtered out of segments and gives -1 here, so it is skipped
			// too.
			int renderIndex = segments.indexOf(indexed.get(binding.segment()));
			if (renderIndex < 0)
				continue;
			Vec3 up = SableStructureClientCompat.renderNormalToWorld(bracket,
					HoseBracketBlock.rotate(bracket.getBlockState().getValue(HoseBracketBlock.FACING), bracket.angle(), new Vec3(0, 1, 0)));
			Vec3 x = SableStructureClientCompat.renderNormalToWorld(hose, new Vec3(1, 0, 0));
			Vec3 y = SableStructureClientCompat.renderNormalToWorld(hose, new Vec3(0, 1, 0));
			Vec3 z = SableStructureClientCompat.renderNormalToWorld(hose, new Vec3(0, 0, 1));
			PhysicalHoseGeometry.Segment segment = segments.get(renderIndex);
			// Dotting the world up vector with the hose's own world axes expresses it in the hose
			// block's local axes.
			up = new Vec3(up.dot(x), up.dot(y), up.dot(z));
			// Removing the part along the segment normal and normalizing makes up perpendicular to
			// the segment, e.g. normal (0,0,1) and up (0,0.6,0.8) become (0,1,0).
			up = up.subtract(segment.normal().scale(up.dot(segment.normal()))).normalize();
			segments.set(renderIndex, new PhysicalHoseGeometry.Segment(segment.start(), segment.end(),
					segment.normal(), up, segment.length(), segment.middleLength()));
		}
	}

	/**
	 * Places one baked part model on the segment's centre, oriented by the segment's normal and up
	 * vectors.
	 */
	private static void draw(String name, PhysicalHoseGeometry.Segment segment, PoseStack pose,
			MultiBufferSource buffers, FireHoseAppearances.Entry appearance,
			int light, int overlay) {
		var normal = PhysicalHoseGeometry.vector(segment.normal());
		var up = PhysicalHoseGeometry.vector(segment.up());
		// JOML takes these vectors as columns, so the model's X maps to up × normal, Y to up and Z
		// to normal.
		var rotation = new Matrix3d(up.cross(normal, new Vector3d()), up, normal).getNormalizedRotation(new Quaterniond());
		Vec3 center = segment.center();
		pose.pushPose();
		pose.translate(center.x, center.y, center.z);
		pose.mulPose(new Quaternionf(rotation));
		// Shifting by -0.5 after rotating puts the model's block centre, not its corner, on the
		// segment centre.
		pose.translate(-.5, -.5, -.5);
		// Appearances whose endpoint model is CUSTOM draw the plain model with their own hose
		// texture; others use the cached baked model, with the _black variant for black
		// appearances.
		if (FireHoseAppearances.endpointModel(appearance.id()) == FireHoseEndpointModel.CUSTOM)
			HoseBracketRenderer.renderPipe(MODELS.get(name).get(), pose,
					buffers.getBuffer(RenderType.entityCutoutNoCull(appearance.hoseTexture())), light);
		else
			CachedBuffers.partial(MODELS.get(name + (FireHoseAppearances.isBlack(appearance.id()) ? "_black" : "")),
					Blocks.AIR.defaultBlockState()).light(light).overlay(overlay).renderInto(pose, buffers.getBuffer(RenderType.cutout()));
		pose.popPose();
	}

	/**
	 * Draws a curved surface from an end frame's point to the given middle point, turning from the
	 * frame's normal into the reverse of the normal passed in.
	 */
	private static void headBridge(PhysicalHoseBlockEntity.EndFrame head, Vec3 mid, Vec3 normal, Vec3 up,
			PoseStack pose, VertexConsumer buffer, int light, int width) {
		Vec3 direction = normal.scale(-1);
		// The far-end up vector is computed by alignedUp from the frame's normal and up, the
		// travel direction and the segment's up.
		Vec3 endUp = PhysicalHoseGeometry.alignedUp(head.normal(), head.up(), direction, up);
		// The four-entry phase array is all zeros here, unlike the 0.875 used by bridge.
		FireHoseDynamicRenderer.renderSurfaceSegment(pose, PhysicalHoseGeometry.vector(head.normal()),
				PhysicalHoseGeometry.vector(direction), PhysicalHoseGeometry.vector(head.up()), PhysicalHoseGeometry.vector(endUp),
				PhysicalHoseGeometry.vector(head.point()), PhysicalHoseGeometry.vector(mid), new float[4], light, -1, buffer, width, width);
	}

	/**
	 * Straight tube between two points with the same normal and up at both ends; its span runs
	 * from start to start plus the distance between the points.
	 */
	private static void line(Vec3 a, Vec3 b, Vec3 normal, Vec3 up, float start, PoseStack pose,
			VertexConsumer buffer, int light, int width) {
		// Spans shorter than 1e-6 are skipped and draw nothing.
		if (a.distanceToSqr(b) < 1e-12)
			return;
		FireHoseDynamicRenderer.renderSegment(pose, PhysicalHoseGeometry.vector(normal),
				PhysicalHoseGeometry.vector(normal), PhysicalHoseGeometry.vector(up), PhysicalHoseGeometry.vector(up),
				PhysicalHoseGeometry.vector(a), PhysicalHoseGeometry.vector(b), start, start + (float) a.distanceTo(b),
				light, -1, buffer, width, width);
	}

	/**
	 * Samples a spline between two segment ends and draws one surface piece for each pair of
	 * consecutive samples.
	 */
	private static void bridge(Vec3 a, Vec3 b, Vec3 normalA, Vec3 normalB, Vec3 upA, Vec3 upB,
			PoseStack pose, VertexConsumer buffer, int light, int width) {
		var points = FireHoseDynamicRenderer.attachedSpline(a, b, normalA, normalB, upA, upB, true);
		float[] phases = { .875f, .875f, .875f, .875f };
		for (int i = 0; i + 1 < points.size(); i++) {
			var from = points.get(i);
			var to = points.get(i + 1);
			FireHoseDynamicRenderer.renderSurfaceSegment(pose, from.normal(), to.normal(), from.up(), to.up(),
					from.point(), to.point(), phases, light, -1, buffer, width, width);
		}
	}
}
