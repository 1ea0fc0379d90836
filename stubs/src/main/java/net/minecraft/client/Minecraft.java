// Stand-in for Minecraft's Minecraft client (the host): holds the client's level, player, screen and integrated server.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public Screen screen;
    public final net.minecraft.client.gui.Font font = new net.minecraft.client.gui.Font();
    public net.minecraft.client.multiplayer.MultiPlayerGameMode gameMode;
    public final Options options = new Options();
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    private final ModelManager modelManager = new ModelManager();
    private MinecraftServer singleplayerServer;

    public static Minecraft getInstance() { return instance; }

    public Minecraft() { instance = this; }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        // Every screen gets a fixed 427 by 240 size here, where the game passes the window's
        // scaled size.
        if (next != null) next.init(this, 427, 240);
    }

    public ModelManager getModelManager() { return modelManager; }
    private final net.minecraft.client.renderer.block.BlockRenderDispatcher blockRenderer = new net.minecraft.client.renderer.block.BlockRenderDispatcher(modelManager);
    private final net.minecraft.client.color.block.BlockColors blockColors = new net.minecraft.client.color.block.BlockColors();
    public net.minecraft.client.renderer.block.BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public net.minecraft.client.color.block.BlockColors getBlockColors() { return blockColors; }

    /** The use key pressed (vanilla's startUseItem): NeoForge's input event per hand; unless it is cancelled, a block
     *  right-click goes to the integrated server's game mode for the player, as the use packet would take it. */
    public void startUseItem() {
        if (player == null) return;
        for (InteractionHand hand : InteractionHand.values()) {
            var event = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, hand));
            if (event.isCanceled()) {
                if (event.shouldSwingHand()) player.swing(hand);
                return;
            }
            if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK && singleplayerServer != null)
                for (ServerPlayer user : singleplayerServer.getPlayerList().getPlayers())
                    if (user.getUUID().equals(player.getUUID()) && user.gameMode.useItemOn(user, user.level(), user.getItemInHand(hand), hand, hit).consumesAction())
                        return;
        }
    }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }
    /** Joins the integrated server's world as its player: the client level and local player mirror the server's. */
    public void join(MinecraftServer server, ServerPlayer serverPlayer) {
        singleplayerServer = server;
        level = new ClientLevel(server.overworld());
        player = new LocalPlayer(level, serverPlayer);
        gameMode = new net.minecraft.client.multiplayer.MultiPlayerGameMode(serverPlayer);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn(player));
    }

    /** Leaves the world (level and player go at once), then forgets the integrated server once it has stopped. */
    public void leaveLevel() {
        if (player != null) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut(player));
        if (level != null) level.disconnect();
        level = null;
        player = null;
        hitResult = null;
        setScreen(null);
    }
    public void clearSingleplayerServer() { singleplayerServer = null; }

    /** The server opened a menu for this client's player: its client copy, built from the extra data, in its screen. */
    public void openMenu(net.minecraft.world.inventory.MenuType<?> type, int containerId, net.minecraft.network.chat.Component title, net.minecraft.network.RegistryFriendlyByteBuf data) {
        net.minecraft.client.gui.screens.MenuScreens.create(type, this, type.create(containerId, player.getInventory(), data), title);
    }

    /** The client's part of a tick: follow the server player, tick the client level, find what the player looks at. */
    public void tick() {
        if (screen != null) screen.tick();
        if (player == null || level == null) return;
        player.follow();
        level.tick();
        // Only blocks are picked, along the look over the block reach; the game's pick also finds
        // entities within the entity reach.
        hitResult = level.clip(new ClipContext(player.getEyePosition(), player.getEyePosition().add(player.getLookAngle().scale(player.blockInteractionRange())),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }
}
