/*
 * Checks the coupling helpers in two ways: four tests call the geometry, settings, interface and
 * deployment helpers directly with fixed inputs and exact expected values, and the last boots the
 * Launcher, starts a server in a temporary world folder and places real coupling blocks. The
 * helper put does that placing: it sets the block at (x, 64, 0), reads back its block entity and
 * applies settings whose interface is picked by enum ordinal. The search test ticks once after
 * placing and again after reloading, before it queries the index. It stops the server in a finally
 * block so that a failed assertion does not leave it running.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The rules the coupling jobs rest on: geometry, saved settings, which interfaces pair, deployment and the search. */
class FluidCouplingRulesTest {
    /**
     * Compares by distance rather than exact equality, because rotated vectors pick up rounding
     * error; the message shows both vectors.
     */
    static void near(Vec3 expected, Vec3 actual) { assertTrue(expected.distanceTo(actual) < 1e-9, expected + " vs " + actual); }

    @Test void geometryTurnsModelSpaceToEachFacingAndBack() {
        // p has a component on every axis and lies outside the unit cube, so the round trip
        // exercises all three axes of each rotation.
        Vec3 x = new Vec3(1, 0, 0), y = new Vec3(0, 1, 0), z = new Vec3(0, 0, 1), p = new Vec3(.3, -.7, 2);
        for (Direction facing : Direction.values()) {
            // Model +Y goes along the facing, and the turn is proper: X x Y = Z.
            near(Vec3.atLowerCornerOf(facing.getNormal()), FluidCouplingGeometry.orient(y, facing));
            // Mapping +Y to the facing alone would also pass for a mirrored basis; requiring
            // orient(x) cross orient(y) to equal orient(z) rules out a reflection.
            near(FluidCouplingGeometry.orient(z, facing), FluidCouplingGeometry.orient(x, facing).cross(FluidCouplingGeometry.orient(y, facing)));
            near(p, FluidCouplingGeometry.unorient(FluidCouplingGeometry.orient(p, facing), facing));
            // modelPoint takes pixel coordinates (16 per block), so the model centre (8, 8, 8)
            // maps to the block centre (.5, .5, .5) whatever the facing.
            near(new Vec3(.5, .5, .5), FluidCouplingGeometry.modelPoint(new Vec3(8, 8, 8), facing));
        }
        // The top centre (8, 16, 8) is 8 pixels along model +Y; for NORTH that direction is -Z, so
        // the point is (.5, .5, .5 - .5) = (.5, .5, 0).
        near(new Vec3(.5, .5, 0), FluidCouplingGeometry.modelPoint(new Vec3(8, 16, 8), Direction.NORTH));
        // Pitch follows the axis and stays within -45..67.5; nothing to aim at gives 0.
        assertEquals(45, FluidCouplingGeometry.pitchToward(new Vec3(0, 1, 1)), 1e-9);
        // Straight along +Z lies beyond the upper bound, so the result is held at 67.5; -Z is held
        // at the lower bound of -45 in the same way.
        assertEquals(67.5, FluidCouplingGeometry.pitchToward(z), 1e-9);
        assertEquals(-45, FluidCouplingGeometry.pitchToward(z.scale(-1)), 1e-9);
        assertEquals(0, FluidCouplingGeometry.pitchToward(x));
        // NaN is replaced by 0 rather than passed on to the caller.
        assertEquals(0, FluidCouplingGeometry.clampPitch(Double.NaN));
        // The receptacle contact sits on the centre line, 3 pixels below the top face.
        near(new Vec3(8, 13, 8), FluidCouplingGeometry.receptacleContact(0));
        // Height 4 puts the free anchor at y = 24 pixels, half a block above the top face; 4 is
        // the highest height accepted, and 5 throws.
        near(new Vec3(8, 24, 8), FluidCouplingGeometry.freeAnchor(4));
        assertThrows(IllegalArgumentException.class, () -> FluidCouplingGeometry.freeAnchor(5));
        // Opposed normals give the first normal as the ring axis, centred between the anchors.
        FluidCouplingGeometry.Ring ring = FluidCouplingGeometry.ring(new Vec3(0, 0, 0), new Vec3(0, 1, 0), y, y.scale(-1));
        near(y, ring.axis());
        near(new Vec3(0, .5, 0), ring.center());
        // With every input at zero the axis still comes out as +Y rather than NaN.
        near(y, FluidCouplingGeometry.ring(Vec3.ZERO, Vec3.ZERO, Vec3.ZERO, Vec3.ZERO).axis());
    }

