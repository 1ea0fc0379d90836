/*
 * Sends each player who logs in on the server one chat message about the world-conversion build.
 * The message has a plain heading, a bold red backup warning, the admin steps for the
 * prepare_split command and its 30-second window, and an underlined aqua label that opens the
 * documentation page when clicked.
 */
package com.dortalin.createfirefightingadd;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "createfirefightingadd")
public final class UpdateNoticeEvents {

    private UpdateNoticeEvents() {}

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern match narrows the entity to ServerPlayer, which sendSystemMessage needs; any
        // other entity type returns with no message.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        String url =
                "https://github.com/example-author/CreateFireFightingAdd/tree/main/world-conversion/0.2.9-beta";

        // Component.empty() is the root so each appended part keeps its own style. Only the
        // warning and the link are styled, and the newlines inside the literals split the single
        // message into lines.
        player.sendSystemMessage(Component.empty()
                .append(Component.literal(
                        "[Create Firefighting Add 0.2.9-beta] This is a dedicated world-conversion build.\n"))
                .append(Component.literal("BACK UP YOUR WORLD BEFORE RUNNING ANY CONVERSION.\n")
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD))
                .append(Component.literal(
                        "Admin: run /cffa prepare_split, then begin saving and quitting within 30 seconds "
                                + "(multiplayer: stop the server with /stop). Timeout cancels cleanup. Wait for "
                                + "completion, then install both split mods and test the new CFFA-029-CLEANED copy.\n"))
                .append(Component.literal("Find the instructions and documentation on GitHub: "))
                .append(Component.literal("example-author/CreateFireFightingAdd")
                        .withStyle(style -> style
                                .withColor(ChatFormatting.AQUA)
                                .withUnderlined(true)
                                .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url)))));
    }
}
