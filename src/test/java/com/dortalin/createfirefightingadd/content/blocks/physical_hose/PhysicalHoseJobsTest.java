/*
 * Runs the physical hose features end to end in a world opened by HoseWorld. It covers placing and
 * linking ends, fluid transfer over the rope, wrench and shears, bracket pinning, running with the
 * simulated mod reported absent, and client drawing and zipline use. Each test opens its own
 * HoseWorld in the JUnit temporary directory and closes it through try-with-resources. Rope state
 * is read back through ServerLevelRopeManager, which resolves a hose's bracketStrand id, and
 * SubLevelPhysicsSystem, which lists or removes ropes. Client effects come from
 * Minecraft.getInstance(): outlines, particles and rendered vertices.
 */
package com.dortalin.createfirefightingadd.content.blocks.physical_hose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.api.fire_hose.FireHoseAppearances;
import com.dortalin.createfirefightingadd.compatibility.CompatibilityManager;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseBlock;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketBlockEntity;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.HoseBracketInteraction;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;

import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ZiplineClientManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.createmod.catnip.outliner.Outliner;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** The hose jobs, run through the mod as the stand-in launcher joins it. */
class PhysicalHoseJobsTest {
    /**
     * JUnit provides a fresh directory for each test, which becomes the server's directory.
     */
    @TempDir Path dir;

    /**
     * Reads the current block state, so it reflects wrench changes made since the hose was placed.
     */
    private static PhysicalHoseBlock.Size size(PhysicalHoseBlockEntity hose) {
        return hose.getBlockState().getValue(PhysicalHoseBlock.SIZE);
    }

    /**
     * Looks up the strand by the hose's bracketStrand id; it gives null once the strand is gone,
     * as the shears case checks.
     */
    private static ServerRopeStrand strand(HoseWorld w, PhysicalHoseBlockEntity hose) {
        return ServerLevelRopeManager.getOrCreate(w.level).getStrand(hose.bracketStrand);
    }

    @Test
    void placingTakesTheClickedFaceAndTheSizeOfBlockOrPendingEnd() {
        try (HoseWorld w = new HoseWorld(dir)) {
            w.stone(0, 64, 0);
            // Clicking the north face of stone at z = 0 places the end at z = -1, facing the
            // clicked face; the small item gives size FOUR.
            w.use(new ItemStack(PhysicalHoses.SMALL_ITEM.get()), new BlockPos(0, 64, 0), Direction.NORTH);
            var small = (PhysicalHoseBlockEntity) w.level.getBlockEntity(new BlockPos(0, 64, -1));
            assertEquals(Direction.NORTH, small.getBlockState().getValue(FireHoseBlock.FACING));
            assertEquals(PhysicalHoseBlock.Size.FOUR, size(small));

            ItemStack plain = new ItemStack(PhysicalHoses.ITEM.get(), 2);
            // This click hits the existing small end, which makes it the pending first end. The
            // next click on stone places a new end above it at (3,65,0).
            w.use(plain, small.getBlockPos(), Direction.NORTH);
            w.use(plain, w.stone(3, 64, 0), Direction.UP);
            var placed = (PhysicalHoseBlockEntity) w.level.getBlockEntity(new BlockPos(3, 65, 0));
            assertEquals(PhysicalHoseBlock.Size.FOUR, size(placed), "the pending first end's size");
            assertTrue(placed.attached() && small.attached(), "and the pending end is connected to it");
        }
    }

