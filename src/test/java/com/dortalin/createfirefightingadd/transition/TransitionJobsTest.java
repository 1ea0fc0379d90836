/*
 * Drives the whole transition through the Launcher host. Each test writes a world with TestWorlds,
 * starts a server on it and sends cffa commands as console input, then inspects the saves folder,
 * the console log or the client screen. The second startServer argument is true in the console and
 * login tests and false in the integrated-world tests, where the result shows after stopServer and
 * one client tick. snapshot and listing turn folder state into values that can be compared, so the
 * tests can prove both what was written and that nothing else was left behind.
 */
package com.dortalin.createfirefightingadd.transition;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.Util;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import standin.Launcher;

/** The world conversion and the login notice, run in the stand-in host as the launcher joins the mod. */
class TransitionJobsTest {
    /**
     * JUnit makes a new test instance per method by default, so each test boots its own launcher.
     */
    private final Launcher launcher = Launcher.boot(true);
    /**
     * Backups and cleaned copies are written beside the world inside this folder, so
     * listing(saves) shows every leftover.
     */
    @TempDir Path saves;

    /**
     * Maps each relative path to its bytes shown as text. The TreeMap makes equality ignore walk
     * order, and session.lock is left out so only world data is compared.
     */
    private static Map<String, String> snapshot(Path world) throws IOException {
        Map<String, String> files = new TreeMap<>();
        try (Stream<Path> walk = Files.walk(world)) {
            for (Path file : walk.filter(Files::isRegularFile).filter(f -> !f.endsWith("session.lock")).toList())
                files.put(world.relativize(file).toString(), java.util.Arrays.toString(Files.readAllBytes(file)));
        }
        return files;
    }

    private static List<Path> listing(Path dir) throws IOException {
        // A missing directory gives an empty list, so a size assertion fails instead of the walk
        // throwing.
        if (!Files.isDirectory(dir)) return List.of();
        // Sorting fixes the order that the index-based assertions rely on.
        try (Stream<Path> files = Files.list(dir)) { return files.sorted().toList(); }
    }

    @Test
    void consolePrepareThenStopWritesBackupAndCleanedCopy() throws IOException {
        Path world = TestWorlds.write(saves.resolve("world"));
        Map<String, String> before = snapshot(world);
        MinecraftServer server = launcher.startServer(world, true);
        // The request is made first, one tick runs, and the stop command then ends the server; the
        // backup, receipt and cleaned copy are checked only after that.
        launcher.command("cffa prepare_split");
        launcher.tick();
        launcher.command("stop");
        assertFalse(server.isRunning());
        launcher.stopServer();

        // The original world must be unchanged byte for byte.
        assertEquals(before, snapshot(world), "the original world is untouched");
        List<Path> receipts = listing(saves.resolve("CFFA-TRANSITION-BACKUPS"));
        // In sorted order the zip comes first, and the second entry is a receipt whose text begins
        // with SUCCESS.
        assertEquals(2, receipts.size());
        assertTrue(receipts.get(0).toString().endsWith("-backup.zip"));
        assertTrue(Files.readString(receipts.get(1)).startsWith("SUCCESS"));
        // The cleaned copy is found as a sibling of the world by its name prefix.
        Path copy = listing(saves).stream().filter(p -> p.getFileName().toString().startsWith("CFFA-029-CLEANED-")).findFirst().orElseThrow();

        assertEquals(copy.getFileName().toString(), TestWorlds.read(copy.resolve("level.dat")).getCompound("Data").getString("LevelName"));
        var entities = TestWorlds.read(copy.resolve("region/r.0.0.mca")).getList("block_entities", Tag.TAG_COMPOUND);
        // Indices follow the order in TestWorlds.write: 0 is the hose and 1 is the connector.
        CompoundTag hose = entities.getCompound(0), connector = entities.getCompound(1);
        assertFalse(hose.contains("HasRopeAttached") || hose.contains("PartnerPos"));
        assertEquals(8, hose.getInt("Width"));
        assertFalse(connector.contains("HasRopeAttached") || connector.contains("OwnStrand"));
        assertEquals("red", connector.getString("Color"));
        // The chest in the copy must be tag-for-tag equal to the one in the original.
        assertEquals(TestWorlds.read(world.resolve("region/r.0.0.mca")).getList("block_entities", Tag.TAG_COMPOUND).getCompound(2), entities.getCompound(2));
        // The rope in the barrel had its smart-connector selection saved under the component's id; the copy's has none.
        for (Path w : List.of(world, copy)) assertEquals(w == world, TestWorlds.read(w.resolve("region/r.0.0.mca")).getList("block_entities", Tag.TAG_COMPOUND)
                .getCompound(3).getList("Items", Tag.TAG_COMPOUND).getCompound(0).getCompound("components").contains("createfirefightingadd:smart_rope_selection"));
        // The hook file is kept, but its data compound is emptied.
        assertTrue(TestWorlds.read(copy.resolve("data/createfirefightingadd_rope_hook_attachments.dat")).getCompound("data").isEmpty());
        var records = TestWorlds.read(copy.resolve("data/synaxis_constraints.dat")).getCompound("data").getList("records", Tag.TAG_COMPOUND);
        // Only the other mod's winch record survives; it is compared whole against a freshly built
        // record.
        assertEquals(List.of(TestWorlds.record("othermod:winch")), List.copyOf(records));
        assertArrayEquals(Files.readAllBytes(world.resolve("icon.png")), Files.readAllBytes(copy.resolve("icon.png")));
    }

