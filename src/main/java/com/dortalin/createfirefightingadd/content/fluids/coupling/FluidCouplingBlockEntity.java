/*
 * Runs one end of a fluid coupling. The end pairs with a compatible coupling on a different
 * sub-level, and once the physics constraint is active it carries fluid as a paired hose. On the
 * server, each tick refreshes the index and finishes restoring a pair after a load. An unpaired,
 * powered end searches nearby couplings with a growing back-off, while a paired end checks its
 * partner and, if it owns the pair, builds and drives the constraint. Both ends write each other's
 * pair, partner, connected and established fields directly, so either side can dissolve the pair.
 * The client only interpolates pitch, gear phase and deployment, using values and a partner render
 * link that arrive through write and read.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseBlockEntity;
import com.dortalin.createfirefightingadd.content.kinetics.coupling.BallCouplingMenu;
import com.dortalin.createfirefightingadd.content.kinetics.coupling.CouplingSavedData;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;
import com.dortalin.createfirefightingadd.integration.synaxis.CouplingAlignment;
import com.dortalin.createfirefightingadd.integration.synaxis.CouplingPhysics;
import com.simibubi.create.content.fluids.FluidPropagator;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class FluidCouplingBlockEntity extends FireHoseBlockEntity implements MenuProvider {
    private FluidCouplingSettings settings = FluidCouplingSettings.DEFAULT;
    /**
     * endpoint is this block's own identity; partner holds the other end's endpoint; pair is a
     * fresh id that both ends store; pitchTarget is the endpoint a receptacle aims at before it
     * pairs.
     */
    private UUID endpoint = UUID.randomUUID(), partner, pair, pitchTarget;
    /**
     * constraint is the live physics handle. reference keeps the last constraint, or the one
     * restored from disk, so that CouplingPhysics.update can rebuild from it.
     */
    private Object constraint, reference;
    private CouplingAlignment.Session alignment;
    /**
     * restoring is set by a disk load of a paired block and lasts until both ends are back;
     * cleaned makes the restore path release the stale constraint only once.
     */
    private boolean powered, connected, established, restoring, cleaned;
    /**
     * pendingTicks counts ticks of a missing partner, slow alignment or inactive constraint;
     * searchTicks drives the search back-off and is capped at 600; transferred collects fluid
     * amounts between flow samples.
     */
    private int pendingTicks, recoveryTicks, searchTicks, nextSearch, transferred;
    private long cooldownUntil;
    /**
     * Each previous value is the prior tick's value and feeds partial-tick interpolation on the
     * client.
     */
    private float pitch, previousPitch, flow, gearPhase, previousGearPhase;
    private float deployment, previousDeployment;
    /**
     * Filled only from update packets, so they stay null on the server.
     */
    private Vec3 renderPartnerAnchor, renderPartnerNormal;
    private UUID renderPartnerBody;

    public FluidCouplingBlockEntity(BlockPos position, BlockState state) {
        super(FluidCouplings.BLOCK_ENTITY.get(), position, state);
    }

    public FluidCouplingSettings settings() { return settings; }
    public UUID endpointId() { return endpoint; }
    public UUID partnerId() { return partner; }
    public UUID pairId() { return pair; }
    /**
     * Needs the feature to be enabled, so a pair saved while the feature was on stops transporting
     * when it is off.
     */
    public boolean active() { return connected && FluidCouplings.enabled(); }
    public boolean powered() { return powered; }
    public Direction facing() { return getBlockState().getValue(FluidCouplingBlock.FACING); }
    public Level worldLevel() { return SableStructureCompat.worldLevel(this); }
    /**
     * The contact point depends on interface type, height and current pitch, so the anchor moves
     * as a receptacle tilts; it is expressed in the block's own space.
     */
    public Vec3 localAnchor() {
        return Vec3.atLowerCornerOf(worldPosition).add(FluidCouplingGeometry.modelPoint(settings.type().contact(settings.height(), pitch), facing()));
    }
    public Vec3 worldAnchor() { return SableStructureCompat.transformPositionToWorld(this, localAnchor()); }
    public Vec3 worldNormal() {
        return SableStructureCompat.transformNormalToWorld(this, Vec3.atLowerCornerOf(facing().getNormal())).normalize();
    }
    public Vec3 renderPartnerAnchor() { return renderPartnerAnchor; }
    public Vec3 renderPartnerNormal() { return renderPartnerNormal; }
    public UUID renderPartnerBody() { return renderPartnerBody; }
    /**
     * Linear blend, for example previous 10, pitch 20 and partial .25 give 12.5.
     */
    public float pitch(float partial) { return previousPitch + (pitch - previousPitch) * partial; }
    public float gearPhase(float partial) { return previousGearPhase + (gearPhase - previousGearPhase) * partial; }
    public float deployment(float partial) {
        return previousDeployment + (deployment - previousDeployment) * Math.clamp(partial, 0f, 1f);
    }
    /**
     * Checks run in order: 4 disabled, 1 connected, 3 paired but not yet connected, 2 powered and
     * searching, 0 idle.
     */
    public int status() {
        return !FluidCouplings.enabled() ? 4 : connected ? 1 : partner != null ?
                3 : powered ? 2 : 0;
    }
    public FluidCouplingBlockEntity partner() {
        // Always null on the client, and null when the partner endpoint is not in this level's
        // index.
        return level == null || level.isClientSide || partner == null ? null :
                FluidCouplingIndex.of(worldLevel()).find(partner);
    }

    private CouplingSavedData saved() {
        return CouplingSavedData.get(level.getServer(), FluidCouplingJoint.FEATURE);
    }

    // Active interfaces always own the pair; free couplings let the lower endpoint id own it.
    private boolean owns(FluidCouplingBlockEntity other) {
        // A passive type that is not FREE gets false here, so such an end never starts or drives a
        // pair itself; a FREE pair with equal ids has no owner.
        return settings.type().activation() == FluidCouplingInterface.Activation.ACTIVE ||
                settings.type() == FluidCouplingInterfaces.FREE && endpoint.compareTo(other.endpoint) < 0;
    }

    private CouplingPhysics.Endpoint physicsEndpoint() {
        // Gives the physics layer the dimension, sub-level id, position, facing, settings and a
        // way to turn local normals into world space.
        return FluidCouplingJoint.endpoint(worldLevel().dimension(),
                SableStructureCompat.containingSubLevelId(this), worldPosition, facing(), settings,
                value -> SableStructureCompat.transformNormalToWorld(this, value));
    }

    @Override
    public void initialize() {
        super.initialize();
        if (level == null || level.isClientSide || !FluidCouplings.enabled()) return;
        // Duplicated blocks can momentarily share an endpoint; the first retains identity.
        FluidCouplingBlockEntity existing = FluidCouplingIndex.of(worldLevel()).find(endpoint);
        // The newcomer takes a new identity and drops every pairing field, so it cannot claim the
        // other block's pair.
        if (existing != null && existing != this && !existing.isRemoved()) {
            endpoint = UUID.randomUUID(); pair = null; partner = null; reference = null;
            established = connected = restoring = false; setChanged();
        }
        // The block is indexed before the signal is read, so a rising edge in updateSignal can
        // already wake the index.
        FluidCouplingIndex.of(worldLevel()).update(this); updateSignal();
    }

    /**
     * Makes the next search run within at most one more skipped tick, and keeps a value that is
     * already lower.
     */
    public void wakeSearch() { nextSearch = Math.min(nextSearch, 1); }

    /** Reads the neighbour redstone signal and mirrors it into the block state. */
    public void updateSignal() {
        // Skipped while restoring, so a signal read before neighbouring chunks load cannot drop
        // the pair through the power check at the end.
        if (level == null || level.isClientSide || restoring) return;
        boolean next = level.hasNeighborSignal(worldPosition); boolean changed = next != powered; powered = next;
        // The block state is written only when it differs, and only clients are told.
        if (getBlockState().getValue(FluidCouplingBlock.POWERED) != powered)
            level.setBlock(worldPosition, getBlockState().setValue(FluidCouplingBlock.POWERED, powered), Block.UPDATE_CLIENTS);
        // On a rising edge the back-off and any cooldown are cleared, so the first search comes at
        // once.
        if (changed && powered) { nextSearch = 0; searchTicks = 0; cooldownUntil = 0; if (FluidCouplings.enabled()) FluidCouplingIndex.of(worldLevel()).wake(this); }
        if (changed && settings.type().hose()) {
            notifyUpdate();
            CreateFireFightingAdd.LOGGER.info("[FLUID-HOSE] endpoint={} type={} powered={} deployment={} connected={}",
                    endpoint, settings.type(), powered, deployment, connected);
        }
        // Losing power dissolves the pair, except that an established passive end keeps it;
        // maintain on the owner then decides from its own power.
        if (!powered && partner != null &&
                (!established || settings.type().activation() != FluidCouplingInterface.Activation.PASSIVE)) disconnect();
    }
    @Override public void tick() {
        if (level == null) return;
        previousPitch = pitch; previousGearPhase = gearPhase; previousDeployment = deployment;
        if (settings.type() == FluidCouplingInterfaces.HOSE_DROGUE) {
            // The drogue's deployment moves toward the powered state. It syncs at full retraction,
            // at full deployment and every fifth tick between them, which keeps packet traffic
            // down.
            deployment = HoseDeployment.step(deployment, getBlockState().getValue(FluidCouplingBlock.POWERED));
            if (!level.isClientSide && deployment != previousDeployment &&
                    (deployment == 0f || deployment == 1f || level.getGameTime() % 5 == 0))
                notifyUpdate();
        } else { previousDeployment = deployment = 0f; }
        // Runs initialize on the first tick, so a duplicated endpoint is re-rolled before pairing
        // puts it in the index.
        super.tick();
        // Pairing logic runs only on the server; the client branch only animates.
        if (!level.isClientSide) tickPairing();
        else {
            // The gear turns by a tenth of the flow per tick, capped at 30; for example, flow 100
            // gives 10 per tick.
            gearPhase += Math.min(30f, flow * .1f);
            // Both values are shifted together, so interpolation across the wrap stays continuous
            // and the float stays small.
            if (gearPhase > 36000f) { gearPhase -= 36000f; previousGearPhase -= 36000f; }
        }
        if (!level.isClientSide && level.getGameTime() % 5 == 0) {
            // flow is the average per tick over five ticks; for example, 500 transferred gives
            // 100.
            float next = transferred / 5f; transferred = 0;
            if (flow != next) { flow = next; notifyUpdate(); }
        }
    }
    private void tickPairing() {
        // With the feature off, any pair is dropped and nothing else runs.
        if (!FluidCouplings.enabled()) { if (pair != null) disconnect(); return; }
        FluidCouplingIndex.of(worldLevel()).update(this);
        // The consumed pair is cleared first, so disconnect does not record it again.
        if (pair != null && saved().consume(pair)) { pair = null; disconnect(); return; }
        if (restoring) {
            // A restored pair first drops its stale constraint. It is then cancelled if it was
            // never established, if it waits more than 200 ticks, or if the ends no longer match.
            // Only when both ends and their neighbour chunks are loaded is restoring cleared and
            // the signal read again.
            if (!cleaned) { releaseConstraint(); connected = false; cleaned = true; }
            if (!established) { disconnect(); return; }
            FluidCouplingBlockEntity other = partner();
            if (++recoveryTicks > 200) { disconnect(); return; }
            if (other == null || !signalLoaded() || !other.signalLoaded()) return;
            if (!reciprocal(other)) { disconnect(); return; }
            other.restoring = restoring = false; updateSignal(); other.updateSignal();
        }
        updateSignal(); FluidCouplingBlockEntity other = partner();
        // A paired receptacle aims at its partner, and an unpaired one aims at the candidate it
        // last saw in a search.
        updatePitch(other != null ? other : findPitchTarget());
        if (partner != null) {
            if (other == null) {
                // A vanished partner marks this end disconnected but keeps the ids for 200 ticks,
                // so an unloaded partner can return.
                if (connected) { connected = false; releaseConstraint(); networkChanged(); }
                if (++pendingTicks > 200) disconnect();
                return;
            }
            if (!reciprocal(other)) { disconnect(); return; }
            // Only the owning side runs maintain, so the pair's constraint is created and driven
            // from one end; the other end's absence count starts over once its partner is back.
            if (owns(other)) maintain(other); else pendingTicks = 0;
            return;
        }
        // Searching needs power, a non-passive type, a drogue that is ready if this is a drogue,
        // and an expired cooldown.
        if (!powered || settings.type().activation() == FluidCouplingInterface.Activation.PASSIVE ||
                settings.type() == FluidCouplingInterfaces.HOSE_DROGUE && !HoseDeployment.ready(deployment) ||
                level.getGameTime() < cooldownUntil) return;
        searchTicks = Math.min(600, searchTicks + 1);
        if (nextSearch-- > 0) return;
        // Because of the post-decrement above, a value of 1 means a search every 2 ticks. That
        // lasts for the first 20 ticks, then a search every 10 ticks until 200, every 20 until
        // 600, and every 100 after that.
        if (searchTicks < 20) nextSearch = 1;
        else if (searchTicks < 200) nextSearch = 9;
        else if (searchTicks < 600) nextSearch = 19;
        else nextSearch = 99;
        pitchTarget = null;
        for (FluidCouplingBlockEntity candidate : FluidCouplingIndex.of(worldLevel()).nearby(this)) {
            // Candidates must be powered, unpaired, owned by this side and out of cooldown, and
            // must sit on a different sub-level. Two blocks that are both outside any structure
            // have equal null ids and are skipped.
            if (!candidate.powered || candidate.partner != null || !owns(candidate) ||
                    candidate.level.getGameTime() < candidate.cooldownUntil ||
                    Objects.equals(SableStructureCompat.containingSubLevelId(this),
                            SableStructureCompat.containingSubLevelId(candidate))) continue;
            // A receptacle aims at the first eligible candidate, even if pairing with it fails.
            if (pitchTarget == null && settings.type() == FluidCouplingInterfaces.RECEPTACLE)
                pitchTarget = candidate.endpoint;
            // Overlapping anchors pair at once; otherwise an alignment session guides them together.
            CouplingAlignment.Session session = FluidCouplingIndex.inside(worldAnchor(), candidate.worldAnchor(), .75) ? null :
                    CouplingAlignment.begin(physicsEndpoint(), candidate.physicsEndpoint(),
                            settings.constraint().mode(), settings.type() == FluidCouplingInterfaces.FREE,
                            settings.type().locksConstraint() ? 3.25 : 1.5);
            // A null session that came from begin rather than from overlap means alignment could
            // not start, so the candidate is skipped.
            if (session == null && !FluidCouplingIndex.inside(worldAnchor(), candidate.worldAnchor(), .75)) continue;
            // Both ends get the same new pair id and each other's endpoint, and maintain runs at
            // once so the constraint work starts on this tick.
            pair = candidate.pair = UUID.randomUUID(); partner = candidate.endpoint; candidate.partner = endpoint;
            alignment = session; pendingTicks = 0; reference = candidate.reference = null;
            notifyUpdate(); candidate.notifyUpdate(); maintain(candidate); return;
        }
    }

    private boolean signalLoaded() {
        // An end on a sub-level counts as loaded; an end in the world needs all six neighbouring
        // chunks.
        if (SableStructureCompat.containingSubLevelId(this) != null) return true;
        for (Direction side : Direction.values()) if (!level.hasChunkAt(worldPosition.relative(side))) return false;
        return true;
    }

    private boolean reciprocal(FluidCouplingBlockEntity other) {
        // Both ids must point at each other and both types must accept each other, checked in each
        // direction.
        return endpoint.equals(other.partner) && pair != null && pair.equals(other.pair) &&
                settings.type().accepts(other.settings.type()) && other.settings.type().accepts(settings.type());
    }

    private void maintain(FluidCouplingBlockEntity other) {
        // Parsed as: this end unpowered, or the other unpowered while the pair is not established
        // or is FREE.
        if (!powered || !other.powered && (!established || settings.type() == FluidCouplingInterfaces.FREE)) {
            disconnect(); return;
        }
        if (alignment != null) {
            // While aligning, the pair waits for the anchors to come within .75. It gives up, with
            // a 40-tick cooldown, when they leave search range, the session fails or more than 60
            // ticks pass.
            if (!FluidCouplingIndex.inside(worldAnchor(), other.worldAnchor(), .75)) {
                if (!FluidCouplingIndex.inSearchRange(settings.type(), worldAnchor(), other.worldAnchor()) ||
                        alignment.failed() || ++pendingTicks > 60) {
                    disconnect(); cooldownUntil = level.getGameTime() + 40; return;
                }
                return;
            }
            alignment.close(); alignment = null; pendingTicks = 0;
        }
        // The constraint is built only when none exists and saved data has no removal pending for
        // this pair, so a constraint still being torn down is not duplicated.
        if (constraint == null && !saved().removalPending(worldLevel().dimension(), pair))
            constraint = CouplingPhysics.update(reference,
                    FluidCouplingJoint.request(pair, settings, other.settings, physicsEndpoint(), other.physicsEndpoint()));
        boolean ready = CouplingPhysics.active(constraint);
        // connected is copied to both ends, and the owner becomes the transport controller.
        if (ready != connected || ready != other.connected) {
            other.connected = connected = ready;
            if (settings.type().hose())
                CreateFireFightingAdd.LOGGER.info("[FLUID-HOSE] pair={} connected={} mode={} deployment={} anchorDistance={}",
                        pair, ready, settings.constraint().mode(), deployment,
                        worldAnchor().distanceTo(other.worldAnchor()));
            isController = true;
            other.isController = false;
            networkChanged(); other.networkChanged();
        }
        // Once active, the pair counts as established, which later lets it survive a reload or a
        // passive end losing power; an inactive constraint is dropped after 200 ticks.
        if (ready) { pendingTicks = 0; established = other.established = true; }
        else if (++pendingTicks > 200) disconnect();
    }

    private FluidCouplingBlockEntity findPitchTarget() {
        // The stored target is checked again each tick with the search filters plus range, and is
        // forgotten as soon as any check fails.
        if (pitchTarget == null || !powered || level.getGameTime() < cooldownUntil) return null;
        FluidCouplingBlockEntity target = FluidCouplingIndex.of(worldLevel()).find(pitchTarget);
        if (target == null || target.isRemoved() || !target.powered || target.partner != null ||
                !settings.type().accepts(target.settings.type()) || target.level.getGameTime() < target.cooldownUntil ||
                Objects.equals(SableStructureCompat.containingSubLevelId(this),
                        SableStructureCompat.containingSubLevelId(target)) ||
                !FluidCouplingIndex.inSearchRange(settings.type(), worldAnchor(), target.worldAnchor())) {
            pitchTarget = null; return null;
        }
        return target;
    }

    private void updatePitch(FluidCouplingBlockEntity other) {
        // Without a receptacle target, the goal is 0 and the pitch eases back.
        double target = 0;
        if (settings.type() == FluidCouplingInterfaces.RECEPTACLE && other != null) {
            // The direction from the pitch pivot to the target anchor is projected onto the
            // block's own axes, with y along the facing normal, before pitchToward turns it into
            // an angle.
            Vec3 pivot = Vec3.atLowerCornerOf(worldPosition).add(FluidCouplingGeometry.modelPoint(FluidCouplingGeometry.PITCH_PIVOT, facing()));
            Vec3 direction = other.worldAnchor().subtract(SableStructureCompat.transformPositionToWorld(this, pivot));
            Vec3 x = SableStructureCompat.transformNormalToWorld(this, FluidCouplingGeometry.orient(new Vec3(1,0,0), facing()));
            Vec3 y = worldNormal();
            Vec3 z = SableStructureCompat.transformNormalToWorld(this, FluidCouplingGeometry.orient(new Vec3(0,0,1), facing()));
            target = FluidCouplingGeometry.pitchToward(new Vec3(direction.dot(x), direction.dot(y), direction.dot(z)));
        }
        // The pitch closes 35 percent of the gap each tick, for example 0 toward 20 gives 7 and
        // then 11.55; changes of .01 or less stop the motion, and updates sync every second tick.
        float next = (float) (pitch + (target - pitch) * .35);
        if (Math.abs(next - pitch) > .01) { pitch = next; if (level.getGameTime() % 2 == 0) notifyUpdate(); }
    }

    private void releaseConstraint() {
        // The dying constraint is kept as reference for a later rebuild.
        if (constraint != null) reference = constraint;
        // Removal goes through saved data when on a server level with a pair; otherwise the handle
        // goes to the physics layer directly.
        if (pair != null && worldLevel() instanceof ServerLevel server) saved().removeConstraint(server, pair);
        else CouplingPhysics.remove(constraint);
        constraint = null;
    }

    /** Dissolves this pair and keeps both endpoints disconnected. */
    public void disconnect() {
        if (level == null || level.isClientSide) return;
        if (pair != null && settings.type().hose())
            CreateFireFightingAdd.LOGGER.info("[FLUID-HOSE] pair={} endpoint={} disconnect powered={} deployment={}",
                    pair, endpoint, powered, deployment);
        pitchTarget = null;
        FluidCouplingBlockEntity other = partner();
        releaseConstraint();
        if (alignment != null) { alignment.close(); alignment = null; }
        // If the partner still points back, its state is fully cleared and its search woken;
        // otherwise the pair id is marked invalid in saved data.
        if (other != null && endpoint.equals(other.partner)) {
            other.releaseConstraint(); other.pair = other.partner = null; other.reference = null;
            other.restoring = other.established = other.connected = false; other.pitchTarget = null;
            other.pendingTicks = 0; other.networkChanged(); other.wakeSearch();
        } else if (pair != null) saved().invalidate(pair);
        pair = partner = null; reference = null; restoring = established = connected = false; pendingTicks = 0;
        networkChanged();
    }

    public void disconnectFromGui() {
        // The partner is looked up before disconnect clears the ids, so both ends get the 100-tick
        // cooldown that stops an instant re-pair.
        FluidCouplingBlockEntity other = partner(); disconnect();
        cooldownUntil = level.getGameTime() + 100;
        if (other != null) { other.cooldownUntil = other.level.getGameTime() + 100; other.setChanged(); }
        setChanged();
    }
    public void applySettings(int mode, int role, int lower, int upper, boolean flip) {
        // Out-of-range input is ignored: mode 0 to 2, angles within -180..180 with lower no
        // greater than upper.
        if (role < 0 || role >= FluidCouplingInterfaces.values().length || mode < 0 || mode > 2 || lower < -180 ||
                upper > 180 || lower > upper) return;
        FluidCouplingInterfaces type = FluidCouplingInterfaces.values()[role];
        // Types that lock the constraint keep the current constraint fields and swap only the
        // interface.
        FluidCouplingSettings next = type.locksConstraint() ? settings.withInterface(type) :
                new FluidCouplingSettings(type, settings.height(), mode, lower, upper, flip);
        // Identical settings do nothing. Any change disconnects first, so a pair is never kept
        // under settings it was not built for.
        if (settings.equals(next)) return; disconnect(); settings = next;
        previousPitch = pitch = 0; cooldownUntil = 0; nextSearch = 0;
        previousDeployment = deployment = 0f; notifyUpdate();
    }
    public void cycleHeight(Player player) {
        // Only an unpaired FREE coupling changes height, cycling 0 to 4 and then back to 0.
        if (partner != null || settings.type() != FluidCouplingInterfaces.FREE) return;
        settings = new FluidCouplingSettings(settings.type(), (settings.height()+1) % 5, settings.freeMode(), settings.lower(), settings.upper(), settings.flipRange());
        nextSearch = 0; notifyUpdate();
    }
    private void networkChanged() {
        updateDisconnectedEndpoint();
        level.invalidateCapabilities(worldPosition);
        // The pipe behind the coupling is told of the change only when its chunk is loaded.
        BlockPos pipe = worldPosition.relative(facing().getOpposite());
        if (level.hasChunkAt(pipe)) FluidPropagator.propagateChangedPipe(level, pipe, level.getBlockState(pipe));
        notifyUpdate();
    }
    @Override protected boolean prepareTransportTick() {
        if (level == null || level.isClientSide) return false;
        if (!transportEnabled()) { updateDisconnectedEndpoint(); return false; }
        // Only the non-controller end hands its partner to mergeBufferedFluid, so the merge runs
        // from one end of the pair.
        if (!isController) mergeBufferedFluid(partner()); return true;
    }
    @Override public boolean allowsHoseConnection(){return false;}
    /**
     * Transport needs both ends active and matched; getPairedHose exposes the partner only then.
     */
    @Override protected boolean transportEnabled(){FluidCouplingBlockEntity other=partner();return active()&&other!=null&&other.active()&&reciprocal(other);}    @Override public FireHoseBlockEntity getPairedHose() { return transportEnabled() ? partner() : null; }
    @Override public IFluidHandler getFluidHandler(Direction side) {
        // Fluid is exposed only on the back face, where the pipe attaches.
        return side == facing().getOpposite() ? super.getFluidHandler(side) : null;
    }
    @Override public Direction getFacingDirection() { return facing(); }
    /**
     * Both ends count every transfer, so each shows the pair's flow.
     */
    @Override protected void onFluidTransferred(int amount) { transferred += amount; FluidCouplingBlockEntity other = partner(); if (other != null) other.transferred += amount; }
    @Override public void invalidate() {
        if (level != null && !level.isClientSide) {
            // An alignment in progress is fully dissolved. An established pair only loses its
            // constraint and connected flag, so its ids remain for the restore path.
            if (alignment != null) disconnect(); releaseConstraint(); connected = false;
            FluidCouplingBlockEntity other = partner();
            if (other != null) { other.releaseConstraint(); other.connected = false; other.networkChanged(); }
            FluidCouplingIndex.of(worldLevel()).remove(this);
        }
        super.invalidate();
    }
    /**
     * Grown by 4 blocks, presumably so the link drawn toward the partner is not culled.
     */
    @Override public AABB getRenderBoundingBox() { return new AABB(worldPosition).inflate(4.0); }
    @Override protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean packet) {
        super.write(tag, registries, packet);
        tag.putUUID("CouplingEndpoint", endpoint);
        if (partner != null) tag.putUUID("CouplingPartner", partner);
        if (pair != null) tag.putUUID("CouplingPair", pair);
        tag.put("FluidCouplingSettings", settings.save());
        tag.putBoolean("CouplingEstablished", established);
        tag.putBoolean("FluidConnected", connected);
        // True while a session is open, or while paired, unconnected and holding no reference.
        tag.putBoolean("CouplingAligning", alignment != null || partner != null && !connected && reference == null);
        tag.putBoolean("CouplingPowered", powered);
        tag.putLong("CouplingGuiPairCooldown", cooldownUntil);
        tag.putFloat("Pitch", pitch); tag.putFloat("Flow", flow); tag.putFloat("HoseDeployment", deployment);
        // The constraint reference goes only to disk, never to packets, and prefers the live
        // constraint.
        if (!packet && pair != null) tag.put("CouplingReference", CouplingPhysics.saveReference(constraint != null ? constraint : reference));
        FluidCouplingBlockEntity other = partner();
        // Packets carry the partner's local anchor, facing and sub-level id, so the client can
        // draw the link without access to the partner.
        if (packet && other != null) {
            CompoundTag link = new CompoundTag();
            Vec3 point = other.localAnchor();
            link.putDouble("X", point.x); link.putDouble("Y", point.y); link.putDouble("Z", point.z);
            link.putInt("Facing", other.facing().ordinal());
            UUID body = SableStructureCompat.containingSubLevelId(other);
            if (body != null) link.putUUID("Body", body);
            tag.put("FluidRenderLink", link);
        }
    }
    @Override protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean packet) {
        super.read(tag, registries, packet);
        if (tag.hasUUID("CouplingEndpoint")) endpoint = tag.getUUID("CouplingEndpoint");
        partner = tag.hasUUID("CouplingPartner") ? tag.getUUID("CouplingPartner") : null;
        pair = tag.hasUUID("CouplingPair") ? tag.getUUID("CouplingPair") : null;
        settings = FluidCouplingSettings.load(tag.getCompound("FluidCouplingSettings"));
        powered = tag.getBoolean("CouplingPowered"); established = tag.getBoolean("CouplingEstablished");
        // A disk load always starts disconnected, and the restore path rebuilds the connection.
        connected = packet && tag.getBoolean("FluidConnected");
        cooldownUntil = tag.getLong("CouplingGuiPairCooldown");
        // The old pitch is kept as the previous value, so the client blends toward the synced
        // pitch.
        previousPitch = pitch;
        pitch = (float) FluidCouplingGeometry.clampPitch(tag.getFloat("Pitch"));
        // A flow that is not finite becomes 0, and a negative flow is raised to 0.
        flow = Float.isFinite(tag.getFloat("Flow")) ? Math.max(0, tag.getFloat("Flow")) : 0;
        previousDeployment = deployment = HoseDeployment.clamp(tag.getFloat("HoseDeployment"));
        // Only a disk load marks a paired block as restoring and resets the one-time cleanup and
        // the 200-tick recovery clock.
        if (!packet) { reference = pair == null ? null : CouplingPhysics.restoreReference(tag.getCompound("CouplingReference")); restoring = pair != null; cleaned = false; recoveryTicks = 0; }
        renderPartnerAnchor = null; renderPartnerNormal = null; renderPartnerBody = null;
        if (packet && tag.contains("FluidRenderLink")) {
            CompoundTag link = tag.getCompound("FluidRenderLink");
            renderPartnerAnchor = new Vec3(link.getDouble("X"), link.getDouble("Y"), link.getDouble("Z"));
            // The ordinal is clamped to 0..5, so a bad value cannot index past the six directions.
            renderPartnerNormal = Vec3.atLowerCornerOf(Direction.values()[Math.clamp(link.getInt("Facing"), 0, 5)].getNormal());
            renderPartnerBody = link.hasUUID("Body") ? link.getUUID("Body") : null;
        }
    }
    @Override public Component getDisplayName() { return Component.translatable("block.createfirefightingadd.fluid_coupling"); }
    @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // No menu opens while the feature is disabled.
        return FluidCouplings.enabled() ? new BallCouplingMenu(id, inventory, this) : null;
    }
}
