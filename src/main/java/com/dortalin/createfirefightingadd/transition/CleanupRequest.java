/*
 * A synchronized state machine: a request waits, becomes EXIT_STARTED if exit starts within the
 * window, turns READY once storage closes, and can be consumed exactly once.
 */
package com.dortalin.createfirefightingadd.transition;

/** Tracks a cleanup request through the exit sequence; a request expires if exit does not start within WINDOW_NANOS. */
public final class CleanupRequest {
    public static final long WINDOW_NANOS = 30_000_000_000L;
    public enum State { WAITING, EXIT_STARTED, EXPIRED, READY, CONSUMED }
    private final long requestedAt;
    private State state = State.WAITING;
    public CleanupRequest(long now) { requestedAt = now; }
    public synchronized boolean expire(long now) {
        if (state == State.WAITING && now - requestedAt >= WINDOW_NANOS) { state = State.EXPIRED; return true; }
        return false;
    }
    /**
     * expire runs first, so an exit reported 30 seconds or more after the request leaves it
     * EXPIRED instead of started.
     */
    public synchronized void exitStarted(long now) { expire(now); if (state == State.WAITING) state = State.EXIT_STARTED; }
    public synchronized void storageClosed() { if (state == State.EXIT_STARTED) state = State.READY; }
    public synchronized boolean consume() { if (state != State.READY) return false; state = State.CONSUMED; return true; }
    public synchronized State state() { return state; }
}
