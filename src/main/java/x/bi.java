/*
 * Runnable that flushes the tracker. It does network I/O, so q4 runs it on the tracker's executor.
 */
package x;

import com.dorletec.template.GrowthTracker;

/** tracker 的 flush。 */
public final class bi implements Runnable {

    private final GrowthTracker t;

    public bi(int i, GrowthTracker t) {
        this.t = t;
    }

    @Override
    public void run() {
        t.flush();
    }
}
