/*
 * Draws a fluid coupling block and, for an active free coupling, the hose and ring linking it to
 * its partner. Each part is a standalone partial model, registered through `models` and looked up
 * by name in `draw`. The block is first rotated into a frame built from its facing; each interface
 * type then adds its own moving parts, driven by the block entity's gear phase, pitch and
 * deployment progress. The hose pass reads the partner's anchor and normal cached on the block
 * entity and maps them into this block's frame through the Sable client compat layer.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseRenderer;
import com.dortalin.createfirefightingadd.content.kinetics.coupling.CouplingJointKinematics;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureClientCompat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.blockEntity.renderer.SmartBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.LinkedHashMap;
import java.util.Map;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.joml.Quaterniond;
import org.joml.Quaternionf;
import org.joml.Vector3d;

public final class FluidCouplingRenderer extends SmartBlockEntityRenderer<FluidCouplingBlockEntity> {
    /**
     * Keys are the model names passed to `draw`, so any name used in `renderSafe` must be added
     * here. The map covers the fixed list plus every hose drogue part.
     */
    private static final Map<String, PartialModel> MODELS = new LinkedHashMap<>();

    static {
        for (String name : new String[]{"base", "base_item", "ring", "boom_nozzle", "boom_nozzle_cog",
                "boom_nozzle_item", "receptacle_fixed", "receptacle_pitch", "receptacle_gear",
                "receptacle_fixed_powered", "receptacle_pitch_powered", "receptacle_gear_powered",
                "hose_probe", "hose_drogue_fixed"})
            MODELS.put(name, PartialModel.of(CreateFireFightingAdd.path("block/fluid_coupling/" + name)));
        for (HoseDrogueParts.Part part : HoseDrogueParts.PARTS)
            MODELS.put(part.model(), PartialModel.of(CreateFireFightingAdd.path("block/fluid_coupling/" + part.model())));
    }

    /**
     * Registers every partial as a standalone model so it is baked and available to
     * `CachedBuffers`.
     */
    public static void models(ModelEvent.RegisterAdditional event) {
        MODELS.values().forEach(model -> event.register(ModelResourceLocation.standalone(model.modelLocation())));
    }

    private final FireHoseRenderer hose;

    public FluidCouplingRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
        this.hose = new FireHoseRenderer(context);
    }

    @Override
    protected void renderSafe(FluidCouplingBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers,
                              int light, int overlay) {
        // The frame maps model +X to the facing-oriented edge and model up to the facing normal,
        // rotating about the block center.
        pose.pushPose();
        Vec3 normal = Vec3.atLowerCornerOf(be.facing().getNormal());
        Vec3 edge = FluidCouplingGeometry.orient(new Vec3(1, 0, 0), be.facing());
        pose.translate(0.5, 0.5, 0.5);
        pose.mulPose(new Quaternionf(CouplingJointKinematics.frame(vector(edge), vector(normal))));
        pose.translate(-0.5, -0.5, -0.5);
        switch (be.settings().type()) {
            case FREE -> draw(be.active() ? "base" : "base_item", pose, buffers, light, overlay);
            case RECEPTACLE -> {
                // Powered receptacles swap all three parts to their `_powered` variants.
                String power = be.getBlockState().getValue(FluidCouplingBlock.POWERED) ? "_powered" : "";
                draw("receptacle_fixed" + power, pose, buffers, light, overlay);
                // The gear spin sits in its own push/pop so the pitch part drawn next does not
                // inherit it.
                pose.pushPose();
                pose.translate(0.5, 0.5, 0.5);
                pose.mulPose(Axis.YP.rotationDegrees(be.gearPhase(partial)));
                pose.translate(-0.5, -0.5, -0.5);
                draw("receptacle_gear" + power, pose, buffers, light, overlay);
                pose.popPose();
                // The pitch part hinges about X on a pivot 11/16 of a block up rather than at the
                // center.
                pose.translate(0.5, 0.6875, 0.5);
                pose.mulPose(Axis.XP.rotationDegrees(be.pitch(partial)));
                pose.translate(-0.5, -0.6875, -0.5);
                draw("receptacle_pitch" + power, pose, buffers, light, overlay);
            }
            case BOOM_NOZZLE -> {
                pose.translate(0.5, 0.5, 0.5);
                pose.mulPose(Axis.XP.rotationDegrees(-90));
                pose.translate(-0.5, -0.5, -0.5);
                draw("boom_nozzle", pose, buffers, light, overlay);
                // The cog spins about Z around a point 10/16 of a block deep in the nozzle frame.
                pose.translate(0.5, 0.5, 0.625);
                pose.mulPose(Axis.ZP.rotationDegrees(be.gearPhase(partial)));
                pose.translate(-0.5, -0.5, -0.625);
                draw("boom_nozzle_cog", pose, buffers, light, overlay);
            }
            case HOSE_PROBE, HOSE_DROGUE -> {
                pose.translate(0.5, 0.5, 0.5);
                pose.mulPose(Axis.ZP.rotationDegrees(-90));
                pose.translate(-0.5, -0.5, -0.5);
                if (be.settings().type() == FluidCouplingInterfaces.HOSE_PROBE) {
                    draw("hose_probe", pose, buffers, light, overlay);
                } else {
                    draw("hose_drogue_fixed", pose, buffers, light, overlay);
                    float progress = be.deployment(partial);
                    // Each drogue part rotates about its own pivot, given in model pixels and
                    // divided by 16, by its angle times progress, then slides by its offset times
                    // progress. For example, at progress 0.5 a 90-degree part turns 45 degrees,
                    // and dx 8 moves it 0.25 block.
                    for (HoseDrogueParts.Part part : HoseDrogueParts.PARTS) {
                        pose.pushPose();
                        pose.translate(part.px() / 16.0, part.py() / 16.0, part.pz() / 16.0);
                        // Any axis letter other than 'x' or 'z' rotates about Y.
                        Axis axis = switch (part.axis()) {
                            case 'x' -> Axis.XP;
                            case 'z' -> Axis.ZP;
                            default -> Axis.YP;
                        };
                        pose.mulPose(axis.rotationDegrees(part.angle() * progress));
                        pose.translate(-part.px() / 16.0, -part.py() / 16.0, -part.pz() / 16.0);
                        pose.translate(part.dx() * progress / 16.0, part.dy() * progress / 16.0,
                                part.dz() * progress / 16.0);
                        draw(part.model(), pose, buffers, light, overlay);
                        pose.popPose();
                    }
                }
            }
        }
        pose.popPose();

        // A hose is drawn only by an active `FREE` coupling that has a partner id and a cached
        // partner anchor and normal, and only when the partner's body can be resolved on the
        // client.
        if (be.settings().type() != FluidCouplingInterfaces.FREE || !be.active() || be.partnerId() == null ||
                be.renderPartnerAnchor() == null || be.renderPartnerNormal() == null ||
                !SableStructureClientCompat.renderTargetAvailable(be.renderPartnerBody())) return;
        var transform = SableStructureClientCompat.transformFireHoseTarget(be, be.renderPartnerBody(),
                vector(be.renderPartnerAnchor()), vector(be.renderPartnerNormal()));
        Vec3 origin = Vec3.atLowerCornerOf(be.getBlockPos());
        // Positions are made relative to the block corner because the pose stack is at the block
        // origin here.
        Vec3 ownAnchor = be.localAnchor().subtract(origin);
        Vec3 otherAnchor = vec(transform.partnerCenter()).subtract(origin);
        Vec3 otherNormal = vec(transform.partnerNormal());
        // Both sides compare the same two UUIDs, so when the ids differ exactly one side is owner.
        // Both then build the ring with the owner's anchor and normal first, so the two sides
        // agree on its geometry.
        boolean owner = be.endpointId().compareTo(be.partnerId()) < 0;
        FluidCouplingGeometry.Ring ring = owner
                ? FluidCouplingGeometry.ring(ownAnchor, otherAnchor, normal, otherNormal)
                : FluidCouplingGeometry.ring(otherAnchor, ownAnchor, otherNormal, normal);
        Vec3 reference = edge;
        // The non-owner takes its reference edge from the partner's facing. It rotates that edge
        // by the partner's orientation, then by the inverse of the owner's orientation.
        if (!owner) {
            Direction facing = Direction.getNearest(be.renderPartnerNormal().x, be.renderPartnerNormal().y,
                    be.renderPartnerNormal().z);
            Vector3d r = vector(
                    FluidCouplingGeometry.orient(new Vec3(1, 0, 0), facing));
            transform.partnerOrientation().transform(r);
            transform.ownerOrientation().conjugate().transform(r);
            reference = vec(r);
        }
        // If the reference is nearly parallel to the ring axis, the frame would be undefined. In
        // that case world up is used, or X when the axis is within about 25 degrees of vertical
        // (|y| ≥ 0.9).
        if (reference.cross(ring.axis()).lengthSqr() < 1.0e-8)
            reference = Math.abs(ring.axis().y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Quaterniond frame = CouplingJointKinematics.frame(vector(reference), vector(ring.axis()));
        // `ringEdge` is the ring frame's local X, passed to the hose so its end twists to match
        // the ring.
        Vec3 ringEdge = vec(frame.transform(new Vector3d(1, 0, 0)));
        Vec3 outlet = FluidCouplingGeometry.modelPoint(FluidCouplingGeometry.BASE_OUTLET, be.facing());
        // The hose runs from the base outlet to this side's ring face. On the owner side the ring
        // axis is negated so the end tangent points into the ring from that side.
        hose.renderConnection(pose, buffers, light, outlet, owner ? ring.firstFace() : ring.secondFace(),
                normal, ring.axis().scale(owner ? -1 : 1), edge, ringEdge);
        // Only the owner draws the ring, so a pair draws it once.
        if (owner) {
            pose.pushPose();
            pose.translate(ring.center().x, ring.center().y, ring.center().z);
            pose.mulPose(new Quaternionf(frame));
            // The offset places the ring model's point (0.5, 0.625, 0.5) at the ring center.
            pose.translate(-0.5, -0.625, -0.5);
            draw("ring", pose, buffers, light, overlay);
            pose.popPose();
        }
    }

    /**
     * Partials are drawn with the cutout-mipped render type. The air block state only keys the
     * cached buffer, since the model does not depend on block state.
     */
    private static void draw(String model, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        CachedBuffers.partial(MODELS.get(model), Blocks.AIR.defaultBlockState())
                .light(light)
                .overlay(overlay)
                .renderInto(pose, buffers.getBuffer(RenderType.cutoutMipped()));
    }

    private static Vector3d vector(Vec3 v) {
        return new Vector3d(v.x, v.y, v.z);
    }

    private static Vec3 vec(Vector3d v) {
        return new Vec3(v.x, v.y, v.z);
    }

    @Override
    public AABB getRenderBoundingBox(FluidCouplingBlockEntity be) {
        return be.getRenderBoundingBox();
    }
}
