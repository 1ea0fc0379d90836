/*
 * Holds a bracket's side of its link to a physical hose and saves it to and loads it from NBT.
 * HoseBracketBlock uses physicalOwner, physicalEndpoint and nodeId when the bracket is removed, to
 * release the right anchor. angle drives the renderer, while physicalAngle holds the angle last
 * taken through acceptPhysicalAngle. No behaviours are added.
 */
package com.dortalin.createfirefightingadd.content.blocks.fire_hose;

import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A bracket's pin on a physical hose: which hose end owns the rope, which strand and segment it
 * holds, how long that segment is and how the bracket is turned.
 */
public class HoseBracketBlockEntity extends SmartBlockEntity {
    /**
     * The id is random for each new block entity until read replaces it with the saved Node value.
     * A tag without Node keeps the random id.
     */
    public UUID nodeId = UUID.randomUUID();
    public boolean reversed;
    /**
     * This defaults to 1, and read also falls back to 1 when PhysicalLength is missing, while the
     * other numbers fall back to 0.
     */
    public double physicalLength = 1;
    public BlockPos physicalOwner;
    public UUID physicalEndpoint;
    public UUID physicalStrand;
    public int physicalSegment;
    private float angle;
    private float physicalAngle;

    public HoseBracketBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    public float angle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * The angle the hose anchors were last built with.
     */
    public void acceptPhysicalAngle() {
        physicalAngle = angle;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putUUID("Node", nodeId);
        tag.putFloat("Angle", angle);
        tag.putBoolean("Reversed", reversed);
        // The owner position is written together with the id of the sub-level that contains it,
        // through SableStructureCompat, or with null while the block entity has no level.
        if (physicalOwner != null)
            SableStructureCompat.writeLinkedBlock(tag, "PhysicalOwner", "PhysicalOwnerSubLevel", physicalOwner,
                    level == null ? null : SableStructureCompat.containingSubLevelId(level, physicalOwner));
        if (physicalEndpoint != null) tag.putUUID("PhysicalEndpoint", physicalEndpoint);
        if (physicalStrand != null) tag.putUUID("PhysicalStrand", physicalStrand);
        // Segment, length and angle are always written, even when no owner is set.
        tag.putInt("PhysicalSegment", physicalSegment);
        tag.putDouble("PhysicalLength", physicalLength);
        tag.putFloat("PhysicalAngle", physicalAngle);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        if (tag.hasUUID("Node")) nodeId = tag.getUUID("Node");
        // Apart from nodeId, every field is overwritten on each read. A key missing from the tag
        // resets its field to 0, false or null instead of keeping the old value.
        angle = tag.getFloat("Angle");
        reversed = tag.getBoolean("Reversed");
        physicalOwner = SableStructureCompat.readLinkedBlock(tag, "PhysicalOwner", "PhysicalOwnerSubLevel").pos();
        physicalEndpoint = tag.hasUUID("PhysicalEndpoint") ? tag.getUUID("PhysicalEndpoint") : null;
        physicalStrand = tag.hasUUID("PhysicalStrand") ? tag.getUUID("PhysicalStrand") : null;
        physicalSegment = tag.getInt("PhysicalSegment");
        physicalLength = tag.contains("PhysicalLength") ? tag.getDouble("PhysicalLength") : 1;
        physicalAngle = tag.getFloat("PhysicalAngle");
    }
}
