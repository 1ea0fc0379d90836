/*
 * Plays the fluid coupling through a booted server and client, with most couplings set on physics
 * bodies allocated in the level. Each test gets a fresh world in its temp directory. The helpers
 * place couplings, make bodies whose plot cell lands at a given world corner, click blocks as the
 * player, and read fluid through the capability behind a coupling. Pairing runs through a search,
 * then an alignment constraint, then a fluid joint, and the end with the lower endpoint id acts as
 * owner. The upper field keeps the last upper body so that a test can move it.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

import static org.junit.jupiter.api.Assertions.*;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.content.fluids.nozzle.SprayParticleOptions;
import com.dortalin.createfirefightingadd.content.fluids.nozzle.SprayParticleType;
import com.dortalin.createfirefightingadd.content.kinetics.coupling.BallCouplingScreen;
import com.dortalin.createfirefightingadd.integration.sable.SableFluidCouplingBlockEntity;
import com.simibubi.create.AllItems;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.synaxis.api.SynaxisConstraints;

import java.nio.file.Path;
import java.util.List;

import net.createmod.catnip.outliner.LineOutline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The coupling's jobs, played through the stand-in host with couplings on bodies (Sable sub-levels). */
class FluidCouplingJobsTest {
    /**
     * JUnit makes a new instance for each test, so this initialiser boots the launcher before
     * every test.
     */
    final Launcher launcher = Launcher.boot(true);
    @TempDir Path world;
    ServerLevel level;
    ServerPlayer player;

    @BeforeEach void start() {
        level = launcher.startServer(world).overworld();
        player = launcher.localPlayer();
    }

    @AfterEach void stop() { if (launcher.server().isRunning()) launcher.stopServer(); }

    void tick(int n) { for (int i = 0; i < n; i++) launcher.tick(); }

    FluidCouplingBlockEntity at(BlockPos pos) { return (FluidCouplingBlockEntity) level.getBlockEntity(pos); }