    @Test void settingsSaveLoadAndClampWhatTheyRead() {
        // Arguments in order: interface, height, free mode, lower limit, upper limit and the flag.
        FluidCouplingSettings hinge = new FluidCouplingSettings(FluidCouplingInterfaces.HOSE_PROBE, 3, 1, -90, 120, true);
        assertEquals(hinge, FluidCouplingSettings.load(hinge.save()));
        assertEquals(FluidCouplingSettings.DEFAULT, FluidCouplingSettings.load(new CompoundTag()));
        CompoundTag odd = new CompoundTag();
        // An interface id that is not known falls back to FREE.
        odd.putString("Interface", "createfirefightingadd:nope");
        odd.putInt("Height", 9);
        odd.putInt("FreeMode", -3);
        odd.putInt("Lower", 200);
        odd.putInt("Upper", 10);
        // Traced: Height 9 is capped at 4, FreeMode -3 is raised to 0, Lower 200 is capped at 180,
        // and Upper 10 is raised to the lower limit, 180.
        assertEquals(new FluidCouplingSettings(FluidCouplingInterfaces.FREE, 4, 0, 180, 180, false), FluidCouplingSettings.load(odd));
        CompoundTag bare = new CompoundTag();
        bare.putInt("Height", 1);
        // When only Height is present it is kept as 1, and the other fields read as FREE, 0, 0, 0
        // and false.
        assertEquals(new FluidCouplingSettings(FluidCouplingInterfaces.FREE, 1, 0, 0, 0, false), FluidCouplingSettings.load(bare));
        // The loader clamps bad values, but the constructor rejects them outright: here a height
        // of 0 and a lower limit of 10 above an upper limit of 5.
        assertThrows(IllegalArgumentException.class, () -> new FluidCouplingSettings(FluidCouplingInterfaces.FREE, 0, 0, 10, 5, false));
        // Hoses lock, hard booms hinge over the pitch range, free couplings use what was set.
        assertEquals(new FluidCouplingSettings.Constraint(2, 0, 0, false, false), hinge.constraint());
        assertEquals(new FluidCouplingSettings.Constraint(1, -45, 67.5, false, true), hinge.withInterface(FluidCouplingInterfaces.BOOM_NOZZLE).constraint());
        assertEquals(new FluidCouplingSettings.Constraint(1, -90, 120, true, false), hinge.withInterface(FluidCouplingInterfaces.FREE).constraint());
    }

    @Test void onlyMatchingInterfacesPair() {
        List<List<FluidCouplingInterfaces>> pairs = List.of(List.of(FluidCouplingInterfaces.FREE, FluidCouplingInterfaces.FREE),
                List.of(FluidCouplingInterfaces.RECEPTACLE, FluidCouplingInterfaces.BOOM_NOZZLE),
                List.of(FluidCouplingInterfaces.HOSE_DROGUE, FluidCouplingInterfaces.HOSE_PROBE));
        // Every ordered pair of interfaces is checked against the unordered pair list, so accepts
        // must be symmetric; null is always refused.
        for (FluidCouplingInterfaces a : FluidCouplingInterfaces.values()) {
            assertFalse(a.accepts(null));
            for (FluidCouplingInterfaces b : FluidCouplingInterfaces.values())
                assertEquals(pairs.contains(List.of(a, b)) || pairs.contains(List.of(b, a)), a.accepts(b), a + " with " + b);
        }
    }

