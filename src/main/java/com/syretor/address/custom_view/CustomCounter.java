/*
 * Shows a days, hours, minutes and seconds countdown as flip-card digits. setTimer parses a
 * millisecond string into fields, flips each digit slot to match, then starts a CountDownTimer for
 * the leftover seconds. Each time a seconds run finishes, updateTime takes one minute off and
 * starts another 60-second run, so the time fields and the lastLeft* tens digits are state shared
 * by setTimer and updateTime. Every digit change goes through flip, which asks getCounterInfo for
 * the four images of a slot and animates between them. The running timer is cancelled when
 * setTimer restarts it and when the view is detached.
 */
package com.syretor.address.custom_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syretor.address.R;
import com.syretor.address.app.Common;
import com.syretor.address.app.G;
import com.syretor.address.model.TimeCounter;

public class CustomCounter extends LinearLayout {



    AttributeSet attrs;
    LayoutInflater inflater;
    Context context;


    boolean isZero = true;


    /**
     * Slot indexes passed to flip; L is the tens digit and R the ones digit of each two-digit
     * field.
     */
    public static final int SEC_L = 0;
    public static final int SEC_R = 1;
    public static final int MIN_L = 2;
    public static final int MIN_R = 3;
    public static final int HOUR_L = 4;
    public static final int HOUR_R = 5;
    public static final int DAY_L = 6;
    public static final int DAY_R = 7;
    public static final int MONTH_L = 8;
    public static final int MONTH_R = 9;



    /**
     * Remaining time set by setTimer; updateTime counts minutes, hours and days down, while the
     * running CountDownTimer handles the seconds.
     */
    private int seconds = 0;
    private int minutes = 0;
    private int hours = 0;
    private int days = 0;


    public CustomCounter(Context context) {
        super(context);
        this.context = context;
        attrs = null;
        inflater = LayoutInflater.from(context);
        // Every constructor sets the inflater before this call because initialize inflates with
        // it.
        initialize();
    }

