/**
 * Paces a loop: a frame lasts at least the time given to sync, counted from startFrame or from
 * the end of the previous sync.
 */
public final class FrameTimer {
    private long frameStart;

    public final void startFrame() {
        frameStart = System.currentTimeMillis();
    }

    public final void endFrame() {
        // Lets the event thread handle keys and paints before the wait.
        Thread.yield();
    }

    public final void sync(long ms) throws InterruptedException {
        // With frameStart 1000, ms 70 and now 1040 the wait is 30 ms; a frame that overran skips
        // sleeping.
        long wait = frameStart + ms - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        // Restarting here lets back-to-back syncs pace frames without another startFrame.
        startFrame();
    }
}
