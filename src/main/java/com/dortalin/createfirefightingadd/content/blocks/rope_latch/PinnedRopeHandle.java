package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

import com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector.SmartRopeConnectorBlockEntity;
import com.dortalin.createfirefightingadd.mixin.RopeLatchPhysicsAccess;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.api.physics.object.rope.RopePhysicsObject;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.rope_winch.RopeWinchBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Rope handle that splits a strand at a pinned node into two physics ropes, both attached to a shared
 * pin anchor. {@link #firstPoints} runs from the strand's start to the pin, {@link #secondPoints} from
 * the pin to the strand's end; together they form the strand's pose.
 */
public class PinnedRopeHandle implements RopeHandle {

    /**
     * Resolved once when the class loads. It is null when create_submarine is absent or the
     * accessor method cannot be found.
     */
    private static final Method STEEL_FLAG = findSteelFlag();
    protected final RopeHandle first;
    protected final RopeHandle second;
    /** Start-to-pin run; {@code pinnedNode == firstPoints.size() - 1}. */
    protected final List<Vector3d> firstPoints;
    /** Pin-to-end run; {@code firstPoints.size() - 1 + tailSegments} is the index of the strand's last point. */
    protected final List<Vector3d> secondPoints;
    /** Pin anchor position, reapplied to the end of the first run whenever its points change. */
    protected volatile Vector3dc pinAnchor;
    /** Body the pin anchor rides on, or {@code null}. */
    protected final ServerSubLevel pinBody;
    /**
     * Set by the first remove() so later calls do nothing and neither run is removed twice.
     */
    private boolean removed;

    protected PinnedRopeHandle(RopeHandle first, RopeHandle second, List<Vector3d> firstPoints, List<Vector3d> secondPoints, Vector3dc pinAnchor, ServerSubLevel pinBody) {
        this.first = first;
        this.second = second;
        this.firstPoints = firstPoints;
        this.secondPoints = secondPoints;
        // Copied so later changes to the caller's vector do not move the stored pin anchor.
        this.pinAnchor = new Vector3d(pinAnchor);
        this.pinBody = pinBody;
    }

    /** Whether the strand is a plain, active, not yet pinned rope whose two endpoints both resolve. */
    public static boolean canCapture(final ServerLevel level, final ServerRopeStrand strand) {
        // Only exact ServerRopeStrand instances qualify, not subclasses. At least 3 points are
        // needed so an interior node exists to pin. Strands over 1024 points or already pinned are
        // rejected.
        if (!strand.isActive() || strand.getClass() != ServerRopeStrand.class
                || strand.getPoints().size() < 3 || strand.getPoints().size() > 1024
                || handle(strand) instanceof PinnedRopeHandle)
            return false;

        // With create_submarine loaded, a steel cable is never captured. If the flag method is
        // missing or cannot be invoked, capture is refused.
        if (ModList.get().isLoaded("create_submarine")) {
            if (STEEL_FLAG == null) return false;
            try {
                if ((Boolean) STEEL_FLAG.invoke(strand)) return false;
            } catch (final ReflectiveOperationException e) {
                return false;
            }
        }

        return endpoint(level, strand.getAttachment(RopeAttachmentPoint.START)) != null
                && endpoint(level, strand.getAttachment(RopeAttachmentPoint.END)) != null;
    }

    /**
     * Pins {@code strand} at sample {@code node} to {@code anchor}. Returns the composite, or {@code null}
     * (leaving the strand untouched) when the strand cannot be captured or either endpoint cannot be resolved.
     */
    public static PinnedRopeHandle attach(final ServerLevel level, final ServerRopeStrand strand, final int node,
                                          final Vector3dc anchor, final ServerSubLevel pinBody) {
        // The node must be interior, in [1, size - 2]. With 5 points the valid nodes are 1, 2 and
        // 3.
        if (!canCapture(level, strand) || node < 1 || node >= strand.getPoints().size() - 1)
            return null;

        final Anchor start = endpoint(level, strand.getAttachment(RopeAttachmentPoint.START));
        final Anchor end = endpoint(level, strand.getAttachment(RopeAttachmentPoint.END));
        if (start == null || end == null) return null;

        // Refresh the pose first so the split copies the rope's current shape.
        strand.updatePose();
        final ObjectList<Vector3d> points = strand.getPoints();
        // The pin sample is in both lists. With 5 points and node 2, firstPoints holds samples
        // 0..2 and secondPoints holds 2..4. Each point is copied, so the new ropes own their
        // vectors.
        final List<Vector3d> firstPoints = copy(points.subList(0, node + 1));
        final List<Vector3d> secondPoints = copy(points.subList(node, points.size()));
        final PhysicsPipeline pipeline = SubLevelPhysicsSystem.get(level).getPipeline();
        RopeHandle first = null, second = null;

        // If any step fails, the ropes created so far are removed before rethrowing. The strand
        // still holds its old handle because the swap happens later.
        try {
            first = pipeline.addRope(new RopePhysicsObject(firstPoints, strand.getCollisionRadius()));
            second = pipeline.addRope(new RopePhysicsObject(secondPoints, strand.getCollisionRadius()));
            // The leading run keeps the strand's extension as its first segment length. The
            // trailing run starts at 1.
            first.setFirstSegmentLength(strand.getExtension());
            second.setFirstSegmentLength(1);
            start.apply(first, RopeHandle.AttachmentPoint.START);
            first.setAttachment(RopeHandle.AttachmentPoint.END, anchor, pinBody);
            second.setAttachment(RopeHandle.AttachmentPoint.START, anchor, pinBody);
            end.apply(second, RopeHandle.AttachmentPoint.END);
        } catch (RuntimeException exception) {
            if (first != null) first.remove();
            if (second != null) second.remove();
            throw exception;
        }

        final PinnedRopeHandle pinned = new PinnedRopeHandle(first, second, firstPoints, secondPoints, anchor, pinBody);
        // The strand is pointed at the pinned pair before the old handle is removed.
        final RopeHandle old = handle(strand);
        ((RopeLatchPhysicsAccess) strand).firefighting$setHandle(pinned);
        old.remove();
        pinned.wakeUp();
        return pinned;
    }

    /**
     * Replaces the pinned pair with a single rope spanning both endpoints. If an endpoint can no longer be
     * resolved, the rope is removed from physics instead.
     */
    public boolean release(final ServerLevel level, final ServerRopeStrand strand) {
        // Returns true without doing anything if this pair was already removed, the strand is
        // inactive, or the strand has another handle.
        if (removed || !strand.isActive() || handle(strand) != this) return true;

        final Anchor start = endpoint(level, strand.getAttachment(RopeAttachmentPoint.START));
        final Anchor end = endpoint(level, strand.getAttachment(RopeAttachmentPoint.END));
        // An endpoint that no longer resolves drops the whole strand from physics instead of
        // rebuilding it.
        if (start == null || end == null) {
            SubLevelPhysicsSystem.get(level).removeObject(strand);
            return true;
        }

        // Refresh the pose so the single replacement rope starts from the current pinned shape.
        strand.updatePose();
        final RopeHandle replacement = SubLevelPhysicsSystem.get(level).getPipeline().addRope(
                new RopePhysicsObject(copy(strand.getPoints()), strand.getCollisionRadius()));

        // On failure only the replacement is discarded. The strand keeps this pinned handle.
        try {
            replacement.setFirstSegmentLength(strand.getExtension());
            start.apply(replacement, RopeHandle.AttachmentPoint.START);
            end.apply(replacement, RopeHandle.AttachmentPoint.END);
        } catch (RuntimeException exception) {
            replacement.remove();
            throw exception;
        }

        ((RopeLatchPhysicsAccess) strand).firefighting$setHandle(replacement);
        // Removed only after the strand points at the replacement.
        remove();
        replacement.wakeUp();
        return true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Sample index of the pin within the concatenated {@link #readPose} list — the leading run is {@code [0, pinnedNode]}. */
    public int pinnedNode() {
        return firstPoints.size() - 1;
    }

    /** Segment count of the trailing run (pin to second endpoint). */
    public int tailSegments() {
        return secondPoints.size() - 1;
    }

    /** Clamps negative winch speed to zero once the leading run is down to a single segment. */
    public float limitWinchSpeed(float speed, double totalLength) {
        // A leading run of 2 points is one segment. Reeling it in further is blocked, while
        // positive speeds pass through unchanged.
        return this.firstPoints.size() <= 2 ? Math.max(0, speed) : speed;
    }

    public static RopeHandle handle(final ServerRopeStrand strand) {
        return ((RopeLatchPhysicsAccess) strand).firefighting$getHandle();
    }

    /** {@inheritDoc} Reconstructs the pinned-rope chain across {@link #firstPoints} and {@link #secondPoints}. */
    @Override
    public void readPose(final List<Vector3d> out) {
        // Both local lists are refreshed from physics before they are merged.
        first.readPose(this.firstPoints);
        second.readPose(this.secondPoints);

        // The pin is both the last point of the first list and the first point of the second list, so it is written once.
        // So out should be of size firstPoints.size() + secondPoints.size() - 1.
        final int count = this.firstPoints.size() + this.secondPoints.size() - 1;
        while (out.size() < count) out.add(new Vector3d());
        while (out.size() > count) out.removeLast();

        for (int i = 0; i < this.firstPoints.size(); i++) out.get(i).set(this.firstPoints.get(i));
        // Starts at i = 1 to skip the shared pin. Output index is firstPoints.size() - 1 + i.
        for (int i = 1; i < this.secondPoints.size(); i++) out.get(this.firstPoints.size() - 1 + i).set(this.secondPoints.get(i));
    }

    @Override
    public void remove() {
        if (removed) return;
        removed = true;
        first.remove();
        second.remove();
    }

    @Override
    public void wakeUp() {
        first.wakeUp();
        second.wakeUp();
    }

    @Override
    public void setFirstSegmentLength(double length) {
        first.setFirstSegmentLength(length);
    }

    /**
     * Adds a leading point to the {@link PinnedRopeHandle#first} run and re-attaches its end to the pin anchor.
     * The {@code secondPoints} run is unaffected.
     */
    @Override
    public void addPoint(Vector3dc point) {
        first.addPoint(point);
        // Keeps firstPoints in step with the physics run. pinnedNode() grows by one.
        firstPoints.addFirst(new Vector3d(point));
        first.setAttachment(RopeHandle.AttachmentPoint.END, pinAnchor, pinBody);
    }

    /**
     * Drops the leading point of the {@link PinnedRopeHandle#first} run and re-attaches its end to the pin anchor.
     * The {@code secondPoints} run is untouched.
     */
    @Override
    public void removeFirstPoint() {
        first.removeFirstPoint();
        // Keeps firstPoints in step with the physics run. pinnedNode() shrinks by one.
        firstPoints.removeFirst();
        first.setAttachment(RopeHandle.AttachmentPoint.END, pinAnchor, pinBody);
    }

    /** Routes the endpoint change to whichever run owns that endpoint. */
    @Override
    public void setAttachment(RopeHandle.AttachmentPoint point, Vector3dc anchor, ServerSubLevel subLevel) {
        (point == RopeHandle.AttachmentPoint.START ? first : second).setAttachment(point, anchor, subLevel);
    }

    protected static List<Vector3d> copy(final List<Vector3d> source) {
        final List<Vector3d> out = new ArrayList<>(source.size());
        for (final Vector3d point : source) out.add(new Vector3d(point));
        return out;
    }

    protected static Anchor endpoint(final ServerLevel level, final RopeAttachment attachment) {
        // Null for a missing attachment or an unloaded position, checked before the block entity
        // is read.
        if (attachment == null || !level.isLoaded(attachment.blockAttachment())) return null;
        final BlockEntity blockEntity = level.getBlockEntity(attachment.blockAttachment());

        // Only these three connector kinds resolve. Each is cast to SmartBlockEntity below.
        if (!(blockEntity instanceof RopeConnectorBlockEntity)
                && !(blockEntity instanceof SmartRopeConnectorBlockEntity)
                && !(blockEntity instanceof RopeWinchBlockEntity)
        ) return null;

        final RopeStrandHolderBehavior holder = ((SmartBlockEntity) blockEntity).getBehaviour(RopeStrandHolderBehavior.TYPE);
        if (holder == null) return null;

        ServerSubLevel subLevel = null;
        // A null sub-level ID means the anchor is in the world frame. An ID that no longer maps to
        // a live ServerSubLevel makes the endpoint unresolvable.
        if (attachment.subLevelID() != null) {
            final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null || !(container.getSubLevel(attachment.subLevelID()) instanceof ServerSubLevel live))
                return null;
            subLevel = live;
        }

        final Vec3 point = holder.getAttachmentPoint();
        return new Anchor(new Vector3d(point.x, point.y, point.z), subLevel);
    }

    private static Method findSteelFlag() {
        if (!ModList.get().isLoaded("create_submarine"))
            return null;

        try {
            return Class.forName("com.maxenonyme.createsubmarine.submarine.util.SteelCableHolderAccessor")
                    .getMethod("createsubmarine$isSteelCable");
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }

    /** A resolved rope endpoint: absolute position plus the body frame it rides. */
    protected record Anchor(Vector3dc point, ServerSubLevel body) {
        void apply(final RopeHandle handle, final RopeHandle.AttachmentPoint end) {
            handle.setAttachment(end, this.point, this.body);
        }
    }
}