    public CustomCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        inflater = LayoutInflater.from(context);
        initialize();
    }

    public CustomCounter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        inflater = LayoutInflater.from(context);
        initialize();
    }

    @TargetApi(21)
    public CustomCounter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.attrs = attrs;
        inflater = LayoutInflater.from(context);
        initialize();
    }


    /**
     * Splits a millisecond count into seconds, minutes and hours wrapped to their ranges, plus an
     * unbounded day count. E.g. "90061000": 90061 s gives 1 s, 1501 min gives 1 min, 25 h gives 1
     * h, and the whole days give 1. Long.parseLong throws NumberFormatException for text that is
     * not a decimal long.
     */
    private TimeCounter getCounterDate(String milis){
        long milliSeconds = Long.parseLong(milis);
        Log.d("TIMER","MILLIS: "+milis+"   "+milliSeconds);
        int seconds = (int) (milliSeconds / 1000) % 60 ;
        int minutes = (int) ((milliSeconds / (1000*60)) % 60);
        int hours   = (int) ((milliSeconds / (1000*60*60)) % 24);
        int day   = (int) ((milliSeconds / (1000*60*60*24)));

        return new TimeCounter(seconds,minutes,hours,day,0);
    }


    CountDownTimer countDownTimer;

    /**
     * Redraws the minute, hour and day digits at once; the seconds digits are drawn by the ticks
     * of the run started at the end.
     */
    public void setTimer(String milliSeconds){

        TimeCounter timeCounter = getCounterDate(milliSeconds);
        seconds = timeCounter.getSeconds();
        minutes = timeCounter.getMinutes();
        hours = timeCounter.getHours();
        days = timeCounter.getDays();

        Log.d("TIMER", "TIMER: "+days+":"+hours+":"+minutes+":"+seconds);

        // E.g. 47 minutes gives ones digit 7 for MIN_R and tens digit 4 for MIN_L.
        int t = minutes%10;
        int t2 = minutes/10;
        flip(t,MIN_R);
        flip(t2, MIN_L);

        t = hours%10;
        t2 = hours/10;
        flip(t, HOUR_R);
        flip(t2, HOUR_L);

        // Two digits show the days, so 100 days or more show as 99.
        t = Math.min(days, 99)%10;
        t2 = Math.min(days, 99)/10;
        flip(t, DAY_R);
        flip(t2, DAY_L);
        // Remember the tens digits just shown so updateTime flips a tens slot only when its digit
        // changes.
        lastLeftDays = t2;
        lastLeftHour = hours/10;
        lastLeftMinute = minutes/10;



        // Cancelling the old run first keeps two timers from both calling updateTime and taking
        // minutes off twice.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        runSecond(seconds);

    }

    /**
     * Counts down sec seconds with a tick each second, drawing the remaining seconds in the SEC
     * slots; onFinish hands over to updateTime.
     */
    private void runSecond(int sec){
        countDownTimer = new CountDownTimer(sec*1000, 1000) {

            // Tens digit last shown. It starts at 6, so the first tick flips SEC_L unless a whole
            // minute is left (60 s, shown as 00 while SEC_L still shows 0).
            int lastLeft=6;
            public void onTick(long millisUntilFinished) {
                // E.g. 42500 ms left gives time 42, so SEC_R shows 2 and SEC_L 4 if its tens digit
                // differs from the previous tick's.
                int time = (int) (millisUntilFinished / 1000);
                int t = time % 10;
                int t2 = time / 10;
                flip(t, SEC_R);

                if(lastLeft!=t2)
                flip(t2, SEC_L);

                lastLeft = t2;
            }

            public void onFinish() {
                // Makes sure the ones digit ends on 0 when the run is over.
                flip(0,SEC_R);
                updateTime();
            }

        };
        // Started once it is the counter's timer: a run of 0 s finishes in start, and the next
        // run that its onFinish starts must stay the one setTimer cancels.
        countDownTimer.start();


    }

    /**
     * Called when a seconds run ends. Unless the time is up, starts the next 60-second run, then
     * takes one minute off, borrowing from hours and then from days when the smaller field is zero.
     */
    private void updateTime(){

        if (minutes == 0 && hours == 0 && days == 0)
            return;
        // The next run starts before the fields change; this call replaces countDownTimer, so
        // setTimer and onDetachedFromWindow cancel the new run, not the finished one.
        runSecond(60);
        int t,t2;

        // E.g. 10 minutes left becomes 9: MIN_R flips to 9, and since the tens digit drops from 1
        // to 0, MIN_L flips to 0.
        if(minutes>0){
            minutes--;
            t = minutes%10;
            t2 = minutes/10;
            flip(t,MIN_R);

            if(lastLeftMinute!=t2){
                flip(t2, MIN_L);
            }


            lastLeftMinute =t2;
        }
        else
        if(hours>0){
            // Borrowing an hour leaves 59 minutes; both minute digits are flipped directly.
            minutes = 59;

            flip(9,MIN_R);
            flip(5, MIN_L);

            hours--;
            t = hours%10;
            t2 = hours/10;
            flip(t,HOUR_R);


            if(lastLeftHour!=t2){
                flip(t2, HOUR_L);

            }


            lastLeftHour  = t2;
        }else
        if(days>0){
            // Borrowing a day leaves 23 hours and 59 minutes.
            hours = 23;
            minutes = 59;
            flip(3,HOUR_R);
            flip(2, HOUR_L);
            flip(9,MIN_R);
            flip(5, MIN_L);

            days--;
            // Capped at 99 as in setTimer, so the day slots keep showing 99 until fewer than 100
            // days remain.
            t = Math.min(days, 99)%10;
            t2 = Math.min(days, 99)/10;
            flip(t,DAY_R);

            if(lastLeftDays!=t2){
                flip(t2, DAY_L);

            }

            lastLeftDays = t2;
        }


    }

    /**
     * Attaches the layout's views as children of this view, where flip finds every digit image by
     * id.
     */
    private void initialize(){
        inflater.inflate(R.layout.layout_custom_counter, this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks so a detached view gets no more flips and no further runs.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }




    }


    /**
     * Tens digits last shown for minutes, hours and days; setTimer resets them and updateTime
     * compares against them.
     */
    int lastLeftMinute = 6;
    int lastLeftHour = 2;
    int lastLeftDays = 9;

    /**
     * Animates slot idx to digit next, which must be 0 to 9 because drawables are found by the
     * names num_<next>_u and num_<next>_d; getIdentifier returns 0 for an unknown name and
     * getDrawable then throws Resources.NotFoundException. Each slot has a front and a back image
     * for each half.
     */
    public void flip(int next, int idx) {


        final CounterItem counter =  getCounterInfo(idx);

        // The top back image still holds the old digit's upper half; it goes to the top front so
        // the old half can fold away.
        ImageView ii = (ImageView) findViewById(counter.topIdBack);
        Drawable img = ii.getDrawable();



        ImageView up = (ImageView) findViewById(counter.topId);
        up.setImageDrawable(img);
        // Both fronts are hidden so that, outside their animations, the back images are what
        // shows.
        up.setVisibility(INVISIBLE);

        final ImageView down = (ImageView) findViewById(counter.bottomId);
        down.setVisibility(INVISIBLE);

        String uri = "num_"+next+"_u";
        Common.Log(uri,"drawable");

        int imageResource = getResources().getIdentifier(uri, "drawable", G.context.getPackageName());
        Drawable image = getResources().getDrawable(imageResource);

        // The back takes the new upper half at once, so it is uncovered as the old top folds.
        ii = (ImageView) findViewById(counter.topIdBack);
        ii.setImageDrawable(image);


        imageResource = getResources().getIdentifier("num_"+next+"_d", "drawable", G.context.getPackageName());
        image = getResources().getDrawable(imageResource);
        down.setImageDrawable(image);






        // First stage: the old top half shrinks to zero height toward its bottom edge over 100 ms.
        Animation anim = new ScaleAnimation(
                1f, 1f, // Start and end values for the X axis scaling
                1f, 0f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1f); // Pivot point of Y scaling
        anim.setDuration(100);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                // Second stage: the new lower half grows from zero height down from its top edge
                // over 200 ms.
                Animation anim2 = new ScaleAnimation(
                        1f, 1f, // Start and end values for the X axis scaling
                        0f, 1f, // Start and end values for the Y axis scaling
                        Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                        Animation.RELATIVE_TO_SELF, 0f); // Pivot point of Y scaling
                anim2.setDuration(200);

                anim2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the bottom unfolds its back image takes the new digit too, so both
                        // backs show the new digit at rest.
                        ImageView back_down = (ImageView) findViewById(counter.bottomIdBack);
                        back_down.setImageDrawable(down.getDrawable());

                    }
                });

                down.startAnimation(anim2);
            }
        });






        up.startAnimation(anim);


    }

    /**
     * Ids of one slot's four images as filled in by getCounterInfo; mode echoes the slot index.
     */
    public class CounterItem{

        int topIdBack;
        int topId;
        int bottomId;
        int bottomIdBack;
        int mode;
    }

    /**
     * Maps a slot index to its image ids through a chain of comparisons. Indexes without a branch,
     * MONTH_L and MONTH_R among them, get a CounterItem whose ids are all 0.
     */
    private CounterItem getCounterInfo(int idx){
        CounterItem counter = new CounterItem();
        if(idx==SEC_L) {
            counter.mode=SEC_L;
            counter.topId =  R.id.c_img_lt_sec;
            counter.topIdBack =  R.id.c_img_ltb_sec;
            counter.bottomId =  R.id.c_img_lb_sec;
            counter.bottomIdBack =  R.id.c_img_lbb_sec;

        }else
        if(idx==SEC_R) {
            counter.mode=SEC_R;
            counter.topId =  R.id.c_img_rt_sec;
            counter.topIdBack =  R.id.c_img_rtb_sec;
            counter.bottomId =  R.id.c_img_rb_sec;
            counter.bottomIdBack =  R.id.c_img_rbb_sec;

        }
        else
        if(idx==MIN_L) {
            counter.mode=MIN_L;
            counter.topId =  R.id.c_img_lt_min;
            counter.topIdBack =  R.id.c_img_ltb_min;
            counter.bottomId =  R.id.c_img_lb_min;
            counter.bottomIdBack =  R.id.c_img_lbb_min;


        }
        else
        if(idx==MIN_R) {
            counter.mode=MIN_R;
            counter.topId =  R.id.c_img_rt_min;
            counter.topIdBack =  R.id.c_img_rtb_min;
            counter.bottomId =  R.id.c_img_rb_min;
            counter.bottomIdBack =  R.id.c_img_rbb_min;
        }
        else
        if(idx==HOUR_L) {
            counter.mode=HOUR_L;
            counter.topId =  R.id.c_img_lt_hour;
            counter.topIdBack =  R.id.c_img_ltb_hour;
            counter.bottomId =  R.id.c_img_lb_hour;
            counter.bottomIdBack =  R.id.c_img_lbb_hour;
        }
        else
        if(idx==HOUR_R) {
            counter.mode=HOUR_R;
            counter.topId =  R.id.c_img_rt_hour;
            counter.topIdBack =  R.id.c_img_rtb_hour;
            counter.bottomId =  R.id.c_img_rb_hour;
            counter.bottomIdBack =  R.id.c_img_rbb_hour;
        }
        else
        if(idx==DAY_L) {
            counter.mode=DAY_L;
            counter.topId =  R.id.c_img_lt_day;
            counter.topIdBack =  R.id.c_img_ltb_day;
            counter.bottomId =  R.id.c_img_lb_day;
            counter.bottomIdBack =  R.id.c_img_lbb_day;
        }
        else
        if(idx==DAY_R) {
            counter.mode=DAY_R;
            counter.topId =  R.id.c_img_rt_day;
            counter.topIdBack =  R.id.c_img_rtb_day;
            counter.bottomId =  R.id.c_img_rb_day;
            counter.bottomIdBack =  R.id.c_img_rbb_day;
        }

        return counter;
    }



}
