// Part of the stand-in host's launcher: it does NeoForge's mixin loading for the mod (Mixin's log output).
package standin.mixin;

import java.io.PrintStream;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/**
 * Mixin's logger. Mixin's own default logger drops everything, which would hide failed or skipped
 * injections; this one prints warnings and errors to standard error. Info and debug lines are only
 * printed when the system property {@code standin.mixin.verbose} (or Mixin's {@code mixin.debug})
 * is {@code true}, so a normal run's standard output stays the program's own.
 */
final class StandInMixinLogger extends LoggerAdapterAbstract {
    private static final boolean VERBOSE =
        Boolean.getBoolean("standin.mixin.verbose") || Boolean.getBoolean("mixin.debug");

    StandInMixinLogger(final String id) {
        super(id);
    }

    @Override
    public String getType() {
        return "Stand-in launcher console logger";
    }

    @Override
    public void catching(final Level level, final Throwable t) {
        this.log(level, "Catching " + t, t);
    }

    @Override
    public void log(final Level level, final String message, final Object... params) {
        final PrintStream out = stream(level);
        if (out == null) {
            return;
        }
        final FormattedMessage formatted = new FormattedMessage(message, params);
        synchronized (out) {
            out.println(prefix(level) + formatted.getMessage());
            if (formatted.hasThrowable()) {
                formatted.getThrowable().printStackTrace(out);
            }
        }
    }

    @Override
    public void log(final Level level, final String message, final Throwable t) {
        final PrintStream out = stream(level);
        if (out == null) {
            return;
        }
        synchronized (out) {
            out.println(prefix(level) + message);
            if (t != null) {
                t.printStackTrace(out);
            }
        }
    }

    @Override
    public <T extends Throwable> T throwing(final T t) {
        this.log(Level.WARN, "Throwing " + t, t);
        return t;
    }

    private String prefix(final Level level) {
        return "[" + this.getId() + "/" + level + "] ";
    }

    private static PrintStream stream(final Level level) {
        return switch (level) {
            case FATAL, ERROR, WARN -> System.err;
            // Info, debug and trace lines are dropped unless the verbose property is set, while
            // ModLauncher's service logs through Log4j, where the Log4j configuration decides what
            // shows.
            default -> VERBOSE ? System.err : null;
        };
    }
}
