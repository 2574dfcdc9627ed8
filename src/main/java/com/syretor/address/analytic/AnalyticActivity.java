/*
 * Makes each new activity the shared G.currentActivity and sends a screen view hit to three
 * trackers from the G application object. The screen name is always the fixed text "ActivityMain".
 * The toString text of the activity is only logged.
 */
package com.syretor.address.analytic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syretor.address.app.Common;
import com.syretor.address.app.G;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * to automatically send analytic data in you activity.
 */
public class AnalyticActivity extends AppCompatActivity {
    public Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Common's screen size, keyboard and intent helpers read this static, so they need an
        // activity to have passed through here first.
        G.currentActivity = this;

        String actName = this.toString();
        Common.Log("Activit Name: " + actName);

        // Google Analytic tracker
        String name = "ActivityMain";

        // Google Analytic app tracker 1
        Tracker tracker = ((G) G.context).getTracker(G.TrackerName.APP_TRACKER);
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // Google Analytic app tracker 2
        tracker = ((G) G.context).getSecondTracker(G.TrackerName.APP_TRACKER);
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // Google Analytic app tracker 3
        tracker = ((G) G.context).getThirdTracker(G.TrackerName.APP_TRACKER);
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

}
