/*
 * Eases a float toward a new target over a duration measured in ticks. tick() is fed the desired
 * value once per tick, and value() interpolates within the current tick by the partial fraction.
 */
package com.dortalin.createfirefightingadd.content.kinetics.rocker;

public final class RockerSliderAnimation {
	private float start;
	private float target;
	private int elapsed;
	private int duration;
	private boolean initialized;

	public void tick(float next) {
		if (!initialized) {
			target = start = next;
			initialized = true;
			return;
		}
		if (next != target) {
			// Restarting from the current animated value keeps a retarget during a move from
			// jumping.
			start = value(1);
			target = next;
			// A jump of 5 gives round(3 + 4) = 7 ticks; a jump of 0.5 gives round(3.4) = 3, which
			// is raised to the minimum of 4.
			duration = Math.max(4, Math.round(3 + Math.abs(target - start) * .8f));
			elapsed = 1;
		} else if (elapsed <= duration) {
			elapsed++;
		}
	}

	public float value(float partial) {
		if (duration == 0) {
			return target;
		}
		float t = Math.clamp((elapsed - 1 + partial) / duration, 0, 1);
		return start + (target - start) * progress(t);
	}

	/**
	 * Quadratic ease-in over the first 20%, then linear, then quadratic ease-out; the pieces meet
	 * at t = 0.2, where both give 0.125.
	 */
	static float progress(float t) {
		float ramp = 0.2f;
		if (t < ramp) {
			return t * t / (2 * ramp * (1 - ramp));
		}
		if (t > 1 - ramp) {
			return 1 - (1 - t) * (1 - t) / (2 * ramp * (1 - ramp));
		}
		return (t - ramp / 2) / (1 - ramp);
	}
}
