/*
 * Stores a pending hose target on a held Create bracket as a compound under the item's custom
 * data, and passes every right-click on a block made with either bracket to
 * PhysicalHoseBracketInteraction.use. The getter and setter both work on a copy of the custom
 * data, so changing the returned tag does not change the stack. A new selection must be written
 * back through the setter.
 */
package com.dortalin.createfirefightingadd.content.blocks.fire_hose;

import com.dortalin.createfirefightingadd.content.blocks.physical_hose.PhysicalHoseBracketInteraction;
import com.simibubi.create.AllBlocks;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * A Create bracket in hand remembers the hose segment it was pointed at, under the custom-data key
 * HoseBracketSelection; the next right-click on a block puts it there.
 */
@EventBusSubscriber(modid = "createfirefightingadd")
public final class HoseBracketInteraction {
    static final String SELECTION = "HoseBracketSelection";

    public static boolean isBracket(ItemStack stack) {
        return AllBlocks.WOODEN_BRACKET.isIn(stack) || AllBlocks.METAL_BRACKET.isIn(stack);
    }

    /**
     * Never null: empty when nothing is selected.
     */
    public static CompoundTag selection(ItemStack stack) {
        // copyTag returns a copy, and getCompound gives an empty compound for a missing key, which
        // is why the result is never null.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(SELECTION);
    }

    /**
     * An empty tag clears the selection.
     */
    public static void selection(ItemStack stack, CompoundTag selection) {
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (selection.isEmpty()) data.remove(SELECTION);
        else data.put(SELECTION, selection.copy());
        // When removing the selection leaves no other custom data, the component is taken off
        // entirely instead of being left empty. For example, a bracket whose only custom data was
        // the selection ends up with no custom data at all.
        if (data.isEmpty()) stack.remove(DataComponents.CUSTOM_DATA);
        else stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
    }

    public static void selection(ServerPlayer player, InteractionHand hand, CompoundTag selection) {
        selection(player.getItemInHand(hand), selection);
    }

    /**
     * A bracket with a pending hose selection is placed on the hose instead of the clicked block.
     */
    @SubscribeEvent
    public static void use(PlayerInteractEvent.RightClickBlock event) {
        // Every right-click with a bracket is handed on to the physical hose handler; nothing here
        // checks the selection or cancels the event.
        if (isBracket(event.getItemStack())) PhysicalHoseBracketInteraction.use(event);
    }

    private HoseBracketInteraction() {}
}
