/*
 * Gives the rope tests a booted client and server with the local player, plus helpers for placing
 * blocks and building the pieces the tests need. Callers must close it, which stops the server.
 * Ticks advance the launcher, so block updates, cooldowns and client syncing move only when tick
 * is called. The static without switches optional mods through system properties and clears the
 * compatibility cache, and it must be called with no arguments afterwards to restore them.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_connector_master;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseConnectorMode;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour.ValueSettings;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector.SmartRopeConnections;

import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.index.SimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.Launcher;

/** A running world with the local player and the rope pieces the tests build from. */
public final class RopeWorld implements AutoCloseable {
    /**
     * Field initialisers run before the constructor body, so the launcher is booted before the
     * server starts below.
     */
    public final Launcher launcher = Launcher.boot(true);
    public final ServerLevel level;
    public final ServerPlayer player;

    public RopeWorld(Path dir) {
        level = launcher.startServer(dir, false).overworld();
        player = launcher.localPlayer();
    }

    @Override public void close() { launcher.stopServer(); }

    /**
     * Each iteration advances the launcher by one game tick.
     */
    public void tick(int ticks) { for (int i = 0; i < ticks; i++) launcher.tick(); }

    /**
     * The cast is unchecked, so a wrong type parameter fails only where the caller uses the
     * result.
     */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T place(BlockPos pos, BlockState state) {
        level.setBlockAndUpdate(pos, state);
        return (T) level.getBlockEntity(pos);
    }

    /** A plain Simulated rope connector. */
    public BlockPos connector(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        place(pos, SimBlocks.ROPE_CONNECTOR.defaultBlockState());
        return pos;
    }

    /**
     * Ties the two ends through SmartRopeConnections and returns whether a rope was made.
     */
    public boolean tie(BlockPos first, BlockPos second) { return SmartRopeConnections.connect(level, first, second); }

    /**
     * The level's rope manager, created if it does not exist yet.
     */
    public ServerLevelRopeManager ropes() { return ServerLevelRopeManager.getOrCreate(level); }

    /** A master south of the endpoint, facing it, in the given mode. */
    public RopeMasterBlockEntity master(BlockPos endpoint, FireHoseConnectorMode mode) {
        // The master goes one block south of the endpoint and faces NORTH, so it looks straight at
        // the endpoint.
        RopeMasterBlockEntity master = place(endpoint.south(), CreateFireFightingAdd.ROPE_MASTER.get().defaultBlockState().setValue(RopeMasterBlock.FACING, Direction.NORTH));
        // The mode's ordinal is used as the scroll value, so the options must list modes in enum
        // order.
        master.getBehaviour(ScrollValueBehaviour.TYPE).setValueSettings(player, new ValueSettings(0, mode.ordinal()), false);
        return master;
    }

    /** Power on below the block for a tick, then off: one rising edge. */
    public void pulse(BlockEntity be) {
        // The power source replaces whatever block sits under the given block.
        BlockPos power = be.getBlockPos().below();
        level.setBlockAndUpdate(power, Blocks.REDSTONE_BLOCK.defaultBlockState());
        tick(1);
        // Removing the power and ticking again leaves the input off, so the next pulse is a fresh
        // rising edge.
        level.setBlockAndUpdate(power, Blocks.AIR.defaultBlockState());
        tick(1);
    }

    /** The master's goggle line: the reason of its last failure. */
    public String goggles(RopeMasterBlockEntity master) {
        List<Component> lines = new ArrayList<>();
        // Gives an empty string when the tooltip adds nothing.
        return master.addToGoggleTooltip(lines, false) ? lines.getFirst().getString() : "";
    }

    public static ItemStack rope(int count) { return new ItemStack(SimBlocks.ROPE_COUPLING, count); }

    /** Right-click on a face of the block at pos with the stack in the main hand, as the game runs it. */
    public InteractionResult use(ItemStack stack, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit point is the block centre pushed half a block along the face normal: UP on
        // (0,64,0) gives (0.5,65,0.5), the middle of the top face.
        Vec3 hit = Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(.5));
        return player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    /** Stands the player with its eyes at eye, looking at target; the client follows on the next tick. */
    public void lookAt(Vec3 eye, Vec3 target) {
        Vec3 d = target.subtract(eye).normalize();
        // Feet are placed one eye height below eye. Yaw is atan2(-dx, dz) and pitch is -asin(dy),
        // so looking from (.5,67,-1.5) to (.5,65.5,.5) gives d = (0,-.6,.8), yaw 0 and pitch about
        // 36.9, tipped downward.
        player.moveTo(eye.x, eye.y - player.getEyeHeight(), eye.z, (float) Math.toDegrees(Math.atan2(-d.x, d.z)), (float) Math.toDegrees(-Math.asin(d.y)));
        tick(1);
    }

    /** Leaves out the named optional mods (none: all back), and has the capabilities resolved anew. */
    public static void without(String... mods) throws ReflectiveOperationException {
        // Both optional mods are first restored, so each call starts from all mods present.
        for (String id : new String[] {"sable", "simulated"}) System.clearProperty("standin.mod." + id);
        for (String id : mods) System.setProperty("standin.mod." + id, "");
        // The STATUS array caches each mod's availability, so every slot is emptied for the next
        // lookup to read the properties again.
        var status = com.dortalin.createfirefightingadd.compatibility.CompatibilityManager.class.getDeclaredField("STATUS");
        status.setAccessible(true);
        var slots = (java.util.concurrent.atomic.AtomicReferenceArray<?>) status.get(null);
        for (int i = 0; i < slots.length(); i++) slots.set(i, null);
    }

    /**
     * The latest message shown to the server player.
     */
    public String lastMessage() { return player.shownMessages().getLast().text().getString(); }
    /**
     * The latest message on the client side, where selection feedback is shown.
     */
    public String clientMessage() { return launcher.minecraft().player.shownMessages().getLast().text().getString(); }
}
