/*
 * Block item for the physical hose that, on the server, stores one chosen hose endpoint in the
 * stack's custom data and links it to a second endpoint on the next choice. Both placing a new
 * hose block and clicking an existing one go through select, which records position, endpoint id
 * and dimension under SELECTION. The next select checks all three before calling connectPhysical.
 * Sneaking clears the stored choice. When PhysicalHoses.enabled() is false, placement and use both
 * return FAIL.
 */
package com.dortalin.createfirefightingadd.content.blocks.physical_hose;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class PhysicalHoseItem extends BlockItem {
    /**
     * Custom-data key that PhysicalHoseItemClient also reads to draw its preview.
     */
    static final String SELECTION = "PhysicalHoseSelection";

    public PhysicalHoseItem(PhysicalHoseBlock block, Properties properties) { super(block, properties); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("createfirefightingadd.physical_hose.tooltip").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        if (!PhysicalHoses.enabled()) return InteractionResult.FAIL;
        // Read before super.place, which can use up the item, so the stored choice reflects the
        // stack as it was before placing.
        CompoundTag data = context.getItemInHand().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        InteractionResult result = super.place(context);
        // Runs only on the server, after a successful placement by a player, and only when the
        // placed block has a hose block entity.
        if (result.consumesAction() && !context.getLevel().isClientSide && context.getPlayer() != null
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof PhysicalHoseBlockEntity hose) {
            CompoundTag selected = data.getCompound(SELECTION);
            BlockPos firstPos = BlockPos.of(selected.getLong("Pos"));
            if (selected.hasUUID("Id") && selected.getString("Dimension").equals(context.getLevel().dimension().location().toString())
                    && context.getLevel().hasChunkAt(firstPos)
                    && context.getLevel().getBlockEntity(firstPos) instanceof PhysicalHoseBlockEntity first
                    && first.getFireHoseEndpointId().equals(selected.getUUID("Id")))
                // The newly placed hose takes the size of the selected first endpoint.
                hose.setSize(first.getBlockState().getValue(PhysicalHoseBlock.SIZE));
            // BlockPlaceContext is a UseOnContext, so the fresh hose either becomes the stored
            // first endpoint or is connected to the one already stored.
            select(context, hose, data);
        }
        return result;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;
        if (!PhysicalHoses.enabled()) {
            // The message is only sent from the server side.
            if (!level.isClientSide)
                player.displayClientMessage(Component.translatable("createfirefightingadd.compatibility.disabled"), true);
            return InteractionResult.FAIL;
        }
        // Clicking anything other than a hose falls through to normal block placement.
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof PhysicalHoseBlockEntity target)) return super.useOn(context);
        // The client only reports success; the stack's data is changed on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        select(context, target, context.getItemInHand().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
        return InteractionResult.SUCCESS;
    }

    private void select(UseOnContext context, PhysicalHoseBlockEntity target, CompoundTag data) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        String message;
        // Sneaking always clears. An attached target is rejected and leaves any stored choice in
        // place. With nothing stored, the target is recorded. Otherwise a connection is tried and
        // the stored choice is dropped whether or not it succeeds.
        if (player.isShiftKeyDown()) {
            data.remove(SELECTION);
            message = "cleared";
        } else if (target.attached()) {
            message = "invalid";
        } else if (!data.contains(SELECTION)) {
            CompoundTag selected = new CompoundTag();
            selected.putLong("Pos", target.getBlockPos().asLong());
            selected.putUUID("Id", target.getFireHoseEndpointId());
            selected.putString("Dimension", level.dimension().location().toString());
            data.put(SELECTION, selected);
            message = "selected";
        } else {
            CompoundTag selected = data.getCompound(SELECTION);
            BlockPos pos = BlockPos.of(selected.getLong("Pos"));
            // Needs a matching dimension, a loaded chunk and the same endpoint id at the stored
            // position, so a different hose rebuilt there is refused; connectPhysical must also
            // return true.
            boolean connected = selected.getString("Dimension").equals(level.dimension().location().toString())
                    && selected.hasUUID("Id") && level.hasChunkAt(pos)
                    && level.getBlockEntity(pos) instanceof PhysicalHoseBlockEntity first
                    && first.getFireHoseEndpointId().equals(selected.getUUID("Id"))
                    && first.connectPhysical(target);
            data.remove(SELECTION);
            message = connected ? "connected" : "invalid";
        }
        // Writes the edited copy back, but not when placement has emptied the stack.
        if (!stack.isEmpty()) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        // Only the cleared and invalid outcomes show a status message.
        if (!message.equals("selected") && !message.equals("connected"))
            player.displayClientMessage(Component.translatable("createfirefightingadd.physical_hose." + message), true);
    }
}
