/*
 * Lazy factory that builds the bridge's PeriodicWorker, giving it the whole bridge for
 * preferences, consent and the event sink.
 */
package x;

import com.dorletec.template.GrowthBridge;
import com.dorletec.template.PeriodicWorker;

/** 创建 bridge 的 PeriodicWorker。 */
public final class wd implements s32.a {

    private final GrowthBridge b;

    public wd(int i, GrowthBridge b) {
        this.b = b;
    }

    @Override
    public Object a() {
        return new PeriodicWorker(b);
    }
}
