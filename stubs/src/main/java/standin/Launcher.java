// Part of the stand-in host: the launcher. It does NeoForge's part for the mod (construction, event subscribers,
// registry events, setup), runs a server over a world folder with console commands, and can log in a local player.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    public static final String MOD_ID = "createfirefightingadd";
    private static Launcher instance;
    private final boolean client;
    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final Object mod;
    private final Minecraft minecraft;
    private MinecraftServer server;
    private ServerPlayer localPlayer;

    /** Boots the mod once per JVM, with a client or as a dedicated server. */
    public static synchronized Launcher boot(boolean client) {
        if (instance == null) instance = new Launcher(client);
        if (instance.client != client) throw new IllegalStateException("Already booted with client=" + instance.client);
        return instance;
    }

    private Launcher(boolean client) {
        this.client = client;
        net.minecraft.server.Bootstrap.bootStrap();
        ModScan scan = ModScan.of(MOD_ID);
        ModContainer container = new ModContainer(MOD_ID, modBus);
        net.neoforged.fml.ModLoader.addModBus(modBus);
        mod = construct(scan.modClass, container);
        Dist side = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        for (ModScan.Subscriber subscriber : scan.subscribers) if (subscriber.dists().contains(side)) subscribe(subscriber);
        for (var config : container.configs()) modBus.post(new net.neoforged.fml.event.config.ModConfigEvent.Loading(config));
        for (var registry : BuiltInRegistries.all()) modBus.post(new RegisterEvent(registry.key(), registry));
        modBus.post(new net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent());
        modBus.post(new net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent());
        setup(new FMLCommonSetupEvent());
        minecraft = client ? new Minecraft() : null;
        if (client) setup(new FMLClientSetupEvent());
        if (client) modBus.post(new net.neoforged.neoforge.client.event.RegisterMenuScreensEvent());
        if (client && net.neoforged.fml.ModList.get().isLoaded("jei")) mezz.jei.library.startup.JeiStarter.listen(scan.jeiPlugins);
        if (client) loadClientResources();
    }

    /** The client's resource load: colour handlers, renderers and extra models are registered, models baked (every block
     *  state's, Flywheel's partial models), the baked models handed out, and the block entity renderers made. */
    private void loadClientResources() {
        modBus.post(new net.neoforged.neoforge.client.event.RegisterColorHandlersEvent.Block(minecraft.getBlockColors()));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        Set<ModelResourceLocation> models = new LinkedHashSet<>();
        modBus.post(new ModelEvent.RegisterAdditional(models));
        models.addAll(PartialModel.locations());
        for (net.minecraft.world.level.block.Block block : BuiltInRegistries.BLOCK)
            for (var state : block.getStateDefinition().getPossibleStates()) models.add(net.minecraft.client.renderer.block.BlockModelShaper.stateToModelLocation(state));
        minecraft.getModelManager().bake(models);
        modBus.post(new ModelEvent.ModifyBakingResult(minecraft.getModelManager().getModels()));
        PartialModel.populate(minecraft.getModelManager());
        minecraft.levelRenderer.onResourceManagerReload();
    }

    private void setup(ParallelDispatchEvent event) {
        modBus.post(event);
        event.runEnqueuedWork();
    }

    private Object construct(String className, ModContainer container) {
        try {
            Constructor<?> constructor = Class.forName(className).getConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            Class<?>[] types = constructor.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                if (types[i] == IEventBus.class) args[i] = modBus;
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == Dist.class) args[i] = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
                else throw new IllegalStateException("Unsupported @Mod constructor argument " + types[i]);
            }
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct the mod " + className, e);
        }
    }

    /** Registers the static listeners of an @EventBusSubscriber class, each on the bus its event belongs to. */
    @SuppressWarnings("unchecked")
    private void subscribe(ModScan.Subscriber subscriber) {
        try {
            Class<?> type = Class.forName(subscriber.className());
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
                if (annotation == null) continue;
                if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1)
                    throw new IllegalStateException("@SubscribeEvent method must be static with one argument: " + method);
                Class<? extends Event> eventType = (Class<? extends Event>) method.getParameterTypes()[0];
                boolean modEvent = switch (subscriber.bus()) {
                    case MOD -> true;
                    case GAME -> false;
                    case BOTH -> IModBusEvent.class.isAssignableFrom(eventType);
                };
                method.setAccessible(true);
                MethodHandle handle = MethodHandles.lookup().unreflect(method);
                Consumer<Event> call = event -> {
                    try {
                        handle.invoke(event);
                    } catch (RuntimeException | Error e) {
                        throw e;
                    } catch (Throwable e) {
                        throw new IllegalStateException(e);
                    }
                };
                (modEvent ? modBus : NeoForge.EVENT_BUS).addListener(annotation.priority(), annotation.receiveCanceled(), (Class<Event>) eventType, call);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to register " + subscriber.className(), e);
        }
    }

    public IEventBus modBus() { return modBus; }
    public Object mod() { return mod; }
    public Minecraft minecraft() { return minecraft; }
    public MinecraftServer server() { return server; }
    public ServerPlayer localPlayer() { return localPlayer; }

    /** Starts a server over the world folder: integrated, with the local player logged in, when a client runs; else dedicated. */
    public MinecraftServer startServer(Path world) { return startServer(world, !client); }

    /** Starts a dedicated server, or an integrated one that the local player joins (only with a client). */
    public MinecraftServer startServer(Path world, boolean dedicated) {
        if (server != null && server.isRunning()) throw new IllegalStateException("A server is already running");
        if (!dedicated && !client) throw new IllegalStateException("An integrated server needs a client");
        server = new MinecraftServer(world, dedicated);
        server.start();
        if (!dedicated) {
            localPlayer = login("Dev", 4);
            minecraft.join(server, localPlayer);
        }
        return server;
    }

    /** Logs a player in to the running server. */
    public ServerPlayer login(String name, int permissionLevel) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name, permissionLevel);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        if (server != null && server.isRunning()) {
            net.neoforged.neoforge.network.PacketDistributor.deliver(true);
            server.tickServer();
        }
        if (client) {
            net.neoforged.neoforge.network.PacketDistributor.deliver(false);
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            minecraft.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            Outliner.getInstance().tickOutlines();
        }
    }

    /** A console line: on a dedicated server the console runs it; on an integrated one the local player does. */
    public void command(String line) {
        var source = localPlayer != null ? localPlayer.createCommandSourceStack() : server.createCommandSourceStack();
        server.getCommands().performPrefixedCommand(source, line);
    }

    /** Stops the server; on an integrated one the local player leaves the world first, as "Save and Quit" does. */
    public void stopServer() {
        boolean integrated = !server.isDedicatedServer();
        if (integrated) minecraft.leaveLevel();
        server.stopServer();
        if (integrated) {
            minecraft.clearSingleplayerServer();
            localPlayer = null;
        }
    }

    /** Usage: java -javaagent:host-stubs.jar [-Dstandin.client=true] -cp ... standin.Launcher <world folder> */
    public static void main(String[] args) throws InterruptedException {
        if (args.length != 1) {
            System.err.println("Usage: standin.Launcher <world folder>   (add -Dstandin.client=true to log in a local player)");
            System.exit(2);
        }
        Launcher launcher = boot(Boolean.getBoolean("standin.client"));
        MinecraftServer server = launcher.startServer(Path.of(args[0]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) if (!line.isBlank()) lines.add(line.trim());
            } catch (java.io.IOException ignored) {
                // standard input closed: the server keeps running, as a dedicated server does
            }
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        int shown = 0;
        while (server.isRunning()) {
            for (String line; (line = lines.poll()) != null; ) {
                if (launcher.localPlayer != null && line.equals("stop")) server.halt();
                else launcher.command(line);
            }
            launcher.tick();
            if (launcher.localPlayer != null) shown = print(launcher.localPlayer, shown);
            Thread.sleep(50);
        }
        if (launcher.localPlayer != null) print(launcher.localPlayer, shown);
        launcher.stopServer();
        if (launcher.client) {
            for (int i = 0; i < 20; i++) launcher.tick();
            if (launcher.minecraft.screen instanceof ConfirmScreen screen) {
                System.out.println("[SCREEN] " + screen.getTitle().getString() + ": " + screen.getMessage().getString()
                        + " " + screen.buttons().stream().map(b -> "[" + b.getMessage().getString() + "]").toList());
            }
        }
    }

    private static int print(Player player, int from) {
        List<Player.Message> messages = player.shownMessages();
        for (int i = from; i < messages.size(); i++)
            System.out.println((messages.get(i).actionBar() ? "[ACTION BAR] " : "[CHAT] ") + messages.get(i).text().getString());
        return messages.size();
    }
}
