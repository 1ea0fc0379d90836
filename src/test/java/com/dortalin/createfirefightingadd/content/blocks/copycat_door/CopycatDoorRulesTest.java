/*
 * Checks the geometry and pairing rules of the copycat doors. It covers trapdoor orientation for
 * every face and hinge pair, the choice of placement hinge, the swing transform and collision
 * shape at a given progress, the boxes of sliding and folding leaves, and which neighbour a short
 * door pairs with. The static initialiser calls Launcher.boot(true) once, before any test calls a
 * CopycatDoors getter. The helper box turns a part's local bounds and transform into a world box,
 * and near compares boxes within 1e-4 and points within 1e-5.
 */
package com.dortalin.createfirefightingadd.content.blocks.copycat_door;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** The rules the door jobs rest on: DoorGeometry and the short doors' pairing. */
class CopycatDoorRulesTest {
	static { Launcher.boot(true); }
	/**
	 * Panel thickness; every expected slab below is built from it.
	 */
	static final double T = DoorGeometry.THICKNESS;

	/**
	 * Goes through DoorGeometry.orient rather than setting properties directly, so the tests also
	 * exercise orient's refusal of a hinge along the normal.
	 */
	static BlockState trapdoor(Direction normal, Direction hinge) {
		return DoorGeometry.orient(CopycatDoors.TRAPDOOR.get().defaultBlockState(), normal, hinge);
	}

	/**
	 * Only FACING and HINGE are set; OPEN, HALF and any other property keep the block's defaults,
	 * which the matches test varies one at a time.
	 */
	static BlockState sliding(Direction facing, DoorHingeSide hinge) {
		return CopycatDoors.SLIDING.get().defaultBlockState().setValue(DoorBlock.FACING, facing).setValue(DoorBlock.HINGE, hinge);
	}

	/** The world box of a part: its bounds' eight corners through its transform. */
	static AABB box(DoorGeometry.Part part) {
		AABB b = part.bounds(), out = null;
		// The three low bits of c pick min or max per axis: bit 1 for x, bit 2 for y, bit 4 for z,
		// so c = 5 gives (maxX, minY, maxZ). All eight corners are needed because a rotation can
		// carry any of them to an extreme.
		for (int c = 0; c < 8; c++) {
			Vec3 p = DoorGeometry.point(part.transform(), (c & 1) == 0 ? b.minX : b.maxX, (c & 2) == 0 ? b.minY : b.maxY, (c & 4) == 0 ? b.minZ : b.maxZ);
			// The first corner seeds a zero-size box, and each later corner widens it with minmax.
			out = out == null ? new AABB(p, p) : out.minmax(new AABB(p, p));
		}
		return out;
	}

	/**
	 * Compares each axis's min and max separately; the message supplier is only evaluated when an
	 * assertion fails.
	 */
	static void near(AABB expected, AABB actual) {
		for (Direction.Axis a : Direction.Axis.values()) {
			assertEquals(expected.min(a), actual.min(a), 1e-4, actual::toString);
			assertEquals(expected.max(a), actual.max(a), 1e-4, actual::toString);
		}
	}

	static void near(Vec3 expected, Vec3 actual) { assertTrue(expected.distanceTo(actual) < 1e-5, actual::toString); }

