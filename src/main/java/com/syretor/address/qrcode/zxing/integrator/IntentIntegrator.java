package com.syretor.address.qrcode.zxing.integrator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.syretor.address.qrcode.zxing.config.ZXingLibConfig;

/**
 * Starts a QR code scan in the device's scanner app (the ZXing scan intent) and reads its result.
 * The scanner answers through the activity's onActivityResult under REQUEST_CODE, with the scanned
 * text in the SCAN_RESULT extra.
 */
public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;

    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final String EXTRA_SCAN_MODE = "SCAN_MODE";
    private static final String QR_CODE_MODE = "QR_CODE_MODE";
    private static final String EXTRA_USE_FRONT_LIGHT = "USE_FRONT_LIGHT";
    private static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

    public static void initiateScan(Activity activity, ZXingLibConfig config) {
        Intent intent = new Intent(ACTION_SCAN);
        intent.putExtra(EXTRA_SCAN_MODE, QR_CODE_MODE);
        intent.putExtra(EXTRA_USE_FRONT_LIGHT, config.useFrontLight);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // No scanner app on the device: nothing is scanned.
            Log.d("LOG", "no QR code scanner");
        }
    }

    /**
     * The scanned text when this result is a completed scan; null for any other result or a
     * cancelled scan.
     */
    public static String parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || intent == null)
            return null;
        return intent.getStringExtra(EXTRA_SCAN_RESULT);
    }
}
