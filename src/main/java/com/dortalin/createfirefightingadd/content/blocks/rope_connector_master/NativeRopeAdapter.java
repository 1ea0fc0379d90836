/*
 * Adapts the simulated mod's native rope strands to the managed-rope interface. It recognises rope
 * coupling items and both plain and smart rope connector block entities, creates a rope between
 * two connectors, and describes an existing strand as a Link with a protection level. It removes
 * only strands that inspect classes as NONE. The item each rope was made from is stored in the
 * persistent data of the block entity at the rope's start attachment, in a compound keyed by
 * strand UUID: create writes it and prunes stale keys, inspect reads it back, and remove deletes
 * it at both ends. remove calls the destroy method found by reflection directly, so it relies on
 * supported() being true.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_connector_master;

import com.dortalin.createfirefightingadd.api.rope.ManagedRopeAdapter;
import com.dortalin.createfirefightingadd.content.blocks.rope_latch.PinnedRopeHandle;
import com.dortalin.createfirefightingadd.content.blocks.rope_latch.RopeHookAttachments;
import com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector.SmartRopeConnections;
import com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector.SmartRopeConnectorBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.rope_winch.RopeWinchBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;
import dev.simulated_team.simulated.service.SimConfigService;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

final class NativeRopeAdapter implements ManagedRopeAdapter {
    /**
     * Persistent-data key of the compound in which a connector stores the material of each rope it
     * starts, one entry per strand UUID string.
     */
    private static final String MATERIALS = "createfirefightingadd:managed_rope_materials";
    private static final ResourceLocation ROPE = ResourceLocation.fromNamespaceAndPath("simulated", "rope_coupling");
    private static final Method REMOVE = removeMethod();
    /**
     * Resolved once at class load; when this is true, ordinary() can only accept a strand if
     * STEEL_FLAG was found.
     */
    private static final boolean SUBMARINE = ModList.get().isLoaded("create_submarine");
    private static final Method STEEL_FLAG = steelFlag();

    private static Method steelFlag() {
        // Null here means no check is needed; a null after a failed lookup instead makes
        // ordinary() reject every strand, since steel cables can't be told apart.
        if (!SUBMARINE) return null;
        try {
            return Class.forName("com.maxenonyme.createsubmarine.submarine.util.SteelCableHolderAccessor")
                    .getMethod("createsubmarine$isSteelCable");
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    // Only plain strands qualify; subclasses and submarine steel cables are rejected
    private static boolean ordinary(ServerRopeStrand rope) {
        if (rope.getClass() != ServerRopeStrand.class) return false;
        if (!SUBMARINE) return true;
        if (STEEL_FLAG == null) return false;
        try {
            return !(Boolean) STEEL_FLAG.invoke(rope);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    static boolean supported() {
        return REMOVE != null;
    }

    // Looked up reflectively so a missing method disables the adapter instead of crashing
    private static Method removeMethod() {
        try {
            return RopeStrandHolderBehavior.class.getMethod(
                    "destroyRope", ServerPlayer.class, Vec3.class, boolean.class);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    @Override
    public ResourceLocation id() {
        return ROPE;
    }

    @Override
    public boolean accepts(ItemStack stack) {
        // Only the item's registry key is compared, so stack count and components never affect
        // acceptance.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(ROPE);
    }

    @Override
    public boolean supports(BlockEntity be) {
        // Plain connectors must match the class exactly, while any smart connector subclass is
        // accepted.
        return be != null && (be.getClass() == RopeConnectorBlockEntity.class
                || be instanceof SmartRopeConnectorBlockEntity);
    }

    private RopeStrandHolderBehavior holder(BlockEntity be) {
        // Yields null for block entities without behaviours; callers check for null before using
        // it.
        return be instanceof SmartBlockEntity smart
                ? smart.getBehaviour(RopeStrandHolderBehavior.TYPE) : null;
    }

    @Override
    public boolean hasCapacity(BlockEntity be) {
        if (!supports(be)) return false;
        // Smart connectors hold several ropes and judge their own capacity; a plain connector has
        // room only while its single holder has no attached strand.
        return be instanceof SmartRopeConnectorBlockEntity smart
                ? smart.hasCapacity()
                : holder(be) != null && !holder(be).isAttached();
    }

    @Override
    public double range() {
        // Read from the server config on each call, so a changed limit applies at once.
        return SimConfigService.INSTANCE.server().blocks.maxRopeRange.get();
    }

    @Override
    public List<UUID> connections(BlockEntity be) {
        if (be instanceof SmartRopeConnectorBlockEntity smart) return smart.allConnectionIds();
        RopeStrandHolderBehavior holder = holder(be);
        var rope = holder == null ? null : holder.getAttachedStrand();
        // A plain connector reports at most one UUID, and an empty list when it holds no strand.
        return rope == null ? List.of() : List.of(rope.getUUID());
    }

    @Override
    public Link inspect(ServerLevel level, UUID id) {
        ServerRopeStrand rope = ServerLevelRopeManager.getOrCreate(level).getStrand(id);
        if (rope == null) return null;
        RopeAttachment start = rope.getAttachment(RopeAttachmentPoint.START);
        RopeAttachment end = rope.getAttachment(RopeAttachmentPoint.END);
        // A strand missing either end attachment yields null rather than a Link.
        if (start == null || end == null) return null;
        BlockPos a = start.blockAttachment(), b = end.blockAttachment();
        // The first matching check wins, in order: unloaded end gives UNSUPPORTED, a winch at
        // either end gives WINCH, a hook or pinned handle gives HOOK, then inactive, unsupported
        // block or non-ordinary strand gives UNSUPPORTED. For example, a winch rope whose far end
        // is unloaded reports UNSUPPORTED.
        var protection = Protection.NONE;
        if (!level.isLoaded(a) || !level.isLoaded(b)) protection = Protection.UNSUPPORTED;
        else if (level.getBlockEntity(a) instanceof RopeWinchBlockEntity || level.getBlockEntity(b) instanceof RopeWinchBlockEntity) protection = Protection.WINCH;
        else if (RopeHookAttachments.get(level).contains(id) || PinnedRopeHandle.handle(rope) instanceof PinnedRopeHandle) protection = Protection.HOOK;
        else if (!rope.isActive() || !supports(level.getBlockEntity(a)) || !supports(level.getBlockEntity(b)) || !ordinary(rope))
            protection = Protection.UNSUPPORTED;
        // Defaults to one coupling item and is replaced by the record kept on the start-end block
        // entity when one exists.
        ItemStack material = new ItemStack(BuiltInRegistries.ITEM.get(ROPE));
        var owner = level.isLoaded(a) ? level.getBlockEntity(a) : null;
        if (owner != null) {
            CompoundTag records = owner.getPersistentData().getCompound(MATERIALS);
            if (records.contains(id.toString())) material = ItemStack.parseOptional(
                    level.registryAccess(), records.getCompound(id.toString()));
        }
        // A recorded material that is not a coupling item overrides any earlier result, even WINCH
        // or HOOK.
        if (!accepts(material)) protection = Protection.UNSUPPORTED;
        return new Link(id, a.immutable(), b.immutable(), material.copyWithCount(1), protection);
    }

    @Override
    public Link create(ServerLevel level, BlockEntity first, BlockEntity second, ItemStack material) {
        if (!accepts(material) || !hasCapacity(first) || !hasCapacity(second)) return null;
        // Snapshot taken before creating, so the new rope can be found below as the one UUID
        // missing from it.
        List<UUID> before = connections(first);
        // If either end is a smart connector, the connection is made by position; otherwise the
        // two holders are linked directly.
        boolean made = first instanceof SmartRopeConnectorBlockEntity
                || second instanceof SmartRopeConnectorBlockEntity
                ? SmartRopeConnections.connect(level, first.getBlockPos(), second.getBlockPos())
                : SmartRopeConnections.createRope(holder(first), holder(second));
        if (!made) return null;
        // Returns on the first new UUID; if none appears, the throw after the loop fires.
        for (UUID id : connections(first)) {
            if (before.contains(id)) continue;
            var rope = ServerLevelRopeManager.getOrCreate(level).getStrand(id);
            if (rope == null || rope.getAttachment(RopeAttachmentPoint.START) == null)
                throw new IllegalStateException("Created rope has no registered owner");
            // The material is recorded on the block at the rope's start, which may be either
            // input, because inspect reads it from there.
            var owner = level.getBlockEntity(rope.getAttachment(RopeAttachmentPoint.START).blockAttachment());
            CompoundTag records = owner.getPersistentData().getCompound(MATERIALS);
            List<UUID> live = connections(owner);
            // Iterates a copy of the keys so entries can be removed mid-loop; this drops records
            // for ropes this owner no longer has.
            for (String key : List.copyOf(records.getAllKeys())) {
                if (live.stream().noneMatch(existing -> existing.toString().equals(key))) records.remove(key);
            }
            records.put(id.toString(), material.copyWithCount(1).save(level.registryAccess()));
            // Written back because getCompound returns a detached empty tag when the key is
            // absent.
            owner.getPersistentData().put(MATERIALS, records);
            owner.setChanged();
            var end = rope.getAttachment(RopeAttachmentPoint.END);
            // Reported as NONE directly, without running inspect.
            return new Link(id, owner.getBlockPos(), end.blockAttachment(),
                    material.copyWithCount(1), Protection.NONE);
        }
        throw new IllegalStateException("Created rope could not be identified");
    }

    @Override
    public boolean remove(ServerLevel level, Link requested) {
        // Only the id of the request is used; the current world state decides ends and protection.
        Link current = inspect(level, requested.id());
        if (current == null || current.protection() != Protection.NONE) return false;
        var owner = level.getBlockEntity(current.first());
        RopeStrandHolderBehavior behavior = owner instanceof SmartRopeConnectorBlockEntity smart
                ? smart.owner(current.id())
                : holder(owner);
        // Only the behaviour that owns this exact strand may destroy it.
        if (behavior == null || behavior.getOwnedStrand() == null
                || !behavior.getOwnedStrand().getUUID().equals(current.id())) return false;
        try {
            // Called with a null player, the centre of the start block and false.
            REMOVE.invoke(behavior, null, current.first().getCenter(), false);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot remove managed rope", error);
        }
        // A strand that still exists means the destroy had no effect, so false is returned before
        // any records are cleared.
        if (ServerLevelRopeManager.getOrCreate(level).getStrand(current.id()) != null) return false;
        // Both ends are cleaned: smart connectors drop the managed connection, and any material
        // record is removed and marked changed.
        for (BlockPos pos : List.of(current.first(), current.second())) {
            var be = level.getBlockEntity(pos);
            if (be instanceof SmartRopeConnectorBlockEntity connector)
                connector.forgetManagedConnection(current.id());
            if (be != null) {
                be.getPersistentData().getCompound(MATERIALS).remove(current.id().toString());
                be.setChanged();
            }
        }
        return true;
    }
}