    @Test
    void cancelledRequestLeavesNothingBehind() throws IOException {
        Path world = TestWorlds.write(saves.resolve("world"));
        MinecraftServer server = launcher.startServer(world, true);
        launcher.command("cffa prepare_split");
        launcher.command("cffa cancel_split");
        assertTrue(server.consoleLog().contains(Component.translatable("createfirefightingadd.transition.cancelled").getString()));
        launcher.command("stop");
        launcher.stopServer();
        // Only the world folder may remain in saves.
        assertEquals(List.of(world), listing(saves));
    }

    @Test
    void requestExpiresWhenTheWorldIsNotStoppedInTime() throws Exception {
        Path world = TestWorlds.write(saves.resolve("world"));
        MinecraftServer server = launcher.startServer(world, true);
        launcher.command("cffa prepare_split");
        String expired = Component.translatable("createfirefightingadd.transition.expired").getString();
        // The deadline is the request window plus two seconds of slack. The loop ticks every 250
        // ms and stops early once the expired message is logged, so the test runs for about one
        // window.
        long deadline = System.nanoTime() + CleanupRequest.WINDOW_NANOS + 2_000_000_000L;
        while (!server.consoleLog().contains(expired) && System.nanoTime() < deadline) {
            launcher.tick();
            Thread.sleep(250);
        }
        assertTrue(server.consoleLog().contains(expired));
        launcher.command("stop");
        launcher.stopServer();
        // An expired request writes nothing, even though the server is stopped later.
        assertEquals(List.of(world), listing(saves));
    }

    @Test
    void integratedWorldShowsTheResultDialogOnceAfterLeaving() throws IOException {
        Path world = TestWorlds.write(saves.resolve("world"));
        // In the integrated case the request runs at stopServer, and the next client tick shows
        // the result dialog.
        launcher.startServer(world, false);
        launcher.command("cffa prepare_split");
        launcher.stopServer();
        launcher.tick();
        ConfirmScreen dialog = assertInstanceOf(ConfirmScreen.class, launcher.minecraft().screen);
        Path copy = listing(saves).stream().filter(p -> p.getFileName().toString().startsWith("CFFA-029-CLEANED-")).findFirst().orElseThrow();
        // The dialog text names the cleaned copy's folder.
        assertTrue(dialog.getMessage().getString().contains(copy.getFileName().toString()));
        dialog.buttons().get(0).onPress();
        List<String> opened = Util.getPlatform().opened();
        assertEquals(copy.toUri().toString(), opened.get(opened.size() - 1));
        assertNull(launcher.minecraft().screen);
        // A further tick must not bring the dialog back after it was closed.
        launcher.tick();
        assertNull(launcher.minecraft().screen, "the dialog shows once");
    }

    @Test
    void linkedWorldEndsNotCompletedWithTheOriginalUnchanged() throws IOException {
        Path real = TestWorlds.write(saves.resolve("real"));
        // The world is opened through a symbolic link to check that this case ends in the failed
        // dialog without touching the real folder.
        Path link = Files.createSymbolicLink(saves.resolve("link"), real);
        Map<String, String> before = snapshot(real);
        launcher.startServer(link, false);
        launcher.command("cffa prepare_split");
        launcher.stopServer();
        launcher.tick();
        ConfirmScreen dialog = assertInstanceOf(ConfirmScreen.class, launcher.minecraft().screen);
        assertEquals(Component.translatable("createfirefightingadd.transition.failed").getString(), dialog.getTitle().getString());
        dialog.buttons().get(0).onPress();
        List<String> opened = Util.getPlatform().opened();
        // On failure the first button opens an https page instead of a folder.
        assertTrue(opened.get(opened.size() - 1).startsWith("https://"), "a failure offers the download page");
        assertEquals(before, snapshot(real));
        // Sorted names put link before real; no backup folder or copy may exist beside them.
        assertEquals(List.of(link, real), listing(saves));
    }

    @Test
    void everyLoginGetsOneNoticeWithTheClickableLink() {
        // No world is written here; only the login notice is checked.
        launcher.startServer(saves.resolve("world"), true);
        ServerPlayer player = launcher.login("Alex", 0);
        launcher.stopServer();
        List<Player.Message> shown = player.shownMessages();
        // Exactly one message is shown per login.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).text().getString().contains("BACK UP YOUR WORLD"));
        // The clickable link is the fifth sibling of the message text, so a change in the message
        // layout breaks this index.
        ClickEvent click = shown.get(0).text().getSiblings().get(4).getStyle().getClickEvent();
        assertEquals(ClickEvent.Action.OPEN_URL, click.getAction());
        assertTrue(click.getValue().startsWith("https://"));
    }
}