    @Test
    void connectingTwoEndsWithTheItemMakesARopeAndThePreview() {
        try (HoseWorld w = new HoseWorld(dir)) {
            var a = w.hose(new BlockPos(0, 65, 0));
            var b = w.hose(new BlockPos(5, 65, 0));
            ItemStack item = new ItemStack(PhysicalHoses.ITEM.get());
            w.use(item, a.getBlockPos(), Direction.UP);
            // The first click stores the end's endpoint id on the stack, as "Id" inside the
            // SELECTION compound of its custom data.
            assertEquals(a.getFireHoseEndpointId(), item.get(DataComponents.CUSTOM_DATA).copyTag()
                    .getCompound(PhysicalHoseItem.SELECTION).getUUID("Id"));
            // Aims from beside the pair toward b's block, and one tick later the preview shows
            // outlines for the first end and the target.
            w.lookAt(new Vec3(2.5, 65.6, 3.5), new Vec3(5.5, 65.1, 0.5));
            w.tick(1);
            var outlines = Outliner.getInstance().getOutlines();
            assertTrue(outlines.containsKey("physical_hose_item_first_0_1") && outlines.containsKey("physical_hose_item_target_0_1"));
            assertFalse(Minecraft.getInstance().level.addedParticles().isEmpty(), "dust along the would-be hose");

            // A sneaking use on the pending end clears the selection. Sneak is turned off again so
            // that later clicks are not sneaking.
            w.player.setShiftKeyDown(true);
            w.use(item, a.getBlockPos(), Direction.UP);
            w.player.setShiftKeyDown(false);
            assertEquals(HoseWorld.text("physical_hose.cleared"), w.lastMessage());
            assertFalse(item.get(DataComponents.CUSTOM_DATA).copyTag().contains(PhysicalHoseItem.SELECTION));

            w.connect(a, b);
            assertTrue(a.attached() && b.attached());
            assertSame(b, a.getPairedHose());
            assertSame(a, b.getPairedHose());
            // The strand is looked up only after a tick.
            w.tick(1);
            assertNotNull(strand(w, a), "the owner tracks the rope it made");
            // Using the item on an end that is already connected is refused with the invalid
            // message.
            w.use(item, a.getBlockPos(), Direction.UP);
            assertEquals(HoseWorld.text("physical_hose.invalid"), w.lastMessage());
        }
    }

    @Test
    void fluidFlowsBetweenConnectedEndsOnlyWhileTheRopeIsActive() {
        try (HoseWorld w = new HoseWorld(dir)) {
            // outlet sits directly below b, which faces UP, so it is the block behind b that
            // receives what b passes on.
            var outlet = w.hose(new BlockPos(5, 64, 0));
            var a = w.hose(new BlockPos(0, 65, 0));
            var b = w.hose(new BlockPos(5, 65, 0));
            w.connect(a, b);
            // Fills a through its block capability on the DOWN side; all 500 are accepted.
            IFluidHandler inlet = w.level.getCapability(Capabilities.FluidHandler.BLOCK, a.getBlockPos(), Direction.DOWN);
            assertEquals(500, inlet.fill(new FluidStack(Fluids.WATER, 500), IFluidHandler.FluidAction.EXECUTE));
            w.tick(2);
            // Two ticks move 200 across: a keeps 500 - 200 = 300 and the outlet holds 200.
            assertEquals(300, a.getFluidHandler(null).getFluidInTank(0).getAmount());
            assertEquals(200, outlet.getFluidHandler(null).getFluidInTank(0).getAmount(), "pushed into the block behind the partner");

            // Removing the strand from the physics system halts transfer: the outlet stays at 200
            // after two more ticks.
            SubLevelPhysicsSystem.get(w.level).removeObject(strand(w, a));
            w.tick(2);
            assertEquals(200, outlet.getFluidHandler(null).getFluidInTank(0).getAmount(), "no transport without an active rope");
        }
    }

    @Test
    void wrenchCyclesBothEndsAndShearsCutTheHose() {
        try (HoseWorld w = new HoseWorld(dir)) {
            var a = w.hose(new BlockPos(0, 65, 0));
            var b = w.hose(new BlockPos(4, 65, 0));
            w.connect(a, b);
            ItemStack wrench = AllItems.WRENCH.asStack();
            // Each wrench use, on either end, changes both ends' size: SIX after the first use on
            // a, FOUR after the second use on b.
            w.use(wrench, a.getBlockPos(), Direction.UP);
            assertEquals(PhysicalHoseBlock.Size.SIX, size(a));
            assertEquals(PhysicalHoseBlock.Size.SIX, size(b));
            w.use(wrench, b.getBlockPos(), Direction.UP);
            assertEquals(PhysicalHoseBlock.Size.FOUR, size(a));

            w.tick(1);
            // The rope id is saved before cutting so the strand can be looked up after a has
            // detached.
            UUID rope = a.bracketStrand;
            // Shears on either end cut the whole hose: both ends detach, the pairing is cleared,
            // the strand is removed and the shear sound is the last one played.
            assertEquals(InteractionResult.SUCCESS, w.use(new ItemStack(Items.SHEARS), b.getBlockPos(), Direction.UP));
            assertFalse(a.attached() || b.attached());
            assertNull(a.getPairedHose());
            assertNull(ServerLevelRopeManager.getOrCreate(w.level).getStrand(rope));
            assertEquals(SoundEvents.SHEEP_SHEAR, w.level.playedSounds().getLast());

            w.connect(a, b);
            // Breaking a reconnected end leaves air and detaches its partner too.
            w.player.gameMode.destroyBlock(a.getBlockPos());
            assertTrue(w.level.getBlockState(a.getBlockPos()).isAir(), "breaking an end stays broken");
            assertFalse(b.attached(), "and takes the rope with it");
        }
    }

