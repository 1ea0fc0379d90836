/*
 * Lets a hand crank drive the kinetic network in one of three modes held in RockerMotion. Rotary
 * mode delegates to Create's crank and divides its speed by the ratio; the other modes run a
 * 180-degree stroke whose speed comes from RockerMotion.speed. Player clicks reach the server
 * through use and select. tick advances the stroke, applies ratio changes and deferred side
 * selections only between strokes, and pushes speed changes into the network. The ratio dial is a
 * ScrollValueBehaviour from 0 to 6 shown as 1x to 4x, and a load from disk keeps the saved speed
 * until the first server tick.
 */
package com.dortalin.createfirefightingadd.content.kinetics.rocker;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.content.kinetics.crank.HandCrankBlockEntity;
import com.simibubi.create.foundation.advancement.AllAdvancements;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsFormatter;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class RockerBlockEntity extends HandCrankBlockEntity {
	// HandCrankBlockEntity already uses "inUse" as Create's player input pulse/model pose. Store the mechanism independently.
	final RockerMotion motion = new RockerMotion();
	private ScrollValueBehaviour ratio;
	/**
	 * Half of Long.MIN_VALUE so gameTime - lastUse cannot overflow, and both the 4-tick debounce
	 * in use and the 5-tick retrigger in tick see this as an old click.
	 */
	private long lastUse = Long.MIN_VALUE / 2;
	/**
	 * Sneak state from the last click; reused when a quick click restarts the stroke from tick.
	 */
	private boolean heldReverse;
	/**
	 * Previous and current arm angles in degrees, blended by angle(partialTick) for rendering.
	 */
	private float previousAngle;
	private float visualAngle;
	/**
	 * Side (-1 or 1) chosen while a stroke was running and applied when it ends; 0 when nothing is
	 * waiting.
	 */
	private int pendingSide;
	private final RockerSliderAnimation sliderAnimation = new RockerSliderAnimation();
	/**
	 * True from a disk load that lost its source until the first server tick; meanwhile
	 * getGeneratedSpeed reports recoverySpeed.
	 */
	private boolean recoverStoppedSource;
	private float recoverySpeed;

	public RockerBlockEntity(BlockPos pos, BlockState state) {
		super(Rockers.BLOCK_ENTITY.get(), pos, state);
	}

	public Direction facing() {
		return getBlockState().getValue(RockerBlock.FACING);
	}

	public int step() {
		return motion.step;
	}

	public float sliderStep(float partialTick) {
		return sliderAnimation.value(partialTick);
	}

	public float angle(float partialTick) {
		// Linear blend, e.g. previous 45 and current 55 at partialTick 0.5 give 50.
		return previousAngle + (visualAngle - previousAngle) * partialTick;
	}

	public float shaftAngle(float partialTick) {
		return convertToDirection(getIndependentAngle(partialTick), facing());
	}

	public boolean dial(Vec3 local) {
		if (ratio == null)
			return false;

		ValueBoxTransform.Sided transform = (ValueBoxTransform.Sided) ratio.getSlotPositioning();
		Direction previous = transform.getSide();

		try {
			// The slot is bound to the facing side for the test, and testHit takes a world
			// position, so the block-local point is shifted back by the block's corner.
			transform.fromSide(facing());
			return ratio.testHit(Vec3.atLowerCornerOf(worldPosition).add(local));
		} finally {
			// ValueBoxTransform is shared/cached by the behavior; do not leave a call with a different facing bound to it.
			transform.fromSide(previous);
		}
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
		super.addBehaviours(behaviours);
		// The dial sits at depth .445 on the south-based face and is active only on the facing
		// side; values 0 to 6 map to 1 + v * 0.5, so 3 shows 2.5x.
		ratio = new ScrollValueBehaviour(Component.translatable("rocker.ratio"), this, new ValueBoxTransform.Sided() {
			@Override
			protected Vec3 getSouthLocation() {
				return new Vec3(.5, .5, .445);
			}

			@Override
			protected boolean isSideActive(BlockState state, Direction direction) {
				return direction == state.getValue(RockerBlock.FACING);
			}
		}) {
			@Override
			public ValueSettingsBoard createBoard(Player player, BlockHitResult hit) {
				return new ValueSettingsBoard(label, 6, 1, List.of(label), new ValueSettingsFormatter(value -> Component.literal(1 + value.value() * .5 + "x")));
			}
		}.between(0, 6).withFormatter(value -> 1 + value.intValue() * .5 + "x");
		behaviours.add(ratio);
	}

	public void use(Player player) {
		// Server only; clicks fewer than 4 game ticks apart are ignored, e.g. clicks at ticks 100
		// and 103 count once.
		if (level == null || level.isClientSide || player.isSpectator() || level.getGameTime() - lastUse < 4)
			return;

		lastUse = level.getGameTime();
		heldReverse = player.isShiftKeyDown();

		// Rotary mode hands the click to Create's crank; stroke modes start a stroke only when
		// none is running and push the new speed at once.
		if (motion.mode == RockerMotion.ROTARY)
			super.turn(heldReverse);
		else if (!motion.running) {
			motion.start(heldReverse);
			updateGeneratedRotation();
		}

		// Exhaustion grows with the ratio: at step 2 (2x) it is 64 times the crank hunger config,
		// and it is skipped while the main hand holds an extendo grip.
		if (!player.getMainHandItem().is(AllItems.EXTENDO_GRIP.get()))
			player.causeFoodExhaustion((float) (32 * motion.multiplier() * AllConfigs.server().kinetics.crankHungerMultiplier.getF()));
		if (player.getFoodData().getFoodLevel() == 0)
			AllAdvancements.HAND_CRANK.awardTo(player);

		notifyUpdate();
	}

	public void select(int side, Player player) {
		if (level.isClientSide)
			return;

		if (motion.running)
			// A running stroke defers the selection until it ends.
			pendingSide = side;
		else
			applySide(side);

		// For an immediate apply the key is the already updated mode; for a deferred one it
		// predicts applySide: the next mode when the same half is picked, the current mode
		// otherwise.
		player.displayClientMessage(Component.translatable("rocker.mode." + (pendingSide == 0 ? motion.mode : side == motion.half ? (motion.mode + 1) % 3 : motion.mode)), true);
		notifyUpdate();
	}

	private void applySide(int side) {
		motion.select(side);
		inUse = 0; // Clear Create's crank input pulse so it does not drive the shaft.
		lastUse = Long.MIN_VALUE / 2;
		// Snaps the arm to the rest angle of the chosen half, +45 or -45 degrees, and aligns
		// Create's crank angle with it so rotary mode continues from there.
		previousAngle = visualAngle = motion.half * 45;
		independentAngle = convertToDirection(visualAngle, facing());
		updateGeneratedRotation();
	}

	@Override
	protected Block getStressConfigKey() {
		return AllBlocks.HAND_CRANK.get();
	}

	@Override
	public float calculateAddedStressCapacity() {
		float base = super.calculateAddedStressCapacity();
		// Capacity is scaled by the ratio and stored in lastCapacityProvided; motion can be null
		// only if this runs from the superclass constructor, before field initializers.
		return lastCapacityProvided = motion == null ? base : (float) motion.capacityCoefficient(base);
	}

	@Override
	public float getGeneratedSpeed() {
		if (motion == null)
			return 0;

		if (recoverStoppedSource)
			// Report the speed saved on load until the first server tick.
			return recoverySpeed;

		// Rotary speed is the crank speed divided by the ratio, e.g. 32 at 2x becomes 16; stroke
		// modes map the stroke's signed speed onto the facing direction.
		return motion.mode == RockerMotion.ROTARY ? (float) motion.outputSpeed(super.getGeneratedSpeed()) : convertToDirection((float) motion.speed(), facing());
	}

	@Override
	public void tick() {
		// Captured before anything moves, so rendering interpolates across this tick.
		previousAngle = visualAngle;
		// Speed and step are sampled before the update so the end of the tick can detect a change
		// and notify the network only then.
		float old = getGeneratedSpeed();
		int oldStep = motion.step;
		super.tick();
		if (!level.isClientSide && recoverStoppedSource)
			recoverStoppedSource = false;

		if (motion.mode == RockerMotion.ROTARY)
			visualAngle = convertToDirection(independentAngle, facing());
		else {
			boolean wasRunning = motion.running;
			motion.tick();
			// When a stroke ends on the server, the dial value becomes the new step, and a waiting
			// side selection takes priority over a retrigger.
			if (!level.isClientSide && wasRunning && !motion.running) {
				if (ratio != null)
					motion.step = ratio.getValue();
				if (pendingSide != 0) {
					applySide(pendingSide);
					pendingSide = 0;
				} else if (level.getGameTime() - lastUse <= 5)
					// A fast mouse can fire while the wave is finishing; start the next wave on the same authoritative tick.
					motion.start(heldReverse);
			}
			visualAngle = (float) motion.angle();
		}

		// Dial changes take effect only while idle, so one stroke keeps a single speed profile.
		if (!motion.running && ratio != null && motion.step != ratio.getValue()) {
			motion.step = ratio.getValue();
			if (!level.isClientSide)
				notifyUpdate();
		}
		if (!level.isClientSide && (old != getGeneratedSpeed() || oldStep != motion.step)) {
			updateGeneratedRotation();
			notifyUpdate();
		}
		if (!level.isClientSide && motion.running && level.getGameTime() % 4L == 0L)
			sendData(); // Keyframe only; start/end/mode changes still use notifyUpdate().

		// The slider animation runs only on the client and follows motion.step.
		if (level.isClientSide)
			sliderAnimation.tick(motion.step);
		// Refreshes this rocker's entry in RockerTargets every tick; invalidate removes it.
		RockerTargets.update(this);
	}

	@Override
	public void invalidate() {
		RockerTargets.remove(this);
		super.invalidate();
	}

	@Override
	public void tickAudio() {
		super.tickAudio();
		// Plays every 10 ticks while cranking or stroking. A stroke counts as full input 10,
		// giving pitch .65 and volume 4, while inUse 5 gives pitch 1.15 and volume 2.
		if ((inUse > 0 || motion.running) && level.getGameTime() % 10 == 0) {
			float pitch = .65f + (10 - (motion.running ? 10 : inUse)) / 10f;
			AllSoundEvents.CRANKING.playAt(level, worldPosition, (motion.running ? 10 : inUse) / 2.5f, pitch, true);
		}
	}

	@Override
	public AABB getRenderBoundingBox() {
		// Grown by 4 blocks each way because the arm, which spans model X -16 to 32 around a pivot
		// at 26, reaches about 2.6 blocks past the block centre.
		return new AABB(worldPosition).inflate(4);
	}

	@Override
	public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(tag, registries, clientPacket);
		motion.write(tag);
		tag.putInt("PendingSide", pendingSide);
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		// Motion and the cleared recovery flag are set before super.read, so if getGeneratedSpeed
		// is queried there it reflects the loaded mode and step.
		motion.read(tag);
		recoverStoppedSource = false;
		super.read(tag, registries, clientPacket);
		// Clamped so a corrupt value becomes a valid side or 0.
		pendingSide = Math.clamp(tag.getInt("PendingSide"), -1, 1);

		if (!clientPacket) {
			// Reset player input state when loading from disk.
			lastUse = Long.MIN_VALUE / 2;
			heldReverse = false;
			// If the source is gone and this rocker now generates 0, the nonzero finite speed
			// restored by super.read is reported until the first server tick.
			recoverySpeed = getTheoreticalSpeed();
			recoverStoppedSource = !hasSource() && getGeneratedSpeed() == 0 && Float.isFinite(recoverySpeed) && recoverySpeed != 0;
			// The arm angle is rebuilt from the loaded stroke so rendering does not sweep from
			// zero.
			previousAngle = visualAngle = (float) motion.angle();
		}
	}
}
