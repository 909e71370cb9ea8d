/*
 * Queues Meta app events in memory and posts them as form-encoded requests to the Graph API's
 * activities endpoint, using plain HttpURLConnection. sendEvent may be called from any thread,
 * while flush and sendInstall do network I/O and run one at a time on the single-thread executor.
 * The session array is guarded by the instance lock: flush copies it under the lock, posts without
 * the lock, then removes only the events it sent. A random anon_id and the install_sent flag
 * persist in the appmint_growth preferences, so every request from one install carries the same
 * anon_id.
 */
package com.dorletec.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import x.ri0;
import x.s32;

/** 不用 Facebook SDK 的 Meta 应用事件:走 Graph API 的 app activities 接口。 */
public final class GrowthTracker {

    public final ri0 config;
    /** a() 给出 bridge.isAnalyticsAllowed()。 */
    public final s32.a consentCheck;
    public final SharedPreferences prefs;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so queued flushes and install reports run strictly in submission order
     * and never overlap.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** 本次会话尚未发出的事件;没有时为 null。 */
    public JSONArray session;
    public long lastActivateMillis;

    public GrowthTracker(Context context, ri0 config, s32.a consentCheck) {
        this.config = config;
        this.consentCheck = consentCheck;
        this.prefs = context.getSharedPreferences("appmint_growth", Context.MODE_PRIVATE);
    }

    public synchronized void sendEvent(JSONObject event) {
        // The array is created only when needed, so null means nothing is pending and flush
        // returns without a request.
        if (session == null) session = new JSONArray();
        session.put(event);
    }

    /** 在 executor 上运行:把会话事件作为一个请求发出,被接受后才清掉;失败就留到下次。 */
    public void flush() {
        String events;
        int count;
        synchronized (this) {
            if (session == null) return;
            events = session.toString();
            count = session.length();
        }
        // On failure nothing is removed, so the same events are sent again with the next flush.
        if (!post("CUSTOM_APP_EVENTS", events)) return;
        synchronized (this) {
            // Only the first count entries are dropped, because events may have been added while
            // the request ran. Example: 2 events sent while a third arrives leaves 1, and session
            // stays non-null.
            for (int i = 0; i < count; i++) session.remove(0);
            if (session.length() == 0) session = null;
        }
    }

    /** 在 executor 上运行:被接受后才记下 install_sent。 */
    public void sendInstall() {
        // The flag is checked before posting, so a sent install never makes another request. It is
        // written only after a 2xx reply, so a failed attempt is retried later.
        if (!prefs.getBoolean("install_sent", false) && post("MOBILE_APP_INSTALL", null)) {
            prefs.edit().putBoolean("install_sent", true).apply();
        }
    }

    /** POST {graph}/{app id}/activities;HTTP 2xx 即被接受。网络错误返回 false,下次再试。 */
    private boolean post(String event, String customEvents) {
        try {
            // The id is generated once and then reused for every event and install request.
            String anonId = prefs.getString("anon_id", null);
            if (anonId == null) {
                anonId = UUID.randomUUID().toString();
                prefs.edit().putString("anon_id", anonId).apply();
            }
            // Example with no custom events and appId "42", token "token":
            // event=MOBILE_APP_INSTALL&advertiser_tracking_enabled=0&application_tracking_enabled=1&anon_id=<uuid>&access_token=42%7Ctoken.
            String form = "event=" + event
                    + (customEvents == null ? "" : "&custom_events=" + URLEncoder.encode(customEvents, "UTF-8"))
                    + "&advertiser_tracking_enabled=0&application_tracking_enabled=1&anon_id=" + anonId
                    + "&access_token=" + URLEncoder.encode(config.appId + "|" + config.clientToken, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection)
                    new URL(config.graphUrl + "/" + config.appId + "/activities").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            // Integer division keeps the hundreds digit: 200 and 204 give true, while 302 or 400
            // give false.
            return code / 100 == 2;
        } catch (Exception e) {
            // Connection refused, a bad URL or an I/O error all land here and count as not
            // accepted.
            return false;
        }
    }
}
