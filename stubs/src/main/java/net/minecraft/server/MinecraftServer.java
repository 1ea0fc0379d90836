// Stand-in for Minecraft's MinecraftServer (the host): runs a world folder (holding its session.lock), ticks it, runs commands, stops and saves.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path worldDir;
    private final boolean dedicated;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    /** Stand-in record of what the server wrote to its log through sendSystemMessage. */
    private final List<String> consoleLog = new ArrayList<>();
    private FileChannel lockChannel;
    private FileLock lock;
    private boolean running;
    private int tickCount;
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);

    public MinecraftServer(Path worldDir, boolean dedicated) {
        this.worldDir = worldDir.toAbsolutePath().normalize();
        this.dedicated = dedicated;
    }

    public void start() {
        try {
            Files.createDirectories(worldDir);
            lockChannel = FileChannel.open(worldDir.resolve("session.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            lock = lockChannel.tryLock();
            if (lock == null) throw new IOException("The world folder is in use: " + worldDir);
            lockChannel.write(ByteBuffer.wrap("☃".getBytes(StandardCharsets.UTF_8)), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        commands.getDispatcher().register(Commands.literal("stop").requires(source -> source.hasPermission(Commands.LEVEL_OWNERS)).executes(context -> {
            context.getSource().sendSuccess(() -> Component.literal("Stopping the server"), true);
            halt();
            return 1;
        }));
        net.neoforged.neoforge.server.ServerLifecycleHooks.handleServerAboutToStart(this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        running = true;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Asks the server to stop; whoever runs it then calls stopServer, as the real main loop does. */
    public void halt() { running = false; }

    public void stopServer() {
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (var player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        saveAll();
        try {
            lock.release();
            lockChannel.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        net.neoforged.neoforge.server.ServerLifecycleHooks.handleServerStopped(this);
    }

    /** Saves each level's saved data, and writes level.dat where the world has none yet. */
    public void saveAll() {
        // Minecraft's save rewrites level.dat with the full world data every time; here it is
        // written only once, holding only the level name.
        for (ServerLevel level : getAllLevels()) level.getDataStorage().save();
        Path levelDat = worldDir.resolve("level.dat");
        if (Files.exists(levelDat)) return;
        CompoundTag data = new CompoundTag();
        data.putString("LevelName", worldDir.getFileName().toString());
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            NbtIo.writeCompressed(root, levelDat);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ServerLevel overworld() { return overworld; }
    /**
     * Only the overworld exists here, so every other dimension gives null.
     */
    public ServerLevel getLevel(net.minecraft.resources.ResourceKey<Level> dimension) { return dimension.equals(Level.OVERWORLD) ? overworld : null; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public boolean isRunning() { return running; }
    public boolean isDedicatedServer() { return dedicated; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }

    public void sendSystemMessage(Component message) {
        String text = message.getString();
        consoleLog.add(text);
        LOGGER.info(text);
    }
    public List<String> consoleLog() { return consoleLog; }

    /** The console's own source: permission level 4, replies to the log. */
    public CommandSourceStack createCommandSourceStack() {
        // The level is fixed at 4 here; Minecraft's server takes its operator permission level,
        // which a dedicated server reads from op-permission-level.
        return new CommandSourceStack(this, null, "Server", Commands.LEVEL_OWNERS, this::sendSystemMessage);
    }
}
