/*
 * Robolectric tests of GrowthBridge: the consent gate, the event-dispatch script, the injected
 * config flags, and the tracker's requests to a local GraphStub. Each test builds its own bridge
 * on an s6 activity whose onCreate has not run, and records scripts and event types into lists.
 * Network effects are observed by draining the tracker's executor with await and reading the
 * stub's accepted requests. Delayed work fires when the main looper is advanced with idleFor. All
 * bridges share the appmint_growth preferences, so install_sent and worker_last_run carry over
 * between bridges within one test.
 */
package com.dorletec.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import graph.GraphStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import x.ri0;
import x.s6;

@RunWith(RobolectricTestRunner.class)
public class GrowthBridgeTest {

    private final ActivityController<s6> controller = Robolectric.buildActivity(s6.class);
    private final s6 activity = controller.get();
    /**
     * Same preference file as GrowthTracker and PeriodicWorker, so tests can read install_sent and
     * set analytics_enabled or worker_last_run.
     */
    private final SharedPreferences growth = activity.getSharedPreferences("appmint_growth", Context.MODE_PRIVATE);
    private final List<String> scripts = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private GraphStub graph;

    /**
     * appId "42" and token "token" turn on both Facebook and Meta events. Screen views are off and
     * there is no RevenueCat key. An empty graphUrl is used where no request should succeed.
     */
    private GrowthBridge bridge(boolean gdprRequired, String graphUrl, boolean firebase) {
        return new GrowthBridge(activity, new ri0("42", "token", graphUrl, firebase, false, ""),
                gdprRequired, (type, detail) -> events.add(type), scripts::add);
    }

    private GrowthBridge withGraph(boolean gdprRequired, boolean firebase) throws Exception {
        // Port 0 lets the OS pick a free port, and stopGraph closes it after each test.
        graph = new GraphStub(0);
        return bridge(gdprRequired, "http://127.0.0.1:" + graph.port(), firebase);
    }

    private static void await(GrowthBridge b) throws Exception {
        // An empty task finishing proves every task queued before it has run, because the executor
        // has one thread.
        b.getTracker().executor.submit(() -> null).get();
    }

    private List<String> sent() {
        List<String> names = new ArrayList<>();
        // Only accepted requests are recorded, so a request refused with HTTP 400 never appears
        // here.
        for (Map<String, String> fields : graph.requests) names.add(fields.get("event"));
        return names;
    }

    @After
    public void stopGraph() {
        if (graph != null) graph.stop();
    }

    @Test
    public void consentGateFollowsKillSwitchUmpAndTcf() {
        // "ump" is the file the UMP stub reads. The package-named file is where the IABTCF keys
        // are stored.
        SharedPreferences ump = activity.getSharedPreferences("ump", Context.MODE_PRIVATE);
        SharedPreferences tcf = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        GrowthBridge open = bridge(false, "", false);
        GrowthBridge gdpr = bridge(true, "", false);
        // With nothing stored, no GDPR means allowed, while GDPR with status 0 (unknown) means
        // refused.
        assertTrue(open.isAnalyticsAllowed());
        assertFalse(gdpr.isAnalyticsAllowed());
        // Status 1, consent not required, opens the GDPR bridge.
        ump.edit().putInt("consent_status", 1).commit();
        assertTrue(gdpr.isAnalyticsAllowed());
        // analytics_enabled false refuses both bridges whatever the consent status. clear() then
        // removes it again.
        growth.edit().putBoolean("analytics_enabled", false).commit();
        assertFalse(open.isAnalyticsAllowed());
        assertFalse(gdpr.isAnalyticsAllowed());
        growth.edit().clear().commit();
        // Status 2 (required) refuses and status 3 (obtained) allows.
        ump.edit().putInt("consent_status", 2).commit();
        assertFalse(gdpr.isAnalyticsAllowed());
        ump.edit().putInt("consent_status", 3).commit();
        assertTrue(gdpr.isAnalyticsAllowed());
        // Once IABTCF_gdprApplies is 1, a missing purpose string refuses even with status 3.
        tcf.edit().putInt("IABTCF_gdprApplies", 1).commit();
        assertFalse(gdpr.isAnalyticsAllowed());
        // "1011" allows and "0111" refuses, so the first position, TCF purpose 1, must be 1. An
        // empty string refuses.
        tcf.edit().putString("IABTCF_PurposeConsents", "1011").commit();
        assertTrue(gdpr.isAnalyticsAllowed());
        tcf.edit().putString("IABTCF_PurposeConsents", "0111").commit();
        assertFalse(gdpr.isAnalyticsAllowed());
        tcf.edit().putString("IABTCF_PurposeConsents", "").commit();
        assertFalse(gdpr.isAnalyticsAllowed());
        tcf.edit().clear().commit();
        // A status stored as a string rather than an int is treated as refused.
        ump.edit().putString("consent_status", "3").commit();
        assertFalse(gdpr.isAnalyticsAllowed());
    }

