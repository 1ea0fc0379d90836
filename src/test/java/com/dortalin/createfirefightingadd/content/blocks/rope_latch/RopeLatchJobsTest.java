/*
 * Drives the rope hook through a RopeWorld built over a fresh temporary directory for each test
 * and closed after it. Most tests tie a rope between two connectors and let caught place a hook
 * across it and pulse it. They then tick the world and read the result back through
 * PinnedRopeHandle.handle and the level's RopeHookAttachments set. Modes change through the hook's
 * scroll dial or setMode, and the slide is read as the SlidingRopeHandle's tail length. The
 * configurator test writes the global slide settings, which is why teardown saves the defaults
 * back before closing the world.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.dortalin.createfirefightingadd.Config;
import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.api.rope.RopeHookMode;
import com.dortalin.createfirefightingadd.compatibility.ComponentPolicies;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseConnectorMode;
import com.dortalin.createfirefightingadd.content.blocks.rope_connector_master.RopeWorld;
import com.dortalin.createfirefightingadd.content.items.configurator.ConfiguratorRopeSettingsPacket;
import com.dortalin.createfirefightingadd.content.items.configurator.MultifunctionConfiguratorScreen;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour.ValueSettings;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.rope_winch.RopeWinchBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;
import dev.simulated_team.simulated.index.SimBlocks;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rope hook's jobs, and the configurator's rope page. */
class RopeLatchJobsTest {
    @TempDir Path dir;
    RopeWorld w;

    @BeforeEach void start() { w = new RopeWorld(dir); }
    @AfterEach void stop() {
        // Config.ropeLatchSlideSettings is static, so a value saved by one test would otherwise
        // carry into the next test's world.
        Config.saveRopeSlideSettings(RopeSlideSettings.DEFAULT);
        w.close();
    }

    /**
     * The hook keeps its mode on this scroll behaviour, and a value set to a RopeHookMode ordinal
     * selects that mode.
     */
    ScrollValueBehaviour dial(RopeLatchBlockEntity hook) { return hook.getBehaviour(ScrollValueBehaviour.TYPE); }

    /** A rope from a holder at x -3 to a connector at x 3, caught on a pulse by a hook at x 0 facing east, whose anchor
     *  sits 3/16 west of the rope's point at x 0.5. */
    ServerRopeStrand caught(int z, RopeConnectorBlockEntity holder, RopeLatchBlockEntity[] hook) {
        // The tie must succeed before the hook is placed, so the rope already runs through x 0
        // when the block appears there.
        assertTrue(w.tie(holder.getBlockPos(), w.connector(3, 65, z)));
        hook[0] = w.place(new BlockPos(0, 65, z), CreateFireFightingAdd.ROPE_LATCH.get().defaultBlockState().setValue(RopeLatchBlock.FACING, Direction.EAST));
        // The pulse comes a tick after placement, and the twenty ticks after it give the hook's
        // search time to pin the rope before the handle is checked.
        w.tick(1);
        w.pulse(hook[0]);
        w.tick(20);
        // The strand is read from the end that owns it, so the holder may be any connector
        // subtype; the winch part of the sliding test passes a winch here.
        ServerRopeStrand rope = holder.getBehavior().getOwnedStrand();
        // A placed hook starts in SLIDING mode, so a fresh catch is expected to give a sliding
        // handle.
        assertInstanceOf(SlidingRopeHandle.class, PinnedRopeHandle.handle(rope));
        return rope;
    }

    RopeConnectorBlockEntity connector(int z) { return (RopeConnectorBlockEntity) w.level.getBlockEntity(w.connector(-3, 65, z)); }

