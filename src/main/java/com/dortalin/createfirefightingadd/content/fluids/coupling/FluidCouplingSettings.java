/*
 * Holds one coupling block's interface type, height and free-joint angle settings, and converts
 * them to NBT and to the physics constraint. The constructor rejects out-of-range values, while
 * `load` clamps stored values into range first so bad saves still produce valid settings.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

import net.minecraft.nbt.CompoundTag;

public record FluidCouplingSettings(FluidCouplingInterfaces type, int height, int freeMode, int lower,
                                    int upper, boolean flipRange) {
    public static final FluidCouplingSettings DEFAULT = new FluidCouplingSettings(FluidCouplingInterfaces.FREE, 0, 0,
            -45, 45, false);

    /**
     * Allowed ranges: height 0–4, freeMode 0–2, and -180 ≤ lower ≤ upper ≤ 180.
     */
    public FluidCouplingSettings {
        if (type == null || height < 0 || height > 4 || freeMode < 0 || freeMode > 2 || lower < -180 ||
                upper > 180 || lower > upper)
            throw new IllegalArgumentException("Invalid fluid coupling settings");
    }

    public record Constraint(int mode, double lower, double upper, boolean flipRange, boolean modelZero) {}

    public Constraint constraint() {
        // Hose types get mode 2 with a zero range. Hard booms get mode 1 with the fixed pitch
        // limits and `modelZero` set. All other types use the player's mode, range and flip flag.
        if (type.hose()) return new Constraint(2, 0, 0, false, false);
        return type.hardBoom()
                ? new Constraint(1, FluidCouplingGeometry.MIN_PITCH, FluidCouplingGeometry.MAX_PITCH, false, true)
                : new Constraint(freeMode, lower, upper, flipRange, false);
    }

    public FluidCouplingSettings withInterface(FluidCouplingInterfaces next) {
        return new FluidCouplingSettings(next, height, freeMode, lower, upper, flipRange);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Interface", type.id().toString());
        tag.putInt("Height", height);
        tag.putInt("FreeMode", freeMode);
        tag.putInt("Lower", lower);
        tag.putInt("Upper", upper);
        tag.putBoolean("FlipRange", flipRange);
        return tag;
    }

    public static FluidCouplingSettings load(CompoundTag tag) {
        // An empty tag means nothing was saved, so the defaults are used.
        if (tag.isEmpty()) return DEFAULT;
        FluidCouplingInterfaces type = FluidCouplingInterfaces.FREE;
        // An interface id that is missing or unknown falls back to `FREE`.
        for (FluidCouplingInterfaces candidate : FluidCouplingInterfaces.values())
            if (candidate.id().toString().equals(tag.getString("Interface"))) type = candidate;
        // Clamping keeps the constructor from throwing: upper is raised to at least lower. For
        // example, Lower 200 and Upper 90 load as 180 and 180.
        int lower = Math.clamp(tag.getInt("Lower"), -180, 180);
        int upper = Math.clamp(tag.getInt("Upper"), lower, 180);
        return new FluidCouplingSettings(type, Math.clamp(tag.getInt("Height"), 0, 4),
                Math.clamp(tag.getInt("FreeMode"), 0, 2), lower, upper, tag.getBoolean("FlipRange"));
    }
}
