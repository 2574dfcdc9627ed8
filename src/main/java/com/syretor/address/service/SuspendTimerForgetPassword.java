/*
 * Runs a three-minute countdown after a password-reset request and reports it to the
 * forgot-password dialog. Each start builds a CountDownTimer that ticks every second and pushes an
 * mm:ss string through static DialogForgetPassword methods. When it finishes it clears the
 * IS_SUSPENDING_FORGET_PASSWORD preference and restores the dialog's send button text and enabled
 * state. The timer starts from onStart, which the platform's default onStartCommand calls.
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
import com.syretor.address.dialog.DialogForgetPassword;

public class SuspendTimerForgetPassword extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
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

        (new CountDownTimer(180 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d("LOG", "TIMER IN: " + millisUntilFinished);
                // Example: 125000 ms left gives 125 s, so minute 2 and second 5, shown as "02:05".
                long dbMinute = millisUntilFinished / 1000 / 60;
                long dbSecond = (millisUntilFinished / 1000) % 60;
                // Wrapped so that a tick arriving while no dialog is available only logs the error
                // and does not end the timer.
                try {
                    DialogForgetPassword.setTimer(setDoubleCode(dbMinute + "") + ":" + setDoubleCode(dbSecond + ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onFinish() {

                // Cleared before the UI calls so the suspension ends even if updating the dialog
                // throws.
                AppPreferences.set(Enums.PreferencesKey.IS_SUSPENDING_FORGET_PASSWORD, false);
                try {
                    DialogForgetPassword.setText(G.resources.getString(R.string.btn_send));
                    DialogForgetPassword.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.i("TimerService", "onFinish() of TimerService called.");
            }

        }).start();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The super call is what reaches onStart and starts the timer. Returning
        // START_REDELIVER_INTENT asks the system to restart the service with the same intent if
        // its process is killed, which would start a fresh full countdown.
        super.onStartCommand(intent, flags, startId);
        return START_REDELIVER_INTENT;
    }


    /**
     * Left-pads a one-character value with "0", so "5" becomes "05" while "12" is returned
     * unchanged.
     */
    private String setDoubleCode(String str) {
        if (str.length() == 1)
            str = "0" + str;

        return str;
    }
}
