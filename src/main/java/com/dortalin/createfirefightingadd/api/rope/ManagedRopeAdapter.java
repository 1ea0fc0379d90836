/*
 * Contract for plugging an external rope system into rope management. An adapter says which
 * materials and block entities it handles, whether an owner can take more links and how far links
 * may reach. It lists, inspects, creates and removes links by UUID in a server level. Link is the
 * record passed between these calls, and it carries a Protection tag.
 */
package com.dortalin.createfirefightingadd.api.rope;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface ManagedRopeAdapter {
    enum Protection { NONE, WINCH, HOOK, UNSUPPORTED }
    ResourceLocation id();
    boolean accepts(ItemStack material);
    boolean supports(BlockEntity owner);
    boolean hasCapacity(BlockEntity owner);
    double range();
    List<UUID> connections(BlockEntity owner);
    Link inspect(ServerLevel level, UUID id);
    Link create(ServerLevel level, BlockEntity first, BlockEntity second, ItemStack material);
    boolean remove(ServerLevel level, Link link);

    record Link(UUID id, BlockPos first, BlockPos second, ItemStack material, Protection protection) {
        public BlockPos other(BlockPos source) {
            // Returns the endpoint opposite source, or null when source is neither end. For a link
            // from A to B this gives B for A, A for B and null for C; a link whose two ends are
            // equal gives second.
            return first.equals(source) ? second : second.equals(source) ? first : null;
        }
    }
}
