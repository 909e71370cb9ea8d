/*
 * Entry activity: creates a WebView with JavaScript on and reads growth settings from resources
 * into ri0. It builds the GrowthBridge with an event sink and a script runner that both act on
 * this page, and injects the bridge's helper script after every page load. Lifecycle hooks start
 * before the page URL is loaded.
 */
package x;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorletec.template.GrowthBridge;
import com.dorletec.template.R;

/** 承载网页的 Activity,也是应用的入口:建好 GrowthBridge 并让它运转。 */
public class s6 extends Activity {

    public GrowthBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        Resources r = getResources();
        ri0 config = new ri0(r.getString(R.string.meta_app_id), r.getString(R.string.meta_client_token),
                r.getString(R.string.graph_base_url), r.getBoolean(R.bool.firebase_enabled),
                r.getBoolean(R.bool.screen_views_enabled), r.getString(R.string.revenuecat_api_key));
        // The event-sink lambda reads the bridge field when called, not when created. Events reach
        // bridge.dispatchEvent only after this assignment has finished.
        bridge = new GrowthBridge(this, config, r.getBoolean(R.bool.gdpr_required),
                (type, detail) -> bridge.dispatchEvent(type, detail),
                script -> webView.evaluateJavascript(script, null));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every finished load, because a new document starts with no scripts from
                // the previous page.
                bridge.scriptRunner.invoke((String) bridge.helper.getValue());
            }
        });
        // Registered before loading, so the resume that follows onCreate already triggers
        // activation.
        bridge.startLifecycleHooks();
        webView.loadUrl(r.getString(R.string.page_url));
    }
}
