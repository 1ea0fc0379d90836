/*
 * Runs physical fire hoses on the Simulated rope system: each hose block entity carries a
 * rope-strand holder behaviour, and on the server one hose creates a rope to another and records
 * on both sides the partner position, sub-level and endpoint id. Holder wraps the library's rope
 * creation and removal through method handles that probe() resolves; probe() must succeed before
 * any rope is created or cut. Each server tick the rope-owning end syncs strand identity and
 * length to clients and periodically rebuilds bracket anchors. The non-owning end detaches once
 * its partner stops pointing back. On the client, rope points and end frames are converted into
 * block-relative coordinates, undoing any sub-level render pose.
 */
package com.dortalin.createfirefightingadd.integration.simulated;

import com.dortalin.createfirefightingadd.Config;
import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.api.fire_hose.FireHoseAppearances;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseBlock;
import com.dortalin.createfirefightingadd.content.blocks.physical_hose.PhysicalHoseAnchors;
import com.dortalin.createfirefightingadd.content.blocks.physical_hose.PhysicalHoseBlockEntity;
import com.dortalin.createfirefightingadd.content.blocks.physical_hose.PhysicalHoses;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureClientCompat;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopePoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class SimulatedPhysicalHoseBlockEntity extends PhysicalHoseBlockEntity
    implements RopeStrandHolderBlockEntity
{
    /**
     * Set only in addBehaviours, so it is null before behaviours are registered; attached(),
     * anchorSnapshot(), rebuildAnchors(), tick() and renderPoints() check for that.
     */
    private Holder holder;
    /**
     * Limits the bracket-install warning to one per run of failures; it resets once an install
     * succeeds.
     */
    private boolean anchorFailureReported;

    public SimulatedPhysicalHoseBlockEntity(BlockPos pos, BlockState state)
    {
        super(pos, state);
    }

    /**
     * Throws if the library's createRope or destroyRope cannot be found with the expected
     * signatures.
     */
    public static void probe() throws ReflectiveOperationException
    {
        Holder.probe();
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours)
    {
        super.addBehaviours(behaviours);
        // Kept in a field as well as registered, so the other methods can reach the rope state
        // directly.
        behaviours.add(holder = new Holder(this));
    }

    @Override
    protected boolean hasPhysicsBackend()
    {
        return true;
    }

    public RopeStrandHolderBehavior getBehavior()
    {
        return holder;
    }

    @Override
    public boolean attached()
    {
        return holder != null && holder.isAttached();
    }

    /**
     * Needs holder to be set. It reads the strand's far attachment (END when this side owns the
     * rope, START otherwise) and rewrites the connection records on both ends. It also points
     * every resolvable bracket at this hose.
     */
    public void refreshLink()
    {
        var strand = holder.getAttachedStrand();
        if (strand == null) return;
        var remote = strand.getAttachment(
            holder.ownsRope() ? RopeAttachmentPoint.END : RopeAttachmentPoint.START);
        if (remote == null || !(level.getBlockEntity(remote.blockAttachment())
            instanceof SimulatedPhysicalHoseBlockEntity other))
            return;
        // Only relink when the remote endpoint is the expected partner.
        if (!other.getFireHoseEndpointId().equals(getFireHosePartnerEndpointId())) return;
        setFireHoseConnection(holder.ownsRope(), other.worldPosition, remote.subLevelID(),
            other.getFireHoseEndpointId(), false, getHoseAppearanceId());
        // Brackets are reassigned before rebuildAnchors so the new anchors are built with this
        // block as owner.
        for (var binding : anchors)
        {
            var bracket = binding.resolve(level);
            if (bracket == null) continue;
            bracket.physicalOwner = worldPosition;
            bracket.notifyUpdate();
        }
        if (!anchors.isEmpty()) rebuildAnchors();
        // The partner keeps its own ownership flag and records this block's position and the
        // sub-level that contains it.
        other.setFireHoseConnection(other.holder.ownsRope(), worldPosition,
            SableStructureCompat.containingSubLevelId(level, worldPosition), getFireHoseEndpointId(),
            false, getHoseAppearanceId());
    }

    /**
     * Centre of the block, moved a quarter block against the facing. For example, facing north
     * (normal 0,0,-1) at 0,0,0 gives 0.5,0.5,0.75.
     */
    public Vec3 getAttachmentPoint(BlockPos pos, BlockState state)
    {
        return pos.getCenter().add(Vec3.atLowerCornerOf(
            state.getValue(FireHoseBlock.FACING).getNormal()).scale(-0.25));
    }

    /**
     * Server only. Both ends must be distinct, in the same level, of equal width and not yet
     * attached. This side becomes the rope owner and the target the non-owner, and both get the
     * same appearance chosen from the two.
     */
    @Override
    public boolean connectPhysical(PhysicalHoseBlockEntity target)
    {
        if (!PhysicalHoses.enabled()
            || !(target instanceof SimulatedPhysicalHoseBlockEntity other)
            || other == this || level == null || level.isClientSide
            || level != other.level || width() != other.width()
            || attached() || other.attached())
            return false;
        // Both points are projected out of their sub-levels so the length check compares world
        // positions even when an end sits on a moving structure.
        var first = Sable.HELPER.projectOutOfSubLevel(level,
            getAttachmentPoint(worldPosition, getBlockState()));
        var second = Sable.HELPER.projectOutOfSubLevel(level,
            other.getAttachmentPoint(other.worldPosition, other.getBlockState()));
        // Accepts lengths from 0.25 up to Config.hoseMaxLength, both inclusive.
        if (first.distanceTo(second) < 0.25 || first.distanceTo(second) > Config.hoseMaxLength)
            return false;
        if (!holder.createRope(other.holder, false)) return false;
        var appearance = FireHoseAppearances.selectForConnection(getHoseAppearanceId(),
            other.getHoseAppearanceId());
        setFireHoseConnection(true, other.worldPosition,
            SableStructureCompat.containingSubLevelId(level, other.worldPosition),
            other.getFireHoseEndpointId(), false, appearance);
        other.setFireHoseConnection(false, worldPosition,
            SableStructureCompat.containingSubLevelId(level, worldPosition), getFireHoseEndpointId(),
            false, appearance);
        return true;
    }

    /**
     * Only the owning holder destroys the rope; a non-owning end forwards to its partner. A null
     * player skips the shears check and the sound.
     */
    @Override
    public void disconnectPhysical()
    {
        if (level == null || level.isClientSide) return;
        if (holder.ownsRope()) holder.destroyRope(null, null, false);
        else if (getPairedHose() instanceof SimulatedPhysicalHoseBlockEntity other && other.holder.ownsRope())
            other.holder.destroyRope(null, null, false);
    }

    /**
     * Transport needs an active strand with both attachments loaded, and a paired simulated hose
     * that is attached and has the same width. The ServerLevel cast relies on the client check
     * above.
     */
    @Override
    protected boolean transportEnabled()
    {
        if (!PhysicalHoses.enabled() || level == null || level.isClientSide || !attached())
            return false;
        var strand = holder.getAttachedStrand();
        return strand != null && strand.isActive()
            && strand.areAttachmentsLoaded((ServerLevel)level)
            && getPairedHose() instanceof SimulatedPhysicalHoseBlockEntity other
            && other.attached() && other.width() == width();
    }

    @Override
    protected boolean prepareTransportTick()
    {
        // A non-owning end detaches when its partner is gone or no longer points back.
        if (level != null && !level.isClientSide
            && PhysicalHoses.enabled() && attached()
            && !holder.ownsRope() && partnerPos != null && level.hasChunkAt(partnerPos))
        {
            // Checked only while the partner's chunk is loaded, so an unloaded partner is not
            // treated as a missing one. A remote that is a physical hose but not a simulated one
            // does not trigger a detach.
            var remote = level.getBlockEntity(partnerPos);
            if (!(remote instanceof PhysicalHoseBlockEntity)
                || remote instanceof SimulatedPhysicalHoseBlockEntity other
                && (!other.attached() || other.getPairedHose() != this))
                holder.detachRope();
        }
        // Any end that has lost its rope but still holds a partner position drops that stale link
        // before the base tick logic runs.
        if (level != null && !level.isClientSide && !attached() && partnerPos != null)
            clearLink();
        return super.prepareTransportTick();
    }

    @Override
    public PhysicalHoseAnchors.Snapshot anchorSnapshot()
    {
        // Only the owning end reports a snapshot, so each rope is described once.
        var rope = holder != null && holder.ownsRope() ? holder.getAttachedStrand() : null;
        if (rope == null || !rope.isActive()) return null;
        // Pose is refreshed first so the copied points match the strand's current state.
        rope.updatePose();
        var points = rope.getPoints().stream()
            .map(p -> new Vec3(p.x, p.y, p.z)).toList();
        return new PhysicalHoseAnchors.Snapshot(rope.getUUID(), points, rope.getExtension());
    }

    @Override
    public boolean rebuildAnchors()
    {
        var rope = holder != null && holder.ownsRope() ? holder.getAttachedStrand() : null;
        if (rope == null) return false;
        // Exceptions become a false result; the warning is logged once, with the stack trace only
        // at debug level.
        try
        {
            var installed = PhysicalHoseAnchorHandle.install(this, rope);
            if (installed) anchorFailureReported = false;
            return installed;
        }
        catch (RuntimeException e)
        {
            if (!anchorFailureReported)
            {
                anchorFailureReported = true;
                CreateFireFightingAdd.LOGGER.warn(
                    "Could not update physical hose brackets at {}", worldPosition);
                CreateFireFightingAdd.LOGGER.debug(
                    "Physical hose bracket update failure", e);
            }
            return false;
        }
    }

    @Override
    public void tick()
    {
        super.tick();
        // The remaining work is server-side and runs only on the rope owner.
        if (level == null || level.isClientSide || holder == null || !holder.ownsRope()) return;
        var rope = holder.getAttachedStrand();
        if (rope == null) return;
        // Sync the tracked strand identity and length to clients when they change.
        if (!rope.getUUID().equals(bracketStrand)
            || bracketFirstLength != rope.getExtension())
        {
            bracketStrand = rope.getUUID();
            bracketFirstLength = rope.getExtension();
            notifyUpdate();
        }
        // Every 10 ticks, drop brackets that are loaded but gone and reinstall the anchors if needed.
        if ((!anchors.isEmpty() || anchorsDirty) && rope.isActive()
            && Math.floorMod(level.getGameTime() + worldPosition.asLong(), 10) == 0)
        {
            var changed = anchors.removeIf(binding ->
                level.isLoaded(binding.pos()) && binding.resolve(level) == null);
            // A rebuild happens when brackets were dropped, when the last rebuild failed, or when
            // the rope's handle is not a PhysicalHoseAnchorHandle.
            if (changed || anchorsDirty
                || !(PhysicalHoseAnchorHandle.handle(rope) instanceof PhysicalHoseAnchorHandle))
            {
                // A failed rebuild leaves anchorsDirty set, so it is retried in the next ten-tick
                // window.
                anchorsDirty = !rebuildAnchors();
                if (changed) notifyUpdate();
            }
        }
    }

    /**
     * Keeps the appearance but nulls the partner position, sub-level and endpoint id.
     */
    private void clearLink()
    {
        if (!anchors.isEmpty()) clearAnchors();
        if (partnerPos != null)
            setFireHoseConnection(false, null, null, null, false,
                getHoseAppearanceId());
    }

    /**
     * Only the owning end returns points, so each rope is drawn once.
     */
    @Override
    public List<Vec3> renderPoints(float partial)
    {
        if (!PhysicalHoses.enabled() || holder == null || !holder.ownsRope())
            return List.of();
        var strand = holder.getClientStrand();
        if (strand == null) return List.of();
        var containing = Sable.HELPER.getContaining(this);
        var points = new ArrayList<Vec3>();
        for (ClientRopePoint point : strand.getPoints())
        {
            // World positions at the partial tick. For a block inside a client sub-level they are
            // moved into that sub-level's local space, then made relative to the block.
            var world = point.renderPos(partial, new Vector3d());
            if (containing instanceof ClientSubLevel sublevel)
                sublevel.renderPose().transformPositionInverse(world);
            points.add(new Vec3(world.x - worldPosition.getX(),
                world.y - worldPosition.getY(), world.z - worldPosition.getZ()));
        }
        return points;
    }

    @Override
    public PhysicalHoseBlockEntity.EndFrame renderEnd(boolean start)
    {
        var endpoint = start ? this : getPairedHose();
        if (endpoint == null) return null;
        var facing = endpoint.getBlockState().getValue(FireHoseBlock.FACING);
        var normal = Vec3.atLowerCornerOf(facing.getNormal());
        // A vertical facing cannot use world up as its reference, so up and down facings use -Z
        // and +Z instead.
        var localUp = facing == Direction.UP ? new Vec3(0.0D, 0.0D, -1.0D)
            : facing == Direction.DOWN ? new Vec3(0.0D, 0.0D, 1.0D)
            : new Vec3(0.0D, 1.0D, 0.0D);
        // Same quarter-block inset as getAttachmentPoint.
        var point = endpoint.getBlockPos().getCenter().add(normal.scale(-0.25));
        if (!start)
        {
            // Map the partner's end frame into this block's frame.
            var transformed = SableStructureClientCompat.transformFireHoseTarget(this,
                getPartnerSubLevelID(), new Vector3d(point.x, point.y, point.z),
                new Vector3d(normal.x, normal.y, normal.z));
            // Rotates the partner's up vector by the inverse owner orientation times the partner
            // orientation, giving the partner's up in this block's frame.
            var delta = transformed.ownerOrientation().invert(new Quaterniond())
                .mul(transformed.partnerOrientation())
                .transform(new Vector3d(localUp.x, localUp.y, localUp.z));
            point = new Vec3(transformed.partnerCenter().x,
                transformed.partnerCenter().y, transformed.partnerCenter().z);
            normal = new Vec3(transformed.partnerNormal().x,
                transformed.partnerNormal().y, transformed.partnerNormal().z);
            localUp = new Vec3(delta.x, delta.y, delta.z);
        }
        // The point is returned relative to this block's lower corner, matching renderPoints.
        return new PhysicalHoseBlockEntity.EndFrame(point.subtract(Vec3.atLowerCornerOf(worldPosition)),
            normal, localUp);
    }

    /**
     * findSpecial with Holder as caller binds the handles to RopeStrandHolderBehavior's own
     * createRope and destroyRope. Invoking them therefore skips these overrides instead of
     * recursing into them.
     */
    private static final class Holder extends RopeStrandHolderBehavior
    {
        /**
         * Shared by all holders and null until probe() runs.
         */
        private static MethodHandle create;
        private static MethodHandle destroy;
        private final SimulatedPhysicalHoseBlockEntity hose;

        Holder(SimulatedPhysicalHoseBlockEntity hose)
        {
            super(hose);
            this.hose = hose;
        }

        static void probe() throws ReflectiveOperationException
        {
            var lookup = MethodHandles.lookup();
            create = lookup.findSpecial(RopeStrandHolderBehavior.class, "createRope",
                MethodType.methodType(boolean.class, RopeStrandHolderBehavior.class, boolean.class),
                Holder.class);
            destroy = lookup.findSpecial(RopeStrandHolderBehavior.class, "destroyRope",
                MethodType.methodType(void.class, ServerPlayer.class, Vec3.class, boolean.class),
                Holder.class);
        }

        /**
         * The dropItem argument is ignored; false is always passed on. Checked exceptions are
         * wrapped in IllegalStateException, and unchecked ones are rethrown unchanged.
         */
        public boolean createRope(RopeStrandHolderBehavior target, boolean dropItem)
        {
            if (!(target instanceof Holder other) || other == this || isAttached()
                || other.isAttached() || hose.width() != other.hose.width())
                return false;
            try
            {
                // invokeExact needs these static types to match the handle exactly: a Holder
                // receiver, a RopeStrandHolderBehavior target and a boolean result.
                return (boolean)create.invokeExact(this, target, false);
            }
            catch (RuntimeException | Error e)
            {
                throw e;
            }
            catch (Throwable e)
            {
                throw new IllegalStateException("Cannot create physical hose strand", e);
            }
        }

        /**
         * The returnItem argument is ignored and false is passed on.
         */
        public void destroyRope(ServerPlayer player, Vec3 pos, boolean returnItem)
        {
            // Players may only cut the hose when they can build and hold shears.
            if (player != null && (player.isSpectator() || !player.mayBuild()
                || !player.getMainHandItem().is(Items.SHEARS)))
                return;
            // Recorded before the call so the shear sound plays only when this call actually
            // removed an attached rope.
            var connected = isAttached();
            try
            {
                destroy.invokeExact(this, player, pos, false);
            }
            catch (RuntimeException | Error e)
            {
                throw e;
            }
            catch (Throwable e)
            {
                throw new IllegalStateException("Cannot remove physical hose strand", e);
            }
            // Clear the link only once the rope is actually gone.
            if (!isAttached()) hose.clearLink();
            if (player != null && connected && !isAttached())
            {
                player.level().playSound(null, player.blockPosition(), SoundEvents.SHEEP_SHEAR,
                    SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        }

        /**
         * Also clears the link, so a detach triggered from prepareTransportTick leaves no stale
         * partner data.
         */
        @Override
        public void detachRope()
        {
            super.detachRope();
            hose.clearLink();
        }
    }
}
