/*
 * Draws a rocker block entity from separately registered partial models: an axis, a shaft and one
 * of seven slider models picked by the entity's step. The pose is centred in the block and rotated
 * into a frame built from the facing direction. The axis and the shaft then each turn about local
 * Z by their own interpolated angle, and the slider and the hover outline inherit the shaft's
 * rotation. models() registers every partial as a standalone model during model loading.
 */
package com.dortalin.createfirefightingadd.content.kinetics.rocker;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.content.fluids.coupling.FluidCouplingGeometry;
import com.dortalin.createfirefightingadd.content.kinetics.coupling.CouplingJointKinematics;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.blockEntity.renderer.SmartBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.joml.Quaternionf;
import org.joml.Vector3d;

public final class RockerRenderer extends SmartBlockEntityRenderer<RockerBlockEntity> {
	private static final PartialModel SHAFT = model("shaft");
	private static final PartialModel AXIS = model("axis");
	/**
	 * Indexed directly by be.step(), so step must stay within 0..6 or rendering throws.
	 */
	private static final PartialModel[] SLIDERS = {model("slider_1"), model("slider_1.5"), model("slider_2"), model("slider_2.5"),
			model("slider_3"), model("slider_3.5"), model("slider_4")};

	private static PartialModel model(String name) {
		return PartialModel.of(CreateFireFightingAdd.path("block/rocker/" + name));
	}

	public RockerRenderer(BlockEntityRendererProvider.Context context) {
		super(context);
	}

	public static void models(ModelEvent.RegisterAdditional event) {
		event.register(ModelResourceLocation.standalone(SHAFT.modelLocation()));
		event.register(ModelResourceLocation.standalone(AXIS.modelLocation()));
		for (PartialModel model : SLIDERS) {
			event.register(ModelResourceLocation.standalone(model.modelLocation()));
		}
	}

	@Override
	protected void renderSafe(RockerBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		// x is the unit X vector re-oriented for the facing, and y is the facing normal; frame()
		// turns this pair into the rotation applied below.
		Vec3 x = FluidCouplingGeometry.orient(new Vec3(1, 0, 0), be.facing());
		Vec3 y = Vec3.atLowerCornerOf(be.facing().getNormal());
		pose.pushPose();
		// Rotations are applied about the block centre rather than its lower corner.
		pose.translate(.5, .5, .5);
		pose.mulPose(new Quaternionf(CouplingJointKinematics.frame(new Vector3d(x.x, x.y, x.z), new Vector3d(y.x, y.y, y.z))));
		pose.mulPose(Axis.XP.rotationDegrees(90));
		// A separate push confines the shaft angle to the axis model; the shaft itself uses
		// be.angle instead.
		pose.pushPose();
		pose.mulPose(Axis.ZP.rotationDegrees(-be.shaftAngle(partial)));
		// Because this translation is applied to vertices before the rotation, the model point
		// (26, 8, 8) in pixels lands on the rotation origin and becomes the pivot.
		pose.translate(-26 / 16f, -8 / 16f, -8 / 16f);
		CachedBuffers.partial(AXIS, be.getBlockState()).light(light).overlay(overlay).renderInto(pose, buffers.getBuffer(RenderType.cutoutMipped()));
		pose.popPose();
		// This pose is not popped, so the slider and the hover box below are drawn in the shaft's
		// rotated frame.
		pose.mulPose(Axis.ZP.rotationDegrees(-be.angle(partial)));
		pose.translate(-26 / 16f, -8 / 16f, -8 / 16f);
		CachedBuffers.partial(SHAFT, be.getBlockState()).light(light).overlay(overlay).renderInto(pose, buffers.getBuffer(RenderType.cutoutMipped()));
		pose.pushPose();
		// The slider model is chosen by the discrete step and shifted back by the lag of the
		// animated value, 5 pixels per step. For example, step 3 with sliderStep 2.5 gives 0.5 * 5
		// / 16 = 2.5 / 16 block along local X.
		pose.translate((be.step() - be.sliderStep(partial)) * 5f / 16f, 0, 0);
		CachedBuffers.partial(SLIDERS[be.step()], be.getBlockState()).light(light).overlay(overlay).renderInto(pose, buffers.getBuffer(RenderType.cutoutMipped()));
		pose.popPose();
		if (RockerClient.isHovered(be)) {
			AABB box = RockerGeometry.INTERACTION_BOX;
			// The interaction box is in pixel units, hence the division by 16; it is outlined in
			// black at 0.4 alpha.
			LevelRenderer.renderLineBox(pose, buffers.getBuffer(RenderType.lines()),
					box.minX / 16, box.minY / 16, box.minZ / 16, box.maxX / 16, box.maxY / 16, box.maxZ / 16, 0, 0, 0, .4f);
		}
		pose.popPose();
	}

	@Override
	public AABB getRenderBoundingBox(RockerBlockEntity be) {
		return be.getRenderBoundingBox();
	}
}