    @Test
    public void dispatchEventQuotesTypeAndSplicesDetail() throws Exception {
        GrowthBridge b = bridge(false, "", false);
        // The type is JSON-quoted, so its inner quotes become \", and the detail is spliced in as
        // raw JSON. The call is wrapped in a try/catch function so a page error is swallowed.
        b.dispatchEvent("say \"hi\"", new JSONObject().put("n", 1));
        b.dispatchEvent("plain", null);
        assertEquals("(function(){try{window.dispatchEvent(new CustomEvent(\"say \\\"hi\\\"\",{detail:{\"n\":1}}));}"
                + "catch(e){}})();", scripts.get(0));
        assertTrue(scripts.get(1).contains("new CustomEvent(\"plain\",{detail:null})"));
    }

    @Test
    public void buildScriptFlagsFollowConfig() {
        // Token "token" makes meta true. The key " " is blank, so revenuecat is false. screenViews
        // stays false although e is true, so it also needs firebase, as the second case shows.
        String meta = GrowthBridge.GrowthScriptBuilder.buildScript(new ri0("42", "token", "", false, true, " "));
        assertTrue(meta.contains("var CFG = {\"facebook\":true,\"meta\":true,\"firebase\":false,"
                + "\"analytics\":true,\"screenViews\":false,\"revenuecat\":false};"));
        // The flags placeholder must be fully replaced by the CFG literal.
        assertFalse(meta.contains("__APPMINT_GROWTH_FLAGS__"));
        String firebase = GrowthBridge.GrowthScriptBuilder.buildScript(new ri0("42", "", "", true, true, "key"));
        assertTrue(firebase.contains("var CFG = {\"facebook\":true,\"meta\":false,\"firebase\":true,"
                + "\"analytics\":true,\"screenViews\":true,\"revenuecat\":true};"));
    }

