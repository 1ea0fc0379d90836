/*
 * Holds the server-side rules for binding a bracket to a physical hose segment. `select` validates
 * a client request and stores a selection tag on the held bracket, recording the endpoint id,
 * strand, owner position, segment and dimension. `selected` turns that tag back into a live hose
 * only while every stored value still matches. `use` handles the next right-click on a block: it
 * places a bracket block beside the clicked face, ties it to the selected segment and restores the
 * old block if any later step fails. A selection from `select` must therefore exist before `use`
 * does anything.
 */
package com.dortalin.createfirefightingadd.content.blocks.physical_hose;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketBlock;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketBlockEntity;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketInteraction;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;
import com.simibubi.create.AllBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class PhysicalHoseBracketInteraction {
    /**
     * Every field in the tag must still agree with the world: same dimension, owner loaded, a
     * physical hose there, and the same endpoint id and strand. A hose rebuilt or replaced since
     * selection yields null.
     */
    public static PhysicalHoseBlockEntity selected(Level level, CompoundTag data) {
        if (!data.hasUUID("PhysicalEndpoint") || !data.getString("Dimension")
                .equals(level.dimension().location().toString()))
            return null;
        BlockPos owner = BlockPos.of(data.getLong("Owner"));
        return level.isLoaded(owner) && level.getBlockEntity(owner) instanceof
                PhysicalHoseBlockEntity be &&
                data.getUUID("PhysicalEndpoint").equals(be.getFireHoseEndpointId()) &&
                data.hasUUID("Strand") && data.getUUID("Strand").equals(be.bracketStrand) ? be : null;
    }

    public static void select(ServerPlayer player, PhysicalHoseBracketPacket packet) {
        if (!PhysicalHoses.enabled() || player.isSpectator() || !player.mayBuild())
            return;
        ItemStack stack = player.getItemInHand(packet.hand());
        if (!HoseBracketInteraction.isBracket(stack))
            return;
        // A negative segment is the cancel request that the client sends on shift-use. It clears
        // the selection without looking at the owner position.
        if (packet.segment() < 0) {
            HoseBracketInteraction.selection(stack, new CompoundTag());
            message(player, "cancelled");
            return;
        }
        ServerLevel level = player.serverLevel();
        if (!level.isLoaded(packet.owner()) ||
                !(level.getBlockEntity(packet.owner()) instanceof PhysicalHoseBlockEntity be))
            return;
        // The packet comes from the client, so the strand, segment validity and fixed state are
        // checked again against the server's own snapshot.
        PhysicalHoseAnchors.Snapshot snapshot = be.anchorSnapshot();
        if (snapshot == null || !snapshot.valid(packet.segment()) ||
                !packet.rope().equals(snapshot.rope()) ||
                PhysicalHoseAnchors.fixed(be.anchors, packet.segment()))
            return;
        var segments = PhysicalHoseAnchors.indexedSegments(snapshot.points());
        if (segments.get(packet.segment()) == null)
            return;
        // Allows half a block more than the interaction range, and the segment must be hit within
        // that distance along the player's look direction.
        double range = player.blockInteractionRange() + 0.5;
        Vec3 eye = player.getEyePosition();
        if (PhysicalHoseAnchors.hit(eye, eye.add(player.getLookAngle().scale(range)),
                segments.get(packet.segment()), be.width()) > range)
            return;
        // These keys are read back by `selected` and `use`. `Segment` is also read by the client
        // preview.
        CompoundTag selection = new CompoundTag();
        selection.putUUID("PhysicalEndpoint", be.getFireHoseEndpointId());
        selection.putUUID("Strand", packet.rope());
        selection.putLong("Owner", packet.owner().asLong());
        selection.putInt("Segment", packet.segment());
        selection.putString("Dimension", level.dimension().location().toString());
        HoseBracketInteraction.selection(player, packet.hand(), selection);
    }

    public static boolean use(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        CompoundTag selection = HoseBracketInteraction.selection(stack);
        if (!selection.hasUUID("PhysicalEndpoint"))
            return false;
        // The event is cancelled on both sides whenever a selection exists, so vanilla right-click
        // behaviour never runs with a selected bracket in hand.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof ServerPlayer player) ||
                !player.mayBuild() || player.isSpectator())
            return true;
        // Shift right-click clears the selection instead of placing.
        if (player.isShiftKeyDown()) {
            HoseBracketInteraction.selection(stack, new CompoundTag());
            message(player, "cancelled");
            return true;
        }
        ServerLevel level = player.serverLevel();
        PhysicalHoseBlockEntity physical = selected(level, selection);
        int segment = selection.getInt("Segment");
        PhysicalHoseAnchors.Snapshot snapshot = physical == null ? null : physical.anchorSnapshot();
        if (snapshot == null || !selection.getUUID("Strand").equals(snapshot.rope()) ||
                !snapshot.valid(segment) || PhysicalHoseAnchors.fixed(physical.anchors, segment)) {
            message(player, "unavailable");
            return true;
        }
        BlockPos pos = event.getPos().relative(event.getFace());
        Direction face = event.getFace();
        PhysicalHoseAnchors.Target target = PhysicalHoseAnchors.target(snapshot, segment, pos,
                face, player.getLookAngle(), point -> SableStructureCompat.projectFromBlockToWorld(
                        level, event.getPos(), point));
        double physicalLength = snapshot.length(segment);
        // This is the same reachability test the client preview colours red or green. Failing it
        // rejects placement before any block is touched.
        if (!PhysicalHoseAnchors.placement(snapshot, physical.anchors,
                segment, target.start(), target.end()).reachable()) {
            message(player, "physical_range");
            return true;
        }
        BlockPlaceContext placeContext = new BlockPlaceContext(player, event.getHand(),
                stack, event.getHitVec());
        BlockState state = CreateFireFightingAdd.HOSE_BRACKET.get().defaultBlockState()
                .setValue(HoseBracketBlock.FACING, face)
                .setValue(HoseBracketBlock.WOODEN, AllBlocks.WOODEN_BRACKET.isIn(stack));
        // These are standard placement checks: world bounds, a replaceable block, interaction
        // permission and no colliding entity. Any failure reports "blocked".
        if (!level.isInWorldBounds(pos) || !level.getBlockState(pos).canBeReplaced(placeContext) ||
                !level.mayInteract(player, pos) || !player.mayUseItemAt(pos, face, stack) ||
                !level.isUnobstructed(state, pos, CollisionContext.of(player))) {
            message(player, "blocked");
            return true;
        }
        // Captured before `setBlock` so that each later failure can put the original block back.
        BlockSnapshot original = BlockSnapshot.create(level.dimension(), level, pos);
        if (!level.setBlock(pos, state, Block.UPDATE_ALL))
            return true;
        // A true result means a listener cancelled the placement.
        if (EventHooks.onBlockPlace(player, original, face)) {
            original.restore();
            return true;
        }
        if (!(level.getBlockEntity(pos) instanceof HoseBracketBlockEntity bracket)) {
            original.restore();
            return true;
        }
        bracket.setAngle(target.angle());
        bracket.reversed = target.reversed();
        bracket.physicalOwner = physical.getBlockPos();
        bracket.physicalEndpoint = physical.getFireHoseEndpointId();
        bracket.physicalStrand = snapshot.rope();
        bracket.physicalSegment = segment;
        bracket.physicalLength = physicalLength;
        // The binding is added before `rebuildAnchors`. If the rebuild fails, it is removed again
        // by node id and the block is restored, leaving the hose as it was.
        physical.anchors.add(new PhysicalHoseAnchors.Binding(segment, pos, bracket.nodeId));
        if (!physical.rebuildAnchors()) {
            physical.anchors.removeIf(binding -> binding.node().equals(bracket.nodeId));
            original.restore();
            message(player, "unavailable");
            return true;
        }
        bracket.acceptPhysicalAngle();
        bracket.notifyUpdate();
        physical.notifyUpdate();
        // Only after full success is the selection cleared and, outside creative, one bracket
        // consumed.
        HoseBracketInteraction.selection(stack, new CompoundTag());
        if (!player.isCreative())
            stack.shrink(1);
        return true;
    }

    /**
     * The message uses the translation key `createfirefightingadd.hose_bracket.<reason>` and is
     * shown on the action bar.
     */
    private static void message(ServerPlayer player, String reason) {
        player.displayClientMessage(Component.translatable(
                "createfirefightingadd.hose_bracket." + reason), true);
    }

    private PhysicalHoseBracketInteraction() {}
}