	/**
	 * Tries all 36 normal and hinge pairs. The 12 pairs whose hinge lies on the normal's axis,
	 * including the normal itself and its opposite, must return the very default state unchanged.
	 */
	@Test void orientPutsTheHingeOnEveryEdgeOfEveryFaceAndRefusesAHingeAlongTheNormal() {
		for (Direction normal : Direction.values())
			for (Direction hinge : Direction.values()) {
				BlockState state = trapdoor(normal, hinge);
				if (hinge.getAxis() == normal.getAxis()) {
					assertSame(CopycatDoors.TRAPDOOR.get().defaultBlockState(), state);
					continue;
				}
				assertEquals(normal, state.getValue(MultidirectionalTrapdoorBlock.NORMAL));
				assertEquals(hinge, DoorGeometry.hingeSide(state));
				// the closed panel lies against the normal's face, its hinge edge on the hinge side
				AABB closed = DoorGeometry.shape(state).bounds();
				// The closed panel is exactly T deep along the normal's axis.
				assertEquals(T, closed.max(normal.getAxis()) - closed.min(normal.getAxis()), 1e-9);
				boolean positive = normal.getAxisDirection() == Direction.AxisDirection.POSITIVE;
				// A positive normal puts the panel's max at 1 (EAST: maxX = 1). A negative one
				// puts its min at 0 (NORTH: 1 - minZ = 1, so minZ = 0, matching the NORTH box
				// checked later).
				assertEquals(1, positive ? closed.max(normal.getAxis()) : 1 - closed.min(normal.getAxis()), 1e-9);
			}
	}

	@Test void placementHingeTakesTheFurthestSideAcrossTheNormalElseTheFallback() {
		// The NORTH normal removes z, leaving x = .3 and y = -.1; x has the larger magnitude and
		// is positive, so EAST. Next, the EAST normal removes x, leaving y = .2 and z = -.1, so
		// UP.
		assertEquals(Direction.EAST, DoorGeometry.placementHinge(Direction.NORTH, new Vec3(.3, -.1, .5), Direction.SOUTH));
		assertEquals(Direction.UP, DoorGeometry.placementHinge(Direction.EAST, new Vec3(.4, .2, -.1), Direction.SOUTH));
		// With a zero offset, the UP face returns the given fallback, while the SOUTH wall returns
		// DOWN rather than the fallback.
		assertEquals(Direction.WEST, DoorGeometry.placementHinge(Direction.UP, Vec3.ZERO, Direction.WEST), "a middle click: the player's facing");
		assertEquals(Direction.DOWN, DoorGeometry.placementHinge(Direction.SOUTH, Vec3.ZERO, Direction.WEST), "on a wall: down");
	}

	@Test void aSwingingPanelTurnsAboutItsHingeAndItsShapeFollowsOpen() {
		BlockState closed = trapdoor(Direction.NORTH, Direction.WEST);
		// The hinge line sits half a thickness in from both the hinge face and the normal face.
		float pivot = DoorGeometry.THICKNESS / 2;
		// The free edge of the first part at progress .5; closed, this corner would be at (1, 0,
		// pivot).
		Vec3 far = DoorGeometry.point(DoorGeometry.parts(closed, .5F).getFirst().transform(), 1, 0, pivot);
		// halfway the free edge is 45 degrees round, at its full distance from the pivot line
		assertEquals(far.x - pivot, far.z - pivot, 1e-5);
		// The free edge keeps its radius of 1 - pivot from the hinge line; equal x and z offsets
		// from the line mean 45 degrees.
		assertEquals(1 - pivot, Math.hypot(far.x - pivot, far.z - pivot), 1e-5);
		near(new AABB(0, 0, 0, 1, 1, T), DoorGeometry.shape(closed).bounds());
		// Open, the NORTH panel hinged WEST turns into an x slab along the west face.
		near(new AABB(0, 0, 0, T, 1, 1), DoorGeometry.shape(closed.setValue(CopycatDoorBlock.OPEN, true)).bounds());
		// axis returns the bottom and top ends of the hinge line.
		Vec3[] axis = DoorGeometry.axis(closed);
		near(new Vec3(pivot, 0, pivot), axis[0]);
		near(new Vec3(pivot, 1, pivot), axis[1]);
	}

