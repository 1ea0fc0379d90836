/*
 * Exercises the placed rocker through the server's own use and placement code, the client's input
 * and rendering, and a Sable sub-level. Each test gets a fresh server in a temporary world, a
 * stone base at BASE and the local player, and the server is stopped after each test. The helpers
 * click, place and wrench build hit results and call the server game mode directly, while look
 * moves the player and ticks once so the client sees the new view. Most checks follow the stroke
 * timing: at the 1x ratio the rocker turns at 32 RPM, 9.6 degrees a tick, so a 90-degree swing
 * takes 10 ticks.
 */
package com.dortalin.createfirefightingadd.content.kinetics.rocker;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;
import com.simibubi.create.AllItems;
import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.foundation.advancement.AllAdvancements;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.render.PonderRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The rocker's jobs, played through the stand-in host as a player would. */
class RockerTest {
    /**
     * The stone base sits at BASE, and the rocker is placed on top of it at POS.
     */
    static final BlockPos BASE = new BlockPos(0, 64, 0), POS = BASE.above();
    final Launcher launcher = Launcher.boot(true);
    @TempDir Path world;
    ServerLevel level;
    ServerPlayer player;

    @BeforeEach void start() {
        level = launcher.startServer(world).overworld();
        player = launcher.localPlayer();
        // Other tests in this JVM may leave outlines shown on the shared client.
        Outliner.getInstance().getOutlines().clear();
        level.setBlockAndUpdate(BASE, Blocks.STONE.defaultBlockState());
    }

    @AfterEach void stop() { launcher.stopServer(); }

    void hold(ItemStack stack) { player.setItemInHand(InteractionHand.MAIN_HAND, stack); }

    /**
     * Calls useItemOn on the server side directly, which skips the client's raycast and network
     * packets; the hit is marked as not inside the block.
     */
    void click(BlockPos pos, Vec3 at, Direction face) {
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
    }

    /** Places a rocker on top of BASE with the item, as a right-click on BASE's top face. */
    RockerBlockEntity place() {
        hold(new ItemStack(Rockers.ITEM.get()));
        click(BASE, Vec3.atCenterOf(BASE).add(0, .5, 0), Direction.UP);
        // Empties the hand so that later clicks are not item uses.
        hold(ItemStack.EMPTY);
        return (RockerBlockEntity) level.getBlockEntity(POS);
    }

    void tick(int n) { for (int i = 0; i < n; i++) launcher.tick(); }

    /** A point on the core's north side, clear of the ratio dial at its centre. */
    static final Vec3 CORE_SIDE = Vec3.atLowerCornerOf(POS).add(.5, .25, 3 / 16.);

    /** The wrench on the core's top, on the half that model +Y (world +Z here, for an upward rocker) marks as +1. */
    void wrench(int side) {
        hold(new ItemStack(AllItems.WRENCH.get()));
        // x = .2 keeps the click off the dial at the top centre, and z = .8 or .2 picks the half.
        click(POS, Vec3.atLowerCornerOf(POS).add(.2, .5, side > 0 ? .8 : .2), Direction.UP);
        hold(ItemStack.EMPTY);
    }

    /** Stands the player with its eyes at eye, looking at target; the client follows on its next tick. */
    void look(Vec3 eye, Vec3 target) {
        Vec3 d = target.subtract(eye).normalize();
        // Yaw follows Minecraft's convention, where 0 faces +Z, so yaw = atan2(-dx, dz); pitch is
        // positive when looking down, hence -asin(dy). The feet sit one eye height below the eye.
        player.moveTo(eye.x, eye.y - player.getEyeHeight(), eye.z, (float) Math.toDegrees(Math.atan2(-d.x, d.z)), (float) Math.toDegrees(-Math.asin(d.y)));
        tick(1);
    }

    /** On the handle of an upward rocker at rest: it reaches west from the core, 3 to 6 pixels above the floor. */
    static final Vec3 HANDLE = Vec3.atLowerCornerOf(POS).add(-1.5, .28, .5);

    @Test void placesFacingTheClickedFace() {
        RockerBlockEntity be = place();
        assertNotNull(be);
        assertSame(Rockers.BLOCK.get(), level.getBlockState(POS).getBlock());
        assertEquals(Direction.UP, be.facing());
        tick(1);
        // One tick is enough for the block entity to reach the client's level.
        assertInstanceOf(RockerBlockEntity.class, launcher.minecraft().level.getBlockEntity(POS));
    }

