/*
 * Runs one server through Launcher for a hose test and replays a player's actions against it. The
 * constructor starts the server in the given directory and keeps its overworld and local player,
 * and close stops it, so it belongs in try-with-resources. Blocks are placed with
 * setBlockAndUpdate, and clicks go through the player's gameMode, so item and block use code runs
 * as in play.
 */
package com.dortalin.createfirefightingadd.content.blocks.physical_hose;

import java.nio.file.Path;

import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.Launcher;

/** A running world with the local player, and the player's clicks. */
final class HoseWorld implements AutoCloseable {
    /**
     * The field initialiser runs before the constructor body, so boot always precedes startServer.
     */
    final Launcher launcher = Launcher.boot(true);
    final ServerLevel level;
    final ServerPlayer player;

    HoseWorld(Path dir) {
        // level and player can only be read once the server has started.
        launcher.startServer(dir, false);
        level = launcher.server().overworld();
        player = launcher.localPlayer();
    }

    @Override public void close() { launcher.stopServer(); }

    /**
     * Advances the launcher one tick per count; zero or a negative count does nothing.
     */
    void tick(int ticks) { for (int i = 0; i < ticks; i++) launcher.tick(); }

    BlockPos stone(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        return pos;
    }

    /** An 8-wide hose end at pos facing up. */
    PhysicalHoseBlockEntity hose(BlockPos pos) {
        level.setBlockAndUpdate(pos, PhysicalHoses.BLOCK.get().defaultBlockState().setValue(FireHoseBlock.FACING, Direction.UP));
        // The cast throws if the position holds no PhysicalHoseBlockEntity.
        return (PhysicalHoseBlockEntity) level.getBlockEntity(pos);
    }

    /** Right-click on a face of the block at pos with the stack in the main hand, as the game runs it. */
    InteractionResult use(ItemStack stack, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is the centre of the clicked face: for pos (0,64,0) and NORTH, the centre
        // (0.5,64.5,0.5) plus (0,0,-1)·0.5 gives (0.5,64.5,0).
        Vec3 hit = Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(.5));
        return player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    /** Connects two hose ends with the hose item, as a player does. */
    void connect(PhysicalHoseBlockEntity first, PhysicalHoseBlockEntity second) {
        ItemStack item = new ItemStack(PhysicalHoses.ITEM.get());
        // The same stack is used for both clicks: the first stores the selection on it, the second
        // completes the link.
        use(item, first.getBlockPos(), Direction.UP);
        use(item, second.getBlockPos(), Direction.UP);
    }

    void lookAt(Vec3 eye, Vec3 target) {
        // setPos takes the feet position, so the eye height is subtracted from the eye point.
        player.setPos(eye.subtract(0, player.getEyeHeight(), 0));
        Vec3 d = target.subtract(eye).normalize();
        // Yaw is atan2(-dx, dz), so looking toward +z gives 0 and toward +x gives -90. Pitch is
        // -asin(dy), so looking downward gives a positive pitch.
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        player.setXRot((float) Math.toDegrees(-Math.asin(d.y)));
    }

    /**
     * getLast throws if the player has been shown no message yet.
     */
    String lastMessage() { return player.shownMessages().getLast().text().getString(); }

    /**
     * Resolves a key under the mod's "createfirefightingadd." prefix to its displayed text, for
     * comparing with lastMessage.
     */
    static String text(String key) { return Component.translatable("createfirefightingadd." + key).getString(); }
}