    @Test void placesWithTheHookItemAndTakesItsModeFromTheDial() {
        BlockPos base = new BlockPos(0, 64, 0);
        w.level.setBlockAndUpdate(base, Blocks.STONE.defaultBlockState());
        // Using the item on the stone's top face puts the hook at base.above() facing UP.
        w.use(new ItemStack(CreateFireFightingAdd.ROPE_HOOK_ITEM.get()), base, Direction.UP);
        RopeLatchBlockEntity hook = (RopeLatchBlockEntity) w.level.getBlockEntity(base.above());
        assertEquals(Direction.UP, hook.getBlockState().getValue(RopeLatchBlock.FACING));
        assertTrue(hook.getBlockState().getBlock().getCloneItemStack(w.level, hook.getBlockPos(), hook.getBlockState()).is(CreateFireFightingAdd.ROPE_HOOK_ITEM.get()));
        // The latch item stays hidden from component policies, while picking the placed hook gives
        // the hook item.
        assertFalse(ComponentPolicies.visible(new ItemStack(CreateFireFightingAdd.ROPE_LATCH_ITEM.get())));
        assertEquals(RopeHookMode.SLIDING, hook.getMode());
        w.player.setItemInHand(InteractionHand.MAIN_HAND, RopeWorld.rope(1));
        assertFalse(dial(hook).mayInteract(w.player), "only an empty hand turns the dial");
        w.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(dial(hook).mayInteract(w.player));
        // The board's formatter labels dial value 2 as "Arresting".
        assertEquals("Arresting", dial(hook).createBoard(w.player, null).formatter().format(new ValueSettings(0, 2)).getString());
        dial(hook).setValueSettings(w.player, new ValueSettings(0, RopeHookMode.ARRESTING.ordinal()), false);
        assertEquals(RopeHookMode.ARRESTING, hook.getMode());
        // setMode reports true here because it changes the mode from ARRESTING to LOCKED.
        assertTrue(hook.setMode(RopeHookMode.LOCKED));
        assertEquals(RopeHookMode.LOCKED, hook.getMode());
    }

    @Test void catchesARopeOnAPulseAndSlidesItThroughTheHook() {
        RopeLatchBlockEntity[] hook = new RopeLatchBlockEntity[1];
        ServerRopeStrand rope = caught(0, connector(0), hook);
        // A catch records the strand's UUID in the level-wide attachment set.
        assertTrue(RopeHookAttachments.get(w.level).contains(rope.getUUID()));
        // The master refuses to take a caught rope away.
        var master = w.master(new BlockPos(-3, 65, 0), FireHoseConnectorMode.IDLE);
        w.tick(1);
        w.pulse(master);
        // The refusal shows only as the goggle text on the master.
        assertEquals("The rope is held by a rope hook", w.goggles(master));
        // The tail, stretched more than the head, takes length through the sliding hook; a locked hook holds it.
        SlidingRopeHandle slide = (SlidingRopeHandle) PinnedRopeHandle.handle(rope);
        // The hook's point at x 0.5 starts each side about 3 blocks long, so a tail above 3.1
        // shows that length has crossed the hook; debugState is printed if it has not.
        assertTrue(slide.tailLength() > 3.1, slide.debugState());
        hook[0].setMode(RopeHookMode.LOCKED);
        // The tail is sampled after the switch to LOCKED, and five ticks later it must be exactly
        // equal, not merely close.
        double held = slide.tailLength();
        w.tick(5);
        assertEquals(held, slide.tailLength());
        // A winch hoisting a caught rope is slowed so the hook keeps a segment.
        RopeWinchBlockEntity winch = w.place(new BlockPos(-3, 65, 4), SimBlocks.ROPE_WINCH.defaultBlockState());
        ServerRopeStrand wound = caught(4, winch, new RopeLatchBlockEntity[1]);
        // total is the extension plus one for every point beyond the first two.
        double extension = wound.getExtension(), total = extension + wound.getPoints().size() - 2;
        winch.setMovementSpeed(-20);
        w.tick(1);
        // The assertion expects this tick to close only one twentieth of the gap between total and
        // 1.001; for a total of 7 that is a step of about −0.30.
        assertEquals(extension + (1.001 - total) / 20, wound.getExtension(), 1e-4);
    }

