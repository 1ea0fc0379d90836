/*
 * Tracks hose deployment as progress from 0 to 1, moving one twentieth per tick, so a full deploy
 * or retract takes 20 ticks; non-finite input resets to 0.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

public final class HoseDeployment {
    public static final int DURATION_TICKS = 20;

    public static float clamp(float progress) {
        return Float.isFinite(progress) ? Math.clamp(progress, 0, 1) : 0;
    }

    public static float step(float progress, boolean deployed) {
        return clamp(clamp(progress) + (deployed ? 1 : -1) / (float) DURATION_TICKS);
    }

    public static boolean ready(float progress) {
        return clamp(progress) >= 1;
    }

    private HoseDeployment() {}
}
