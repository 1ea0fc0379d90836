/*
 * Holds the tuning values used by RopeSlideState to shift rope length between the two sides of a
 * latch and to apply gravity to it.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_latch;

public record RopeSlideSettings(double friction, double geometricFriction, double responseGain, double maxSpeed,
                                double gravityAcceleration, double gravityRetention, double tautRatio,
                                int scanIntervalTicks, int searchDurationSeconds, double swingDamping,
                                double upperSwingDamping) {
    /**
     * Values are listed in the same order as the record components, so for example maxSpeed is 5
     * and tautRatio is .97.
     */
    public static final RopeSlideSettings DEFAULT = new RopeSlideSettings(.01, .2, 100, 5, 7, .98, .97, 10, 30, .9, .5);
}
