/*
 * Exercises the compatibility layer end to end in a booted Launcher: start-up logging, refusal of
 * disabled components, the server-to-client capability mask, hiding in the creative tab, JEI and
 * conditioned data, and the inert rope latch. Each test first picks the optional mods with
 * Mods.set, which also clears cached statuses, then starts a server on a temporary world so
 * statuses resolve against that choice. restore stops any running server and calls Mods.set() so
 * later tests see every mod at supported versions. Static helpers build clicks on a block's top
 * face and read the results back.
 */
package com.dortalin.createfirefightingadd.compatibility;

import static com.dortalin.createfirefightingadd.compatibility.Mods.stack;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.content.blocks.rope_latch.RopeLatchCompatibility;
import com.google.gson.JsonParser;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.library.startup.JeiStarter;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The compatibility layer's jobs, run in the stand-in host with chosen sets of optional mods. */
class CompatibilityJobsTest {
    /**
     * BASE is the stone floor laid by start(); POS is the air above it, where placements land.
     */
    static final BlockPos BASE = new BlockPos(0, 64, 0), POS = BASE.above();
    /**
     * JUnit makes a new instance per test, so each test boots its own launcher.
     */
    final Launcher launcher = Launcher.boot(true);
    @TempDir Path world;

    @AfterEach void restore() {
        // Guarded because some tests stop the server themselves and one never starts it.
        if (launcher.server() != null && launcher.server().isRunning()) launcher.stopServer();
        Mods.set();
    }

    ServerPlayer start() {
        // The stone at BASE is the surface every click in these tests targets.
        launcher.startServer(world).overworld().setBlockAndUpdate(BASE, Blocks.STONE.defaultBlockState());
        return launcher.localPlayer();
    }

    /**
     * Hits the middle of the block's top face, half a block above its centre.
     */
    static BlockHitResult top(BlockPos pos) { return new BlockHitResult(Vec3.atCenterOf(pos).add(0, .5, 0), Direction.UP, pos, false); }

    static InteractionResult click(ServerPlayer player, ItemStack held, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The held stack is both put in the hand and passed, as useItemOn expects the stack being
        // used.
        return player.gameMode.useItemOn(player, player.serverLevel(), held, InteractionHand.MAIN_HAND, top(pos));
    }

    static String lastActionBar(ServerPlayer player) {
        List<net.minecraft.world.entity.player.Player.Message> shown = player.shownMessages();
        // Null when nothing was shown or the newest message went to chat; only the newest is read,
        // so tests clear older messages before checking again.
        return shown.isEmpty() || !shown.getLast().actionBar() ? null : shown.getLast().text().getString();
    }

    /**
     * Matches on the item only, ignoring count and components.
     */
    static boolean has(Collection<ItemStack> stacks, String path) { return stacks.stream().anyMatch(s -> s.is(stack(path).getItem())); }

    @Test void startLogNamesEnvironmentAndStatesAndDisableFollowsCoupling() {
        // aeronautics absent and simulated below the [1.3.0,) floor: the log reports physics
        // without coupling and one line per capability with its reason.
        Mods.set("aeronautics=", "simulated=1.2.5");
        String log = Mods.log(() -> launcher.startServer(world));
        assertTrue(log.contains("Environment: PHYSICS_WITHOUT_COUPLING"), log);
        assertTrue(log.contains("aeronautics=not installed") && log.contains("simulated=1.2.5"), log);
        assertTrue(log.contains("] COUPLING: MISSING (Missing aeronautics [1.3.0,))"), log);
        assertTrue(log.contains("] PHYSICAL_HOSE: UNSUPPORTED (simulated 1.2.5; supported [1.3.0,))"), log);
        assertTrue(log.contains("] ROPE_MANAGE: AVAILABLE (ready). Enabled"), log);
        launcher.stopServer();

        Mods.set();
        // Disabling COUPLING also fails FLUID_COUPLING with a shared reason, while PHYSICAL_HOSE
        // stays available.
        CompatibilityManager.disable(Capability.COUPLING, "Backend lost");
        assertEquals(new CapabilityStatus(CapabilityStatus.State.API_UNAVAILABLE, "Backend lost"), CompatibilityManager.status(Capability.COUPLING));
        assertEquals("Shared coupling backend unavailable", CompatibilityManager.status(Capability.FLUID_COUPLING).reason());
        assertTrue(CompatibilityManager.available(Capability.PHYSICAL_HOSE));
    }