    @Test
    public void lifecycleSendsInstallOnceActivatesPerMinuteAndFlushes() throws Exception {
        GrowthBridge b = withGraph(false, false);
        GrowthTracker t = b.getTracker();
        // Robolectric reflection reads the Application's callback list, so registrations can be
        // counted.
        List<?> callbacks = ReflectionHelpers.getField(activity.getApplication(), "mActivityLifecycleCallbacks");
        int before = callbacks.size();
        b.startLifecycleHooks();
        // Calling this twice adds only one callback, so registration is idempotent.
        b.startLifecycleHooks();
        assertEquals(before + 1, callbacks.size());
        // Resume reports activation: the install request goes out at once, and one activate event
        // is queued but not sent.
        controller.resume();
        await(b);
        assertEquals(List.of("MOBILE_APP_INSTALL"), sent());
        assertTrue(growth.getBoolean("install_sent", false));
        Map<String, String> install = graph.requests.get(0);
        // The stub has URL-decoded the fields, so the token reads as app id and client token
        // joined by "|".
        assertEquals("42|token", install.get("access_token"));
        assertEquals("0", install.get("advertiser_tracking_enabled"));
        assertEquals(1, t.session.length());

        // The flush is scheduled 700 ms after resume: at 699 ms nothing more is sent, and 1 ms
        // later the custom events go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(699));
        await(b);
        assertEquals(1, graph.requests.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        await(b);
        assertEquals(List.of("MOBILE_APP_INSTALL", "CUSTOM_APP_EVENTS"), sent());
        assertTrue(graph.requests.get(1).get("custom_events").contains("fb_mobile_activate_app"));
        // The stored anon_id is reused across request kinds.
        assertEquals(install.get("anon_id"), graph.requests.get(1).get("anon_id"));
        assertNull(t.session);

        // 30 s after the last activation nothing is queued. After a further 31 s (61 s in all) one
        // event is queued, and pause flushes it at once.
        t.lastActivateMillis -= 30_000;
        b.reportAppActivation();
        assertNull(t.session);
        t.lastActivateMillis -= 31_000;
        b.reportAppActivation();
        controller.pause();
        await(b);
        assertEquals(List.of("MOBILE_APP_INSTALL", "CUSTOM_APP_EVENTS", "CUSTOM_APP_EVENTS"), sent());
        assertNull(t.session);

        // Destroy removes the lifecycle callback, restoring the original count.
        controller.destroy();
        assertEquals(before, callbacks.size());
    }

    @Test
    public void installIsStoredOnlyOnceAccepted() throws Exception {
        int closedPort;
        // Binding then releasing a port leaves a port where connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        GrowthBridge failing = bridge(false, "http://127.0.0.1:" + closedPort, false);
        failing.reportAppActivation();
        await(failing);
        assertFalse(growth.getBoolean("install_sent", false));
        graph = new GraphStub(0);
        // The "/v1" prefix breaks the stub's path match, so the install gets HTTP 400 and is not
        // stored.
        GrowthBridge refused = bridge(false, "http://127.0.0.1:" + graph.port() + "/v1", false);
        refused.reportAppActivation();
        await(refused);
        assertFalse(growth.getBoolean("install_sent", false));
        // Flushing on the test thread also fails, and the queued activate event stays in place for
        // a retry.
        refused.getTracker().flush();
        assertEquals(1, refused.getTracker().session.length());

        GrowthBridge b = bridge(false, "http://127.0.0.1:" + graph.port(), false);
        CountDownLatch hold = new CountDownLatch(1);
        // Blocking the single worker lets both activations queue before either install check runs.
        // The second check then sees install_sent and sends nothing.
        b.getTracker().executor.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        b.reportAppActivation();
        b.reportAppActivation();
        hold.countDown();
        await(b);
        assertEquals(List.of("MOBILE_APP_INSTALL"), sent());
        assertTrue(growth.getBoolean("install_sent", false));
    }

    @Test
    public void refusedConsentSendsNothing() throws Exception {
        // GDPR is required and nothing is stored, so consent is refused even with Firebase on. No
        // request, queued event or daily_active may result.
        GrowthBridge b = withGraph(true, true);
        b.startLifecycleHooks();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause();
        await(b);
        assertTrue(graph.requests.isEmpty());
        assertNull(b.getTracker().session);
        assertTrue(events.isEmpty());
    }

    @Test
    public void firebaseWorkerSendsDailyActiveOncePerDay() throws Exception {
        // The first activation emits daily_active and the second, within 24 h, does not. A last
        // run 24 h + 1 ms ago lets the third emit again.
        GrowthBridge b = bridge(false, "", true);
        b.reportAppActivation();
        b.reportAppActivation();
        assertEquals(List.of("daily_active"), events);
        growth.edit().putLong("worker_last_run", System.currentTimeMillis() - 86_400_001L).commit();
        b.reportAppActivation();
        assertEquals(List.of("daily_active", "daily_active"), events);
    }
}
