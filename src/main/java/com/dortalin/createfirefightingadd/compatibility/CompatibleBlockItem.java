/*
 * Wraps BlockItem so that both entry points check ComponentPolicies.enabled on the held stack and
 * fail before BlockItem places anything; when enabled, it behaves exactly like its parent.
 */
package com.dortalin.createfirefightingadd.compatibility;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

/**
 * A block item that does nothing while its component is disabled, so the block is never placed
 * without the capability behind it.
 */
public class CompatibleBlockItem extends BlockItem {
    public CompatibleBlockItem(Block block, Properties properties) { super(block, properties); }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // Checked here as well as in useOn, so a direct call to place is refused too.
        if (!ComponentPolicies.enabled(context.getItemInHand())) return InteractionResult.FAIL;
        return super.place(context);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // FAIL ends the use on both sides. The true flag shows the message on the action bar, not
        // in chat.
        if (!ComponentPolicies.enabled(context.getItemInHand())) {
            // The message is only sent from the server side.
            if (!context.getLevel().isClientSide && context.getPlayer() != null)
                context.getPlayer().displayClientMessage(Component.translatable("createfirefightingadd.compatibility.disabled"), true);
            return InteractionResult.FAIL;
        }
        return super.useOn(context);
    }
}
