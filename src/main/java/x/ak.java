/*
 * Lazy factory for the bridge's GrowthTracker. The consent check asks the bridge each time it is
 * called, so later consent changes take effect.
 */
package x;

import com.dorletec.template.GrowthBridge;
import com.dorletec.template.GrowthTracker;

/** 创建 bridge 的 GrowthTracker。 */
public final class ak implements s32.a {

    private final GrowthBridge b;

    public ak(int i, GrowthBridge b) {
        this.b = b;
    }

    @Override
    public Object a() {
        return new GrowthTracker(b.activity, b.config, () -> b.isAnalyticsAllowed());
    }
}