    @Test void aDrogueDeploysOverTwentyTicksAndStaysWithinItsTravel() {
        // clamp keeps progress within 0..1 and turns NaN into 0.
        assertEquals(0, HoseDeployment.clamp(Float.NaN));
        assertEquals(1, HoseDeployment.clamp(3));
        // A step that would overshoot lands exactly on 1.
        assertEquals(1, HoseDeployment.step(.95f, true), 1e-6);
        float progress = 0;
        // Nineteen steps from 0 are not yet ready and the twentieth is, so a deployment takes 20
        // ticks.
        for (int i = 0; i < 19; i++) progress = HoseDeployment.step(progress, true);
        assertFalse(HoseDeployment.ready(progress));
        assertTrue(HoseDeployment.ready(HoseDeployment.step(progress, true)));
    }

    /**
     * JUnit supplies a fresh folder for the server's world save.
     */
    @TempDir Path world;

    @Test void theSearchFindsCompatibleEndpointsInRangeNearestFirst() {
        Launcher launcher = Launcher.boot(true);
        ServerLevel level = launcher.startServer(world).overworld();
        try {
            // The first two anchors straddle the cell boundary at x = 0.
            FluidCouplingBlockEntity free = put(level, -1, FluidCouplingInterfaces.FREE), near = put(level, 0, FluidCouplingInterfaces.FREE);
            put(level, 1, FluidCouplingInterfaces.FREE);
            put(level, 3, FluidCouplingInterfaces.FREE);
            // The nozzles are placed out of distance order (7 before 4), so the nearest-first
            // order in the result comes from sorting, not from placement order.
            FluidCouplingBlockEntity receptacle = put(level, 5, FluidCouplingInterfaces.RECEPTACLE),
                    second = put(level, 7, FluidCouplingInterfaces.BOOM_NOZZLE), first = put(level, 4, FluidCouplingInterfaces.BOOM_NOZZLE);
            put(level, 8, FluidCouplingInterfaces.BOOM_NOZZLE);
            launcher.tick();
            FluidCouplingIndex index = FluidCouplingIndex.of(level);
            // Free couplings search a 1.5 cube (the one at x = 1 is 2 away); locking ones a radius of 3 (the nozzle at
            // x = 8 is 3.07 away), compatible types only (not the free one at x = 3), nearest first.
            assertEquals(List.of(near), index.nearby(free));
            assertEquals(List.of(first, second), index.nearby(receptacle));
            // Removing the block takes its entity out of the index, and free is left with no
            // partner.
            level.removeBlock(near.getBlockPos(), false);
            assertEquals(List.of(), index.nearby(free));
            // A copy carrying the same endpoint id takes a new one; the first keeps its place.
            FluidCouplingBlockEntity copy = put(level, 20, FluidCouplingInterfaces.FREE);
            // The tag is saved, given free's endpoint id and loaded back, so two live entities
            // claim the same id.
            CompoundTag tag = copy.saveWithoutMetadata(level.registryAccess());
            tag.putUUID("CouplingEndpoint", free.endpointId());
            copy.loadWithComponents(tag, level.registryAccess());
            launcher.tick();
            assertNotEquals(free.endpointId(), copy.endpointId());
            // The clash is settled on the tick: the newcomer gets a new id and the index still
            // maps the old id to the original entity.
            assertSame(free, index.find(free.endpointId()));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running into the
            // next test.
            launcher.stopServer();
        }
    }

    /**
     * The block entity is read back right after setBlockAndUpdate and cast; the second argument to
     * applySettings chooses the interface by its ordinal.
     */
    static FluidCouplingBlockEntity put(ServerLevel level, int x, FluidCouplingInterfaces type) {
        BlockPos pos = new BlockPos(x, 64, 0);
        level.setBlockAndUpdate(pos, FluidCouplings.BLOCK.get().defaultBlockState());
        FluidCouplingBlockEntity be = (FluidCouplingBlockEntity) level.getBlockEntity(pos);
        be.applySettings(0, type.ordinal(), -45, 45, false);
        return be;
    }
}
