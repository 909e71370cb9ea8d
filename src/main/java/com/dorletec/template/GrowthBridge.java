/*
 * Connects a web page to native growth features. It decides whether analytics may run by combining
 * the UMP consent status, the IAB TCF keys and a local kill switch. It also builds the script that
 * adds window.AppMint namespaces to the page. startLifecycleHooks registers activity callbacks
 * once, and each resume of the wrapped activity calls reportAppActivation, which uses the
 * GrowthTracker taken from the tracker field. GrowthScriptBuilder turns the same config into a
 * flags JSON, so the config decides both native reporting and which JS namespaces appear, while
 * dispatchEvent pushes events back into the page through scriptRunner.
 */
package com.dorletec.template;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.ump.UserMessagingPlatform;

import org.json.JSONObject;

import x.ak;
import x.bi;
import x.f30;
import x.ls1;
import x.o22;
import x.os1;
import x.p22;
import x.q4;
import x.qg2;
import x.ri0;
import x.rw0;
import x.s32;
import x.s6;
import x.sg2;
import x.wd;
import x.x1;
import x.xd;

/**
 * 为网页组装 JS 契约 {@code window.AppMint},并把 Activity 生命周期接到增长上报上。
 *
 * 原生方法的返回值在 JS 端一律按 JSON 字符串 {@code JSON.parse};
 * 可选方法在脚本运行时探测是否存在,不存在就不在 JS 端注入对应命名空间。
 */
public final class GrowthBridge {

    public final s6 activity;
    public final ri0 config;
    /** 接入 UMP 同意时才设 true;否则分析一律放行(关掉 kill-switch 即全关)。 */
    public final boolean gdprRequired;
    public final sg2 eventSink;
    /** 执行一段 JS 脚本。 */
    public final qg2 scriptRunner;

    /**
     * These three field initializers run before the constructor body, so ak, wd and xd receive
     * this while activity, config and the other final fields are still null.
     */
    public final s32 tracker = new s32(new ak(2, this));
    public final s32 worker = new s32(new wd(5, this));
    public final s32 helper = new s32(new xd(5, this));

    /**
     * Written only by startLifecycleHooks; volatile so a value set on one thread is seen by
     * readers on other threads.
     */
    public volatile boolean started;

    /**
     * Only stores the collaborators: no callbacks are registered and nothing is reported until
     * startLifecycleHooks is called.
     */
    public GrowthBridge(s6 activity, ri0 config, boolean gdprRequired,
                        sg2 eventSink, qg2 scriptRunner) {
        this.activity = activity;
        this.config = config;
        this.gdprRequired = gdprRequired;
        this.eventSink = eventSink;
        this.scriptRunner = scriptRunner;
    }

