/*
 * Plays the copycat doors through a booted Launcher as a player would: placing trapdoors and
 * paired short doors, adding and removing material, opening by hand and by redstone, turning with
 * the wrench and under structure transforms, behaviour on a contraption, and client rendering.
 * Each test gets a fresh server on a temporary world, a player facing north, cleared outlines, and
 * a 5 by 3 stone floor at y 64 under the doors' row at y 65; stop shuts the server after each
 * test. The click helpers aim at chosen faces and points, so facing and hinge side follow from
 * where a click lands.
 */
package com.dortalin.createfirefightingadd.content.blocks.copycat_door;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.decoration.slidingDoor.DoorControl;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.render.PonderRenderTypes;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The copycat doors' jobs, played through the stand-in host as a player would. */
class CopycatDoorJobsTest {
	/**
	 * A and B stand side by side on the floor, B east of A, so pair() can join them.
	 */
	static final BlockPos A = new BlockPos(0, 65, 0), B = A.east();
	final Launcher launcher = Launcher.boot(true);
	@TempDir Path world;
	ServerLevel level;
	ServerPlayer player;

	@BeforeEach void start() {
		level = launcher.startServer(world).overworld();
		player = launcher.localPlayer();
		player.setYRot(180); // facing north
		// The outliner is a single shared instance, so outlines from an earlier test are cleared.
		Outliner.getInstance().getOutlines().clear();
		// x from -2 to 2 and z from -1 to 1 cover A, B, the spots at x = -2 and x = 2, and the
		// south neighbours trapdoors use.
		for (int x = -2; x <= 2; x++)
			for (int z = -1; z <= 1; z++) level.setBlockAndUpdate(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState());
	}

	@AfterEach void stop() { launcher.stopServer(); }

	/**
	 * Each launcher tick advances both server and client, which the client progress checks rely
	 * on.
	 */
	void tick(int n) { for (int i = 0; i < n; i++) launcher.tick(); }

	void click(ItemStack held, BlockPos pos, Direction face, Vec3 at) {
		player.setItemInHand(InteractionHand.MAIN_HAND, held);
		player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
	}

	void click(ItemStack held, BlockPos pos) { click(held, pos, Direction.UP, Vec3.atCenterOf(pos)); }

	/** Places a door on the stone below pos, clicked dx off the middle of the stone's top. */
	BlockState place(Block door, BlockPos pos, double dx) {
		// Clicks the top of the stone below pos, dx along x and 0.1 south of its middle; the x
		// offset picks the hinge side.
		click(new ItemStack(door), pos.below(), Direction.UP, Vec3.atCenterOf(pos).add(dx, -.5, .1));
		return level.getBlockState(pos);
	}

	/** A left-hinged sliding door at A and the right-hinged one it pairs with at B. */
	void pair() {
		// Both clicked 0.2 west of centre; placement then flips B to a right hinge so it pairs
		// with A.
		place(CopycatDoors.SLIDING.get(), A, -.2);
		place(CopycatDoors.SLIDING.get(), B, -.2);
	}

	CopycatDoorBlockEntity door(BlockPos pos) { return (CopycatDoorBlockEntity) level.getBlockEntity(pos); }

	boolean open(BlockPos pos) { return level.getBlockState(pos).getValue(CopycatDoorBlock.OPEN); }

	@Test void placingLaysTrapdoorsOnTheFaceAndPairsShortDoorsWithPower() {
		// Clicked 0.3 east of centre on the top face: the trapdoor lies with NORMAL DOWN and its
		// hinge on the east edge.
		BlockState trapdoor = place(CopycatDoors.TRAPDOOR.get(), A.south(), .3);
		assertEquals(Direction.DOWN, trapdoor.getValue(MultidirectionalTrapdoorBlock.NORMAL));
		assertEquals(Direction.EAST, DoorGeometry.hingeSide(trapdoor), "hinge on the edge nearest the click");
		assertFalse(trapdoor.getValue(CopycatDoorBlock.OPEN));

		BlockPos c = new BlockPos(-2, 65, 0);
		// The redstone block north of c powers the spot before the trapdoor is placed.
		level.setBlockAndUpdate(c.north(), Blocks.REDSTONE_BLOCK.defaultBlockState());
		assertTrue(place(CopycatDoors.TRAPDOOR.get(), c, 0).getValue(CopycatDoorBlock.OPEN), "a powered trapdoor is placed open");

		pair();
		assertEquals(Direction.NORTH, level.getBlockState(A).getValue(DoorBlock.FACING));
		assertEquals(DoorHingeSide.LEFT, level.getBlockState(A).getValue(DoorBlock.HINGE));
		assertEquals(DoorHingeSide.RIGHT, level.getBlockState(B).getValue(DoorBlock.HINGE), "flipped to pair with A");

		BlockPos d = new BlockPos(2, 65, 0);
		// Power above d: the folding door is placed closed and opens only once the ticks run.
		level.setBlockAndUpdate(d.above(), Blocks.REDSTONE_BLOCK.defaultBlockState());
		place(CopycatDoors.FOLDING.get(), d, .2);
		assertFalse(open(d));
		tick(2);
		assertTrue(open(d) && level.getBlockState(d).getValue(CopycatDoorBlock.POWERED), "takes the power it finds a tick later");
	}

