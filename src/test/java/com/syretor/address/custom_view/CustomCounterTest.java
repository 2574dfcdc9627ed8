package com.syretor.address.custom_view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.syretor.address.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * setTimer splits milliseconds into days, hours, minutes and seconds and shows each as two digit
 * images (num_N_u on top, num_N_d below); the seconds run drives the seconds digits and takes a
 * minute off when it ends. A tick is invoked, or the main looper's clock runs the timer.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomCounterTest {

    private CustomCounter counter;

    @Test
    public void millisecondsAreShownAsDayHourMinuteSecondDigits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        counter = new CustomCounter(activity);

        // 2 days 13 h 47 min 5 s.
        counter.setTimer("" + ((((2 * 24 + 13) * 60 + 47) * 60 + 5) * 1000L));
        assertDigit(R.id.c_img_ltb_day, R.id.c_img_lb_day, 0);
        assertDigit(R.id.c_img_rtb_day, R.id.c_img_rb_day, 2);
        assertDigit(R.id.c_img_ltb_hour, R.id.c_img_lb_hour, 1);
        assertDigit(R.id.c_img_rtb_hour, R.id.c_img_rb_hour, 3);
        assertDigit(R.id.c_img_ltb_min, R.id.c_img_lb_min, 4);
        assertDigit(R.id.c_img_rtb_min, R.id.c_img_rb_min, 7);

        shadowOf(counter.countDownTimer).invokeTick(5000);
        assertDigit(R.id.c_img_ltb_sec, R.id.c_img_lb_sec, 0);
        assertDigit(R.id.c_img_rtb_sec, R.id.c_img_rb_sec, 5);

        // 59 min 25 s on: the 5 s, then 59 minutes of 60 s each have run, 2 days 12 h 47 min 30 s
        // are left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59 * 60 + 25));
        assertDigit(R.id.c_img_rtb_hour, R.id.c_img_rb_hour, 2);
        assertDigit(R.id.c_img_ltb_min, R.id.c_img_lb_min, 4);
        assertDigit(R.id.c_img_rtb_min, R.id.c_img_rb_min, 7);
    }

    @Test
    public void aNewTimeReplacesTheCountStartedOnAWholeMinute() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        counter = new CustomCounter(activity);

        // 30 min 0 s: its seconds run ends at once and the next one starts; a new time comes 3 s on
        counter.setTimer("" + 30 * 60 * 1000L);
        counter.setTimer("" + (29 * 60 + 57) * 1000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertDigit(R.id.c_img_ltb_min, R.id.c_img_lb_min, 2);
        assertDigit(R.id.c_img_rtb_min, R.id.c_img_rb_min, 8);
    }

    @Test
    public void aHundredDaysOrMoreShowAsNinetyNine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        counter = new CustomCounter(activity);

        // 123 days: the seconds run ends at once and a day is borrowed, 122 days 23 h 59 min left
        counter.setTimer("" + 123 * 24 * 60 * 60 * 1000L);
        shadowOf(Looper.getMainLooper()).idle();
        assertDigit(R.id.c_img_ltb_day, R.id.c_img_lb_day, 9);
        assertDigit(R.id.c_img_rtb_day, R.id.c_img_rb_day, 9);
        assertDigit(R.id.c_img_ltb_hour, R.id.c_img_lb_hour, 2);
    }

    /** The top back image shows num_N_u and the bottom flap num_N_d. */
    private void assertDigit(int topBackId, int bottomId, int digit) {
        String name = "num_" + digit;
        assertEquals(name + "_u", drawableName((ImageView) counter.findViewById(topBackId)));
        assertEquals(name + "_d", drawableName((ImageView) counter.findViewById(bottomId)));
    }

    private String drawableName(ImageView image) {
        return counter.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
