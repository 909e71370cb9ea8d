/*
 * Runnable that reports the install. It posts over the network, so it belongs on the tracker's
 * executor.
 */
package x;

import com.dorletec.template.GrowthTracker;

/** tracker 的安装上报。 */
public final class x1 implements Runnable {

    private final GrowthTracker t;

    public x1(int i, GrowthTracker t) {
        this.t = t;
    }

    @Override
    public void run() {
        t.sendInstall();
    }
}
