/*
 * Starts s6 through Robolectric with the app's real resources and checks four things: the launcher
 * entry, the WebView setup, the injected flags and the requests the Graph stub receives. The
 * resources are expected to point the page at about:blank and the Graph URL at the stub's port.
 * They must enable Facebook, Meta, Firebase and screen views, and leave the RevenueCat key blank.
 */
package com.dorletec.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import graph.GraphStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import x.s6;

/** The start: x.s6 under Robolectric, the Graph stand-in on the settings' port. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startHostsThePageAndReportsToTheGraphStandIn() throws Exception {
        // A fixed port, because the activity takes its Graph URL from resources rather than from
        // the test.
        GraphStub graph = new GraphStub(8099);
        try {
            // setup() runs create, start and resume, so the install request and the queued
            // activation happen here.
            ActivityController<s6> controller = Robolectric.buildActivity(s6.class).setup();
            s6 activity = controller.get();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(activity.getPackageName());
            // The launcher intent resolves to x.s6, confirming it is the app's entry activity.
            assertEquals("x.s6", activity.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
            // setContentView made the WebView the only child of the content frame.
            WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            ShadowWebView page = shadowOf(webView);
            assertTrue(webView.getSettings().getJavaScriptEnabled());
            assertEquals("about:blank", page.getLastLoadedUrl());
            // Robolectric renders no page: the test finishes the load as WebView would.
            page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
            // The helper script that onPageFinished passed to the script runner.
            String script = page.getLastEvaluatedJavascript();
            System.out.println("injected script:\n" + script);
            assertTrue(script.contains("var CFG = {\"facebook\":true,\"meta\":true,\"firebase\":true,"
                    + "\"analytics\":true,\"screenViews\":true,\"revenuecat\":false};"));

            // Pause flushes the queued activate event. Draining the executor then makes both
            // requests visible: install from resume, custom events from pause.
            controller.pause().stop().destroy();
            activity.bridge.getTracker().executor.submit(() -> null).get();
            List<String> sent = new ArrayList<>();
            for (Map<String, String> fields : graph.requests) sent.add(fields.get("event"));
            assertEquals(List.of("MOBILE_APP_INSTALL", "CUSTOM_APP_EVENTS"), sent);
            assertTrue(graph.requests.get(1).get("custom_events").contains("fb_mobile_activate_app"));
        } finally {
            graph.stop();
        }
    }
}
