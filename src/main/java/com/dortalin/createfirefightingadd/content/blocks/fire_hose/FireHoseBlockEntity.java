/*
 * One end of a hose pair that moves fluid on the server. getPairedHose resolves the partner from
 * the saved position and checks its endpoint id, and every tick transfer sends this end's buffer
 * into the block behind the partner and the merged tank into the block behind this end. Links are
 * set and cleared only through setFireHoseConnection, which also updates the block state's
 * appearance and syncs clients; remove clears the partner's side of the link. write and read
 * persist the link and the tanks, and subclasses adjust behaviour through prepareTransportTick,
 * transportEnabled and onFluidTransferred.
 */
package com.dortalin.createfirefightingadd.content.blocks.fire_hose;

import com.dortalin.createfirefightingadd.api.fire_hose.FireHoseAppearances;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * One end of a hose. Each end buffers what is filled into it; while transport is on, every tick
 * each end pushes its buffer into the fluid handler behind its partner. The link to the partner
 * is saved under the Partner* keys, the owning end of the pair is the controller.
 */
public class FireHoseBlockEntity extends SmartBlockEntity {
    /**
     * Each of the two tanks holds up to 1000 mB, so one end can hold up to 2000 mB in total.
     */
    public static final int CAPACITY = 1000;
    /**
     * This limit applies to each tank per tick. For example, a full 1000 mB buffer empties in 10
     * ticks if the outlet takes everything offered.
     */
    public static final int TRANSFER_PER_TICK = 100;

    /**
     * A new entity gets a random id, and read replaces it with the saved one. A partner's stored
     * partnerEndpointId therefore still matches after a reload, while a new block placed at the
     * same position gets a new id and does not match.
     */
    private UUID endpointId = UUID.randomUUID();
    @Nullable
    protected BlockPos partnerPos;
    @Nullable
    private UUID partnerSubLevel;
    @Nullable
    private UUID partnerEndpointId;
    private boolean partnerMoving;
    protected boolean isController;
    private ResourceLocation appearance = FireHoseAppearances.DEFAULT;
    // merged holds what the partner handed over; it leaves behind this end.
    private final FluidTank buffer = tank(), merged = tank();

    public FireHoseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    @Override
    public void tick() {
        super.tick();
        // prepareTransportTick also runs on the client, where it always returns false.
        if (prepareTransportTick()) transfer();
    }

