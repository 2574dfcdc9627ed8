/*
 * Runs a one-minute countdown after an activation code is sent and reports it to the sign-up
 * activation dialog. The timer is kept in a static field, so every new start first cancels any
 * countdown still running and begins again from 60 seconds rather than running two at once. Each
 * one-second tick sends an mm:ss string to DialogSignUpActivation. When it finishes it clears the
 * IS_SUSPENDING_RESEND_ACTIVATION preference and restores the resend button text and enabled
 * state.
 */
package com.syretor.address.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.dialog.DialogSignUpActivation;

public class SuspendTimerResendActivation extends Service {

    /**
     * Static so that it persists across service instances and the next onStart can cancel a
     * previous countdown.
     */
    static CountDownTimer countDownTimer;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Log.i("TimerService", "Starting TimerService...");

        // Null on the first start, and skipped then.
        if (countDownTimer != null)
            countDownTimer.cancel();

        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d("LOG", "TIMER IN: " + millisUntilFinished);
                // Example: 59000 ms left gives minute 0 and second 59, shown as "00:59".
                long dbMinute = millisUntilFinished / 1000 / 60;
                long dbSecond = (millisUntilFinished / 1000) % 60;
                // A missing or closed dialog only produces a logged exception, and the countdown
                // keeps going.
                try {
                    DialogSignUpActivation.setTimer(setDoubleCode(dbMinute + "") + ":" + setDoubleCode(dbSecond + ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onFinish() {

                // Cleared before touching the dialog, so the flag resets even when the UI update
                // fails.
                AppPreferences.set(Enums.PreferencesKey.IS_SUSPENDING_RESEND_ACTIVATION, false);
                try {
                    DialogSignUpActivation.setText(G.resources.getString(R.string.btn_resend));
                    DialogSignUpActivation.setEnable(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.i("TimerService", "onFinish() of TimerService called.");
            }

        };

        countDownTimer.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default onStartCommand forwards to onStart, so this call is what launches the
        // countdown. START_REDELIVER_INTENT has the system restart the service with the same
        // intent after its process is killed.
        super.onStartCommand(intent, flags, startId);
        return START_REDELIVER_INTENT;
    }


    /**
     * Pads one-character values to two, so "7" becomes "07".
     */
    private String setDoubleCode(String str) {
        if (str.length() == 1)
            str = "0" + str;

        return str;
    }
}
