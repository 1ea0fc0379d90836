/*
 * On every client tick after the player has left both the level and any integrated server, takes
 * the pending result from TransitionCommands.CLIENT_RESULT and shows it in a confirmation dialog
 * that afterwards returns to the previous screen.
 */
package com.dortalin.createfirefightingadd.transition;

import java.nio.file.Path;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Shows the cleanup result dialog once the client has left the world. */
@EventBusSubscriber(modid = "createfirefightingadd", value = Dist.CLIENT)
public final class TransitionClientEvents {
    private TransitionClientEvents() {}

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft game = Minecraft.getInstance();
        if (game.level != null || game.getSingleplayerServer() != null) return;
        // getAndSet(null) clears the result in the same step, so each result is shown only once
        // even as ticks keep arriving.
        TransitionCleanupJob.Result result = TransitionCommands.CLIENT_RESULT.getAndSet(null);
        if (result == null) return;
        Screen previous = game.screen;
        Path path = result.success() ? result.output() : result.report() == null ? null : result.report().getParent();
        String detail = result.success() ? result.output().getFileName().toString()
                : result.reason().lines().skip(1).findFirst().orElse(result.reason());
        game.setScreen(new ConfirmScreen(open -> {
            if (open) {
                // Confirming opens the cleaned copy on success and the download page otherwise;
                // either way the previous screen is restored.
                if (result.success() && path != null) Util.getPlatform().openPath(path);
                else Util.getPlatform().openUri("https://downloads.example/world-conversion/0.2.9-beta");
            } game.setScreen(previous);
        }, Component.translatable("createfirefightingadd.transition." + (result.success() ? "success" : "failed")),
                Component.translatable("createfirefightingadd.transition." + (result.success() ? "success_detail" : "failed_detail"), detail),
                Component.translatable("createfirefightingadd.transition." + (result.success() ? "open_folder" : "download_tool")),
                Component.translatable("gui.done")));
    }
}
