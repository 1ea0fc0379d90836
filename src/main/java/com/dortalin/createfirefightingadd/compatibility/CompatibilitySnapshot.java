/*
 * Holds the client's copy of the server's capability bitmap and combines it with local
 * availability to decide what players see. receive and reset change the mask and call refresh.
 * refresh bumps revision and, only when 'jei' is loaded, calls the JEI plugin's refresh by
 * reflection, so that class is not loaded otherwise.
 */
package com.dortalin.createfirefightingadd.compatibility;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.ModList;

/** 客户端接收的服务器能力位图；-1 表示尚未收到服务器位图。 */
public final class CompatibilitySnapshot {
    private static volatile int serverMask = -1;
    private static volatile long revision;

    public static long revision() { return revision; }
    public static boolean visible(Capability capability) {
        // A mask of 0b101 hides ordinal 1 even if it is available locally; before any mask
        // arrives, only local availability counts.
        return (serverMask == -1 || (serverMask & (1 << capability.ordinal())) != 0) && CompatibilityManager.available(capability);
    }

    /**
     * An identical mask is ignored, so repeated syncs do not bump revision or trigger refreshes.
     */
    public static void receive(int mask) { if (serverMask == mask) return; serverMask = mask; refresh(); }
    public static void reset() { serverMask = -1; refresh(); }

    public static void refresh() {
            revision++;
            if (!ModList.get().isLoaded("jei")) {
                    return;
            }
            try {
                    Class.forName("com.dortalin.createfirefightingadd.compatibility.CompatibilityJeiPlugin")
                                    .getMethod("refresh").invoke(null);
            } catch (ReflectiveOperationException | LinkageError error) {
                    LogUtils.getLogger().debug("Could not refresh optional JEI compatibility visibility", error);
            }
    }

    private CompatibilitySnapshot() {}
}