	@Test void aBlockItemGivesTheMaterialAndTheSneakingWrenchTakesItOff() {
		place(CopycatDoors.SLIDING.get(), A, 0);
		// Two stone held; applying the material uses one.
		click(new ItemStack(Items.STONE, 2), A);
		assertSame(Blocks.STONE, door(A).getMaterial().getBlock());
		assertEquals(1, player.getMainHandItem().getCount(), "one consumed");

		// Sneaking with the wrench first takes the material off, leaving the copycat base; a
		// second use picks up the bare door.
		player.setShiftKeyDown(true);
		click(AllItems.WRENCH.asStack(), A);
		assertTrue(AllBlocks.COPYCAT_BASE.has(door(A).getMaterial()));
		assertEquals(1, player.getInventory().countItem(Items.STONE), "given back");
		assertSame(CopycatDoors.SLIDING.get(), level.getBlockState(A).getBlock(), "the door stays");

		click(AllItems.WRENCH.asStack(), A);
		assertTrue(level.getBlockState(A).isAir(), "a bare door is picked up");
		assertEquals(1, player.getInventory().countItem(CopycatDoors.SLIDING_ITEM.get()));
	}

	@Test void aHandOpensAShortDoorAndItsPartnerHiddenWhileAnimatingAndSnapsATrapdoor() {
		pair();
		click(ItemStack.EMPTY, A);
		for (BlockPos pos : List.of(A, B)) {
			assertTrue(open(pos));
			// While animating, VISIBLE is false, so the block model is not drawn and the door's
			// renderer draws the leaf.
			assertFalse(level.getBlockState(pos).getValue(CopycatDoorBlock.VISIBLE), "the renderer draws it");
		}
		tick(3);
		// 0.45 after three ticks; by seven ticks progress has reached 1 and both leaves are
		// visible again.
		assertEquals(.45F, door(A).progress(1), 1e-5);
		tick(4);
		assertEquals(1F, door(B).progress(1));
		assertTrue(level.getBlockState(A).getValue(CopycatDoorBlock.VISIBLE) && level.getBlockState(B).getValue(CopycatDoorBlock.VISIBLE));
		click(ItemStack.EMPTY, B);
		assertFalse(open(A) || open(B), "either leaf closes both");

		BlockPos c = new BlockPos(-2, 65, 0);
		place(CopycatDoors.TRAPDOOR.get(), c, 0);
		// A trapdoor snaps: progress is already 1 and it stays visible right after the click.
		click(ItemStack.EMPTY, c);
		assertTrue(open(c) && level.getBlockState(c).getValue(CopycatDoorBlock.VISIBLE));
		assertEquals(1F, door(c).progress(1));
	}

	@Test void redstoneOnOneLeafDrivesBothAndATrapdoorFollowsItsOwnPower() {
		pair();
		// Power beside A alone opens both and marks B powered; removing it closes both.
		level.setBlockAndUpdate(A.west(), Blocks.REDSTONE_BLOCK.defaultBlockState());
		assertTrue(open(A) && open(B) && level.getBlockState(B).getValue(CopycatDoorBlock.POWERED));
		level.removeBlock(A.west(), false);
		assertFalse(open(A) || open(B));

		BlockPos c = new BlockPos(-2, 65, 0);
		place(CopycatDoors.TRAPDOOR.get(), c, 0);
		level.setBlockAndUpdate(c.north(), Blocks.REDSTONE_BLOCK.defaultBlockState());
		assertTrue(open(c));
		level.removeBlock(c.north(), false);
		assertFalse(open(c));
	}

