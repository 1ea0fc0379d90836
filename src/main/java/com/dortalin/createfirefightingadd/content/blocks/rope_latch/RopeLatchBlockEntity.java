/*
 * Lets a block latch onto a rope strand and pin one of its interior points to an anchor on the
 * block. On a rising redstone edge, the server either releases a held rope and starts a cooldown,
 * or opens a timed search window. During that window it periodically queries RopeLatchIndex with a
 * capture area, checks the hit against the rope's fresh pose, and attaches a SlidingRopeHandle.
 * While bound, each tick keeps the handle's anchor current and periodically rebuilds the handle
 * from the saved rope id and node. Both sides animate a gate and a rod, and the saved tag carries
 * everything needed to rebuild the pin after a reload.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

import com.dortalin.createfirefightingadd.Config;
import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.api.rope.RopeHookMode;
import com.dortalin.createfirefightingadd.api.rope.RopeHookModeControl;
import com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector.SmartRopeConnectorBlockEntity;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsFormatter;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

public class RopeLatchBlockEntity extends SmartBlockEntity implements RopeHookModeControl {
    /**
     * UUID of the captured strand; null means nothing is latched, and this is what switches tick
     * between maintaining a pin and searching.
     */
    private UUID ropeId;
    /**
     * node is the pinned point index; tailSegments counts points after the pin and is only a
     * fallback for recovering node, with -1 meaning unknown.
     */
    private int node, tailSegments = -1;
    /**
     * Sliding tail length along the rope; -1 means not tracked, and maintain then falls back to
     * tailSegments.
     */
    private double tailLength = -1;
    private ScrollValueBehaviour modeSelector;
    /**
     * Block holding the strand's START attachment; used to decide whether a vanished strand was
     * really discarded.
     */
    @Nullable private BlockPos ownerPos;
    /**
     * Game-tick deadlines: searchUntil closes the capture window, cooldownUntil blocks new edges
     * for 100 ticks after a release.
     */
    private long searchUntil, cooldownUntil;
    /**
     * lastPowered gives edge detection across ticks; moving suspends all server logic while the
     * block is being relocated.
     */
    private boolean lastPowered, moving;
    /**
     * Live physics handle, never saved; maintain rebuilds it from ropeId and node.
     */
    @Nullable private PinnedRopeHandle pin;
    @Nullable private ServerRopeStrand boundRope;
    /**
     * Last anchor pushed to the sliding handle, so unchanged positions are not resent every tick.
     */
    @Nullable private Vec3 lastAnchor;
    /**
     * Angles in degrees, with the previous values kept for partial-tick interpolation in
     * rendering.
     */
    private float gateAngle, previousGateAngle, rodAngle, previousRodAngle;
    /**
     * Rod target while bound in ARRESTING mode, kept within 0..70 and steered by
     * updateRodDirection.
     */
    private float boundRodAngle = 70.0F;
    /**
     * Server copies of the config damping values; they go into the client packet, and tick resends
     * when the config changes.
     */
    private double rodDamping = RopeSlideSettings.DEFAULT.swingDamping();
    private double upperRodDamping = RopeSlideSettings.DEFAULT.upperSwingDamping();
    /**
     * Re-registers a saved rope with RopeHookAttachments after load, so the registry matches
     * ropeId before maintain runs.
     */
    @Override public void initialize() { super.initialize(); if (ropeId != null && level instanceof ServerLevel l) RopeHookAttachments.get(l).attach(ropeId); }
    public float getRodAngle(float pt) { return Mth.lerp(pt, previousRodAngle, rodAngle); }
    /**
     * ARRESTING mode widens the box by 3.1 blocks each way so geometry drawn beyond the block is
     * not culled.
     */
    @Override public AABB getRenderBoundingBox() { AABB box = new AABB(worldPosition); return getMode() == RopeHookMode.ARRESTING ? box.inflate(3.1) : box; }
    public float getGateAngle(float pt) { return Mth.lerp(pt, previousGateAngle, gateAngle); }
    public RopeLatchBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    /**
     * The mode selector is shown only on the facing side and accepts input only with both hands
     * empty; any held item bypasses it. Its default comes from the config, and read overwrites it
     * with the saved mode.
     */
    @Override public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        modeSelector = new ScrollValueBehaviour(Component.translatable("createfirefightingadd.rope_hook.mode"), this,
                new ValueBoxTransform.Sided() {
                    @Override protected Vec3 getSouthLocation() { return new Vec3(.5, .5, .5); }
                    @Override protected boolean isSideActive(BlockState state, Direction direction) { return direction == state.getValue(RopeLatchBlock.FACING); }
                }) {
            @Override public boolean bypassesInput(ItemStack stack) { return !stack.isEmpty(); }
            @Override public boolean mayInteract(Player player) { return player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty(); }
            @Override public ValueSettingsBoard createBoard(Player player, BlockHitResult ray) {
                return new ValueSettingsBoard(label, RopeHookMode.values().length - 1, 1, List.of(label),
                        new ValueSettingsFormatter(settings -> modeLabel(settings.value()).copy()));
            }
        }
                .between(0, RopeHookMode.values().length - 1).withFormatter(v -> modeLabel(v).getString())
                .withCallback(v -> applyMode());
        modeSelector.value = (Config.ropeLatchSlidingEnabled ? RopeHookMode.SLIDING : RopeHookMode.LOCKED).ordinal();
        behaviours.add(modeSelector);
    }
    /**
     * The value is clamped, so an out-of-range value shows the first or last mode's label instead
     * of throwing.
     */
    private static Component modeLabel(int value) {
        RopeHookMode mode = RopeHookMode.values()[Math.clamp(value, 0, RopeHookMode.values().length - 1)];
        return Component.translatable("createfirefightingadd.rope_hook.mode." + mode.id());
    }
    /**
     * Before addBehaviours runs there is no selector, so the mode reads as LOCKED.
     */
    @Override public RopeHookMode getMode() { return modeSelector == null ? RopeHookMode.LOCKED : RopeHookMode.values()[Math.clamp(modeSelector.getValue(), 0, RopeHookMode.values().length - 1)]; }
    /**
     * Returns false on the client, after removal or for a null mode; otherwise it stores the
     * ordinal and pushes the mode to a live sliding handle.
     */
    @Override public boolean setMode(RopeHookMode mode) {
        if (mode == null || modeSelector == null || level instanceof ServerLevel == false || isRemoved()) return false;
        modeSelector.setValue(mode.ordinal()); applyMode(); return true;
    }
    /**
     * Only sliding handles take a mode, so a fixed pin keeps its behaviour until it is rebuilt.
     */
    private void applyMode() {
        if (level == null || level.isClientSide) return;
        if (pin instanceof SlidingRopeHandle sliding) sliding.setMode(getMode());
    }

    public boolean isMoving() { return moving; }
    /**
     * Physics is dropped but ropeId is kept, so after finishMove the maintain step reattaches the
     * same rope.
     */
    public void beginMove() { moving = true; detachPhysics(); }
    public void finishMove() { moving = false; }
    /**
     * Acts only on a rising edge outside the cooldown. A held rope is released and a 100-tick
     * cooldown starts. Otherwise a search opens unless one is already running: a 10-second setting
     * gives 200 ticks. The POWERED state mirrors the signal for clients.
     */
    public void sampleSignal() {
        if (!(level instanceof ServerLevel server) || moving) return;
        boolean powered = server.hasNeighborSignal(worldPosition);
        boolean rising = powered && !lastPowered;
        if (lastPowered != powered) { lastPowered = powered; setChanged(); }
        if (getBlockState().getValue(RopeLatchBlock.POWERED) != powered) server.setBlock(worldPosition, getBlockState().setValue(RopeLatchBlock.POWERED, powered), Block.UPDATE_CLIENTS);
        long time = server.getGameTime();
        if (rising && time >= cooldownUntil) {
            if (ropeId != null) { release(); cooldownUntil = time + 100L; }
            else if (time >= searchUntil) {
                searchUntil = time + Config.ropeLatchSlideSettings.searchDurationSeconds() * 20L;
                RopeLatchIndex.request(server);
            }
            notifyUpdate();
        }
    }

    @Override public void tick() {
        super.tick();
        // Resyncs clients only when the config damping differs from the copies last sent.
        if (level != null && !level.isClientSide && (rodDamping != Config.ropeLatchSlideSettings.swingDamping()
                || upperRodDamping != Config.ropeLatchSlideSettings.upperSwingDamping())) {
            rodDamping = Config.ropeLatchSlideSettings.swingDamping();
            upperRodDamping = Config.ropeLatchSlideSettings.upperSwingDamping();
            sendData();
        }
        // Rod animation runs on both sides. The target is 0 outside ARRESTING, the bound angle
        // when latched, and 70 while searching. When latched it springs by (1 - damping) of the
        // remaining gap, capped at 7 per tick. Otherwise it moves at a flat 7.
        if (level != null && !moving) {
            previousRodAngle = rodAngle;
            float target = getMode() != RopeHookMode.ARRESTING ? 0
                    : ropeId != null ? boundRodAngle : level.getGameTime() < searchUntil ? 70.0F : 0;
            boolean spring = getMode() == RopeHookMode.ARRESTING && ropeId != null;
            // The lower damping applies at or below 30 degrees, except when the rod rests exactly
            // at 30 and is heading upward.
            double damping = rodAngle <= 30.0F
                    && !(rodAngle == 30.0F && target > 30.0F)
                    ? rodDamping : upperRodDamping;
            float rate = spring
                    ? (float) Math.min(7.0, Math.abs(target - rodAngle) * (1 - damping))
                    : 7.0F;
            // A spring step that would cross 30 stops at 30, so the next tick picks the other
            // damping. Example: from 27 toward 60 with damping 0.8, the rate is min(7,
            // 33*0.2=6.6), cut to 3, so the rod lands on 30.
            if (spring && (rodAngle > 30.0F && target < 30.0F
                    || rodAngle < 30.0F && target > 30.0F))
                rate = Math.min(rate, Math.abs(rodAngle - 30.0F));
            rodAngle = Mth.approach(rodAngle, target, rate);
            if (!level.isClientSide && rodAngle != previousRodAngle) setChanged();
        }
        // Client only: the gate opens to 45 degrees while unbound and searching or cooling down,
        // at 11.25 per tick, so it takes 4 ticks.
        if (level != null && level.isClientSide) {
            previousGateAngle = gateAngle;
            long time = level.getGameTime(); boolean open = ropeId == null && (time < searchUntil || time < cooldownUntil);
            gateAngle = Mth.approach(gateAngle, open ? 45 : 0, 11.25f);
            return;
        }
        if (!(level instanceof ServerLevel server) || moving) return;
        sampleSignal();
        // The position offset staggers debug logs so latches don't all log on the same tick;
        // floorMod keeps negative positions valid.
        if (Config.ropeLatchDebugSliding && Math.floorMod(server.getGameTime() + worldPosition.asLong(), 100) == 0) {
            String state = pin instanceof SlidingRopeHandle sliding ? sliding.debugState() : pin != null ? "fixed" : "no active physics handle";
            CreateFireFightingAdd.LOGGER.info("Rope latch {}: rope={}, mode={}, defaultSliding={}, {}",
                    worldPosition, ropeId, getMode(), Config.ropeLatchSlidingEnabled, state);
        }
        // While bound, the pin is maintained every tick and the rod direction is re-aimed every 5
        // ticks in ARRESTING mode.
        if (ropeId != null) { maintain(server); if (getMode() == RopeHookMode.ARRESTING && server.getGameTime() % 5 == 0) updateRodDirection(); return; }
        // Searching happens only inside the window and outside the cooldown.
        long time = server.getGameTime(); if (time >= searchUntil || time < cooldownUntil) return;
        RopeLatchIndex.request(server);
        // The index is requested every search tick, but the scan itself runs only once per
        // scanIntervalTicks, staggered by position.
        if (Math.floorMod(time + worldPosition.asLong(), Config.ropeLatchSlideSettings.scanIntervalTicks()) != 0) return;
        // The anchor is local to the block, so it is moved into world space for blocks mounted on
        // a sublevel.
        Vec3 world = SableStructureCompat.transformPositionToWorld(this, anchor());
        RopeCaptureArea area = getMode() == RopeHookMode.ARRESTING
                ? TailHookGeometry.captureArea(this, rodAngle)
                : RopeCaptureArea.sphere(world);
        RopeLatchIndex.Hit hit = RopeLatchIndex.search(server, area);
        if (hit == null) return;
        try {
            // Clearing tailLength keeps a length left over from an earlier rope from reaching the
            // new handle.
            tailLength = -1; hit.rope().updatePose();
            // The indexed hit may be stale; check the point again after updating the pose.
            if (!area.contains(hit.rope().getPoints().get(hit.point()))) return;
            if (attach(server, hit.rope(), hit.point())) {
                ropeId = hit.rope().getUUID(); RopeHookAttachments.get(server).attach(ropeId);
                // Freezing the current rod angle as the bound target keeps the spring from
                // snapping on capture.
                if (getMode() == RopeHookMode.ARRESTING) boundRodAngle = rodAngle;
                node = hit.point(); tailSegments = pin.tailSegments(); rememberPin();
                searchUntil = 0; notifyUpdate();
            }
        } catch (RuntimeException e) {
            // Any failure closes the search window instead of retrying on every scan.
            searchUntil = 0; notifyUpdate();
            CreateFireFightingAdd.LOGGER.warn("Rope latch at {} could not capture a rope; search stopped.", worldPosition);
            CreateFireFightingAdd.LOGGER.debug("Rope latch capture failure", e);
        }
    }
    /**
     * Order matters: rememberPin first saves the handle's node and length, and a failed sliding
     * handle releases the rope. A live pin that is still the strand's handle just follows the
     * anchor. A non-sliding pin cannot follow, so it is dropped and falls through to reattachment,
     * which runs every 10 ticks with a staggered offset.
     */
    private void maintain(ServerLevel server) {
        rememberPin();
        if (pin instanceof SlidingRopeHandle sliding && sliding.hasFailed()) { release(); return; }
        if (boundRope != null) rememberOwner(boundRope);
        if (pin != null && !pin.isRemoved() && boundRope != null && PinnedRopeHandle.handle(boundRope) == pin) {
            Vec3 current = anchor();
            if (current.equals(lastAnchor)) return;
            if (pin instanceof SlidingRopeHandle sliding) {
                sliding.moveAnchor(new Vector3d(current.x, current.y, current.z));
                lastAnchor = current;
                return;
            }
            detachPhysics();
        }
        if (Math.floorMod(server.getGameTime() + worldPosition.asLong(), 10) != 0) return;
        ServerRopeStrand rope = ServerLevelRopeManager.getOrCreate(server).getStrand(ropeId); if (rope == null) {
            // A missing strand releases only once the owner is loaded and no longer holds the
            // rope, so an unloaded owner keeps the latch waiting.
            if (ownerPos != null && server.isLoaded(ownerPos) && !ownerRetainsRope(server)) release();
            return;
        }
        if (!rope.isActive()) return;
        // Another latch's handle already pins this strand, so this one gives up.
        if (PinnedRopeHandle.handle(rope) instanceof PinnedRopeHandle other && other != pin) { release(); return; }
        // The node is recomputed from tailLength when valid. Example: 10 points with extension 0.4
        // and tail 3 (inside the clamp) give length 8.4 and node 1+round(5.0)=6. Without a valid
        // length, tailSegments 3 gives node 10-1-3=6.
        if (tailLength >= RopeSlideState.MIN_SIDE) {
            double length = rope.getPoints().size() - 2 + rope.getExtension();
            if (length < 0.5 || rope.getPoints().size() < 3) { release(); return; }
            tailLength = Math.clamp(tailLength, RopeSlideState.MIN_SIDE,
                    length - RopeSlideState.MIN_SIDE);
            node = Math.clamp(1 + (int) Math.round(length - tailLength - rope.getExtension()), 1, rope.getPoints().size() - 2);
        } else if (tailSegments >= 1) node = rope.getPoints().size() - 1 - tailSegments;
        // Only interior points can be pinned; an endpoint index means the saved state no longer
        // fits the rope.
        if (node < 1 || node >= rope.getPoints().size() - 1) { release(); return; }
        try { attach(server, rope, node); }
        catch (RuntimeException e) {
            release();
            CreateFireFightingAdd.LOGGER.warn("Rope latch at {} could not restore its attachment; released.", worldPosition);
            CreateFireFightingAdd.LOGGER.debug("Rope latch attachment restore failure", e);
        }
    }
    /**
     * Returns false when the block's sublevel isn't loaded in the container or when the handle
     * refuses. On success it records the handle, strand, owner and anchor, which maintain relies
     * on.
     */
    private boolean attach(ServerLevel server, ServerRopeStrand rope, int node) {
        @Nullable UUID boxId = SableStructureCompat.containingSubLevelId(this);
        @Nullable ServerSubLevel box = null;
        if (boxId != null) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(server);
            if (container == null || !(container.getSubLevel(boxId) instanceof ServerSubLevel sublevel)) return false;
            box = sublevel;
        }
        Vec3 local = anchor(); Vector3d pinAnchor = new Vector3d(local.x, local.y, local.z);
        SlidingRopeHandle sliding = SlidingRopeHandle.attach(server, rope, node, pinAnchor, box, tailLength);
        if (sliding == null) return false;
        sliding.setMode(getMode()); pin = sliding; tailSegments = sliding.tailSegments();
        boundRope = rope; rememberOwner(rope); lastAnchor = local; return true;
    }

    /**
     * Copies the handle's current node and tail length into the saved fields and marks the entity
     * changed only when they differ; Double.compare treats -1 and -1 as equal.
     */
    private void rememberPin() {
        if (pin == null) return; int actual = pin.pinnedNode();
        double actualLength = pin instanceof SlidingRopeHandle sliding ? sliding.tailLength() : -1;
        if (node != actual || Double.compare(tailLength, actualLength) != 0) {
            node = actual; tailSegments = pin.tailSegments(); tailLength = actualLength; setChanged();
        }
    }

    /**
     * The START attachment's block is taken as the owner; an immutable copy guards against a
     * mutable source position changing later.
     */
    private void rememberOwner(ServerRopeStrand rope) {
        RopeAttachment start = rope.getAttachment(RopeAttachmentPoint.START);
        if (start == null || start.blockAttachment().equals(ownerPos)) return;
        ownerPos = start.blockAttachment().immutable(); setChanged();
    }

    /**
     * Only a smart rope connector that still lists this rope, or a holder behaviour owning this
     * strand, counts as keeping it; any other block means the rope was dropped.
     */
    private boolean ownerRetainsRope(ServerLevel server) {
        BlockEntity owner = server.getBlockEntity(ownerPos); if (owner instanceof SmartRopeConnectorBlockEntity connector) return connector.owner(ropeId) != null;
        if (owner instanceof SmartBlockEntity smart) {
            RopeStrandHolderBehavior holder = smart.getBehaviour(RopeStrandHolderBehavior.TYPE);
            ServerRopeStrand rope = holder == null ? null : holder.getOwnedStrand();
            return rope != null && ropeId.equals(rope.getUUID());
        }
        return false;
    }
    /**
     * Returns block-local coordinates. ARRESTING uses the hook tip at the current rod angle. Other
     * modes use the centre pulled 0.1875 against the facing normal: facing north, (0,0,-1), gives
     * centre + (0,0,0.1875).
     */
    private Vec3 anchor() {
        if (getMode() == RopeHookMode.ARRESTING) {
            return Vec3.atLowerCornerOf(worldPosition).add(TailHookGeometry.anchor(getBlockState(), rodAngle));
        }
        return worldPosition.getCenter().add(Vec3.atLowerCornerOf(getBlockState().getValue(RopeLatchBlock.FACING).getNormal()).scale(-.1875));
    }

    /**
     * Summing unit vectors from the anchor to both neighbouring points gives the direction the
     * rope bends toward. A sum near zero means a straight pass, so nothing changes.
     */
    private void updateRodDirection() {
        if (boundRope == null || pin == null) return;
        ObjectList<Vector3d> points = boundRope.getPoints(); int nodeIndex = pin.pinnedNode();
        if (nodeIndex < 1 || nodeIndex >= points.size() - 1) return;
        Vec3 worldAnchor = SableStructureCompat.transformPositionToWorld(this, anchor());
        Vec3 hook = Vec3.ZERO;
        for (int neighbour : new int[]{nodeIndex - 1, nodeIndex + 1}) {
            Vector3d point = points.get(neighbour);
            hook = hook.add(new Vec3(point.x, point.y, point.z).subtract(worldAnchor).normalize());
        }
        if (hook.lengthSqr() < 1.0E-6) return;
        // The block's local left (z) and down (y) axes are sent through the same transform as the
        // anchor, so the angle respects sublevel rotation.
        Quaternionf rotation = TailHookGeometry.rotation(getBlockState());
        Vector3f left = rotation.transform(new Vector3f(0, 0, 1));
        Vector3f down = rotation.transform(new Vector3f(0, 1, 0));
        Vec3 leftDirection = SableStructureCompat.transformPositionToWorld(this, anchor().add(left.x, left.y, left.z))
                .subtract(worldAnchor).normalize();
        Vec3 downDirection = SableStructureCompat.transformPositionToWorld(this, anchor().add(down.x, down.y, down.z))
                .subtract(worldAnchor).normalize();
        // atan2 measures from left toward down, clamped to 0..70. Changes under 1 degree aren't
        // resent, which limits packets.
        float angle = (float) Math.toDegrees(Math.atan2(hook.dot(downDirection), hook.dot(leftDirection)));
        angle = Mth.clamp(angle, 0, 70.0F);
        if (Math.abs(angle - boundRodAngle) >= 1.0F) { boundRodAngle = angle; sendData(); }
    }

    /**
     * The registry release uses ropeId before it is cleared. The search window is also closed so
     * the rope is not recaptured at once; only sampleSignal starts the cooldown.
     */
    public void release() {
        if (level instanceof ServerLevel server) RopeHookAttachments.get(server).release(ropeId);
        detachPhysics(); ropeId = null; tailSegments = -1; tailLength = -1; ownerPos = null;
        searchUntil = 0; notifyUpdate();
    }

    private void detachPhysics() {
        // Saving node and tail first lets a later reattach restore the same point after a move or
        // unload.
        rememberPin();
        if (pin != null && boundRope != null && level instanceof ServerLevel server) {
            try { pin.release(server, boundRope); } catch (RuntimeException e) {
                // Fall back to taking the strand out of the physics system.
                if (boundRope.isActive()) SubLevelPhysicsSystem.get(server).removeObject(boundRope);
                CreateFireFightingAdd.LOGGER.warn("Rope latch at {} released its physics object after a restore failure.", worldPosition);
                CreateFireFightingAdd.LOGGER.debug("Rope latch physics restore failure", e);
            }
        }
        pin = null; boundRope = null;
    }

    @Override public void invalidate() { detachPhysics(); super.invalidate(); }
    @Override protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        rememberPin(); super.write(tag, registries, clientPacket);
        if (ropeId != null) tag.putUUID("PinnedRope", ropeId); else tag.remove("PinnedRope");
        // A live handle's node is preferred over the saved field, which can lag behind.
        tag.putInt("PinnedNode", pin != null && !pin.isRemoved() ? pin.pinnedNode() : node);
        tag.putInt("TailSegments", tailSegments); tag.putDouble("SlidingTailLength", tailLength);
        tag.putString("HookMode", getMode().id());
        if (ownerPos != null) tag.putLong("RopeOwner", ownerPos.asLong()); else tag.remove("RopeOwner");
        tag.putLong("SearchUntil", searchUntil); tag.putLong("CooldownUntil", cooldownUntil);
        // Rod angles and dampings also go into client packets, which drive the client's rod
        // animation.
        tag.putBoolean("LastPowered", lastPowered); tag.putFloat("VisualRodAngle", boundRodAngle);
        tag.putFloat("RodAngle", rodAngle);
        tag.putDouble("RodDamping", rodDamping); tag.putDouble("UpperRodDamping", upperRodDamping);
    }
    @Override protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        ropeId = tag.hasUUID("PinnedRope") ? tag.getUUID("PinnedRope") : null; node = tag.getInt("PinnedNode");
        tailSegments = tag.contains("TailSegments") ? tag.getInt("TailSegments") : -1;
        tailLength = tag.contains("SlidingTailLength") ? tag.getDouble("SlidingTailLength") : -1;
        if (!Double.isFinite(tailLength)) tailLength = -1;
        // Without HookMode, the mode comes from the SlidingCapture flag when a rope is saved, and
        // from the config default otherwise.
        RopeHookMode restored = tag.contains("HookMode") ? RopeHookMode.fromId(tag.getString("HookMode"))
                : tag.hasUUID("PinnedRope") && tag.getBoolean("SlidingCapture") || !tag.hasUUID("PinnedRope") && Config.ropeLatchSlidingEnabled
                        ? RopeHookMode.SLIDING : RopeHookMode.LOCKED;
        if (modeSelector != null) modeSelector.value = restored.ordinal();
        // Pushes the restored mode to a live sliding handle; on the client it does nothing.
        applyMode();
        ownerPos = tag.contains("RopeOwner") ? BlockPos.of(tag.getLong("RopeOwner")) : null;
        searchUntil = tag.getLong("SearchUntil"); cooldownUntil = tag.getLong("CooldownUntil");
        lastPowered = tag.getBoolean("LastPowered");
        boundRodAngle = tag.contains("VisualRodAngle") ? tag.getFloat("VisualRodAngle") : 70.0F;
        // Non-finite or out-of-range angles fall back to or clamp within 0..70, the range tick
        // animates in.
        boundRodAngle = Float.isFinite(boundRodAngle) ? Mth.clamp(boundRodAngle, 0, 70.0F) : 70.0F;
        if (tag.contains("RodAngle")) {
            float savedRod = tag.getFloat("RodAngle");
            rodAngle = Float.isFinite(savedRod) ? Mth.clamp(savedRod, 0, 70.0F) : 0;
            previousRodAngle = rodAngle;
        }
        if (tag.contains("RodDamping")) {
            double saved = tag.getDouble("RodDamping");
            // Clamping to 0..0.99 keeps (1 - damping) positive, so the spring step never drops to
            // zero.
            rodDamping = Double.isFinite(saved) ? Math.clamp(saved, 0, .99) : RopeSlideSettings.DEFAULT.swingDamping();
        }
        if (tag.contains("UpperRodDamping")) {
            double saved = tag.getDouble("UpperRodDamping");
            upperRodDamping = Double.isFinite(saved) ? Math.clamp(saved, 0, .99) : RopeSlideSettings.DEFAULT.upperSwingDamping();
        }
    }
}
