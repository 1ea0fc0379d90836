/*
 * Block entity of the physical hose end. Besides the usual fire-hose state it saves a list of
 * anchor Bindings, the bracket rope id and its first-segment length, and size changes are mirrored
 * onto a paired physical hose. Without a physics backend the rope methods return empty results and
 * transport stays off. The raw rope tags read from NBT are kept in dormantStrand and written back
 * unchanged.
 */
package com.dortalin.createfirefightingadd.content.blocks.physical_hose;

import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseBlockEntity;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class PhysicalHoseBlockEntity extends FireHoseBlockEntity {
    public record EndFrame(Vec3 point, Vec3 normal, Vec3 up) {}

    // Rope data kept as-is while no physics backend is present, so it survives save/load
    private CompoundTag dormantStrand = new CompoundTag();
    /**
     * Brackets pinning segments of this hose's rope; read and write round-trip them through NBT.
     */
    public final List<PhysicalHoseAnchors.Binding> anchors = new ArrayList<>();
    public UUID bracketStrand;
    /**
     * First-segment rope length; 1 is also the fallback when the tag is missing on read.
     */
    public double bracketFirstLength = 1;
    /**
     * Set by releaseAnchor when rebuildAnchors returns false.
     */
    protected boolean anchorsDirty;

    public PhysicalHoseBlockEntity(BlockPos pos, BlockState state) {
        super(PhysicalHoses.BLOCK_ENTITY.get(), pos, state);
    }

    public int width() {
        return getBlockState().getValue(PhysicalHoseBlock.SIZE).width;
    }

    public void cycleSize() {
        if (level == null || level.isClientSide || !PhysicalHoses.enabled()) return;
        FireHoseBlockEntity other = getPairedHose();
        // A hose paired with a non-physical hose keeps its size; otherwise the next size comes
        // from this block and is forced onto a physical partner too, so both ends match even if
        // they differed.
        if (attached() && !(other instanceof PhysicalHoseBlockEntity)) return;
        PhysicalHoseBlock.Size size = getBlockState().getValue(PhysicalHoseBlock.SIZE).next();
        setSize(size);
        if (other instanceof PhysicalHoseBlockEntity hose) hose.setSize(size);
    }

    public void setSize(PhysicalHoseBlock.Size size) {
        if (level == null || level.isClientSide) return;
        // UPDATE_ALL sends the new state, and so the new shape, to clients and neighbours.
        level.setBlock(worldPosition, getBlockState().setValue(PhysicalHoseBlock.SIZE, size), Block.UPDATE_ALL);
        notifyUpdate();
    }

    @Nullable
    public PhysicalHoseAnchors.Snapshot anchorSnapshot() {
        return null;
    }

    public boolean rebuildAnchors() {
        return false;
    }

    @Nullable
    public EndFrame renderEnd(boolean start) {
        return null;
    }

    public boolean connectPhysical(PhysicalHoseBlockEntity target) {
        return false;
    }

    public void disconnectPhysical() {}

    public boolean attached() {
        // Attachment is read only from the dormant tags, so it reflects the rope data last loaded.
        return dormantStrand.hasUUID("HasRopeAttached");
    }

    public List<Vec3> renderPoints(float partialTicks) {
        return List.of();
    }

    protected boolean hasPhysicsBackend() {
        return false;
    }

    @Override
    public boolean allowsHoseConnection() {
        return false;
    }

    @Override
    protected boolean transportEnabled() {
        return false;
    }

    @Override
    protected boolean prepareTransportTick() {
        if (level == null || level.isClientSide) return false;
        if (transportEnabled()) return true;
        // With transport off, each server call just refreshes the disconnected endpoint and
        // reports no transport.
        updateDisconnectedEndpoint();
        return false;
    }

    @Override
    public void remove() {}

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        bracketStrand = tag.hasUUID("BracketStrand") ? tag.getUUID("BracketStrand") : null;
        bracketFirstLength = tag.contains("BracketFirstLength") ? tag.getDouble("BracketFirstLength") : 1;
        // Cleared first so a repeated read replaces rather than appends; a missing list reads as
        // empty.
        anchors.clear();
        for (Tag entry : tag.getList("PhysicalAnchors", Tag.TAG_COMPOUND))
            anchors.add(PhysicalHoseAnchors.Binding.read((CompoundTag) entry));
        if (!hasPhysicsBackend()) {
            // Replaced wholesale, so keys absent from this tag drop out of the dormant copy.
            dormantStrand = new CompoundTag();
            for (String key : new String[] {"OwnStrand", "HasRopeAttached", "Strand"})
                if (tag.contains(key)) dormantStrand.put(key, tag.get(key).copy());
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (bracketStrand != null) tag.putUUID("BracketStrand", bracketStrand);
        tag.putDouble("BracketFirstLength", bracketFirstLength);
        ListTag list = new ListTag();
        for (PhysicalHoseAnchors.Binding binding : anchors) list.add(binding.write(level));
        tag.put("PhysicalAnchors", list);
        if (!hasPhysicsBackend()) for (String key : dormantStrand.getAllKeys()) {
            // Strand is left out of client sync packets while the other keys go both ways; copying
            // keeps the stored tag from being shared with the output.
            if (!clientPacket || !key.equals("Strand"))
                tag.put(key, dormantStrand.get(key).copy());
        }
    }

    public void releaseAnchor(UUID node) {
        // Nothing happens if no binding carries this node.
        if (!anchors.removeIf(binding -> binding.node().equals(node))) return;
        anchorsDirty = !rebuildAnchors();
        notifyUpdate();
    }

    public void clearAnchors() {
        // The list is emptied before any bracket is destroyed and the loop runs over a copy, so
        // changes to anchors made while destroyBlock runs cannot disturb it.
        List<PhysicalHoseAnchors.Binding> old = List.copyOf(anchors);
        anchors.clear();
        for (PhysicalHoseAnchors.Binding binding : old) {
            HoseBracketBlockEntity bracket = binding.resolve(level);
            // Only brackets still holding the bound node are broken, with drops; unloaded or
            // replaced ones are skipped.
            if (bracket != null) level.destroyBlock(binding.pos(), true);
        }
        notifyUpdate();
    }
}