    @Test void letsGoOnThePulseAfterABreakOrWhenTheRopeGoesAndCatchesAgainAfterAReload() {
        RopeLatchBlockEntity[] hook = new RopeLatchBlockEntity[1];
        ServerRopeStrand rope = caught(0, connector(0), hook);
        BlockPos pos = hook[0].getBlockPos();
        // Reload: the saved hook pins the rope again at the same place.
        double tail = ((SlidingRopeHandle) PinnedRopeHandle.handle(rope)).tailLength();
        // Saving with full metadata and loading through BlockEntity.loadStatic builds a new block
        // entity, so the pin must come back from the saved tag alone.
        var saved = hook[0].saveWithFullMetadata(w.level.registryAccess());
        w.level.removeBlockEntity(pos);
        // Removing the block entity drops its pin at once.
        assertFalse(PinnedRopeHandle.handle(rope) instanceof PinnedRopeHandle);
        w.level.setBlockEntity(BlockEntity.loadStatic(pos, hook[0].getBlockState(), saved, w.level.registryAccess()));
        // The array is refreshed because later steps must act on the reloaded hook, not the
        // removed one.
        hook[0] = (RopeLatchBlockEntity) w.level.getBlockEntity(pos);
        w.tick(12);
        assertEquals(tail, ((SlidingRopeHandle) PinnedRopeHandle.handle(rope)).tailLength(), .3);
        // The next rising edge lets go; for 100 ticks after, a pulse starts no search.
        w.pulse(hook[0]);
        assertFalse(PinnedRopeHandle.handle(rope) instanceof PinnedRopeHandle);
        assertFalse(RopeHookAttachments.get(w.level).contains(rope.getUUID()));
        // This pulse comes right after letting go, inside the hold-off, so twenty ticks later
        // nothing is pinned.
        w.pulse(hook[0]);
        w.tick(20);
        assertFalse(PinnedRopeHandle.handle(rope) instanceof PinnedRopeHandle);
        // Twenty plus eighty ticks bring the time since letting go to the 100-tick hold-off, so
        // the next pulse searches again.
        w.tick(80);
        w.pulse(hook[0]);
        w.tick(20);
        assertInstanceOf(SlidingRopeHandle.class, PinnedRopeHandle.handle(rope));
        // The pin follows the hook's anchor, here the rod tip once it is a tail hook.
        hook[0].setMode(RopeHookMode.ARRESTING);
        w.tick(3);
        // pinnedNode is an index into the strand's point list.
        Vector3d pin = rope.getPoints().get(((PinnedRopeHandle) PinnedRopeHandle.handle(rope)).pinnedNode());
        // The anchor is relative to the block's lower corner and uses the rod angle at partial
        // tick 1.
        Vec3 tip = Vec3.atLowerCornerOf(pos).add(TailHookGeometry.anchor(hook[0].getBlockState(), hook[0].getRodAngle(1)));
        assertEquals(0, tip.distanceTo(new Vec3(pin.x, pin.y, pin.z)), 1e-5);
        // Breaking the hook lets go.
        w.level.destroyBlock(pos, false);
        assertFalse(PinnedRopeHandle.handle(rope) instanceof PinnedRopeHandle);
        assertFalse(RopeHookAttachments.get(w.level).contains(rope.getUUID()));
        // A hook whose rope is destroyed with its owner lets go of it.
        var lost = caught(4, connector(4), hook).getUUID();
        // Destroying the holder at x -3 takes its owned strand with it, and ten ticks give the
        // hook time to drop the UUID.
        w.level.destroyBlock(new BlockPos(-3, 65, 4), false);
        w.tick(10);
        assertFalse(RopeHookAttachments.get(w.level).contains(lost));
    }

