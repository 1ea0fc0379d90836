/*
 * Controls which optional mods the ModList reports through standin.mod.* system properties, and
 * forces capability statuses to resolve again by clearing CompatibilityManager's STATUS array
 * through reflection. It also builds the mod's item stacks by path and captures standard error
 * around a run.
 */
package com.dortalin.createfirefightingadd.compatibility;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReferenceArray;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/** The optional mods as the stand-in ModList reports them, with the capabilities resolved anew as at a fresh start. */
final class Mods {
    private static final String[] IDS = {"sable", "simulated", "aeronautics", "synaxis", "sable_schematic_api", "ldlib2"};

    private Mods() {}

    /** Each entry is "id=version", or "id=" to leave the mod out; the rest load at supported versions. */
    static void set(String... mods) {
        // Every known id is cleared first, so each call replaces the previous choice; set() with
        // no arguments restores all defaults.
        for (String id : IDS) System.clearProperty("standin.mod." + id);
        // Splits at the first '='; "simulated=" stores an empty value, and an entry with no '='
        // makes substring throw.
        for (String mod : mods) System.setProperty("standin.mod." + mod.substring(0, mod.indexOf('=')), mod.substring(mod.indexOf('=') + 1));
        try {
            var field = CompatibilityManager.class.getDeclaredField("STATUS");
            field.setAccessible(true);
            var status = (AtomicReferenceArray<?>) field.get(null);
            // Nulling each slot makes the next status lookup resolve afresh against the new
            // properties.
            for (int i = 0; i < status.length(); i++) status.set(i, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static ItemStack stack(String path) { return new ItemStack(BuiltInRegistries.ITEM.get(CreateFireFightingAdd.path(path))); }

    /** What the run writes to the log (the simple logger writes to standard error). */
    static String log(Runnable run) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush, so every write lands in the buffer before it is read.
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            run.run();
        } finally {
            // Restored in finally so a throwing run does not leave standard error captured; the
            // exception then propagates and nothing is returned.
            System.setErr(err);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