    @Test void useTurnsLikeAHandCrankOrMakesAStroke() {
        RockerBlockEntity be = place();
        tick(1);
        player.getFoodData().setFoodLevel(0);
        assertFalse(AllAdvancements.HAND_CRANK.isAlreadyAwardedTo(player));
        click(POS, CORE_SIDE, Direction.NORTH);
        // Rotary: Create's crank turn at 32 RPM for 10 ticks, with its hunger cost and advancement.
        assertEquals(32, be.getSpeed());
        assertEquals(.32f, player.getFoodData().getExhaustionLevel(), 1e-6);
        assertTrue(AllAdvancements.HAND_CRANK.isAlreadyAwardedTo(player));
        tick(10);
        assertEquals(0, be.getSpeed());

        wrench(1);
        assertEquals(RockerMotion.RECIPROCATING, be.motion.mode);
        click(POS, CORE_SIDE, Direction.NORTH);
        assertEquals(32, be.getSpeed());
        tick(10);
        // In reciprocating mode the first 10 ticks swing out and the next 10 swing back, so each
        // stroke lasts 20 ticks.
        assertEquals(-32, be.getSpeed(), "the back swing turns the other way");
        tick(10);
        assertEquals(0, be.getSpeed());
        assertFalse(be.motion.running);
        // The client level records the sounds it has played, which lets the cranking sound be
        // checked.
        assertTrue(launcher.minecraft().level.playedSounds().contains(AllSoundEvents.CRANKING.getMainEvent()));
    }

