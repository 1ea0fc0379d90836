/*
 * Builds the mod's common config spec and copies its values into public static fields whenever the
 * mod bus fires a config event for this spec. The hose length and the two rope-hook switches are
 * single entries. The eleven slide settings are defined in a loop from parallel key, minimum and
 * maximum arrays, so index i of ROPE_KEYS, ROPE_MIN, ROPE_MAX, ROPE_VALUES and ropeValues all
 * refer to the same RopeSlideSettings component. saveRopeSlideSettings writes back into the same
 * spec and publishes the new record at once, so readers see it before any reload event.
 */
package com.dortalin.createfirefightingadd;

import com.dortalin.createfirefightingadd.content.blocks.rope_latch.RopeSlideSettings;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's common config. The static fields mirror the spec's values and are refreshed whenever the
 * config is loaded or reloaded.
 */
@EventBusSubscriber(modid = CreateFireFightingAdd.MODID, bus = EventBusSubscriber.Bus.MOD)
public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Defined before the push below, so this entry sits at the top level, outside the RopeLatch
     * section.
     */
    private static final ModConfigSpec.DoubleValue HOSE_MAX_LENGTH = BUILDER
            .comment("Longest physical fire hose, in blocks between its two ends")
            .defineInRange("hoseMaxLength", 24.0, 1.0, 64.0);

    /**
     * push opens the RopeLatch section. Every value defined until the pop in the static block goes
     * under it, including the eleven slide settings.
     */
    private static final ModConfigSpec.BooleanValue ROPE_LATCH_SLIDING = BUILDER.push("RopeLatch")
            .comment("New rope hooks start in sliding mode rather than locked")
            .define("SlidingEnabled", true);
    private static final ModConfigSpec.BooleanValue ROPE_LATCH_DEBUG = BUILDER
            .comment("Log each rope hook's sliding state every 100 ticks")
            .define("DebugSliding", false);
    /**
     * The slide settings in RopeSlideSettings order, with inclusive bounds. Indices 7 and 8 are
     * whole numbers.
     */
    private static final String[] ROPE_KEYS = {"Friction", "GeometricFriction", "ResponseGain", "MaxSpeed",
            "GravityAcceleration", "GravityVelocityRetention", "TautRatio", "ScanIntervalTicks",
            "SearchDurationSeconds", "SwingDamping", "UpperSwingDamping"};
    /**
     * These are bounds per index. For example, TautRatio at index 6 must lie in 0.5..1, and
     * ScanIntervalTicks at index 7 must lie in 1..60.
     */
    private static final double[] ROPE_MIN = {0, 0, 0, 0, 0, 0, 0.5, 1, 5, 0, 0};
    private static final double[] ROPE_MAX = {1, 1, 10000, 100, 100, 1, 1, 60, 60, 0.99, 0.99};
    /**
     * Holds an IntValue at indices 7 and 8 and a DoubleValue everywhere else, hence the wildcard
     * type and the casts in onLoad and saveRopeSlideSettings.
     */
    private static final ModConfigSpec.ConfigValue<?>[] ROPE_VALUES = new ModConfigSpec.ConfigValue<?>[ROPE_KEYS.length];

    static {
        // The defaults come from RopeSlideSettings.DEFAULT in ropeValues order, so the spec
        // defaults match the record that ropeLatchSlideSettings starts with.
        double[] defaults = ropeValues(RopeSlideSettings.DEFAULT);
        // Indices 7 and 8 truncate their default and both bounds to int and become integer
        // entries. All other indices stay double entries.
        for (int i = 0; i < ROPE_KEYS.length; i++)
            ROPE_VALUES[i] = i == 7 || i == 8
                    ? BUILDER.defineInRange(ROPE_KEYS[i], (int) defaults[i], (int) ROPE_MIN[i], (int) ROPE_MAX[i])
                    : BUILDER.defineInRange(ROPE_KEYS[i], defaults[i], ROPE_MIN[i], ROPE_MAX[i]);
        // Closes the RopeLatch section. Static initialisers run in textual order, so SPEC,
        // declared below, is built only after every define has run.
        BUILDER.pop();
    }

    static final ModConfigSpec SPEC = BUILDER.build();

    public static double hoseMaxLength;
    /**
     * Starts true to match the spec's default before the first load event arrives.
     */
    public static boolean ropeLatchSlidingEnabled = true;
    public static boolean ropeLatchDebugSliding;
    /**
     * Read by the physics step, so a save is seen there without locking.
     */
    public static volatile RopeSlideSettings ropeLatchSlideSettings = RopeSlideSettings.DEFAULT;

    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        // The handler also receives events for other configs, so it acts only on its own spec.
        if (event.getConfig().getSpec() != SPEC) return;
        hoseMaxLength = HOSE_MAX_LENGTH.get();
        ropeLatchSlidingEnabled = ROPE_LATCH_SLIDING.get();
        ropeLatchDebugSliding = ROPE_LATCH_DEBUG.get();
        double[] v = new double[ROPE_KEYS.length];
        // Each entry is read as a Number, so integer and double entries both widen to double.
        // Indices 7 and 8 are cast back to int when the record is built.
        for (int i = 0; i < v.length; i++) v[i] = ((Number) ROPE_VALUES[i].get()).doubleValue();
        ropeLatchSlideSettings = new RopeSlideSettings(v[0], v[1], v[2], v[3], v[4], v[5], v[6], (int) v[7], (int) v[8], v[9], v[10]);
    }

    /**
     * Stores and applies new slide settings. Returns false, changing nothing, when any value is
     * out of bounds or not a number.
     */
    public static synchronized boolean saveRopeSlideSettings(RopeSlideSettings settings) {
        // Every value is checked before any entry is set, so a rejected record leaves the spec
        // untouched. The negated test also rejects NaN, because every comparison with NaN is
        // false.
        double[] values = ropeValues(settings);
        for (int i = 0; i < values.length; i++)
            if (!(values[i] >= ROPE_MIN[i] && values[i] <= ROPE_MAX[i])) return false;
        for (int i = 0; i < values.length; i++) {
            // Integer entries take the truncated value; for example, 12.0 is stored as 12.
            if (ROPE_VALUES[i] instanceof ModConfigSpec.IntValue whole) whole.set((int) values[i]);
            else ((ModConfigSpec.DoubleValue) ROPE_VALUES[i]).set(values[i]);
        }
        // All entries belong to one spec, so saving through the first entry persists the values
        // just set on every index.
        ROPE_VALUES[0].save();
        // Published directly instead of waiting for a reload event, so the physics step sees the
        // new record at once.
        ropeLatchSlideSettings = settings;
        return true;
    }

    /**
     * This order fixes the meaning of every index in ROPE_KEYS, ROPE_MIN and ROPE_MAX. Reordering
     * one without the others would attach the wrong bounds and keys to the wrong components.
     */
    private static double[] ropeValues(RopeSlideSettings s) {
        return new double[] {s.friction(), s.geometricFriction(), s.responseGain(), s.maxSpeed(), s.gravityAcceleration(),
                s.gravityRetention(), s.tautRatio(), s.scanIntervalTicks(), s.searchDurationSeconds(), s.swingDamping(),
                s.upperSwingDamping()};
    }

    private Config() {}
}
