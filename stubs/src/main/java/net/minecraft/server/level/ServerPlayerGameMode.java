// Stand-in for Minecraft's ServerPlayerGameMode (the host): a player's right-click on a block and breaking a block,
// in the order the game runs them (NeoForge's click event, the block's item use, its plain use, then the item's use).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public InteractionResult useItemOn(ServerPlayer user, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(user, hand, pos, hit));
        if (event.isCanceled()) return event.getCancellationResult();
        // Sneaking with any held item skips the block here; NeoForge lets items that bypass
        // sneaking still use the block, and first calls the item's onItemUseFirst.
        boolean bypass = user.isSecondaryUseActive() && !(user.getMainHandItem().isEmpty() && user.getOffhandItem().isEmpty());
        if (event.getUseBlock() == TriState.TRUE || event.getUseBlock() != TriState.FALSE && !bypass) {
            ItemInteractionResult result = state.useItemOn(stack, level, user, hand, hit);
            if (result.consumesAction()) return result.result();
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult plain = state.useWithoutItem(level, user, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        // No item cooldown check and no restoring of the stack's count for creative players,
        // unlike Minecraft.
        if (!stack.isEmpty() && event.getUseItem() != TriState.FALSE) return stack.useOn(new UseOnContext(user, hand, hit));
        return InteractionResult.PASS;
    }

    /** The player uses the held item without aiming at a block. */
    public InteractionResult useItem(ServerPlayer user, Level level, ItemStack stack, InteractionHand hand) {
        net.minecraft.world.InteractionResultHolder<ItemStack> result = stack.getItem().use(level, user, hand);
        if (result.getObject() != stack) user.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    /** The player breaks the block: its own destroy hooks, removal, then drops unless creative. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState destroyed = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed) {
            destroyed.getBlock().destroy(level, pos, destroyed);
            if (!player.isCreative()) Block.dropResources(destroyed, level, pos, blockEntity, player, player.getMainHandItem());
        }
        return removed;
    }
}