    @Test void useAnywhereAlongTheHandleReachesTheServer() {
        RockerBlockEntity be = place();
        look(HANDLE.add(0, 1.5, 3), HANDLE);
        InputEvent.InteractionKeyMappingTriggered[] seen = new InputEvent.InteractionKeyMappingTriggered[1];
        // The listener runs at the lowest priority and also receives cancelled events, so it sees
        // the final state after every other handler; it is unregistered in finally.
        Consumer<InputEvent.InteractionKeyMappingTriggered> spy = e -> seen[0] = e;
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, InputEvent.InteractionKeyMappingTriggered.class, spy);
        try {
            launcher.minecraft().startUseItem();
        } finally {
            NeoForge.EVENT_BUS.unregister(spy);
        }
        assertTrue(seen[0].isCanceled(), "the vanilla use is cancelled");
        // The client only sends the use; the server's speed changes on the next tick, once the
        // packet has been handled.
        assertEquals(0, be.getSpeed());
        tick(1);
        assertEquals(32, be.getSpeed(), "the use packet cranks the rocker on the server");
    }

    @Test void theRatioDialDividesSpeedAndSquaresCapacity() {
        RockerBlockEntity be = place();
        tick(1);
        // A click on the dial (the core's top centre) is left to Create's value settings; it does not crank.
        click(POS, Vec3.atLowerCornerOf(POS).add(.5, .5, .5), Direction.UP);
        assertEquals(0, be.getSpeed());
        // The board's choice, as Create's value settings packet applies it: 4x.
        be.getBehaviour(ScrollValueBehaviour.TYPE).setValueSettings(player, new ValueSettingsBehaviour.ValueSettings(0, 6), false);
        tick(1);
        assertEquals(6, be.step());
        click(POS, CORE_SIDE, Direction.NORTH);
        assertEquals(8, be.getSpeed());
        assertEquals(8 * 16, be.capacity);
        tick(1);
        assertEquals(6, ((RockerBlockEntity) launcher.minecraft().level.getBlockEntity(POS)).step(), "the client shows the same slider step");
    }

    String actionBar() {
        // Fails unless the latest message went to the action bar.
        Player.Message last = player.shownMessages().getLast();
        assertTrue(last.actionBar());
        return last.text().getString();
    }

    @Test void theWrenchSelectsTheHalfThenCyclesTheMode() {
        RockerBlockEntity be = place();
        tick(1);
        // The first wrench click on a different half only selects it; the mode stays Rotary.
        wrench(-1);
        assertEquals(-1, be.motion.half);
        assertEquals("Mode: Rotary", actionBar());
        wrench(-1);
        assertEquals(RockerMotion.RECIPROCATING, be.motion.mode);
        assertEquals("Mode: Reciprocating", actionBar());
        // During a stroke the choice waits for its end; the message already names the coming mode.
        click(POS, CORE_SIDE, Direction.NORTH);
        wrench(-1);
        assertEquals("Mode: Ratchet", actionBar());
        assertEquals(RockerMotion.RECIPROCATING, be.motion.mode);
        // The stroke ends at tick 20, and the mode chosen during it is applied then.
        tick(20);
        assertEquals(RockerMotion.RATCHET, be.motion.mode);
        assertEquals(-45, be.angle(1), "the chosen half's rest pose");
    }

    @Test void strokesChainOnLateUsesAndTakeTheRatioBetweenStrokes() {
        RockerBlockEntity be = place();
        tick(1);
        wrench(1);
        click(POS, CORE_SIDE, Direction.NORTH);
        // The second use arrives within 4 ticks of the first and adds no hunger, so the exhaustion
        // stays at the single-use .32.
        click(POS, CORE_SIDE, Direction.NORTH);
        assertEquals(.32f, player.getFoodData().getExhaustionLevel(), 1e-6, "a second use within 4 ticks is ignored");
        // Value 2 picks the 2x ratio during the first stroke, but the running stroke keeps 32 RPM.
        be.getBehaviour(ScrollValueBehaviour.TYPE).setValueSettings(player, new ValueSettingsBehaviour.ValueSettings(0, 2), false);
        tick(15);
        assertEquals(0, be.step(), "the running stroke keeps its ratio");
        // 15 ticks into a 20-tick stroke, 5 ticks are left, so this use counts as late and is
        // queued.
        click(POS, CORE_SIDE, Direction.NORTH);
        assertTrue(be.motion.running);
        tick(5);
        assertTrue(be.motion.running, "a use within 5 ticks of the end chains the next stroke");
        assertEquals(2, be.step());
        assertEquals(16, be.getSpeed());
        // At 16 RPM each swing takes 19 ticks (86.4 + 3.6 degrees), so out and back is 38 ticks.
        tick(38);
        assertFalse(be.motion.running, "no late use: the chained stroke is the last");
    }

    @Test void pickFindsARockerInsideAMovedSubLevel() {
        ServerSubLevel body = SubLevelContainer.getContainer(level).allocateNewSubLevel(new Pose3d(
                new Vector3d(10, 70, -5), new Quaterniond().rotateY(Math.PI / 2), new Vector3d()));
        BlockPos plot = body.plotOrigin().offset(32, 32, 32);
        // The body turns about the rocker's plot position, offset 32 blocks on each axis from the
        // plot origin.
        body.logicalPose().rotationPoint().set(plot.getX(), plot.getY(), plot.getZ());
        level.setBlockAndUpdate(plot, Rockers.BLOCK.get().defaultBlockState());
        RockerBlockEntity be = (RockerBlockEntity) level.getBlockEntity(plot);
        tick(1);
        // HANDLE's offset from POS is reapplied at the plot position and then taken into world
        // space through the body's pose.
        Vec3 handle = SableStructureCompat.transformPositionToWorld(be, Vec3.atLowerCornerOf(plot).add(HANDLE.subtract(Vec3.atLowerCornerOf(POS))));
        Vec3 eye = handle.add(3, 1.5, 0);
        look(eye, handle);
        RockerTargets.Target hit = RockerTargets.pick(player);
        assertSame(be, hit.be());
        assertTrue(hit.world().distanceTo(handle) < .3, hit.world() + " near " + handle);
        // The local hit point, projected back out, must give the world hit exactly.
        assertEquals(0, hit.world().distanceTo(SableStructureCompat.transformPositionToWorld(be, Vec3.atLowerCornerOf(plot).add(hit.local()))), 1e-9);
        // The block placed halfway between the eye and the handle blocks the line of sight.
        level.setBlockAndUpdate(BlockPos.containing(eye.add(handle).scale(.5)), Blocks.STONE.defaultBlockState());
        assertNull(RockerTargets.pick(player), "a block in the way hides it");
    }

    @Test void theClientDrawsTheRockerAndOutlinesWhatIsHovered() {
        place();
        // Looking 5 blocks above the handle means nothing is hovered, so no lines should be drawn.
        look(HANDLE.add(0, 1.5, 3), HANDLE.add(0, 5, 0));
        MultiBufferSource.BufferSource frame = launcher.minecraft().levelRenderer.renderLevel(1);
        List<Vec3> parts = frame.vertices(RenderType.cutoutMipped());
        // Each box has six quads of four vertices, which gives 24 vertices per box.
        assertEquals(3 * 24, parts.size(), "axis, handle and slider: one box of six quads each");
        assertEquals(POS.getX() - 2.125, parts.stream().mapToDouble(Vec3::x).min().orElseThrow(), 1e-5, "the handle ends where its hit box does");
        assertEquals(0, frame.vertices(RenderType.lines()).size());

        look(HANDLE.add(0, 1.5, 3), HANDLE);
        // A box has 12 edges and each line takes two vertices, which gives 24.
        assertEquals(24, launcher.minecraft().levelRenderer.renderLevel(1).vertices(RenderType.lines()).size(), "the hovered handle's box");
        // With a wrench on the core, the half under the cursor is outlined: 12 edges.
        hold(new ItemStack(AllItems.WRENCH.get()));
        look(Vec3.atLowerCornerOf(POS).add(.5, 2, .9), Vec3.atLowerCornerOf(POS).add(.5, .5, .8));
        frame = launcher.minecraft().levelRenderer.renderLevel(1);
        assertEquals(12, Outliner.getInstance().getOutlines().size());
        // Each of the 12 edges is drawn as a solid box of 24 vertices.
        assertEquals(12 * 24, frame.vertices(PonderRenderTypes.outlineSolid()).size());
        hold(ItemStack.EMPTY);
        tick(1);
        // Once the wrench is put away, the outlines are gone after one tick.
        assertTrue(Outliner.getInstance().getOutlines().isEmpty());
    }
}
