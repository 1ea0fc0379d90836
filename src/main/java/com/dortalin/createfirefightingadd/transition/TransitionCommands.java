/*
 * Registers two commands under "cffa" that need permission level 2: one queues a per-server
 * cleanup request and one cancels it. Each request is then carried through the server lifecycle.
 * On each tick an expired request may be dropped and announced. Stopping marks the start of exit.
 * Once the server has stopped, the request is removed and, only if consume agrees,
 * TransitionCleanupJob runs on the world root folder. The request map is touched by commands,
 * ticks and shutdown events, so every access synchronizes on it.
 */
package com.dortalin.createfirefightingadd.transition;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid="createfirefightingadd")
public final class TransitionCommands
{
    /**
     * Keyed by server identity, so each server instance holds at most one pending request.
     */
    private static final Map<MinecraftServer,CleanupRequest> REQUESTS=new IdentityHashMap<>();
    /**
     * Filled only after a cleanup run on a non-dedicated server, and each run overwrites the
     * previous result.
     */
    static final AtomicReference<TransitionCleanupJob.Result> CLIENT_RESULT=new AtomicReference<>();
    private TransitionCommands(){}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event)
    {
        event.getDispatcher().register(Commands.literal("cffa")
                .then(Commands.literal("prepare_split").requires(source -> source.hasPermission(2)).executes(context -> {
                    MinecraftServer server=context.getSource().getServer();
                    // Running prepare_split again replaces any pending request with one stamped at
                    // the current time.
                    synchronized(REQUESTS){REQUESTS.put(server,new CleanupRequest(System.nanoTime()));}
                    server.getPlayerList().broadcastSystemMessage(Component.translatable("createfirefightingadd.transition.queued"),false);
                    // The broadcast reaches only players, so the same message is also sent to the
                    // server console.
                    server.sendSystemMessage(Component.translatable("createfirefightingadd.transition.queued"));
                    return 1;
                }))
                .then(Commands.literal("cancel_split").requires(source -> source.hasPermission(2)).executes(context -> {
                    synchronized(REQUESTS){REQUESTS.remove(context.getSource().getServer());}
                    context.getSource().sendSuccess(() -> Component.translatable("createfirefightingadd.transition.cancelled"),true);
                    return 1;
                })));
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event)
    {
        MinecraftServer server=event.getServer();
        boolean expired;
        synchronized(REQUESTS)
        {
            CleanupRequest request=REQUESTS.get(server);
            // The expiry check and the removal share one lock, so a cancel issued at the same time
            // cannot slip between them. The messages go out after the lock is released.
            expired=request!=null&&request.expire(System.nanoTime());
            if(expired)REQUESTS.remove(server);
        }
        if(expired)
        {
            server.getPlayerList().broadcastSystemMessage(Component.translatable("createfirefightingadd.transition.expired"),false);
            server.sendSystemMessage(Component.translatable("createfirefightingadd.transition.expired"));
        }
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event)
    {
        synchronized(REQUESTS)
        {
            CleanupRequest request=REQUESTS.get(event.getServer());
            if(request!=null)request.exitStarted(System.nanoTime());
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event)
    {
        CleanupRequest request;
        // Removing the request before acting on it means a request is handled at most once per
        // server.
        synchronized(REQUESTS){request=REQUESTS.remove(event.getServer());}
        if(request==null)return;
        // storageClosed is recorded before consume decides whether the job runs.
        request.storageClosed();
        if(!request.consume())return;
        CreateFireFightingAdd.LOGGER.info("CFFA transition: world stopped. Checking limits, then backing up and cleaning a separate copy.");
        TransitionCleanupJob.Result result=TransitionCleanupJob.run(event.getServer().getWorldPath(LevelResource.ROOT));
        if(result.success())CreateFireFightingAdd.LOGGER.info("{}",result.reason());
        else CreateFireFightingAdd.LOGGER.error("{}",result.reason());
        // Dedicated servers log the outcome and keep nothing; integrated servers also keep the
        // result in CLIENT_RESULT.
        if(!event.getServer().isDedicatedServer())CLIENT_RESULT.set(result);
    }
}
