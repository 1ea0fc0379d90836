/*
 * Runs one rope-manager block: it holds a single slot of rope items, watches redstone, and works
 * on the block entity in front of it, called the endpoint. sampleSignal updates the POWERED state
 * and refreshes the endpoint claim. On a rising edge it captures one transaction request. tick
 * hands that request to RopeMasterTransactions once the level's budget allows. The claim is a tag
 * holding this block's identity, kept in the endpoint's persistent data. fail and success report
 * each outcome with particles, an outline packet, a sound and the goggle tooltip. beginMove and
 * finishMove suspend all of this while the block is being moved.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_connector_master;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseConnectorMode;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;
import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollOptionBehaviour;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.createmod.catnip.theme.Color;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.network.PacketDistributor;

public class RopeMasterBlockEntity extends SmartBlockEntity implements MenuProvider, IHaveGoggleInformation {
    /**
     * Shared by the particles and the outline packet: lime marks a success and red marks a
     * failure.
     */
    private static final int SUCCESS_LIME = 0x70FF33;
    private static final int FAILURE_RED = 0xFF5555;

    /**
     * One slot, which accepts only the stacks that some rope adapter accepts. setChanged is
     * forwarded so that a slot change also marks this block entity for saving.
     */
    final SimpleContainer inventory = new SimpleContainer(1) {
        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return RopeMasterCompatibility.accepts(stack);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            RopeMasterBlockEntity.this.setChanged();
        }
    };
    private ScrollOptionBehaviour<FireHoseConnectorMode> mode;
    /**
     * Random for each new instance, replaced by the saved value in read. It is the owner id
     * written into the endpoint's claim tag.
     */
    private UUID identity = UUID.randomUUID();
    private BlockPos cachedPartner;
    /**
     * Sub-level id of the partner at the time of remember; cachedPartner() returns the partner
     * only while this id still matches.
     */
    private UUID cachedStructure;
    /**
     * At most one request waits here; it is cleared on a move, on a claim change and while
     * compatibility is missing.
     */
    private RopeMasterTransactions.Request pending;
    private boolean lastSignal;
    private String failure = "";
    /**
     * Game time in ticks at which the current highlight ends.
     */
    private long highlightUntil;
    private int highlightColor = 0x55AAFF;
    private BlockPos claimed;
    private boolean moving;
    private UUID managedRope;
    private boolean selected;
    /**
     * Raw saved slot data that could not be loaded without compatibility, kept so that it can be
     * written back unchanged.
     */
    private ListTag unresolvedInventory;
    private final IItemHandler itemHandler = new InvWrapper(inventory);

    public IItemHandler getItemHandler() { return itemHandler; }

    public RopeMasterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public RopeMasterBlockEntity(BlockPos pos, BlockState state) {
        this(CreateFireFightingAdd.ROPE_MASTER_BE.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        mode = new ScrollOptionBehaviour<>(FireHoseConnectorMode.class,
                Component.translatable("createfirefightingadd.fire_hose_connector.mode"), this, new DialTransform());
        behaviours.add(mode);
    }

    public BlockPos endpointPos() {
        // Block next to this one in the FACING direction.
        return worldPosition.relative(getBlockState().getValue(RopeMasterBlock.FACING));
    }

    UUID identity() { return identity; }

    UUID managedRope() { return managedRope; }

    boolean hasSelection() { return selected; }

    void select(UUID rope) {
        managedRope = rope;
        selected = true;
        setChanged();
    }

    FireHoseConnectorMode mode() { return mode.get(); }

    public void sampleSignal() {
        // Does nothing on the client, while moving, or without compatibility.
        if (!RopeMasterCompatibility.available() || !(level instanceof ServerLevel) || moving) return;
        boolean powered = level.hasNeighborSignal(worldPosition);
        if (getBlockState().getValue(RopeMasterBlock.POWERED) != powered) {
            level.setBlock(worldPosition, getBlockState().setValue(RopeMasterBlock.POWERED, powered), Block.UPDATE_CLIENTS);
        }
        refreshClaim();
        // A transaction is only captured on the rising edge of the redstone signal
        boolean rising = powered && !lastSignal;
        lastSignal = powered;
        // A rising edge that comes while a request is still pending is dropped. For example, off
        // to on captures a request; if the signal goes off and on again before that request runs,
        // nothing new is captured.
        if (rising && pending == null) pending = RopeMasterTransactions.capture(this);
        setChanged();
    }

    @Override
    public void initialize() {
        super.initialize();
        // Samples once on the server after load, so POWERED, lastSignal and the claim agree with
        // the world.
        if (level != null && !level.isClientSide) sampleSignal();
    }

    @Override
    public void tick() {
        // Without compatibility, super.tick is skipped too, so the behaviours (the mode dial) do
        // not tick.
        if (!RopeMasterCompatibility.available()) {
            pending = null;
            return;
        }
        super.tick();
        if (level == null) return;
        if (level.isClientSide || moving) return;
        // Re-samples whenever the neighbour signal or the POWERED state disagrees with lastSignal,
        // so a change is caught even without a neighbour update.
        if (level.hasNeighborSignal(worldPosition) != lastSignal ||
                getBlockState().getValue(RopeMasterBlock.POWERED) != lastSignal) sampleSignal();
        // If the budget is refused, the request stays pending and is retried next tick. It is
        // cleared before execute, so it runs only once.
        if (pending != null && RopeMasterTransactions.takeBudget((ServerLevel) level)) {
            RopeMasterTransactions.Request request = pending;
            pending = null;
            RopeMasterTransactions.execute(this, request);
        }
    }

    void remember(BlockPos partner) {
        // Stored as an immutable copy, because the caller's position may be mutable.
        cachedPartner = partner.immutable();
        cachedStructure = SableStructureCompat.containingSubLevelId(level, partner);
        setChanged();
    }

    BlockPos cachedPartner() {
        // Returns null when the partner's chunk is unloaded or the partner now sits in a different
        // sub-level.
        if (cachedPartner == null || !level.isLoaded(cachedPartner)) return null;
        return Objects.equals(cachedStructure, SableStructureCompat.containingSubLevelId(level, cachedPartner))
                ? cachedPartner : null;
    }

    void fail(String reason) {
        failure = reason;
        highlightColor = FAILURE_RED;
        // The deny sound plays only if the previous highlight ends within 30 ticks of now. A
        // failure at tick 100 lasts until 140. A second failure at 105 stays silent (140 > 135);
        // one at 110 plays (140 <= 140).
        boolean audible = highlightUntil <= level.getGameTime() + 30;
        highlightUntil = level.getGameTime() + 40;
        highlight(false);
        if (audible) {
            AllSoundEvents.DENY.playOnServer(level, worldPosition, 0.5f, 1f);
        }
        // Sends the new failure key and highlight to clients.
        notifyUpdate();
    }

    void success() {
        failure = "";
        highlightColor = SUCCESS_LIME;
        highlightUntil = level.getGameTime() + 40;
        highlight(true);
        notifyUpdate();
    }

    void highlight(boolean successful) {
        // Positions go through SableStructureCompat, so the effect appears where the endpoint
        // really is in the world even when this block sits on a structure.
        if (SableStructureCompat.worldLevel(this) instanceof ServerLevel server) {
            Vec3 center = SableStructureCompat.transformPositionToWorld(this, endpointPos().getCenter());
            int color = successful ? SUCCESS_LIME : FAILURE_RED;
            DustParticleOptions particle = new DustParticleOptions(new Color(color).asVectorF(), 1F);
            // 24 dust particles, each offset at random within a 0.9-block cube around the endpoint
            // centre.
            for (int i = 0; i < 24; i++) {
                double ox = (server.random.nextDouble() - 0.5D) * 0.9D;
                double oy = (server.random.nextDouble() - 0.5D) * 0.9D;
                double oz = (server.random.nextDouble() - 0.5D) * 0.9D;
                server.sendParticles(particle, center.x + ox, center.y + oy, center.z + oz, 1, 0D, 0D, 0D, 0D);
            }
            RopeMasterHighlightPacket packet = new RopeMasterHighlightPacket(endpointPos(), color);
            // Only players closer than 64 blocks get the outline; squared distances are compared,
            // so the limit is 4096.
            for (ServerPlayer player : server.getPlayers(candidate -> candidate.distanceToSqr(center) < 64D * 64D)) {
                PacketDistributor.sendToPlayer(player, packet);
            }
        }
    }

    void refund(ItemStack stack) {
        // Adds a copy, so the caller's stack is left untouched. Anything that does not fit in the
        // slot is dropped in the world.
        ItemStack remainder = inventory.addItem(stack.copy());
        if (!remainder.isEmpty()) drop(remainder);
    }

    private void drop(ItemStack stack) {
        // Projected to world coordinates, so the item spawns at the block's real position.
        Vec3 world = SableStructureCompat.projectToWorld(level, worldPosition.getCenter());
        level.addFreshEntity(new ItemEntity(level, world.x, world.y, world.z, stack));
    }

    public void dropInventory() {
        // Skipped while moving, so a move does not spill the slot. The claim is released before
        // the item is dropped.
        if (level == null || level.isClientSide || moving) return;
        releaseClaim();
        ItemStack stack = inventory.removeItemNoUpdate(0);
        if (!stack.isEmpty()) drop(stack);
    }

    public void beginMove() {
        moving = true;
        // Releases the claim and drops any pending request; sampleSignal, tick and dropInventory
        // all do nothing until finishMove.
        releaseClaim();
        pending = null;
    }

    public void finishMove() {
        moving = false;
        // Claims again from the new position; if the endpoint changed, refreshClaim also resets
        // the selection.
        refreshClaim();
    }

    void refreshClaim() {
        if (!RopeMasterCompatibility.available()) return;
        // The endpoint moved, for example because the block was turned. The old claim is released,
        // and the selection, rope, partner and pending request are reset because they belonged to
        // the old endpoint.
        if (claimed != null && !claimed.equals(endpointPos())) {
            releaseClaim();
            selected = false;
            managedRope = null;
            cachedPartner = null;
            cachedStructure = null;
            pending = null;
            setChanged();
        }
        if (!level.isLoaded(endpointPos())) return;
        BlockEntity endpoint = level.getBlockEntity(endpointPos());
        // Claims only endpoints that some registered adapter supports.
        if (endpoint == null || RopeMasterCompatibility.adapters().stream().noneMatch(adapter -> adapter.supports(endpoint))) return;
        // The claim is stored in the endpoint's persistent data so it survives reloads
        CompoundTag tag = endpoint.getPersistentData().getCompound("createfirefightingadd:rope_manager");
        // The tag already names this identity and this position. restored is true the first time
        // this instance sees it, such as after a reload, and then shows a lime highlight if a rope
        // is managed, else blue.
        if (tag.hasUUID("Manager") && tag.getUUID("Manager").equals(identity)
                && tag.getLong("Position") == worldPosition.asLong()) {
            boolean restored = claimed == null;
            claimed = endpointPos();
            if (restored) {
                highlightColor = managedRope != null ? SUCCESS_LIME : 0x55AAFF;
                highlightUntil = level.getGameTime() + 40;
                notifyUpdate();
            }
            return;
        }
        // Otherwise the tag is written with this identity and position, replacing any other
        // manager's entry.
        tag.putUUID("Manager", identity);
        tag.putLong("Position", worldPosition.asLong());
        endpoint.getPersistentData().put("createfirefightingadd:rope_manager", tag);
        endpoint.setChanged();
        claimed = endpointPos();
        highlightColor = 0x55AAFF;
        highlightUntil = level.getGameTime() + 40;
        notifyUpdate();
    }

    private void releaseClaim() {
        if (claimed != null && level != null && level.isLoaded(claimed)) {
            BlockEntity endpoint = level.getBlockEntity(claimed);
            if (endpoint != null) {
                CompoundTag tag = endpoint.getPersistentData().getCompound("createfirefightingadd:rope_manager");
                // Removes the tag only while it still names this identity, so another manager's
                // claim is kept; claimed is cleared either way.
                if (tag.hasUUID("Manager") && tag.getUUID("Manager").equals(identity)) {
                    endpoint.getPersistentData().remove("createfirefightingadd:rope_manager");
                    endpoint.setChanged();
                }
            }
        }
        claimed = null;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putUUID("Identity", identity);
        tag.putBoolean("Selected", selected);
        if (managedRope != null) tag.putUUID("ManagedRope", managedRope);
        // While compatibility is missing and the slot is empty, the raw saved list is written
        // instead, so those items survive the save.
        tag.put("Inventory", unresolvedInventory != null && inventory.isEmpty()
                ? unresolvedInventory.copy() : inventory.createTag(registries));
        tag.putBoolean("LastSignal", lastSignal);
        tag.putString("Failure", failure);
        tag.putLong("HighlightUntil", highlightUntil);
        tag.putInt("HighlightColor", highlightColor);
        // Read back only from client packets; on the server the claim is rebuilt by refreshClaim.
        if (claimed != null) tag.putLong("ClaimedEndpoint", claimed.asLong());
        if (cachedPartner != null) SableStructureCompat.writeLinkedBlock(tag, "Partner", "PartnerStructure", cachedPartner, cachedStructure);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Keeps the random identity when the tag has none.
        if (tag.hasUUID("Identity")) identity = tag.getUUID("Identity");
        selected = tag.getBoolean("Selected");
        managedRope = tag.hasUUID("ManagedRope") ? tag.getUUID("ManagedRope") : null;
        // Cleared first, so items from before the load do not remain.
        inventory.removeAllItems();
        ListTag savedInventory = tag.getList("Inventory", net.minecraft.nbt.Tag.TAG_COMPOUND);
        inventory.fromTag(savedInventory, registries);
        // Keep items that could not be loaded while the compatibility is missing, so they are not lost on save
        unresolvedInventory = !RopeMasterCompatibility.available() && inventory.isEmpty()
                && !savedInventory.isEmpty() ? savedInventory.copy() : null;
        lastSignal = tag.getBoolean("LastSignal");
        failure = tag.getString("Failure");
        highlightUntil = tag.getLong("HighlightUntil");
        // A tag without a colour defaults to red.
        highlightColor = tag.contains("HighlightColor") ? tag.getInt("HighlightColor") : FAILURE_RED;
        if (clientPacket) {
            claimed = tag.contains("ClaimedEndpoint") ? BlockPos.of(tag.getLong("ClaimedEndpoint")) : null;
        }
        SableStructureCompat.LinkedBlockRef partner = SableStructureCompat.readLinkedBlock(tag, "Partner", "PartnerStructure");
        cachedPartner = partner.pos(); cachedStructure = partner.subLevelId();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.createfirefightingadd.rope_connector_master");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new RopeMasterMenu(id, inventory, this);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean sneaking) {
        // failure holds a translation-key suffix; with no failure, false is returned and no
        // tooltip lines are added.
        if (failure.isEmpty()) return false;
        tooltip.add(Component.translatable("createfirefightingadd.rope_master." + failure));
        return true;
    }

    /**
     * Places the mode dial. The active sides are on the Y axis when the block faces horizontally,
     * and on the Z axis when it faces up or down.
     */
    private static final class DialTransform extends ValueBoxTransform.Sided {
        @Override
        protected Vec3 getSouthLocation() { return Vec3.ZERO; }

        @Override
        protected boolean isSideActive(BlockState state, Direction side) {
            Direction facing = state.getValue(RopeMasterBlock.FACING);
            return side.getAxis() == (facing.getAxis().isVertical() ? Direction.Axis.Z : Direction.Axis.Y);
        }

        @Override
        public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
            Direction facing = state.getValue(RopeMasterBlock.FACING);
            // Starts at the centre, moves 0.125 back against the facing, then 0.28325 toward the
            // side. For example, facing east on the up side gives (0.375, 0.78325, 0.5).
            return new Vec3(0.5D, 0.5D, 0.5D).add(Vec3.atLowerCornerOf(facing.getNormal()).scale(-0.125D))
                    .add(Vec3.atLowerCornerOf(direction.getNormal()).scale(0.28325D));
        }

        DialTransform() { scale = 0.375F; }
    }
}