	@Test void theWrenchTurnsDoorsAndStructureTransformsRotateAndMirrorThem() {
		place(CopycatDoors.SLIDING.get(), A, -.2);
		// On the top face the wrench turns the door about Y, from NORTH to SOUTH.
		click(AllItems.WRENCH.asStack(), A);
		assertEquals(Direction.SOUTH, level.getBlockState(A).getValue(DoorBlock.FACING), "a top click turns it about Y");
		// On the north side face the wrench moves the hinge from left to right instead.
		click(AllItems.WRENCH.asStack(), A, Direction.NORTH, Vec3.atCenterOf(A));
		assertEquals(DoorHingeSide.RIGHT, level.getBlockState(A).getValue(DoorBlock.HINGE), "a side click moves the hinge");
		assertFalse(open(A), "the wrench does not toggle");

		BlockState trapdoor = place(CopycatDoors.TRAPDOOR.get(), B, .3);
		click(AllItems.WRENCH.asStack(), B);
		assertEquals(Direction.SOUTH, DoorGeometry.hingeSide(level.getBlockState(B)));
		assertEquals(Direction.DOWN, level.getBlockState(B).getValue(MultidirectionalTrapdoorBlock.NORMAL));

		// A clockwise quarter turn about X carries NORMAL from DOWN to SOUTH; the east hinge lies
		// on the axis and stays east.
		BlockState turned = new StructureTransform(BlockPos.ZERO, Direction.Axis.X, Rotation.CLOCKWISE_90, Mirror.NONE).apply(trapdoor);
		assertEquals(Direction.SOUTH, turned.getValue(MultidirectionalTrapdoorBlock.NORMAL));
		assertEquals(Direction.EAST, DoorGeometry.hingeSide(turned));
		// The FRONT_BACK mirror swaps east and west, moving the hinge to WEST.
		BlockState mirrored = new StructureTransform(BlockPos.ZERO, Direction.Axis.Y, Rotation.NONE, Mirror.FRONT_BACK).apply(trapdoor);
		assertEquals(Direction.WEST, DoorGeometry.hingeSide(mirrored));
		// EAST mirrored front to back is WEST, and WEST turned clockwise is NORTH, so the mirror
		// is applied before the turn; the hinge ends up RIGHT.
		BlockState door = new StructureTransform(BlockPos.ZERO, Direction.Axis.Y, Rotation.CLOCKWISE_90, Mirror.FRONT_BACK)
				.apply(CopycatDoors.FOLDING.get().defaultBlockState().setValue(DoorBlock.FACING, Direction.EAST));
		assertEquals(Direction.NORTH, door.getValue(DoorBlock.FACING));
		assertEquals(DoorHingeSide.RIGHT, door.getValue(DoorBlock.HINGE));
	}

	@Test void onAContraptionAClickTogglesThePairAndAStationOpensDoorsAndTheDoorAhead() {
		pair();
		BlockPos ahead = A.south();
		level.setBlockAndUpdate(ahead, CopycatDoors.SLIDING.get().defaultBlockState());
		// Assembling from A and B takes them out of the world, as the air check shows.
		Contraption contraption = new Contraption() {};
		contraption.assemble(level, A, List.of(A, B));
		AbstractContraptionEntity entity = new AbstractContraptionEntity(level, contraption) {};
		entity.setPos(Vec3.atLowerCornerOf(A));
		level.addFreshEntity(entity);
		assertTrue(level.getBlockState(A).isAir());
		// Contraption blocks are keyed by local position, with A at the origin and B one east.
		BlockPos a = BlockPos.ZERO, b = a.east();

		// A south station wish opens the contraption's doors and the in-world door just south of
		// A.
		entity.doorControl = DoorControl.SOUTH;
		tick(1);
		assertTrue(info(entity, a) && info(entity, b), "the station opens this side's doors");
		assertTrue(open(ahead), "and the in-world door ahead");
		entity.doorControl = DoorControl.NORTH;
		tick(1);
		assertFalse(info(entity, a) || info(entity, b) || open(ahead));

		player.setItemInHand(InteractionHand.MAIN_HAND, AllItems.WRENCH.asStack());
		// A wrench in hand leaves the click unhandled.
		assertFalse(entity.handlePlayerInteraction(player, b, Direction.SOUTH, InteractionHand.MAIN_HAND), "the wrench passes");
		player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		assertTrue(entity.handlePlayerInteraction(player, b, Direction.SOUTH, InteractionHand.MAIN_HAND));
		assertTrue(info(entity, a) && info(entity, b), "a click opens the door and its partner");
		// The clicked leaf starts animating, so its stored state is hidden.
		assertFalse(contraption.getBlocks().get(a).state().getValue(CopycatDoorBlock.VISIBLE));
		tick(1);
		// doorControl is still NORTH, the wish that closed the doors earlier, yet the doors stay
		// open.
		assertTrue(info(entity, a), "the station's unchanged wish does not close it");
	}

