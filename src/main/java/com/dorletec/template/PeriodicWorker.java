/*
 * Emits a daily_active event, carrying the current time, through the bridge's event sink, at most
 * once per 24 hours. The time of the last run is stored under worker_last_run.
 */
package com.dorletec.template;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

import x.f30;

/** 每日一次的刷新:Firebase 开启时每次激活都调用,24 小时内最多运行一次。 */
public final class PeriodicWorker {

    private final GrowthBridge bridge;

    public PeriodicWorker(GrowthBridge bridge) {
        this.bridge = bridge;
    }

    public void refresh() throws JSONException {
        SharedPreferences prefs = bridge.activity.getSharedPreferences("appmint_growth", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // 86,400,000 ms is 24 hours. The run time is stored only after both checks pass, so a run
        // refused for consent does not start a new 24-hour wait.
        if (now - prefs.getLong("worker_last_run", 0) < 86_400_000L || !bridge.isAnalyticsAllowed()) return;
        prefs.edit().putLong("worker_last_run", now).apply();
        bridge.eventSink.invoke("daily_active", f30.s("time", now));
    }
}
