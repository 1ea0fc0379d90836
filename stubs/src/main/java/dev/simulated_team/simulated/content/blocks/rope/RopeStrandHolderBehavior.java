// Stand-in for Simulated's RopeStrandHolderBehavior (the host): one rope end of a holder block entity. The holder that
// made a rope owns it (its START end) and saves the strand; both ends save the strand id (HasRopeAttached). Breaking
// the block destroys the rope.
package dev.simulated_team.simulated.content.blocks.rope;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class RopeStrandHolderBehavior extends BlockEntityBehaviour {
    public static final BehaviourType<RopeStrandHolderBehavior> TYPE = new BehaviourType<>("rope_strand_holder");
    private UUID attached;
    private boolean owns;
    private CompoundTag savedStrand;

    public RopeStrandHolderBehavior(SmartBlockEntity be) { super(be); }

    @Override public BehaviourType<?> getType() { return TYPE; }

    public boolean isAttached() { return attached != null; }
    public boolean ownsRope() { return owns && attached != null; }
    public ServerRopeStrand getOwnedStrand() { return owns ? getAttachedStrand() : null; }

    public ServerRopeStrand getAttachedStrand() {
        return getWorld() instanceof ServerLevel level ? ServerLevelRopeManager.getOrCreate(level).getStrand(attached) : null;
    }

    public ClientRopeStrand getClientStrand() {
        return getWorld() instanceof ClientLevel level && attached != null ? ClientLevelRopeManager.getOrCreate(level).getStrand(attached) : null;
    }

    public Vec3 getAttachmentPoint() {
        return ((RopeStrandHolderBlockEntity) blockEntity).getAttachmentPoint(getPos(), blockEntity.getBlockState());
    }

    /** A straight strand from this holder (START, the owner) to the target (END): 1-block segments, the first one shorter. */
    public boolean createRope(RopeStrandHolderBehavior target, boolean dropItem) {
        if (target == this || isAttached() || target.isAttached() || !(getWorld() instanceof ServerLevel level)) return false;
        Vec3 from = Sable.HELPER.projectOutOfSubLevel(level, getAttachmentPoint());
        Vec3 to = Sable.HELPER.projectOutOfSubLevel(level, target.getAttachmentPoint());
        double length = from.distanceTo(to);
        int segments = Math.max(1, (int) Math.ceil(length));
        double extension = length - (segments - 1);
        List<Vector3d> points = new ArrayList<>();
        for (int i = 0; i <= segments; i++) {
            double along = i == 0 ? 0 : extension + i - 1;
            Vec3 p = from.lerp(to, length == 0 ? 0 : along / length);
            points.add(new Vector3d(p.x, p.y, p.z));
        }
        ServerRopeStrand strand = new ServerRopeStrand(UUID.randomUUID(), points, extension, 0.125);
        strand.setAttachment(RopeAttachmentPoint.START, attachment(level));
        strand.setAttachment(RopeAttachmentPoint.END, target.attachment(level));
        ServerLevelRopeManager.getOrCreate(level).addStrand(strand);
        attach(strand.getUUID(), true);
        target.attach(strand.getUUID(), false);
        return true;
    }

    private RopeAttachment attachment(ServerLevel level) {
        SubLevel subLevel = Sable.HELPER.getContaining(blockEntity);
        return new RopeAttachment(getPos(), subLevel == null ? null : subLevel.getUniqueId());
    }

    private void attach(UUID strand, boolean owner) {
        attached = strand;
        owns = owner;
        blockEntity.notifyUpdate();
    }

    /** Removes the attached strand and unties both of its ends. */
    public void destroyRope(ServerPlayer player, Vec3 pos, boolean returnItem) {
        if (!(getWorld() instanceof ServerLevel level)) return;
        ServerRopeStrand strand = getAttachedStrand();
        if (strand == null) {
            if (isAttached()) detachRope();
            return;
        }
        ServerLevelRopeManager.getOrCreate(level).removeStrand(strand);
        for (RopeAttachmentPoint point : RopeAttachmentPoint.values()) {
            RopeAttachment end = strand.getAttachment(point);
            if (end != null && level.getBlockEntity(end.blockAttachment()) instanceof SmartBlockEntity be
                    && be.getBehaviour(TYPE) instanceof RopeStrandHolderBehavior holder && strand.getUUID().equals(holder.attached))
                holder.detachRope();
        }
    }

    /** Unties this end; the strand itself is left alone. */
    public void detachRope() {
        attached = null;
        owns = false;
        savedStrand = null;
        blockEntity.notifyUpdate();
    }

    @Override public void initialize() {
        if (savedStrand != null && owns && getWorld() instanceof ServerLevel level && getAttachedStrand() == null)
            ServerLevelRopeManager.getOrCreate(level).addStrand(ServerRopeStrand.load(savedStrand));
        savedStrand = null;
    }

    @Override public void destroy() {
        if (isAttached()) destroyRope(null, null, true);
    }

    @Override public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        if (attached == null) return;
        nbt.putUUID("HasRopeAttached", attached);
        nbt.putBoolean("OwnStrand", owns);
        ServerRopeStrand strand = getOwnedStrand();
        if (!clientPacket && strand != null) nbt.put("Strand", strand.save());
        else if (!clientPacket && savedStrand != null) nbt.put("Strand", savedStrand);
    }

    @Override public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        attached = nbt.hasUUID("HasRopeAttached") ? nbt.getUUID("HasRopeAttached") : null;
        owns = nbt.getBoolean("OwnStrand");
        if (!clientPacket) savedStrand = nbt.contains("Strand") ? nbt.getCompound("Strand") : null;
    }
}