	static boolean info(AbstractContraptionEntity entity, BlockPos local) {
		// Reads OPEN from the contraption's stored state at a local position.
		return entity.getContraption().getBlocks().get(local).state().getValue(CopycatDoorBlock.OPEN);
	}

	@Test void clientShowsTheWrenchAxisDrawsTheMovingLeafAndTakesMaterialAndTint() {
		Minecraft mc = launcher.minecraft();
		place(CopycatDoors.FOLDING.get(), A, -.2);
		// The eye is three blocks south of A's centre and half a block above it; pitch is set from
		// the look vector so the player, still facing north, looks at A's centre.
		Vec3 eye = new Vec3(A.getX() + .5, A.getY() + 1, A.getZ() + 3.5), look = Vec3.atCenterOf(A).subtract(eye).normalize();
		player.setPos(eye.subtract(0, player.getEyeHeight(), 0));
		player.setXRot((float) Math.toDegrees(-Math.asin(look.y)));
		player.setItemInHand(InteractionHand.MAIN_HAND, AllItems.WRENCH.asStack());
		tick(1);
		// With the wrench held, the outline pass holds the door's pivot axis.
		List<Vec3> line = mc.levelRenderer.renderLevel(0).vertices(PonderRenderTypes.outlineSolid());
		assertFalse(line.isEmpty());
		for (Vec3 v : line) // the folding door's pivot: its hinge corner, south-west, full height
			assertTrue(Math.abs(v.x - A.getX()) < .05 && Math.abs(v.z - A.getZ() - 1) < .05 && v.y > A.getY() - .05 && v.y < A.getY() + 1.05, v::toString);
		player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		tick(1);
		assertTrue(Outliner.getInstance().getOutlines().isEmpty(), "gone without the wrench");

		BlockState state = mc.level.getBlockState(A);
		CopycatDoorModel model = assertInstanceOf(CopycatDoorModel.class, mc.getBlockRenderer().getBlockModel(state));
		// Bare door: the first quad uses the copycat base sprite.
		assertEquals("create:block/copycat_base", quads(model, A).getFirst().getSprite().name().toString(), "bare: the panel's own quads");
		click(new ItemStack(Items.STONE), A);
		List<BakedQuad> quads = quads(model, A);
		assertEquals(12, quads.size(), "six faces on each folding leaf");
		assertNotEquals("create:block/copycat_base", quads.getFirst().getSprite().name().toString(), "the material's quads");
		// The tint registered for stone comes back for the door's state, so colour lookups follow
		// the material.
		mc.getBlockColors().register((s, l, p, i) -> 0x336699, Blocks.STONE);
		assertEquals(0x336699, mc.getBlockColors().getColor(state, mc.level, A, 0), "the material's tint");

		BlockPos c = new BlockPos(-2, 65, 0);
		place(CopycatDoors.SLIDING.get(), c, -.2);
		click(ItemStack.EMPTY, c);
		tick(2);
		float p = ((CopycatDoorBlockEntity) mc.level.getBlockEntity(c)).progress(1);
		assertEquals(.3F, p, 1e-5, "two client ticks into the slide");
		List<Vec3> leaf = mc.levelRenderer.renderLevel(1).vertices(RenderType.create("cutout_block_sheet"));
		// 24 vertices are six quads of four, from the one leaf the renderer draws.
		assertEquals(24, leaf.size(), "one leaf of six faces, only for the hidden door");
		// it slides west towards its hinge by p² 13/16 and steps out north by up to 1/32
		assertEquals(c.getX() - p * p * 13 / 16, leaf.stream().mapToDouble(v -> v.x).min().orElseThrow(), 1e-4);
		assertEquals(c.getZ() + 1 - Math.min(1, p * 10) / 32, leaf.stream().mapToDouble(v -> v.z).max().orElseThrow(), 1e-4);
	}

	List<BakedQuad> quads(CopycatDoorModel model, BlockPos pos) {
		Minecraft mc = launcher.minecraft();
		BlockState state = mc.level.getBlockState(pos);
		var data = model.getModelData(mc.level, pos, state, ((CopycatDoorBlockEntity) mc.level.getBlockEntity(pos)).getModelData());
		// Quads for all sides, passed as null, with a fixed seed and model data merged from the
		// block entity's own.
		return model.getQuads(state, null, RandomSource.create(0), data, null);
	}
}