    @Test void disabledComponentsRefuseUseAndDropNothing() {
        // Without simulated, fluid_coupling is disabled while rocker, which has no requirement,
        // stays enabled.
        Mods.set("simulated=");
        ServerPlayer player = start();
        ServerLevel level = player.serverLevel();
        String disabled = "createfirefightingadd.compatibility.disabled";
        String message = net.minecraft.network.chat.Component.translatable(disabled).getString();
        // Ensures the translation exists; otherwise the message would just be the key.
        assertNotEquals(disabled, message);
        // A disabled item in hand: cancelled, with the message, and nothing placed.
        assertEquals(InteractionResult.FAIL, click(player, stack("fluid_coupling"), BASE));
        assertEquals(message, lastActionBar(player));
        assertTrue(level.getBlockState(POS).isAir());
        // Its item refuses to place even when asked directly.
        BlockItem item = (BlockItem) stack("fluid_coupling").getItem();
        // Calls place directly, skipping the interaction path, to show the item itself refuses.
        assertEquals(InteractionResult.FAIL, item.place(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack("fluid_coupling"), top(BASE))));
        // A disabled block: an empty hand is refused too, except on the rope connector master.
        level.setBlockAndUpdate(POS, item.getBlock().defaultBlockState());
        player.shownMessages().clear();
        assertEquals(InteractionResult.FAIL, click(player, ItemStack.EMPTY, POS));
        assertEquals(message, lastActionBar(player));
        BlockPos master = BASE.east();
        level.setBlockAndUpdate(master, ((BlockItem) stack("rope_connector_master").getItem()).getBlock().defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Posted straight on the event bus: an empty hand on the master is not cancelled, while a
        // held block on it is.
        assertFalse(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, master, top(master))).isCanceled());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Blocks.STONE));
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, master, top(master))).isCanceled());
        // Breaking drops the enabled rocker but not the disabled coupling.
        level.setBlockAndUpdate(BASE.west(), ((BlockItem) stack("rocker").getItem()).getBlock().defaultBlockState());
        player.gameMode.destroyBlock(POS);
        player.gameMode.destroyBlock(BASE.west());
        // Drops are read back as the item entities now in the level.
        List<ItemStack> drops = level.entities().stream().filter(ItemEntity.class::isInstance).map(e -> ((ItemEntity) e).getItem()).toList();
        assertTrue(has(drops, "rocker"));
        assertFalse(has(drops, "fluid_coupling"));
    }

    @Test void serverMaskReachesPlayerOnLoginAndChangeAndIsForgottenOnLogout() {
        launcher.tick();
        long before = CompatibilitySnapshot.revision();
        ServerPlayer player = start();
        launcher.tick();
        // Exactly one more revision: the mask sent at login, delivered by the tick.
        assertEquals(before + 1, CompatibilitySnapshot.revision(), "the login mask arrived");
        // The client follows the server's mask even where its own status says available.
        PacketDistributor.sendToPlayer(player, new CompatibilitySyncPacket(0));
        launcher.tick();
        assertFalse(ComponentPolicies.visible(stack("smart_rope_connector")));
        // Each change on the server sends the new mask.
        CompatibilityManager.disable(Capability.PHYSICAL_HOSE, "test");
        launcher.tick();
        assertTrue(ComponentPolicies.visible(stack("smart_rope_connector")));
        assertFalse(ComponentPolicies.visible(stack("physical_fire_hose")));
        // Zero again, so the visibility that returns after logout can only come from the mask
        // being dropped.
        PacketDistributor.sendToPlayer(player, new CompatibilitySyncPacket(0));
        launcher.tick();
        launcher.stopServer();
        assertTrue(ComponentPolicies.visible(stack("smart_rope_connector")), "forgotten on logout");
    }

    @Test void hiddenComponentsLeaveTheTabJeiAndConditionedData() {
        start();
        launcher.tick();
        var minecraft = launcher.minecraft();
        // Clicking the tab runs the selectTab hook, which puts the arranged items in the menu.
        var screen = new CreativeModeInventoryScreen(minecraft.player, FeatureFlagSet.of(), false);
        minecraft.setScreen(screen);
        screen.clickTab(CreateFireFightingAdd.CREATIVE_TAB.get());
        List<ItemStack> items = screen.getMenu().items;
        // Firefighting first, then power train, each behind an empty header row.
        int hose = indexOf(items, "physical_fire_hose"), rocker = indexOf(items, "rocker"), header = rocker - rocker % 9;
        // Steps back a row at a time until a fully empty row is found; from 36 it checks 27, then
        // 18, and so on.
        do header -= 9; while (!items.subList(header, header + 9).stream().allMatch(ItemStack::isEmpty));
        // Row 0 is the first header, so the hose lies after it and before the second header.
        assertTrue(items.subList(0, 9).stream().allMatch(ItemStack::isEmpty) && hose >= 9 && hose < header);
        assertTrue(items.subList(header, header + 9).stream().allMatch(ItemStack::isEmpty));
        assertTrue(indexOf(items, "stress_coupling") > header && indexOf(items, "rope_connector_master") > header);
        assertFalse(has(items, "physical_fire_hose_4"));
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        // Recomputes the screen's corner by centring a 195 by 136 panel, then adds the 9 and 18 px
        // grid offset the mixin uses.
        int left = (screen.width - 195) / 2 + 9, top = (screen.height - 136) / 2 + 18;
        // The first banner is drawn at the grid origin, 162 wide (nine 18 px slots) and 18 high.
        assertTrue(graphics.blits().contains(new GuiGraphics.Blit(CreateFireFightingAdd.path("textures/gui/title/firefighting_1.png"), left, top, 162, 18)));
        assertTrue(graphics.drawnText().contains("Firefighting"));
        Collection<ItemStack> jei = JeiStarter.ingredientManager().getAllIngredients(VanillaTypes.ITEM_STACK);
        assertTrue(has(jei, "rope_connector_master") && !has(jei, "physical_fire_hose_4"));
        // Data gated on ROPE_MANAGE; it matches while that capability is available.
        String data = "{\"neoforge:conditions\":[{\"type\":\"createfirefightingadd:capability\",\"capability\":\"ROPE_MANAGE\"}]}";
        assertTrue(ICondition.conditionsMatched(JsonParser.parseString(data)));

        // After one tick the open screen's items, JEI and the condition all reflect the change
        // without reopening the tab.
        CompatibilityManager.disable(Capability.ROPE_MANAGE, "test");
        launcher.tick();
        assertFalse(has(screen.getMenu().items, "rope_connector_master"));
        assertTrue(has(screen.getMenu().items, "stress_coupling"));
        jei = JeiStarter.ingredientManager().getAllIngredients(VanillaTypes.ITEM_STACK);
        assertFalse(has(jei, "rope_connector_master"));
        assertFalse(ICondition.conditionsMatched(JsonParser.parseString(data)));
        // The same data gated on SABLE_SPATIAL still matches, so only the disabled capability is
        // affected.
        assertTrue(ICondition.conditionsMatched(JsonParser.parseString(data.replace("ROPE_MANAGE", "SABLE_SPATIAL"))));
    }

    static int indexOf(List<ItemStack> items, String path) {
        // First index whose item matches, or -1 when none does.
        for (int i = 0; i < items.size(); i++) if (items.get(i).is(stack(path).getItem())) return i;
        return -1;
    }

    @Test void safeModeRopeBlocksKeepTheirStateAndData() {
        // Without simulated, the rope latch factories return inert replacements.
        Mods.set("simulated=");
        Block inert = RopeLatchCompatibility.createBlock(BlockBehaviour.Properties.of());
        assertInstanceOf(InertPhysicsBlock.class, inert);
        // The states saved by the working rope latch fit the inert block.
        assertEquals(names(BuiltInRegistries.BLOCK.get(CreateFireFightingAdd.path("rope_latch"))), names(inert));
        var entity = RopeLatchCompatibility.createEntity(POS, inert.defaultBlockState());
        assertInstanceOf(InertPhysicsBlockEntity.class, entity);
        CompoundTag saved = new CompoundTag();
        saved.putUUID("Strand", java.util.UUID.randomUUID());
        saved.put("Rope", new CompoundTag());
        saved.getCompound("Rope").putDouble("Length", 4.5);
        entity.loadWithComponents(saved, HolderLookup.Provider.EMPTY);
        // Changed after loading; the save still giving 4.5 shows the entity does not share the
        // loaded tag.
        saved.getCompound("Rope").putDouble("Length", 1);
        CompoundTag again = entity.saveWithoutMetadata(HolderLookup.Provider.EMPTY);
        assertEquals(saved.getUUID("Strand"), again.getUUID("Strand"));
        assertEquals(4.5, again.getCompound("Rope").getDouble("Length"));
    }

    static Set<String> names(Block block) {
        // Compares property names only, not their values.
        return block.getStateDefinition().getProperties().stream().map(Property::getName).collect(Collectors.toSet());
    }
}