	@Test void shortDoorsCloseOnTheFaceBehindThemAndSlideOrFoldTowardsTheHinge() {
		// A NORTH-facing short door closes on the south face (z from 1 - T to 1), and an
		// EAST-facing one on the west face.
		near(new AABB(0, 0, 1 - T, 1, 1, 1), DoorGeometry.shape(sliding(Direction.NORTH, DoorHingeSide.LEFT)).bounds());
		near(new AABB(0, 0, 0, T, 1, 1), DoorGeometry.shape(sliding(Direction.EAST, DoorHingeSide.LEFT)).bounds());

		// closed, a folding door's two leaves tile the panel
		List<DoorGeometry.Part> leaves = DoorGeometry.slidingParts(Direction.NORTH, false, true, 0);
		// The third argument true selects the folding leaves. Closed, they split the panel at x =
		// .5, and both run in y from -1/512 to 1 - 1/512 rather than 0 to 1.
		near(new AABB(0, -1 / 512., 1 - T, .5, 1 - 1 / 512., 1), box(leaves.get(0)));
		near(new AABB(.5, -1 / 512., 1 - T, 1, 1 - 1 / 512., 1), box(leaves.get(1)));
		// open, both fold up against the hinge jamb, half a block deep
		for (boolean right : new boolean[] {false, true})
			for (DoorGeometry.Part leaf : DoorGeometry.slidingParts(Direction.NORTH, right, true, 1)) {
				AABB box = box(leaf);
				double hinge = right ? 1 : 0;
				// Both x bounds of each leaf lie within .2 of the hinge jamb (x = 0 for left, 1
				// for right), and the leaf starts past z = .45.
				assertTrue(Math.abs(box.minX - hinge) < .2 && Math.abs(box.maxX - hinge) < .2 && box.minZ > .45, box::toString);
			}
		// a right-hinged slider goes east, 13/16 at full progress, after stepping out north by 1/32
		near(new AABB(13 / 16., 0, 1 - T - 1 / 32., 29 / 16., 1, 1 - 1 / 32.), box(DoorGeometry.slidingParts(Direction.NORTH, true, false, 1).getFirst()));
		// The SOUTH frame carries the local origin to the block's x = 1 corner.
		Matrix4f frame = DoorGeometry.slidingFrame(Direction.SOUTH);
		near(new Vec3(1, 0, 0), DoorGeometry.point(frame, 0, 0, 0));
	}

	@Test void partnersSitOnTheSideAwayFromTheHingeAndMatchOnlyAnOppositeHingeOfTheSameDoor() {
		BlockPos pos = BlockPos.ZERO;
		BlockState left = sliding(Direction.NORTH, DoorHingeSide.LEFT), right = sliding(Direction.NORTH, DoorHingeSide.RIGHT);
		// The partner is one block away from the hinge: a LEFT NORTH door pairs east, a RIGHT one
		// west, and a LEFT EAST door south.
		assertEquals(pos.east(), ShortSlidingDoorBlock.partnerPos(pos, left));
		assertEquals(pos.west(), ShortSlidingDoorBlock.partnerPos(pos, right));
		assertEquals(pos.south(), ShortSlidingDoorBlock.partnerPos(pos, sliding(Direction.EAST, DoorHingeSide.LEFT)));

		// A pair needs the same block, facing and half with opposite hinges; OPEN is ignored.
		// Stone and the trapdoor give false rather than an error, and so does a folding door's
		// state with the opposite hinge.
		assertTrue(ShortSlidingDoorBlock.matches(left, right));
		assertTrue(ShortSlidingDoorBlock.matches(left, right.setValue(CopycatDoorBlock.OPEN, true)), "open or not");
		assertFalse(ShortSlidingDoorBlock.matches(left, left));
		assertFalse(ShortSlidingDoorBlock.matches(left, sliding(Direction.SOUTH, DoorHingeSide.RIGHT)));
		assertFalse(ShortSlidingDoorBlock.matches(left, right.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER)));
		assertFalse(ShortSlidingDoorBlock.matches(left, CopycatDoors.FOLDING.get().defaultBlockState().setValue(DoorBlock.HINGE, DoorHingeSide.RIGHT)));
		assertFalse(ShortSlidingDoorBlock.matches(left, Blocks.STONE.defaultBlockState()));
		assertFalse(ShortSlidingDoorBlock.matches(left, CopycatDoors.TRAPDOOR.get().defaultBlockState()));
	}
}