    /** A coupling; a powered one gets a redstone block on its east side. */
    FluidCouplingBlockEntity put(BlockPos pos, Direction facing, boolean powered) {
        level.setBlockAndUpdate(pos, FluidCouplings.BLOCK.get().defaultBlockState().setValue(FluidCouplingBlock.FACING, facing));
        if (powered) level.setBlockAndUpdate(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        return at(pos);
    }

    /** A body whose plot cell sits at the world corner given. */
    ServerSubLevel body(double x, double y, double z) {
        ServerSubLevel body = SubLevelContainer.getContainer(level).allocateNewSubLevel(
                new Pose3d(new Vector3d(x, y, z), new Quaterniond(), new Vector3d()));
        BlockPos cell = cell(body);
        // With the rotation point on the cell's corner, the pose position becomes that corner's
        // world spot, which lets pair and the receptacle test place anchors by world height.
        body.logicalPose().rotationPoint().set(cell.getX(), cell.getY(), cell.getZ());
        return body;
    }

    /**
     * The coupling block sits 8 blocks in from the plot origin on every axis.
     */
    static BlockPos cell(ServerSubLevel body) { return body.plotOrigin().offset(8, 8, 8); }

    ServerSubLevel upper;

    /** Powered free couplings facing each other on two bodies, the upper anchor dy above. */
    FluidCouplingBlockEntity[] pair(double dy) {
        // The lower coupling faces up from y 64 and the upper one faces down from 64 + dy, so the
        // two anchors face each other across the gap.
        FluidCouplingBlockEntity lower = put(cell(body(0, 64, 0)), Direction.UP, true);
        upper = body(0, 64 + dy, 0);
        return new FluidCouplingBlockEntity[] { lower, put(cell(upper), Direction.DOWN, true) };
    }

    /**
     * The hit point is the centre of the clicked face: the block centre moved half a block along
     * the face normal.
     */
    void click(BlockPos pos, Direction face) {
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(.5)), face, pos, false));
    }

    IFluidHandler back(FluidCouplingBlockEntity be) {
        // The capability is asked on the side opposite the facing, which is the coupling's back,
        // where the tests fill fluid in.
        return level.getCapability(Capabilities.FluidHandler.BLOCK, be.getBlockPos(), be.facing().getOpposite());
    }

    @Test void placingFacesTheClickedFaceTakesPowerAndRegistersAFreeEndpoint() {
        BlockPos base = new BlockPos(0, 64, 0), pos = base.north();
        level.setBlockAndUpdate(base, Blocks.STONE.defaultBlockState());
        // The redstone block sits beside the spot the coupling will take, so the coupling is
        // powered as soon as it is placed.
        level.setBlockAndUpdate(pos.west(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FluidCouplings.ITEM.get()));
        // Clicking the stone's north face places the coupling at base.north, facing north.
        click(base, Direction.NORTH);
        BlockState state = level.getBlockState(pos);
        assertEquals(Direction.NORTH, state.getValue(FluidCouplingBlock.FACING));
        assertTrue(state.getValue(FluidCouplingBlock.POWERED));
        tick(1);
        FluidCouplingBlockEntity be = at(pos);
        // A coupling placed on plain ground is still the body-aware subclass.
        assertInstanceOf(SableFluidCouplingBlockEntity.class, be);
        assertEquals(FluidCouplingSettings.DEFAULT, be.settings());
        // After one tick the index finds the entity by its endpoint id.
        assertSame(be, FluidCouplingIndex.of(level).find(be.endpointId()));
        assertEquals(2, be.status(), "powered and searching");
        assertTrue(state.getBlock().getCloneItemStack(level, pos, state).is(FluidCouplings.ITEM.get()));
    }

    /**
     * Renders the screen once into a fresh GuiGraphics and returns the text it drew.
     */
    List<String> shown(BallCouplingScreen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 1);
        return graphics.drawnText();
    }

    /**
     * Buttons are found by their current text, so a button whose label changes after a press must
     * be named by its new label next time.
     */
    void press(BallCouplingScreen screen, String label, int times) {
        for (int i = 0; i < times; i++)
            screen.buttons().stream().filter(b -> b.getMessage().getString().equals(label)).findFirst().orElseThrow().onPress();
    }

    @Test void theMenuAppliesSettingsDisconnectsAndShowsTheStatus() {
        FluidCouplingBlockEntity[] pair = pair(.5);
        tick(5);
        player.moveTo(.5, 64, 2.5, 0, 0);
        click(pair[0].getBlockPos(), Direction.UP);
        BallCouplingScreen screen = assertInstanceOf(BallCouplingScreen.class, launcher.minecraft().screen);
        // The message supplier prints what was drawn if the check fails.
        assertTrue(shown(screen).containsAll(List.of("Status: Connected", "Redstone: on")), shown(screen)::toString);
        press(screen, "Disconnect", 1);
        assertNull(pair[0].pairId());
        assertNull(pair[1].pairId());
        // Twenty ticks fall within the cooldown, so neither end is partnered again yet even though
        // both are powered.
        tick(20);
        assertNull(pair[0].pairId(), "both ends wait out the cooldown");
        assertTrue(shown(screen).contains("Status: Searching"), shown(screen)::toString);
        // A hinge from -90 to 45 degrees, flipped; then a receptacle, which keeps that constraint.
        press(screen, "Joint: Ball", 1);
        press(screen, "-", 3);
        press(screen, "Range: as set", 1);
        press(screen, "Apply", 1);
        assertEquals(new FluidCouplingSettings(FluidCouplingInterfaces.FREE, 0, 1, -90, 45, true), pair[0].settings());
        press(screen, "Interface: Free", 1);
        // Once the interface is no longer Free, the screen offers no joint choice, so no button
        // label starts with Joint.
        assertTrue(screen.buttons().stream().noneMatch(b -> b.getMessage().getString().startsWith("Joint")));
        press(screen, "Apply", 1);
        assertEquals(FluidCouplingInterfaces.RECEPTACLE, pair[0].settings().type());
        // The receptacle keeps the −90 lower bound set for the hinge.
        assertEquals(-90, pair[0].settings().lower());
    }

    /**
     * Counts only line outlines, the kind the anchor square is drawn with.
     */
    static long lines() {
        return Outliner.getInstance().getOutlines().values().stream().filter(e -> e.getOutline() instanceof LineOutline).count();
    }

    @Test void theWrenchRaisesAFreeAnchorShownByItsOutline() {
        FluidCouplingBlockEntity be = put(new BlockPos(0, 64, 0), Direction.UP, false);
        // The client's outliner outlives worlds: lines shown before this one would fade out while it is counted.
        Outliner.getInstance().getOutlines().clear();
        long before = lines();
        // Standing above the coupling with pitch 90, the player looks straight down at its top
        // face.
        player.moveTo(.5, 65, .5, 0, 90);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AllItems.WRENCH.get()));
        // Each wrench click raises the height by one and wraps after 4, so five clicks end back at
        // 0.
        for (int height = 1; height <= 5; height++) {
            click(be.getBlockPos(), Direction.UP);
            assertEquals(height % 5, be.settings().height());
        }
        // A sixth click sets height 1, whose anchor outline the next lines count.
        click(be.getBlockPos(), Direction.UP);
        tick(2);
        // The four new lines form the anchor square, and the two ticks let the client draw them.
        assertEquals(before + 4, lines());
        // Height 1 puts the outlined anchor square at 12 px.
        FluidCouplingBlockEntity client = (FluidCouplingBlockEntity) launcher.minecraft().level.getBlockEntity(be.getBlockPos());
        // This reads the client's copy of the entity, where 12 px is 12/16 = .75 above the block's
        // floor at 64.
        assertEquals(64.75, client.localAnchor().y, 1e-9);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        tick(1);
        // Emptying the hand removes the outline after a tick.
        assertEquals(before, lines());
    }

    @Test void poweredCouplingsOnTwoBodiesAlignJoinAndCarryFluid() {
        FluidCouplingBlockEntity[] pair = pair(1);
        // An unpowered coupling sits behind each end, facing away from it, so fluid that crosses
        // the joint collects in it.
        FluidCouplingBlockEntity[] behind = { put(pair[0].getBlockPos().below(), Direction.DOWN, false),
                put(pair[1].getBlockPos().above(), Direction.UP, false) };
        tick(5);
        assertNotNull(pair[0].pairId());
        assertEquals(pair[0].pairId(), pair[1].pairId());
        SynaxisConstraints constraints = SynaxisConstraints.of(level);
        // Partnered but still a block apart, the ends are held so far only by the alignment
        // constraint; status 3 marks that stage.
        assertEquals(List.of("createfirefightingadd:coupling_alignment"), owners(constraints), "a drive pulls the bodies");
        assertEquals(3, pair[0].status(), "partnered, not connected");
        // The physics closes the gap: the upper body comes down half a block.
        upper.logicalPose().position().sub(0, .5, 0);
        tick(3);
        assertTrue(pair[0].active() && pair[1].active());
        assertEquals(List.of("createfirefightingadd:fluid_coupling"), owners(constraints));
        // The owner is the end with the smaller endpoint id.
        int owner = pair[0].endpointId().compareTo(pair[1].endpointId()) < 0 ? 0 : 1;
        // Both ends accept fluid into their backs, 500 mB into the owner and 200 mB into the
        // other.
        assertEquals(500, back(pair[owner]).fill(new FluidStack(Fluids.WATER, 500), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(200, back(pair[1 - owner]).fill(new FluidStack(Fluids.WATER, 200), IFluidHandler.FluidAction.EXECUTE));
        tick(6);
        // After six ticks each amount has crossed: fluid put into the owner shows up behind the
        // other end, and the reverse.
        assertEquals(500, behind[1 - owner].getBufferedFluid().getAmount());
        assertEquals(200, behind[owner].getBufferedFluid().getAmount(), "either end's fluid arrives behind the other");
        // Losing power on either end disconnects both.
        level.removeBlock(pair[1].getBlockPos().east(), false);
        tick(2);
        assertNull(pair[0].pairId());
        // The fluid joint constraint is gone along with the pair.
        assertEquals(List.of(), owners(constraints));
    }

    /**
     * Reads each record's owner system name from key.owner.system, in record order.
     */
    static List<String> owners(SynaxisConstraints constraints) {
        return constraints.records().stream()
                .map(record -> record.getCompound("key").getCompound("owner").getString("system")).toList();
    }

    @Test void pairsSurviveUnloadsAndAnEndRemovedMeanwhileIsDroppedOnLoad() throws Exception {
        FluidCouplingBlockEntity[] pair = pair(.5);
        tick(5);
        BlockPos a = pair[0].getBlockPos(), b = pair[1].getBlockPos();
        // Unloading both ends removes the joint constraint from the level, while the pair itself
        // is kept.
        level.unloadChunk(a);
        level.unloadChunk(b);
        tick(1);
        assertEquals(List.of(), owners(SynaxisConstraints.of(level)));
        level.loadChunk(a);
        level.loadChunk(b);
        tick(5);
        // After reload, both ends come back active with the same pair id and a fluid joint rather
        // than a fresh alignment.
        assertTrue(at(a).active() && at(b).active());
        assertEquals(at(a).pairId(), at(b).pairId());
        assertEquals(List.of("createfirefightingadd:fluid_coupling"), owners(SynaxisConstraints.of(level)));
        // Brief absences of the owner, each under 200 ticks, add up to no timeout on the other end.
        BlockPos owning = at(a).endpointId().compareTo(at(b).endpointId()) < 0 ? a : b;
        var kept = at(a).pairId();
        // Three absences of 80 ticks add up to 240, which is over 200, yet each one is under 200,
        // so the other end keeps the pair.
        for (int i = 0; i < 3; i++) { level.unloadChunk(owning); tick(80); level.loadChunk(owning); tick(5); }
        assertEquals(kept, at(a).pairId());
        assertEquals(kept, at(b).pairId());
        // The joint is saved as a Synaxis record owned by the coupling feature.
        launcher.server().saveAll();
        // NBT list type 10 holds compounds, and the only record is the joint.
        CompoundTag owner = saved("synaxis_constraints").getList("records", 10).getCompound(0).getCompound("key").getCompound("owner");
        assertEquals("synaxis:system", owner.getString("type"));
        assertEquals("createfirefightingadd:fluid_coupling", owner.getString("system"));
        // b is away while a is broken: the dissolution is recorded, and b drops the pair when it loads.
        String pairId = at(a).pairId().toString();
        level.unloadChunk(b);
        // a is removed while b's chunk is unloaded, so the dissolved pair id is stored for b to
        // find.
        level.removeBlock(a, false);
        launcher.server().saveAll();
        // NBT list type 8 holds strings, here the id of the dissolved pair.
        assertEquals(pairId, saved("createfirefightingadd_fluid_coupling_couplings").getList("Invalidated", 8).getString(0));
        level.loadChunk(b);
        tick(2);
        // When b loads, it checks the stored list and drops its pair.
        assertNull(at(b).pairId());
        launcher.server().saveAll();
        // Once b has dropped the pair its entry is cleared, so the next save holds an empty list.
        assertTrue(saved("createfirefightingadd_fluid_coupling_couplings").getList("Invalidated", 8).isEmpty());
    }

    CompoundTag saved(String name) throws Exception {
        // Reads the compressed saved-data file for name under the world's data folder and returns
        // its data compound.
        return NbtIo.readCompressed(world.resolve("data/" + name + ".dat"), NbtAccounter.unlimitedHeap()).getCompound("data");
    }

    @Test void aReceptacleAimsAtItsNozzleFlowTurnsItsGearAndADrogueDeploysBeforeItSearches() {
        // The nozzle's tip sits one block up and one block along the receptacle's +Z from its pivot: 45 degrees.
        FluidCouplingBlockEntity receptacle = put(cell(body(0, 64, 0)), Direction.UP, true);
        upper = body(0, 64.6875 + 1 + .4671875, 1);
        FluidCouplingBlockEntity nozzle = put(cell(upper), Direction.DOWN, true);
        FluidCouplingBlockEntity sink = put(nozzle.getBlockPos().above(), Direction.UP, false);
        receptacle.applySettings(0, FluidCouplingInterfaces.RECEPTACLE.ordinal(), -45, 45, false);
        nozzle.applySettings(0, FluidCouplingInterfaces.BOOM_NOZZLE.ordinal(), -45, 45, false);
        // Thirty ticks give the search time to partner the two ends and the receptacle time to
        // turn toward the nozzle.
        tick(30);
        assertEquals(nozzle.endpointId(), receptacle.partnerId());
        assertEquals(45, receptacle.pitch(1), .1);
        // Moving the upper body .6 down and .6 back along Z brings the nozzle onto the receptacle
        // so that they connect.
        upper.logicalPose().position().sub(0, .6, .6);
        tick(3);
        assertTrue(receptacle.active());
        back(receptacle).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        FluidCouplingBlockEntity client = (FluidCouplingBlockEntity) launcher.minecraft().level.getBlockEntity(receptacle.getBlockPos());
        float fastest = 0;
        // The gear phase is read on the client copy, and the largest per-tick change over 12 ticks
        // is the one compared.
        for (int i = 0; i < 12; i++) {
            float phase = client.gearPhase(1);
            tick(1);
            fastest = Math.max(fastest, client.gearPhase(1) - phase);
        }
        assertEquals(10, fastest, 1e-3, "100 mB a tick turns the gear 10 degrees a tick");
        // All 1000 mB have passed through to the sink behind the nozzle.
        assertEquals(1000, sink.getBufferedFluid().getAmount());
        // An established passive end keeps its pair without power.
        level.removeBlock(nozzle.getBlockPos().east(), false);
        tick(2);
        assertTrue(receptacle.active());

        // The drogue pair sits on bodies at x 8, clear of the first pair.
        FluidCouplingBlockEntity drogue = put(cell(body(8, 64, 0)), Direction.UP, true);
        FluidCouplingBlockEntity probe = put(cell(body(8, 64.5625 + 1 + .375, 0)), Direction.DOWN, true);
        drogue.applySettings(0, FluidCouplingInterfaces.HOSE_DROGUE.ordinal(), -45, 45, false);
        probe.applySettings(0, FluidCouplingInterfaces.HOSE_PROBE.ordinal(), -45, 45, false);
        tick(10);
        // After 10 ticks the drogue is half deployed and has not searched yet; twelve more ticks
        // let it finish and partner the probe.
        assertEquals(.5f, drogue.deployment(1), 1e-5);
        assertNull(drogue.partnerId(), "no search before the drogue is out");
        tick(12);
        assertEquals(probe.endpointId(), drogue.partnerId());
    }

    /** Model vertices drawn within 1.5 blocks of a point. */
    static long near(MultiBufferSource.BufferSource frame, Vec3 at) {
        return frame.vertices(RenderType.cutoutMipped()).stream().filter(v -> v.distanceTo(at) < 1.5).count();
    }

    @Test void eachInterfaceIsDrawnWithItsModelAndAConnectedFreePairWithItsHoseAndRing() {
        // parts gives, for each interface in ordinal order, how many 24-vertex boxes its model
        // draws near its block.
        int[] parts = { 1, 3, 2, 29, 1 };
        // The couplings are placed 4 blocks apart along x, so the 1.5-block counts around them do
        // not overlap.
        for (FluidCouplingInterfaces type : FluidCouplingInterfaces.values())
            put(new BlockPos(type.ordinal() * 4, 64, 0), Direction.UP, false).applySettings(0, type.ordinal(), -45, 45, false);
        FluidCouplingBlockEntity[] pair = pair(.5);
        tick(5);
        // With yaw 0 the player at z −3 faces +Z, toward the row.
        player.moveTo(8, 66, -3, 0, 0);
        tick(1);
        var frame = launcher.minecraft().levelRenderer.renderLevel(1);
        for (FluidCouplingInterfaces type : FluidCouplingInterfaces.values())
            assertEquals(24 * parts[type.ordinal()], near(frame, new Vec3(type.ordinal() * 4 + .5, 64.5, .5)), type.name());
        // The owner (lower endpoint id) draws its base, the ring and the hose.
        FluidCouplingBlockEntity owner = pair[0].endpointId().compareTo(pair[1].endpointId()) < 0 ? pair[0] : pair[1];
        Vec3 centre = Vec3.atCenterOf(owner.getBlockPos());
        player.moveTo(centre.x, centre.y, centre.z - 3, 0, 0);
        tick(1);
        frame = launcher.minecraft().levelRenderer.renderLevel(1);
        // The 48 vertices make two boxes, the base and the ring, and the hose adds more to the
        // frame.
        assertEquals(48, near(frame, centre), "base and ring");
        assertTrue(frame.vertexCount() > 48, "and the hose");
    }

    @Test void theSprayParticleTypeIsRegistered() {
        // The type is looked up under the mod's spray path and must be the same object the options
        // report.
        var type = BuiltInRegistries.PARTICLE_TYPE.get(CreateFireFightingAdd.path("spray"));
        assertInstanceOf(SprayParticleType.class, type);
        assertSame(type, SprayParticleOptions.INSTANCE.getType());
        // The type asks to bypass the client's particle limiter.
        assertTrue(type.getOverrideLimiter());
    }
}