    /**
     * 同意关卡。关掉 kill-switch(analytics_enabled = false)一律 false;否则默认 true。
     * 接入 UMP 时:无需同意(1)直接放行;已获同意(3)且 TCF 标明适用 GDPR 时,
     * 还要求 IABTCF_PurposeConsents 第 1 位为 '1';其余状态一律 false。
     */
    public final boolean isAnalyticsAllowed() {
        // The application context is used for UMP and both preference files, so the reads do not
        // depend on this activity instance.
        Context context = activity.getApplicationContext();
        int consentStatus = 0;
        // The UMP status is read only when gdprRequired; otherwise it stays 0, which is never
        // tested because the method returns true before the status checks.
        if (gdprRequired) {
            Object statusResult;
            try {
                statusResult = UserMessagingPlatform.getConsentInformation(context).getConsentStatus();
            } catch (Throwable th) {
                statusResult = os1.a(th);
            }
            // The catch stores os1.a(th) in place of the status; an ls1.a result is mapped to 0 so
            // the Number cast holds, and status 0 ends in the false branch below.
            if (statusResult instanceof ls1.a) {
                statusResult = 0;
            }
            consentStatus = ((Number) statusResult).intValue();
        }
        // The IABTCF_ keys are read from the app's default SharedPreferences file (package name +
        // "_preferences", MODE_PRIVATE), the file where TCF consent tools store them.
        SharedPreferences defaultPrefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        Object appliesResult;
        try {
            // -1 is both the default for an absent key and the replacement for an ls1.a result, so
            // a failed read looks the same as a missing key.
            appliesResult = defaultPrefs.getInt("IABTCF_gdprApplies", -1);
        } catch (Throwable th2) {
            appliesResult = os1.a(th2);
        }
        if (appliesResult instanceof ls1.a) {
            appliesResult = -1;
        }
        int applies = ((Number) appliesResult).intValue();
        // Negative values become null. For example, a stored 0 gives gdprApplies 0 and -1 gives
        // null, and with consentStatus 3 both lead to true.
        Integer gdprApplies = applies >= 0 ? (Integer) appliesResult : null;
        Object consentsResult;
        try {
            consentsResult = defaultPrefs.getString("IABTCF_PurposeConsents", null);
        } catch (Throwable th3) {
            consentsResult = os1.a(th3);
        }
        if (consentsResult instanceof ls1.a) {
            consentsResult = null;
        }
        // null when the key is absent or the read produced an ls1.a result, and then the method
        // returns false.
        String purposeConsents = (String) consentsResult;
        SharedPreferences growthPrefs = context.getSharedPreferences("appmint_growth", Context.MODE_PRIVATE);
        // The kill switch is checked only after all reads; an absent key counts as enabled, so
        // only an explicit false turns analytics off, even when consent was granted.
        if (!growthPrefs.getBoolean("analytics_enabled", true)) {
            return false;
        }
        if (!gdprRequired) {
            return true;
        }
        // UMP status 1 means consent is not required, so the TCF keys are not consulted.
        if (consentStatus == 1) {
            return true;
        }
        if (consentStatus != 3) {
            return false;
        }
        // TCF 未标明适用 GDPR 时,已获同意即可放行
        if (gdprApplies == null || gdprApplies != 1) {
            return true;
        }
        if (purposeConsents == null) {
            return false;
        }
        // Purpose 1 is the first character of the purpose string: "1011" gives true, "0111" gives
        // false, and an empty string gives false without calling charAt(0).
        return purposeConsents.length() != 0 && purposeConsents.charAt(0) == '1';
    }

    /** 在页面上触发一个 DOM 事件,供页面监听。 */
    public final void dispatchEvent(String type, JSONObject detail) {
        // type goes through JSONObject.quote so it becomes a JS string literal, and detail is
        // inserted by its toString as an object literal, so a null detail becomes detail:null.
        // Errors thrown in the page are caught there and never reach native code.
        scriptRunner.invoke(
                "(function(){try{window.dispatchEvent(new CustomEvent("
                        + JSONObject.quote(type) + ",{detail:" + detail + "}));}catch(e){}})();");
    }

    /**
     * Reads the tracker field's value and casts it; each caller below fetches it only after its
     * own config check has passed.
     */
    public final GrowthTracker getTracker() {
        return (GrowthTracker) tracker.getValue();
    }

    // ---------------- SDK 生命周期接入:自动上报安装计数与会话 ----------------

