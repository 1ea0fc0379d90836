/*
 * Tracks how a rope of fixed total length is split into tail and head (total minus tail) at a
 * sliding latch, and moves that split each tick. Length moves toward whichever side is more
 * strained or more taut, with gravity added when both sides are taut. The tail is clamped so that
 * each side keeps at least MIN_SIDE.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

import com.dortalin.createfirefightingadd.api.rope.RopeHookMode;

final class RopeSlideState {
    /**
     * The smallest length either side may have. Because of this, total must be at least 0.5.
     */
    static final double MIN_SIDE = .25;
    private RopeSlideSettings settings = RopeSlideSettings.DEFAULT;
    private double total;
    private double tail;
    private double speed;
    private double gravitySpeed;
    private RopeHookMode mode = RopeHookMode.SLIDING;

    void setMode(RopeHookMode mode) {
        // Setting the same mode again keeps the current speeds. Only a real mode change resets
        // them.
        if (this.mode == mode) return;
        this.mode = mode;
        speed = 0;
        gravitySpeed = 0;
    }

    RopeSlideState(double total, double tail) {
        if (!Double.isFinite(tail)) throw new IllegalArgumentException("Invalid tail length");
        setTotal(total);
        // The tail is clamped after setTotal, because setTotal reads the tail field, which is
        // still 0 at this point.
        this.tail = clamp(tail, MIN_SIDE, this.total - MIN_SIDE);
    }

    void setTotal(double total) {
        if (!Double.isFinite(total) || total < 2 * MIN_SIDE)
            throw new IllegalArgumentException("A sliding rope needs two non-empty sides");
        this.total = total;
        // If the total shrinks, the tail is clamped back into range. For example, with total 1 and
        // tail 0.9, the tail becomes 0.75.
        tail = clamp(tail, MIN_SIDE, this.total - MIN_SIDE);
    }

    double head() {return total - tail;}

    double tail() {return tail;}

    void configure(RopeSlideSettings settings) {
        this.settings = settings;
    }

    void step(double head, double tail) {
        step(head, tail, 0, 0);
    }

    void step(double head, double tail, double headTaut, double tailTaut) {
        step(head, tail, headTaut, tailTaut, 0);
    }

    // Moves rope length from the less strained side to the more strained one, plus a gravity-driven slide
    void step(double head, double tail, double headTaut, double tailTaut, double verticalSlope) {
        if (!mode.transfersLength()) return;
        // Strain is the measured length relative to the rest length. For example, measured 11
        // against rest 10 gives 0.1, while a slack side gives 0.
        double headStrain = Math.max(0, head / head() - 1);
        double tailStrain = Math.max(0, tail / this.tail - 1);
        double difference = headStrain - tailStrain;
        if (!Double.isFinite(difference) || !Double.isFinite(headTaut)
                || !Double.isFinite(tailTaut) || !Double.isFinite(verticalSlope)) {
            speed = 0;
            gravitySpeed = 0;
            return;
        }
        // Differences within friction are ignored, and the rest is reduced by friction. For
        // example, 0.05 with friction 0.01 gives 0.04.
        double value = deadZone(difference, settings.friction());
        double headTautness = headTaut / head();
        double tailTautness = tailTaut / this.tail;
        // Once either side reaches tautRatio, the taut-length difference can take over from the
        // strain difference if it is larger.
        if (Math.max(headTautness, tailTautness) >= settings.tautRatio()) {
            double other = deadZone(headTautness - tailTautness, settings.geometricFriction());
            if (Math.abs(other) > Math.abs(value)) value = other;
        }
        if (Math.min(headTautness, tailTautness) >= settings.tautRatio() && verticalSlope != 0) {
            // Dividing by 20 turns the acceleration into a per-tick amount. retention lets the
            // gravity speed decay when the slope drops.
            gravitySpeed = clamp(gravitySpeed * settings.gravityRetention()
                            + verticalSlope * settings.gravityAcceleration() / 20,
                    -settings.maxSpeed(), settings.maxSpeed());
        } else {
            gravitySpeed = 0;
        }
        if (value == 0 && gravitySpeed == 0) speed = 0;
        else {
            speed = clamp(value * settings.responseGain() + gravitySpeed, -settings.maxSpeed(), settings.maxSpeed());
            // A positive speed shortens the tail and lengthens the head by speed/20 per tick.
            double next = clamp(this.tail - speed / 20, MIN_SIDE, total - MIN_SIDE);
            // If the clamp leaves the tail unchanged, it has hit a limit, and both speeds stop so
            // they don't build up.
            if (next == this.tail) speed = gravitySpeed = 0;
            else this.tail = next;
        }
    }

    /**
     * For example, a length of 3.2 gives ceil 4, plus 1, which is 5 points.
     */
    static int points(double length) {return (int) Math.ceil(length) + 1;}

    /**
     * Gives the length of the partial segment. For example, 3.2 gives 3.2 - 3 = 0.2, and a whole
     * length of 3 gives a full segment of 1.
     */
    static double firstSegment(double length) {return length - (points(length) - 2);}

    private static double deadZone(double value, double dead) {
        return Math.copySign(Math.max(0, Math.abs(value) - dead), value);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
