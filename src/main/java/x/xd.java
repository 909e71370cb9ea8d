/*
 * Lazy factory that builds the page script from the bridge's config, so the flags reflect settings
 * fixed when the bridge was built.
 */
package x;

import com.dorletec.template.GrowthBridge;

/** 按 bridge.config 生成注入网页的脚本。 */
public final class xd implements s32.a {

    private final GrowthBridge b;

    public xd(int i, GrowthBridge b) {
        this.b = b;
    }

    @Override
    public Object a() {
        return GrowthBridge.GrowthScriptBuilder.buildScript(b.config);
    }
}
