/*
 * Lets the client pick one rope among those attached to a smart rope connector that the player is
 * looking at while holding a rope-destroying item. tick keeps a static selection (level, position,
 * rope UUID) in step with the targeted block entity, outlines the chosen strand and shows its
 * index in the action bar. scroll cycles the choice, and use sends a SmartRopeCutPacket for it.
 * Every call shares the static fields, so refresh runs before the selection is read, and clear
 * resets it whenever no connector is targeted.
 */
package com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector;

import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;
import dev.simulated_team.simulated.index.SimTags;

import java.util.List;
import java.util.UUID;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.network.PacketDistributor;

final class SmartRopeSelection {

    /**
     * Identity key that lets the outliner keep, replace or remove this one outline.
     */
    private static final Object OUTLINE_KEY = new Object();
    private static ClientLevel selectedLevel;
    private static BlockPos selectedPos;
    private static UUID selected;
    private static ClientRopeStrand highlighted;
    /**
     * Latches while the use key stays down, so one press sends at most one cut. tick resets it
     * once the key is released.
     */
    private static boolean useHeld;

    private SmartRopeSelection() {
    }

    private static InteractionHand toolHand() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null)
            return null;
        // Hands are checked in enum order, so a tool in the main hand wins over one in the off
        // hand.
        for (InteractionHand hand : InteractionHand.values())
            if (player.getItemInHand(hand).is(SimTags.Items.DESTROYS_ROPE))
                return hand;
        return null;
    }

    private static SmartRopeConnectorBlockEntity target() {
        Minecraft mc = Minecraft.getInstance();
        // There is no target while a screen is open, when the world or player is missing, or in
        // spectator mode.
        if (mc.screen != null || mc.level == null || mc.player == null || mc.player.isSpectator())
            return null;
        if (toolHand() == null || !(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK)
            return null;
        return mc.level.getBlockEntity(hit.getBlockPos()) instanceof SmartRopeConnectorBlockEntity be ? be : null;
    }

    private static List<UUID> refresh(SmartRopeConnectorBlockEntity be) {
        Minecraft mc = Minecraft.getInstance();
        // A different level or a different connector drops the old selection before this position
        // is adopted.
        if (selectedLevel != mc.level || !be.getBlockPos().equals(selectedPos)) {
            clear();
            selectedLevel = mc.level;
            selectedPos = be.getBlockPos().immutable();
        }
        List<UUID> ids = be.allConnectionIds();
        // An existing choice survives across calls while it is still attached. Otherwise the first
        // id is taken, or null when the connector has no ropes, and the stale outline is dropped.
        if (selected == null || !ids.contains(selected)) {
            selected = ids.isEmpty() ? null : ids.getFirst();
            removeOutline();
        }
        return ids;
    }

    static boolean hasTarget() {
        return target() != null;
    }

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (!mc.options.keyUse.isDown())
            useHeld = false;
        SmartRopeConnectorBlockEntity be = target();
        if (be == null) {
            clear();
            return;
        }
        List<UUID> ids = refresh(be);
        ClientRopeStrand strand = selected == null ? null
            : ClientLevelRopeManager.getOrCreate(mc.level).getStrand(selected);
        // A strand the client does not have yet, or one with fewer than two points, can't be
        // outlined. The action bar then says empty when there are no ids, and loading otherwise.
        if (strand == null || strand.getPoints().size() < 2) {
            removeOutline();
            mc.player.displayClientMessage(Component.translatable(ids.isEmpty()
                ? "smart_rope.selection.empty" : "smart_rope.selection.loading"), true);
            return;
        }
        // A new outline is built only when the strand object changes. Otherwise keep renews the
        // existing outline so it stays visible.
        if (highlighted != strand) {
            removeOutline();
            highlighted = strand;
            Outliner.getInstance().showOutline(OUTLINE_KEY, new SmartRopeSelectionOutline(strand))
                .colored(0x70FF33).lineWidth(1f / 16).disableLineNormals();
        } else {
            Outliner.getInstance().keep(OUTLINE_KEY);
        }
        // Shows a 1-based position; for example, the second of three ids displays as 2 of 3.
        mc.player.displayClientMessage(Component.translatable("smart_rope.selection",
            ids.indexOf(selected) + 1, ids.size()), true);
    }

    static boolean scroll(double delta) {
        SmartRopeConnectorBlockEntity be = target();
        if (be == null || delta == 0)
            return false;
        List<UUID> ids = refresh(be);
        if (!ids.isEmpty()) {
            // A positive delta steps back and a negative delta steps forward, wrapping around.
            // With three ids at index 0, a positive delta gives floorMod(-1, 3) = 2.
            int index = Math.floorMod(ids.indexOf(selected) + (delta > 0 ? -1 : 1), ids.size());
            selected = ids.get(index);
            removeOutline();
            // Calls tick so the outline and message update at once instead of waiting for the next
            // tick.
            tick();
        }
        // Returns true whenever a connector is targeted with a nonzero delta, even when it has no
        // ropes.
        return true;
    }

    static boolean use() {
        Minecraft mc = Minecraft.getInstance();
        SmartRopeConnectorBlockEntity be = target();
        if (be == null)
            return false;
        // While the key stays held, repeated calls return true without sending again.
        if (useHeld)
            return true;
        useHeld = true;
        // Sends only when the selection belongs to this level and connector, is still attached,
        // and is currently outlined (highlighted is set only by tick).
        if (selectedLevel != mc.level || !be.getBlockPos().equals(selectedPos)
            || selected == null || highlighted == null || !be.allConnectionIds().contains(selected))
            return true;
        PacketDistributor.sendToServer(new SmartRopeCutPacket(mc.level.dimension().location(),
            selectedPos, selected, toolHand()));
        return true;
    }

    private static void removeOutline() {
        Outliner.getInstance().remove(OUTLINE_KEY);
        highlighted = null;
    }

    private static void clear() {
        removeOutline();
        if (selectedPos != null && Minecraft.getInstance().player != null)
            Minecraft.getInstance().player.displayClientMessage(Component.empty(), true);
        selectedLevel = null;
        selectedPos = null;
        selected = null;
    }
}