    private FluidTank tank() {
        return new FluidTank(CAPACITY) {
            // Every change to either tank marks the block entity changed, so its contents are
            // saved.
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
    }

    private void transfer() {
        // The partner is resolved again every tick, so a broken, replaced or unloaded partner
        // stops the transfer at once.
        FireHoseBlockEntity partner = getPairedHose();
        if (partner == null) return;
        // The buffer goes out behind the partner, and the merged tank goes out behind this end.
        transfer(buffer, partner);
        transfer(merged, this);
    }

    /**
     * Moves up to TRANSFER_PER_TICK of a tank into the handler behind the given end.
     */
    private void transfer(FluidTank tank, FireHoseBlockEntity end) {
        if (tank.isEmpty()) return;
        // The outlet is the block this end is mounted on, opposite to FACING, and it is queried on
        // the face that points back at the hose. For example, an end at (0,64,0) facing UP uses
        // the block at (0,63,0) from its UP side.
        Direction facing = end.getFacingDirection();
        IFluidHandler outlet = level.getCapability(Capabilities.FluidHandler.BLOCK,
                end.getBlockPos().relative(facing.getOpposite()), facing);
        if (outlet == null) return;
        // The simulation finds how much of up to 100 mB the outlet will take, so only that amount
        // is drained. For example, a buffer of 300 mB and 40 mB of room gives accepted = 40, and
        // only 40 mB leave the tank.
        int accepted = outlet.fill(tank.drain(TRANSFER_PER_TICK, IFluidHandler.FluidAction.SIMULATE),
                IFluidHandler.FluidAction.SIMULATE);
        if (accepted <= 0) return;
        int moved = outlet.fill(tank.drain(accepted, IFluidHandler.FluidAction.EXECUTE),
                IFluidHandler.FluidAction.EXECUTE);
        // Subclasses receive the amount the outlet reported on the executed fill.
        onFluidTransferred(moved);
    }

    /**
     * True when fluid should move this tick; an end without transport resets its disconnected state.
     */
    protected boolean prepareTransportTick() {
        // Only the server with a level moves fluid.
        if (level == null || level.isClientSide) return false;
        if (transportEnabled()) return true;
        updateDisconnectedEndpoint();
        return false;
    }

    protected boolean transportEnabled() {
        // In this class, transport runs whenever a partner resolves; subclasses may add further
        // conditions.
        return getPairedHose() != null;
    }

    /**
     * An end that no longer reaches its partner stops being the pair's controller.
     */
    protected void updateDisconnectedEndpoint() {
        // The flag is cleared only when it was set, so an idle end is not marked changed every
        // tick.
        if (isController && getPairedHose() == null) {
            isController = false;
            setChanged();
        }
    }

    /**
     * Hands this end's buffered fluid to the partner, as far as the partner has room; the partner
     * moves it on behind itself.
     */
    protected void mergeBufferedFluid(@Nullable FireHoseBlockEntity partner) {
        // The fill executes into the partner's merged tank, and then exactly the accepted amount
        // is drained. For example, 800 mB in the buffer and 500 mB of room in merged moves 500 mB
        // and leaves 300 mB here. A different fluid already in merged is rejected by the tank, so
        // nothing moves.
        if (partner == null || buffer.isEmpty()) return;
        int accepted = partner.merged.fill(buffer.getFluid(), IFluidHandler.FluidAction.EXECUTE);
        buffer.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
    }

    protected void onFluidTransferred(int amount) {}

    @Nullable
    public IFluidHandler getFluidHandler(@Nullable Direction side) {
        // Every side, including null, gets the buffer; the merged tank is never exposed to other
        // blocks.
        return buffer;
    }

    public FluidStack getBufferedFluid() {
        return buffer.getFluid();
    }

    public Direction getFacingDirection() {
        return getBlockState().getValue(FireHoseBlock.FACING);
    }

    /**
     * The partner end at partnerPos, as long as it still carries the linked endpoint id.
     */
    @Nullable
    public FireHoseBlockEntity getPairedHose() {
        // An unloaded partner chunk counts as no partner, as does an incomplete link.
        if (level == null || partnerPos == null || partnerEndpointId == null || !level.isLoaded(partnerPos)) return null;
        // The id check makes a different hose end placed at the old position fail to count as the
        // partner.
        return level.getBlockEntity(partnerPos) instanceof FireHoseBlockEntity other
                && partnerEndpointId.equals(other.endpointId) ? other : null;
    }

    public boolean allowsHoseConnection() {
        return true;
    }

    /**
     * Links this end to a partner, or unlinks it with (false, null, null, null, false, look).
     */
    public void setFireHoseConnection(boolean controller, @Nullable BlockPos partnerPos, @Nullable UUID partnerSubLevel,
                                      @Nullable UUID partnerEndpointId, boolean partnerMoving, ResourceLocation appearance) {
        this.isController = controller;
        // The position is stored as an immutable copy, so a mutable position passed by the caller
        // cannot change the link later.
        this.partnerPos = partnerPos == null ? null : partnerPos.immutable();
        this.partnerSubLevel = partnerSubLevel;
        this.partnerEndpointId = partnerEndpointId;
        this.partnerMoving = partnerMoving;
        this.appearance = appearance;
        // Only while the block is still there: unlinking also runs while the block is being broken.
        if (level != null && !level.isClientSide && getBlockState().hasProperty(FireHoseBlock.APPEARANCE)
                && level.getBlockState(worldPosition) == getBlockState())
            level.setBlock(worldPosition, getBlockState().setValue(FireHoseBlock.APPEARANCE,
                    FireHoseAppearances.endpointModel(appearance)), Block.UPDATE_CLIENTS);
        // The render box depends on partnerPos, the cached capabilities may change with the link,
        // and notifyUpdate sends the new link and look to clients.
        invalidateRenderBoundingBox();
        invalidateCapabilities();
        notifyUpdate();
    }

    public UUID getFireHoseEndpointId() {
        return endpointId;
    }

    @Nullable
    public UUID getFireHosePartnerEndpointId() {
        return partnerEndpointId;
    }

    @Nullable
    public UUID getPartnerSubLevelID() {
        return partnerSubLevel;
    }

    public ResourceLocation getHoseAppearanceId() {
        return appearance;
    }

    public FireHoseAppearances.Entry getHoseAppearance() {
        return FireHoseAppearances.get(appearance);
    }

    /**
     * The hose hangs between both ends, so the box reaches the partner too.
     */
    @Override
    protected AABB createRenderBoundingBox() {
        AABB box = new AABB(worldPosition);
        // For example, an end at (0,64,0) with its partner at (5,64,3) spans x 0..6, y 64..65 and
        // z 0..4. Inflated by 1, that becomes x -1..7, y 63..66 and z -1..5.
        return partnerPos == null ? box : box.minmax(new AABB(partnerPos)).inflate(1);
    }

    /**
     * A removed end unlinks its partner, so the partner does not keep pointing at it.
     */
    @Override
    public void remove() {
        // Unlinking happens on the server only, and only if the partner still resolves.
        if (level == null || level.isClientSide) return;
        FireHoseBlockEntity partner = getPairedHose();
        // The partner keeps its own look, but it loses the controller flag and every link field.
        if (partner != null)
            partner.setFireHoseConnection(false, null, null, null, false, partner.appearance);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putUUID("EndpointId", endpointId);
        tag.putString("HoseAppearance", appearance.toString());
        tag.putBoolean("Controller", isController);
        // The position and sub-level id are written together by SableStructureCompat under these
        // two keys.
        if (partnerPos != null)
            SableStructureCompat.writeLinkedBlock(tag, "PartnerPos", "PartnerSubLevel", partnerPos, partnerSubLevel);
        if (partnerEndpointId != null) tag.putUUID("PartnerEndpointId", partnerEndpointId);
        if (partnerMoving) tag.putBoolean("PartnerMoving", true);
        // Tank contents are saved to disk but never sent in client packets.
        if (!clientPacket) tag.put("Buffer", buffer.writeToNBT(registries, new CompoundTag()));
        if (!clientPacket) tag.put("Merged", merged.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Data without an EndpointId keeps the random id this entity was created with.
        if (tag.hasUUID("EndpointId")) endpointId = tag.getUUID("EndpointId");
        // A missing key reads as DEFAULT. An id that is not registered is kept as it is and
        // resolves to the default look through FireHoseAppearances.get.
        appearance = tag.contains("HoseAppearance") ? ResourceLocation.parse(tag.getString("HoseAppearance"))
                : FireHoseAppearances.DEFAULT;
        // A missing key reads as false, so older data loads as a non-controller end with a partner
        // that is not moving.
        isController = tag.getBoolean("Controller");
        SableStructureCompat.LinkedBlockRef partner = SableStructureCompat.readLinkedBlock(tag, "PartnerPos", "PartnerSubLevel");
        partnerPos = partner.pos();
        partnerSubLevel = partner.subLevelId();
        partnerEndpointId = tag.hasUUID("PartnerEndpointId") ? tag.getUUID("PartnerEndpointId") : null;
        partnerMoving = tag.getBoolean("PartnerMoving");
        // Client packets carry no tank data, so the client leaves its tanks untouched.
        if (!clientPacket) buffer.readFromNBT(registries, tag.getCompound("Buffer"));
        if (!clientPacket) merged.readFromNBT(registries, tag.getCompound("Merged"));
        // partnerPos may have changed, so the render box is recomputed after every read.
        invalidateRenderBoundingBox();
    }
}