    @Test
    void bracketPinsAPickedSegmentAndBreakingItReleasesIt() {
        try (HoseWorld w = new HoseWorld(dir)) {
            var a = w.hose(new BlockPos(0, 65, 0));
            var b = w.hose(new BlockPos(6, 65, 0));
            w.connect(a, b);
            // The ground block sits below the hose span, and the bracket is later placed on its
            // top at (3,64,0).
            BlockPos ground = w.stone(3, 63, 0);
            w.tick(2);
            ItemStack bracket = AllBlocks.WOODEN_BRACKET.asStack(2);
            w.player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, bracket);
            // Aims at a point on the rope so the client can pick a segment. A frame is rendered
            // before startUseItem, and the tick after it lets the server accept the pick.
            w.lookAt(new Vec3(4.5, 65.6, 3.5), new Vec3(4.0, 65.25, 0.5));
            w.tick(1);
            Minecraft.getInstance().levelRenderer.renderLevel(0);
            Minecraft.getInstance().startUseItem();
            w.tick(1);
            assertEquals(3, HoseBracketInteraction.selection(bracket).getInt("Segment"), "segment picked on the client, checked by the server");

            // Facing +x gives the placed bracket an angle of 90.
            w.lookAt(new Vec3(1, 65.6, 0.5), new Vec3(2, 65.6, 0.5));
            w.use(bracket, ground, Direction.UP);
            var placed = assertInstanceOf(HoseBracketBlockEntity.class, w.level.getBlockEntity(ground.above()));
            assertEquals(90, placed.angle());
            // a records a single binding: segment 3, the bracket's position and the bracket's node
            // id.
            assertEquals(List.of(new PhysicalHoseAnchors.Binding(3, ground.above(), placed.nodeId)), a.anchors);
            // One of the two brackets is used up.
            assertEquals(1, bracket.getCount());
            // The pinned hose is split into two ropes, one on each side of the bracket.
            assertEquals(2, SubLevelPhysicsSystem.get(w.level).getPipeline().ropes().size(), "two free runs around the bracket");
            w.tick(1);
            // After a tick, rope point 3 sits on the bracket's port within 1e-6.
            Vec3 pinned = new Vec3(strand(w, a).getPoints().get(3).x, strand(w, a).getPoints().get(3).y, strand(w, a).getPoints().get(3).z);
            assertTrue(pinned.distanceTo(PhysicalHoseAnchors.port(placed, false)) < 1e-6);

            // Breaking the bracket clears a's bindings, leaves one rope and drops the bracket as
            // an item.
            w.player.gameMode.destroyBlock(ground.above());
            assertTrue(a.anchors.isEmpty());
            assertEquals(1, SubLevelPhysicsSystem.get(w.level).getPipeline().ropes().size());
            assertTrue(w.level.entities().stream().anyMatch(e -> e instanceof ItemEntity item && AllBlocks.WOODEN_BRACKET.isIn(item.getItem())));

            // A hand-written selection for segment 3, used with a bracket placed five blocks off
            // the hose: the range message is shown and nothing is placed.
            HoseBracketInteraction.selection(bracket, selection(a, 3));
            w.use(bracket, w.stone(3, 63, 5), Direction.UP);
            assertEquals(HoseWorld.text("hose_bracket.physical_range"), w.lastMessage());
            assertTrue(w.level.getBlockState(new BlockPos(3, 64, 5)).isAir());
        }
    }

    /**
     * Builds the selection tag that HoseBracketInteraction.selection accepts: endpoint and strand
     * ids, the owner position packed as a long, the segment and the dimension.
     */
    private static CompoundTag selection(PhysicalHoseBlockEntity hose, int segment) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("PhysicalEndpoint", hose.getFireHoseEndpointId());
        tag.putUUID("Strand", hose.bracketStrand);
        tag.putLong("Owner", hose.getBlockPos().asLong());
        tag.putInt("Segment", segment);
        tag.putString("Dimension", "minecraft:overworld");
        return tag;
    }

    @Test
    void withoutSimulatedTheHoseKeepsItsDataAndTheRopeMethodsDoNothing() throws ReflectiveOperationException {
        try (HoseWorld w = new HoseWorld(dir)) {
            // The property and the compatibility reset together make the hose behave as the
            // asserts below expect without simulated. The finally block clears both so that later
            // tests see the normal setup.
            System.setProperty("standin.mod.simulated", "");
            resetCompatibility();
            try {
                var hose = w.hose(new BlockPos(0, 65, 0));
                // The hose keeps this exact block entity class.
                assertEquals(PhysicalHoseBlockEntity.class, hose.getClass());
                CompoundTag saved = hose.saveWithFullMetadata(w.level.registryAccess());
                CompoundTag strand = new CompoundTag();
                strand.putUUID("uuid", UUID.randomUUID());
                // Rope fields are written into the saved tag, loaded, and must come back unchanged
                // in the next save, along with OwnStrand and the attached flag.
                saved.putUUID("HasRopeAttached", strand.getUUID("uuid"));
                saved.putBoolean("OwnStrand", true);
                saved.put("Strand", strand);
                hose.loadWithComponents(saved, w.level.registryAccess());
                CompoundTag again = hose.saveWithFullMetadata(w.level.registryAccess());
                assertEquals(strand, again.getCompound("Strand"));
                assertTrue(again.getBoolean("OwnStrand") && hose.attached());
                // Every rope method is a no-op: connecting fails, there are no render points, no
                // anchor snapshot and no rebuild. The hose item's use fails with the disabled
                // message.
                assertFalse(hose.connectPhysical(w.hose(new BlockPos(4, 65, 0))));
                assertTrue(hose.renderPoints(0).isEmpty() && hose.anchorSnapshot() == null && !hose.rebuildAnchors());
                assertEquals(InteractionResult.FAIL, w.use(new ItemStack(PhysicalHoses.ITEM.get()), hose.getBlockPos(), Direction.UP));
                assertEquals(HoseWorld.text("compatibility.disabled"), w.lastMessage());
            } finally {
                System.clearProperty("standin.mod.simulated");
                resetCompatibility();
            }
        }
    }

    /**
     * Nulls every slot of CompatibilityManager's private STATUS array through reflection, so the
     * property change above takes effect.
     */
    private static void resetCompatibility() throws ReflectiveOperationException {
        var field = CompatibilityManager.class.getDeclaredField("STATUS");
        field.setAccessible(true);
        var status = (java.util.concurrent.atomic.AtomicReferenceArray<?>) field.get(null);
        for (int i = 0; i < status.length(); i++) status.set(i, null);
    }

    @Test
    void theOwnerEndDrawsTheHoseAndTheZiplineLeavesItAloneWithoutShears() {
        try (HoseWorld w = new HoseWorld(dir)) {
            var a = w.hose(new BlockPos(0, 65, 0));
            var b = w.hose(new BlockPos(4, 65, 0));
            w.connect(a, b);
            // Looks down at the middle of the hose, then waits two ticks before the client-side
            // block entities are read.
            w.lookAt(new Vec3(2, 66.6, 4), new Vec3(2, 65.25, 0.5));
            w.tick(2);
            var clientA = (PhysicalHoseBlockEntity) Minecraft.getInstance().level.getBlockEntity(a.getBlockPos());
            var clientB = (PhysicalHoseBlockEntity) Minecraft.getInstance().level.getBlockEntity(b.getBlockPos());
            // At partial tick 0 only the owner end a gives render points (five of them); b gives
            // none.
            assertEquals(5, clientA.renderPoints(0).size());
            assertTrue(clientB.renderPoints(0).isEmpty(), "only the owner end draws");
            var frame = Minecraft.getInstance().levelRenderer.renderLevel(0);
            // The tube is drawn with the default appearance's hose texture in entityCutoutNoCull,
            // and the middle pieces in cutout.
            RenderType tube = RenderType.entityCutoutNoCull(FireHoseAppearances.get(FireHoseAppearances.DEFAULT).hoseTexture());
            assertFalse(frame.vertices(tube).isEmpty());
            assertFalse(frame.vertices(RenderType.cutout()).isEmpty(), "the baked middle pieces");

            // Forces the client to hover the hose's strand with no ride in progress. With an empty
            // hand onUse is not consumed and no ride starts; with shears it is consumed and
            // ridingRope becomes the strand.
            ZiplineClientManager.hoveringRope = a.bracketStrand;
            ZiplineClientManager.ridingRope = null;
            w.player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            w.tick(1);
            assertFalse(ZiplineClientManager.INSTANCE.onUse(1, 1, Minecraft.getInstance().options.keyUse).consumed());
            assertNull(ZiplineClientManager.ridingRope);
            w.player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
            w.tick(1);
            assertTrue(ZiplineClientManager.INSTANCE.onUse(1, 1, Minecraft.getInstance().options.keyUse).consumed());
            assertEquals(a.bracketStrand, ZiplineClientManager.ridingRope);
            // The hover is reset because it is static and would carry over into later tests.
            ZiplineClientManager.hoveringRope = null;
        }
    }
}
