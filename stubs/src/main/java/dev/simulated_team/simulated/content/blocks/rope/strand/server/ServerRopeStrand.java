// Stand-in for Simulated's ServerRopeStrand (the host): a rope between two holder blocks, a physics rope object whose
// points are 1 block apart except the first segment (the extension). Before each physics step its ends are pinned to
// their holders' attachment points.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.api.physics.object.rope.RopePhysicsObject;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class ServerRopeStrand extends RopePhysicsObject {
    private final UUID uuid;
    private final Map<RopeAttachmentPoint, RopeAttachment> attachments = new EnumMap<>(RopeAttachmentPoint.class);
    private double extension;

    public ServerRopeStrand(UUID uuid, List<Vector3d> points, double extension, double collisionRadius) {
        super(points, collisionRadius);
        this.uuid = uuid;
        this.extension = extension;
    }

    public UUID getUUID() { return uuid; }
    public double getExtension() { return extension; }
    public void setExtension(double value) {
        extension = value;
        if (getHandle() != null) getHandle().setFirstSegmentLength(value);
    }
    public RopeAttachment getAttachment(RopeAttachmentPoint point) { return attachments.get(point); }
    public void setAttachment(RopeAttachmentPoint point, RopeAttachment attachment) { attachments.put(point, attachment); }

    public boolean areAttachmentsLoaded(ServerLevel level) {
        for (RopeAttachmentPoint point : RopeAttachmentPoint.values()) {
            RopeAttachment attachment = attachments.get(point);
            if (attachment == null || !level.isLoaded(attachment.blockAttachment())) return false;
        }
        return true;
    }

    @Override
    public void prePhysicsTick(SubLevelPhysicsSystem system, ServerLevel level, double timeStep) {
        for (RopeAttachmentPoint point : RopeAttachmentPoint.values()) {
            RopeAttachment attachment = attachments.get(point);
            if (attachment == null || !level.isLoaded(attachment.blockAttachment())
                    || !(level.getBlockEntity(attachment.blockAttachment()) instanceof SmartBlockEntity be)) continue;
            RopeStrandHolderBehavior holder = be.getBehaviour(RopeStrandHolderBehavior.TYPE);
            if (holder == null || getHandle() == null) continue;
            Vec3 p = holder.getAttachmentPoint();
            ServerSubLevel body = attachment.subLevelID() == null ? null
                    : SubLevelContainer.getContainer(level).getSubLevel(attachment.subLevelID()) instanceof ServerSubLevel sub ? sub : null;
            getHandle().setAttachment(RopeHandle.AttachmentPoint.values()[point.ordinal()], new Vector3d(p.x, p.y, p.z), body);
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("uuid", uuid);
        tag.putDouble("Extension", extension);
        tag.putDouble("Radius", collisionRadius);
        ListTag list = new ListTag();
        for (Vector3d p : points) {
            CompoundTag point = new CompoundTag();
            point.putDouble("X", p.x);
            point.putDouble("Y", p.y);
            point.putDouble("Z", p.z);
            list.add(point);
        }
        tag.put("Points", list);
        for (var entry : attachments.entrySet()) {
            CompoundTag attachment = new CompoundTag();
            attachment.putLong("Pos", entry.getValue().blockAttachment().asLong());
            if (entry.getValue().subLevelID() != null) attachment.putUUID("SubLevel", entry.getValue().subLevelID());
            tag.put(entry.getKey().name(), attachment);
        }
        return tag;
    }

    public static ServerRopeStrand load(CompoundTag tag) {
        List<Vector3d> points = new ArrayList<>();
        for (Tag entry : tag.getList("Points", Tag.TAG_COMPOUND)) {
            CompoundTag point = (CompoundTag) entry;
            points.add(new Vector3d(point.getDouble("X"), point.getDouble("Y"), point.getDouble("Z")));
        }
        ServerRopeStrand strand = new ServerRopeStrand(tag.getUUID("uuid"), points, tag.getDouble("Extension"), tag.getDouble("Radius"));
        for (RopeAttachmentPoint point : RopeAttachmentPoint.values())
            if (tag.contains(point.name())) {
                CompoundTag attachment = tag.getCompound(point.name());
                strand.setAttachment(point, new RopeAttachment(BlockPos.of(attachment.getLong("Pos")),
                        attachment.hasUUID("SubLevel") ? attachment.getUUID("SubLevel") : null));
            }
        return strand;
    }
}
