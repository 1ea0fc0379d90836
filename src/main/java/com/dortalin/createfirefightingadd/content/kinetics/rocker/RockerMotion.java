/*
 * State machine for the rocker's stroke, with NBT persistence. mode selects rotary, reciprocating
 * or ratchet; half (+1 or -1) picks the 45-degree rest angle strokes swing from; step 0 to 6 sets
 * the ratio 1 + step / 2. A stroke moves travel from 0 to 90 and back to 180, then clears running.
 * tick advances it, angle and speed read it, and select cycles the mode or switches the half.
 */
package com.dortalin.createfirefightingadd.content.kinetics.rocker;

import net.minecraft.nbt.CompoundTag;

public final class RockerMotion {
	public static final int ROTARY = 0, RECIPROCATING = 1, RATCHET = 2;
	public double travel;
	public boolean running, reverse;
	public int mode, half = 1, step;

	public void write(CompoundTag tag) {
		tag.putInt("RockerMode", mode);
		tag.putInt("RockerHalf", half);
		tag.putInt("RockerStep", step);
		tag.putBoolean("Stroke", running);
		tag.putBoolean("StrokeReverse", reverse);
		tag.putDouble("Travel", travel);
	}

	public void read(CompoundTag tag) {
		mode = Math.clamp(tag.getInt("RockerMode"), ROTARY, RATCHET);
		half = tag.getInt("RockerHalf") < 0 ? -1 : 1;
		step = Math.clamp(tag.getInt("RockerStep"), 0, 6);
		reverse = tag.getBoolean("StrokeReverse");
		double savedTravel = tag.getDouble("Travel");
		// A saved stroke resumes only outside rotary mode with travel finite in [0, 180);
		// otherwise travel resets to 0.
		running = mode != ROTARY && tag.getBoolean("Stroke") && Double.isFinite(savedTravel) && savedTravel >= 0 && savedTravel < 180;
		travel = running ? savedTravel : 0;
	}

	public double multiplier() {
		return 1 + step * .5;
	}

	public double outputSpeed(double baseSpeed) {
		// E.g. step 2 gives multiplier 2, so 32 becomes 16.
		return baseSpeed / multiplier();
	}

	public double capacityCoefficient(double baseCapacity) {
		// Stress capacity scales with the square of the ratio.
		return baseCapacity * multiplier() * multiplier();
	}

	public double angle() {
		// Half 1 and travel 30 give 75; travel 120 folds to 60 and gives 105; reversed, these
		// become 15 and -15.
		double local = travel <= 90 ? travel : 180 - travel;
		return half * 45 + (reverse ? -1 : 1) * local;
	}

	public double speed() {
		// A ratchet drives only on the outward half; the return half reports 0.
		if (!running || mode == RATCHET && travel >= 90)
			return 0;
		// Capped at the speed that covers the remaining travel in one tick, since tick moves speed
		// * .3 degrees; the sign flips on the return half and when reversed.
		double remaining = (travel < 90 ? 90 : 180) - travel;
		return Math.min(outputSpeed(32), remaining / .3) * (reverse ? -1 : 1) * (travel >= 90 ? -1 : 1);
	}

	public void start(boolean reverse) {
		this.reverse = reverse;
		travel = 0;
		running = true;
	}

	public void tick() {
		if (running) {
			double end = travel < 90 ? 90 : 180;
			// At step 0 travel gains 9.6 per tick and is clamped to 90 on the tenth tick before
			// continuing, so a stroke takes 20 ticks; at step 6 it gains 2.4 per tick, taking 38
			// ticks per half.
			travel = Math.min(end, travel + outputSpeed(32) * .3);
			if (travel >= 180) {
				travel = 0;
				running = false;
			}
		}
	}

	public void select(int side) {
		// Picking the current half again cycles rotary, reciprocating, ratchet and back to rotary;
		// picking the other half only switches the half.
		if (side == half)
			mode = (mode + 1) % 3;
		else
			half = side;
	}
}
