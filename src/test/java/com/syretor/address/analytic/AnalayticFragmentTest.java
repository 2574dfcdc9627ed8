package com.syretor.address.analytic;

import static org.junit.Assert.assertEquals;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.fragment.notification.FragmentNotifications;
import com.syretor.address.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen's start sends a screen view and an event to each of G's three trackers, through
 * Google Analytics itself up to the point of sending (its dry run, set by the host, logs each hit
 * there).
 */
@RunWith(AppTestRunner.class)
public class AnalayticFragmentTest {

    private static final String[] PROPERTIES = {"UA-00000000-1", "UA-00000000-2", "UA-00000000-3"};

    @Test
    public void aScreensStartReachesTheThreeTrackers() throws Exception {
        StandIns.start();
        AppHost.setDevice();
        AppHost.launch();

        ActivityMain.openFragment(new FragmentNotifications(), true);
        AppHost.runUntil(() -> hits("Fragment~ FragmentNotifications", "").size() >= 6);

        for (String property : PROPERTIES) {
            assertEquals(1, hits("Fragment~ FragmentNotifications", "t=screenview, tid=" + property + ",").size());
            assertEquals(1, hits("Fragment~ FragmentNotifications", "t=event, tid=" + property + ",").size());
            // the main screen's own view, from AnalyticActivity
            assertEquals(1, hits("ActivityMain", "t=screenview, tid=" + property + ",").size());
        }
    }

    /** The hits for the screen, holding part, that Google Analytics would have sent. */
    private static List<String> hits(String screen, String part) {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4"))
            if (item.msg.startsWith("Dry run enabled. Would have sent hit:")
                    && item.msg.contains("cd=" + screen + ",") && item.msg.contains(part))
                hits.add(item.msg);
        return hits;
    }
}
