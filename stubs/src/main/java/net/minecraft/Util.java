// Stand-in for Minecraft's Util (the host): the platform opener records what it was asked to open instead of opening it.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {}

    public static OS getPlatform() { return PLATFORM; }
    /** Milliseconds of a monotonic clock, as the game's timers use. */
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static final class OS {
        private final List<String> opened = new ArrayList<>();

        public void openUri(String uri) { opened.add(uri); }
        public void openPath(Path path) { opened.add(path.toUri().toString()); }
        /** Stand-in record of every path and address asked to be opened, in order. */
        public List<String> opened() { return opened; }
    }
}