    @Test void operatorsEditTheSlideSettingsOnTheConfiguratorsRopePage() {
        ItemStack configurator = new ItemStack(CreateFireFightingAdd.CONFIGURATOR_ITEM.get());
        w.player.setItemInHand(InteractionHand.MAIN_HAND, configurator);
        // Using the configurator opens its screen on the client of the same launcher.
        w.player.gameMode.useItem(w.player, w.level, configurator, InteractionHand.MAIN_HAND);
        var screen = assertInstanceOf(MultifunctionConfiguratorScreen.class, w.launcher.minecraft().screen);
        var fields = screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        // The screen holds eleven edit boxes, and fields 6 and 7 sit on different pages that
        // button 3 switches between.
        assertEquals(11, fields.size());
        assertTrue(fields.get(6).visible && !fields.get(7).visible);
        screen.buttons().get(3).onPress();
        assertTrue(!fields.get(6).visible && fields.get(7).visible);
        // Field 0 feeds friction and field 8 the search duration, as the reads after the save
        // show.
        fields.get(0).setValue("0.05");
        fields.get(8).setValue("4");
        // A search duration of 4 is below the lowest value the rules test's bounds accept, which
        // is 5, so pressing button 1 is refused and the refusal appears as a client message.
        screen.buttons().get(1).onPress();
        assertEquals("Rope settings rejected: a value is out of range", w.clientMessage());
        fields.get(8).setValue("45");
        // The saved message is read from the last message after a tick has passed.
        screen.buttons().get(1).onPress();
        w.tick(1);
        assertEquals("Rope settings saved", w.lastMessage());
        assertEquals(.05, Config.ropeLatchSlideSettings.friction());
        assertEquals(45, Config.ropeLatchSlideSettings.searchDurationSeconds());
        // A player without permission level 2 is refused.
        var guest = w.launcher.login("Guest", 0);
        guest.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CreateFireFightingAdd.CONFIGURATOR_ITEM.get()));
        guest.gameMode.useItem(guest, w.level, guest.getMainHandItem(), InteractionHand.MAIN_HAND);
        @SuppressWarnings("unchecked")
        var handler = (net.neoforged.neoforge.network.handling.IPayloadHandler<ConfiguratorRopeSettingsPacket>)
                PayloadRegistrar.registration(ConfiguratorRopeSettingsPacket.TYPE.id()).handler();
        // The registered packet handler is called directly, skipping the screen, so the refusal of
        // the level 0 guest comes from the handler itself.
        handler.handle(new ConfiguratorRopeSettingsPacket(guest.containerMenu.containerId, RopeSlideSettings.DEFAULT), () -> guest);
        assertEquals("Only operators may change rope settings", guest.shownMessages().getLast().text().getString());
        // Friction stays at the .05 saved earlier, so the refused packet changed nothing.
        assertEquals(.05, Config.ropeLatchSlideSettings.friction());
    }

    @Test void drawsTheHookOrTheTailHookWithItsRod() {
        // The hook is placed with the block's default state, so it has the default facing and
        // mode.
        RopeLatchBlockEntity hook = w.place(new BlockPos(0, 65, 0), CreateFireFightingAdd.ROPE_LATCH.get().defaultBlockState());
        // The camera looks at the hook from above and to the south.
        w.lookAt(new Vec3(.5, 67, 3), Vec3.atCenterOf(hook.getBlockPos()));
        var drawn = w.launcher.minecraft().levelRenderer.renderLevel(1).vertices(RenderType.cutout());
        // Each 24 cutout vertices make one box, and the plain hook draws two.
        assertEquals(2 * 24, drawn.size(), "body and gate");
        assertTrue(drawn.stream().allMatch(v -> v.distanceTo(Vec3.atCenterOf(hook.getBlockPos())) < 1));
        hook.setMode(RopeHookMode.ARRESTING);
        // A tick lets the client see the new mode before the frame is drawn again.
        w.tick(1);
        drawn = w.launcher.minecraft().levelRenderer.renderLevel(1).vertices(RenderType.cutout());
        assertEquals(2 * 24, drawn.size(), "base and rod");
        // Some vertex now lies more than 1.2 from the block centre, while every vertex of the
        // plain hook stayed within 1.
        assertTrue(drawn.stream().anyMatch(v -> v.distanceTo(Vec3.atCenterOf(hook.getBlockPos())) > 1.2), "the rod reaches out");
    }
}
