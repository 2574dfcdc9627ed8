/*
 * Records the fragment as the app's current fragment and reports it to Google Analytics. onCreate
 * stores the instance and its class name in the static G.currentFragment and
 * G.currentFragmentName, which other code can read, and then sends a screen view hit and an "Intro
 * Fragment" event to three trackers from the G application object. The name is the part of
 * toString before the first "{". onStart and onStop report activity start and stop for the host
 * activity.
 */
package com.syretor.address.analytic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.syretor.address.app.G;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * <p/>
 * to automatically send analytic data in you fragment.
 *
 */
public class AnalayticFragment extends Fragment {
    public Tracker mTracker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything can throw, so G.currentFragment is updated even if the tracking
        // below fails.
        G.currentFragment = this;
        String frg = this.toString();
        // For example, "FragmentHome{4f2a ...}" gives "FragmentHome". A toString with no "{" would
        // make indexOf return -1 and substring would throw.
        String frgName = frg.substring(0, frg.indexOf("{"));

        // Shared static value that is overwritten by each fragment created later.
        G.currentFragmentName = frgName;
        Log.i("analaytic", "Fragment~ " + frgName);

        // Google Analytic app tracker 1
        G application = (G) G.context;
        // The cast needs G.context to be the G application. Each tracker gets the screen name
        // first, so the screen view and the event hit carry it.
        Tracker tracker = application.getTracker(G.TrackerName.APP_TRACKER);
        tracker.setScreenName("Fragment~ " + frgName);
        tracker.send(new HitBuilders.AppViewBuilder().build());

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Intro Fragment")
                .setAction(frgName)
                .build());
        // Google Analytic app tracker 2
        tracker = application.getSecondTracker(G.TrackerName.APP_TRACKER);
        // Sends the same pair of hits to the second tracker.
        tracker.setScreenName("Fragment~ " + frgName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Intro Fragment")
                .setAction(frgName)
                .build());
        // Google Analytic app tracker 3
        tracker = application.getThirdTracker(G.TrackerName.APP_TRACKER);
        // Sends the same pair of hits to the third tracker.
        tracker.setScreenName("Fragment~ " + frgName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Intro Fragment")
                .setAction(frgName)
                .build());

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the host activity, which is attached by the time onStart runs.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the start report in onStart.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
}
