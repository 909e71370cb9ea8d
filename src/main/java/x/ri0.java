/*
 * Immutable growth settings, built from resources in s6, with derived checks on which providers
 * are active.
 */
package x;

/** 增长设置。 */
public final class ri0 {

    public final String appId;
    public final String clientToken;
    /** Graph API 根地址。 */
    public final String graphUrl;
    /** Firebase 开启。 */
    public final boolean d;
    /** 自动上报页面浏览。 */
    public final boolean e;
    /** RevenueCat API key,未设为 ""。 */
    public final String f;

    public ri0(String appId, String clientToken, String graphUrl, boolean d, boolean e, String f) {
        this.appId = appId;
        this.clientToken = clientToken;
        this.graphUrl = graphUrl;
        this.d = d;
        this.e = e;
        this.f = f;
    }

    /** 任一 provider 开启。 */
    public final boolean a() {
        // True if any provider is on. Example: appId "42", a blank clientToken, d false and f " "
        // give b true and c false, so a is true; a key of only spaces counts as unset.
        return b() || c() || d || !p22.W(f);
    }

    /** Facebook:app id 已设。 */
    public final boolean b() {
        return !p22.W(appId);
    }

    /** Meta 应用事件:app id 与 client token 都已设。 */
    public final boolean c() {
        // Requires b, so a client token without an app id never enables Meta events.
        return b() && !p22.W(clientToken);
    }
}
