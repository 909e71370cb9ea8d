/*
 * Hands a tracker flush to the tracker's executor, so the network call leaves the thread that runs
 * this.
 */
package x;

import com.dorletec.template.GrowthTracker;

/** 恢复后延时运行:把 tracker 的 flush 交给它的 executor。 */
public final class q4 implements Runnable {

    private final GrowthTracker t;

    public q4(int i, GrowthTracker t) {
        this.t = t;
    }

    @Override
    public void run() {
        t.executor.execute(new bi(6, t));
    }
}