    public final void startLifecycleHooks() {
        // config.a() gates the whole feature. started is set before registering so a second call
        // does nothing. If config.a() is false, nothing is marked and a later call can still
        // start.
        if (!started && config.a()) {
            started = true;
            // Reports once at start and again on each resume; the 60-second gap in
            // reportAppActivation stops a resume right after this call from sending a second
            // activate event.
            reportAppActivation();
            // Callbacks registered on the Application fire for every activity, so each handler
            // compares its argument with the wrapped activity.
            activity.getApplication().registerActivityLifecycleCallbacks(
                    new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public final void onActivityResumed(Activity a) {
                            rw0.e(a, "a");
                            if (a == activity) {
                                reportAppActivation();
                                if (config.b()) {
                                    GrowthTracker t = getTracker();
                                    // Posts the q4 task 700 ms after resume, but only when
                                    // config.b() holds and the tracker has a session.
                                    if (t.session != null) t.handler.postDelayed(new q4(6, t), 700L);
                                }
                            }
                        }

                        @Override
                        public final void onActivityPaused(Activity a) {
                            rw0.e(a, "a");
                            // On pause, when config.c() holds, the bi task runs on the tracker's
                            // executor instead of the calling thread.
                            if (a == activity && config.c()) {
                                GrowthTracker t = getTracker();
                                t.executor.execute(new bi(6, t));
                            }
                        }

                        @Override
                        public final void onActivityDestroyed(Activity a) {
                            rw0.e(a, "a");
                            // Removes itself when the wrapped activity is destroyed; otherwise the
                            // Application would keep this callback, and through it the bridge and
                            // the destroyed activity, reachable.
                            if (a == activity) activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        }

                        @Override
                        public final void onActivityCreated(Activity a, Bundle b) { rw0.e(a, "a"); }

                        @Override
                        public final void onActivitySaveInstanceState(Activity a, Bundle b) {
                            rw0.e(a, "a"); rw0.e(b, "b");
                        }

                        @Override
                        public final void onActivityStarted(Activity a) { rw0.e(a, "a"); }

                        @Override
                        public final void onActivityStopped(Activity a) { rw0.e(a, "a"); }
                    });
        }
    }

    public final void reportAppActivation() {
        try {
            if (config.c()) {
                GrowthTracker t = getTracker();
                // Both this bridge's config and the tracker's config must pass c(), and
                // consentCheck.a() must return true; the cast expects it to yield a Boolean.
                if (t.config.c() && (Boolean) t.consentCheck.a()) {
                    long now = System.currentTimeMillis();
                    SharedPreferences prefs = t.prefs;
                    // Queues the x1 task while install_sent is false; this method never sets the
                    // flag, so every call made before it becomes true queues another task.
                    if (!prefs.getBoolean("install_sent", false)) {
                        t.executor.execute(new x1(6, t));
                    }
                    // Activate events are limited to one per 60 s. With lastActivateMillis
                    // 1,000,000, a now of 1,050,000 gives a gap of 50,000 and nothing is sent,
                    // while 1,060,001 sends and stores the new time.
                    if (now - t.lastActivateMillis > 60000) {
                        t.lastActivateMillis = now;
                        // _logTime is in whole seconds: 1,060,001 ms divided by 1000 gives 1060.
                        JSONObject json = f30.s("_eventName", "fb_mobile_activate_app")
                                .put("_logTime", now / 1000);
                        rw0.d(json, "put(...)");
                        t.sendEvent(json);
                    }
                }
            }
            // The worker refresh depends only on config.d, so it runs even when the c() checks
            // above skip all reporting.
            if (config.d) {
                ((PeriodicWorker) worker.getValue()).refresh();
            }
        } catch (Throwable th) {
            // JSONException from put, and any other throwable, leaves unchanged through
            // sneakyThrow instead of being wrapped.
            throw sneakyThrow(th);
        }
    }

    /** 不经包装地抛出受检异常(如 JSONObject.put 声明的 JSONException)。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown as it is. The method
        // never returns, and its RuntimeException return type only lets callers write throw
        // sneakyThrow(th).
        throw (T) thrown;
    }

    // ---------------- 可选 JS 平台门控:provider 没配就完全不注入 ----------------

    public static final class GrowthScriptBuilder {

        /**
         * 生成注入网页的 {@code window.AppMint} 脚本,用按 <code>cfg</code> 得出的开关 JSON
         * 替换占位符 {@code __APPMINT_GROWTH_FLAGS__}。
         */
        public static String buildScript(ri0 c) {
            try {
                rw0.e(c, "cfg");
                // The script reads these flags as CFG. analytics is true when either firebase
                // (c.d) or meta (c.c()) is on, and screenViews also needs c.e. For example, c.d
                // false with c.c() true gives analytics true but firebase false: analytics.log
                // then reports only to meta, and setUserProperty and screenView answer
                // not_configured.
                String flags = new JSONObject()
                        .put("facebook", c.b())
                        .put("meta", c.c())
                        .put("firebase", c.d)
                        .put("analytics", c.d || c.c())
                        .put("screenViews", c.d && c.e)
                        .put("revenuecat", !p22.W(c.f))
                        .toString();
                // The script runs only in the top frame and only when window.DorleTec exists. Each
                // namespace is added only if it is absent and its native entry point is a
                // function, so injecting the script again changes nothing. Promises from call()
                // resolve only when native code resolves the window.__appmintReplies entry keyed
                // by the id passed as the last argument. A synchronous throw resolves at once with
                // ok:false instead.
                return o22.J("(function(){\n" +
                        "  if (window !== window.top || !window.DorleTec) return;\n" +
                        "  var CFG = __APPMINT_GROWTH_FLAGS__;\n" +
                        "  var W = window.DorleTec;\n" +
                        "  var A = window.AppMint = window.AppMint || {};\n" +
                        "  var R = window.__appmintReplies = window.__appmintReplies || {};\n" +
                        "  function parse(s){ try { return s ? JSON.parse(s) : null; } catch (e) { return null; } }\n" +
                        "  function call(fn, args){\n" +
                        "    return new Promise(function(resolve){\n" +
                        "      var id = 'gr_' + Math.random().toString(36).slice(2) + Date.now();\n" +
                        "      R[id] = resolve;\n" +
                        "      try { fn.apply(W, args.concat([id])); }\n" +
                        "      catch (e) { delete R[id]; resolve({ ok:false, error:'failed', message:String(e) }); }\n" +
                        "    });\n" +
                        "  }\n" +
                        "  function json(o){ try { return JSON.stringify(o == null ? {} : o); } catch (e) { return '{}'; } }\n" +
                        "  if (CFG.facebook && !A.facebook && typeof W.facebookLogin === 'function') {\n" +
                        "    A.facebook = {\n" +
                        "      login: function(permissions){\n" +
                        "        var csv = Array.isArray(permissions) ? permissions.join(',') : String(permissions || '');\n" +
                        "        return call(W.facebookLogin, [csv]);\n" +
                        "      },\n" +
                        "      logout: function(){ W.facebookLogout(); return Promise.resolve({ ok:true }); },\n" +
                        "      getAccessToken: function(){ return parse(W.getFacebookAccessToken()); },\n" +
                        "      logEvent: function(name, valueToSum, params){\n" +
                        "        if (!CFG.meta) return { ok:false, error:'not_configured' };\n" +
                        "        return parse(W.facebookLogEvent(String(name), valueToSum == null ? '' : String(valueToSum), json(params)));\n" +
                        "      }\n" +
                        "    };\n" +
                        "  }\n" +
                        "  if (CFG.analytics && !A.analytics && typeof W.analyticsSetEnabled === 'function') {\n" +
                        "    A.analytics = {\n" +
                        "      log: function(name, params){\n" +
                        "        var p = json(params), out = {};\n" +
                        "        if (CFG.firebase) out.firebase = parse(W.analyticsLogEvent(String(name), p));\n" +
                        "        if (CFG.meta) {\n" +
                        "          var v = params && typeof params.value === 'number' ? String(params.value) : '';\n" +
                        "          out.meta = parse(W.facebookLogEvent(String(name), v, p));\n" +
                        "        }\n" +
                        "        var ok = Object.keys(out).some(function(k){ return out[k] && out[k].ok; });\n" +
                        "        return Promise.resolve({ ok: ok, providers: out });\n" +
                        "      },\n" +
                        "      setUserId: function(id){\n" +
                        "        var out = {};\n" +
                        "        if (CFG.firebase) out.firebase = parse(W.analyticsSetUserId(id == null ? '' : String(id)));\n" +
                        "        return Promise.resolve({ ok: true, providers: out });\n" +
                        "      },\n" +
                        "      setUserProperty: function(name, value){\n" +
                        "        if (!CFG.firebase) return Promise.resolve({ ok:false, error:'not_configured' });\n" +
                        "        return Promise.resolve(parse(W.analyticsSetUserProperty(String(name), value == null ? '' : String(value))));\n" +
                        "      },\n" +
                        "      screenView: function(screenName, screenClass){\n" +
                        "        if (!CFG.firebase) return Promise.resolve({ ok:false, error:'not_configured' });\n" +
                        "        return Promise.resolve(parse(W.analyticsLogScreenView(String(screenName || ''), String(screenClass || ''))));\n" +
                        "      },\n" +
                        "      setEnabled: function(enabled){ W.analyticsSetEnabled(!!enabled); return Promise.resolve({ ok:true, enabled: !!enabled }); },\n" +
                        "      providers: function(){ return { firebase: CFG.firebase, meta: CFG.meta }; }\n" +
                        "    };\n" +
                        "    // Optional: a screen_view for every route change of a single-page app.\n" +
                        "    if (CFG.screenViews) {\n" +
                        "      var last = null;\n" +
                        "      var report = function(){\n" +
                        "        var path = location.pathname + location.hash;\n" +
                        "        if (path === last) return;\n" +
                        "        last = path;\n" +
                        "        try { W.analyticsLogScreenView(path, document.title || ''); } catch (e) {}\n" +
                        "      };\n" +
                        "      ['pushState', 'replaceState'].forEach(function(m){\n" +
                        "        var orig = history[m];\n" +
                        "        if (typeof orig !== 'function') return;\n" +
                        "        history[m] = function(){ var r = orig.apply(this, arguments); setTimeout(report, 0); return r; };\n" +
                        "      });\n" +
                        "      window.addEventListener('popstate', report);\n" +
                        "      window.addEventListener('hashchange', report);\n" +
                        "      if (document.readyState === 'loading') document.addEventListener('DOMContentLoaded', report);\n" +
                        "      else report();\n" +
                        "    }\n" +
                        "  }\n" +
                        "  if (CFG.revenuecat && !A.revenuecat && typeof W.revenuecat === 'function') {\n" +
                        "    var rc = function(action, args){ return call(W.revenuecat, [action, json(args)]); };\n" +
                        "    A.revenuecat = {\n" +
                        "      configure: function(options){ return rc('configure', options || {}); },\n" +
                        "      getOfferings: function(){ return rc('getOfferings'); },\n" +
                        "      purchase: function(pkg, options){\n" +
                        "        var a = {}, o = options || {};\n" +
                        "        for (var k in o) a[k] = o[k];\n" +
                        "        if (pkg && typeof pkg === 'object') {\n" +
                        "          a['package'] = pkg.identifier || pkg.productId || '';\n" +
                        "          if (!a.offeringId && pkg.offeringIdentifier) a.offeringId = pkg.offeringIdentifier;\n" +
                        "        } else a['package'] = String(pkg || '');\n" +
                        "        return rc('purchase', a);\n" +
                        "      },\n" +
                        "      restore: function(){ return rc('restore'); },\n" +
                        "      getCustomerInfo: function(){ return rc('getCustomerInfo'); },\n" +
                        "      logIn: function(appUserId){ return rc('logIn', { appUserId: String(appUserId || '') }); },\n" +
                        "      logOut: function(){ return rc('logOut'); },\n" +
                        "      getAppUserId: function(){ return rc('getAppUserId'); }\n" +
                        "    };\n" +
                        "  }\n" +
                        "})();", "__APPMINT_GROWTH_FLAGS__", flags);
            } catch (Throwable th) {
                // Same rethrow as in reportAppActivation, covering the JSONException that put can
                // declare.
                throw sneakyThrow(th);
            }
        }
    }
}
