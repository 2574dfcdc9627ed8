/*
 * Runs the launch screen: it prepares the local database, animates stored user and shop counts,
 * and chooses a network path before handing off to ActivityMain. On first run (INSTALL_SENT false)
 * it starts GCM registration and obtains the device ID, possibly through a runtime permission
 * request. Once both token and device ID are stored, sendInstallEvent reports the install and then
 * continues into getUpdates. Later launches go straight to getUpdates, which authenticates, stores
 * update items, cities and counts, and compares the server's newest build with the installed one.
 * The web callbacks lead to openActivityMain, whose isFinished flag lets only its first call start
 * the main screen.
 */
package com.syretor.address;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.gcm.RegistrationIntentService;
import com.syretor.address.model.City;
import com.syretor.address.model.UpdateItem;
import com.syretor.address.webservice.ErrorMessages;
import com.syretor.address.webservice.OnResultListener;
import com.syretor.address.webservice.WebModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity {

    /**
     * Assigned only in initializeGcmAndDeviceId, which runs from onCreate before onResume
     * registers it for the "registrationComplete" local broadcast.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Matched in onRequestPermissionsResult to recognise the phone-state permission answer.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 23;

    /**
     * Set by the first openActivityMain call, so later callbacks cannot start ActivityMain a
     * second time.
     */
    private boolean isFinished = false;
    /**
     * Set by the version check in getUpdates and forwarded as the "newVersion" extra; it is false
     * unless a higher server version code was found.
     */
    private boolean newVersion;
    /**
     * Download URL of the newest build, left empty unless getUpdates finds a version code above
     * the installed one.
     */
    private String versionUrl = "";

    CustomTextView txtPersonCount, txtShopCount;
    LinearLayout layoutCount;

    @Override
    protected void onResume() {
        // Listening only while resumed means a registrationComplete broadcast sent while the
        // activity is paused is not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        layoutCount = (LinearLayout) findViewById(R.id.layoutCount);
        txtPersonCount = (CustomTextView) findViewById(R.id.txtPersonCount);
        txtShopCount = (CustomTextView) findViewById(R.id.txtShopCount);

        // Publishes this activity as the current one; VersionControl reads G.currentActivity to
        // decide where to show its dialog.
        G.currentActivity = ActivitySplash.this;

        // check for db is exist or copy from db in assets
        DataBaseHelper.copyDataBase();

        // City ID 0 means no city has been chosen, so the count row is hidden; INVISIBLE keeps its
        // layout space reserved.
        if (AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0) == 0) {
            layoutCount.setVisibility(View.INVISIBLE);
        } else {
            layoutCount.setVisibility(View.VISIBLE);

            // show the stored user count and the shop count of the selected city
            int userCount = AppPreferences.get(Enums.PreferencesKey.ACTIVE_USER_COUNT, 0);
            // The database is opened only for the single shop-count query of the stored city and
            // closed right after.
            DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
            dataBaseHelper.open();
            int shopCount = dataBaseHelper.getShopCount(AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0));
            dataBaseHelper.close();
            setStatistics(userCount, shopCount);
        }

        // An install already reported skips registration and fetches updates directly; otherwise
        // GCM registration and the device ID come first.
        if (AppPreferences.get(Enums.PreferencesKey.INSTALL_SENT, false))
            getUpdates();
        else {
            initializeGcmAndDeviceId();
        }
    }

    /**
     * Animates both counters from 0 to their totals over 2000 ms with two CountDownTimers. With a
     * count of 200 or more, each tick fires every 10 ms and adds count/200; below 200 it adds 1
     * per tick and spaces ticks 2000/count ms apart. Example: 1000 users step by 5 every 10 ms, 50
     * shops step by 1 every 40 ms. onFinish writes the exact total, covering integer truncation
     * such as 1030/200 = 5. A count of 0 uses Math.max to avoid dividing by zero, giving a 2000 ms
     * tick whose value 1 exceeds 0 and is not shown.
     */
    private void setStatistics(int userCount, int shopCount) {
        int userTick = 10;
        int userStep = userCount / 200;
        if (userCount < 200) {
            userTick = 2000 / Math.max(userCount, 1);
            userStep = 1;
        }
        // A one-element array lets the anonymous timer change the counter, because captured locals
        // must be effectively final.
        final int[] userCounter = {0};
        final int finalUserStep = userStep;
        new CountDownTimer(2000, userTick) {
            // 2000 milliseconds in total, counting up on every tick
            public void onTick(long millisUntilFinished) {
                userCounter[0] += finalUserStep;
                // Stops the displayed value from running past the total when step times ticks
                // overshoots it.
                if (userCounter[0] <= userCount)
                    txtPersonCount.setText(userCounter[0] + "");
            }

            public void onFinish() {
                txtPersonCount.setText("" + userCount);
            }
        }.start();

        int shopTick = 10;
        int shopStep = shopCount / 200;
        if (shopCount < 200) {
            shopTick = 2000 / Math.max(shopCount, 1);
            shopStep = 1;
        }
        final int[] shopCounter = {0};
        final int finalShopStep = shopStep;
        // The shop counter repeats the user counter's scheme with its own tick length and step.
        new CountDownTimer(2000, shopTick) {
            // 2000 milliseconds in total, counting up on every tick
            public void onTick(long millisUntilFinished) {
                shopCounter[0] += finalShopStep;
                if (shopCounter[0] <= shopCount)
                    txtShopCount.setText(shopCounter[0] + "");
            }

            public void onFinish() {
                txtShopCount.setText("" + shopCount);
            }
        }.start();
    }

    /**
     * Authenticates with the stored device ID, mobile and password. On success it reads updates,
     * shops, version, user_count and shop_count from the first object of the "Data" array.
     */
    private void getUpdates() {

        WebModule.authentication(
                AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
                AppPreferences.get(Enums.PreferencesKey.MOBILE, ""),
                AppPreferences.get(Enums.PreferencesKey.PASSWORD, ""),
                new OnResultListener() {
                    @Override
                    public void onSuccessfullyResponse(JSONObject result, String url) {

                        // Opened before parsing so cities can be inserted; both the success path
                        // and the JSONException path close it.
                        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
                        dataBaseHelper.open();

                        try {
                            // A fresh list is assigned on each successful response, so
                            // G.updateItems holds only this response's entries.
                            G.updateItems = new ArrayList<>();
                            JSONArray data = result.getJSONArray("Data");
                            JSONArray updates = data.getJSONObject(0).getJSONArray("updates");
                            JSONArray shops = data.getJSONObject(0).getJSONArray("shops");
                            JSONArray versions = data.getJSONObject(0).getJSONArray("version");
                            JSONArray userCounts = data.getJSONObject(0).getJSONArray("user_count");
                            JSONArray shopCounts = data.getJSONObject(0).getJSONArray("shop_count");

                            // Any shop whose state is ACTIVE sets HAS_MARKET to true; nothing here
                            // sets it back to false.
                            for (int i = 0; i < shops.length(); i++) {
                                JSONObject shop = shops.getJSONObject(i);
                                if (shop.getString("state").equals(Enums.StateMode.ACTIVE.getValue())) {
                                    AppPreferences.set(Enums.PreferencesKey.HAS_MARKET, true);
                                }
                            }

                            for (int i = 0; i < updates.length(); i++) {
                                UpdateItem updateItem = new UpdateItem();
                                JSONObject object = updates.getJSONObject(i);
                                updateItem.setId(object.getInt("id"));
                                updateItem.setTableName(object.getString("table_name"));
                                updateItem.setUpdatedAt(object.getString("updated_at"));
                                G.updateItems.add(updateItem);
                            }

                            // Keeps the index of the highest non-null version_code; because the
                            // comparison is strict, a tie keeps the earlier entry. Example: codes
                            // 3, 7, 7 give maxVersionCode 7 and versionIndex 1. An empty list
                            // leaves maxVersionCode at 0, so no update is flagged for a positive
                            // installed code.
                            int maxVersionCode = 0, versionIndex = 0;
                            for (int i = 0; i < versions.length(); i++) {
                                JSONObject version = versions.getJSONObject(i);
                                if (version.has("version_code") && !version.isNull("version_code") &&
                                        version.getInt("version_code") > maxVersionCode) {
                                    maxVersionCode = version.getInt("version_code");
                                    versionIndex = i;
                                }
                            }
                            try {
                                PackageInfo pInfo = G.context.getPackageManager().getPackageInfo(getPackageName(), 0);
                                String versionName = pInfo.versionName;
                                int verCode = pInfo.versionCode;
                                Common.Log("VERSION-CONTROL", "ver code : " + verCode);
                                // A newer server build sets newVersion and remembers its file_url;
                                // if the package lookup throws, both fields keep their earlier
                                // values.
                                if (maxVersionCode > verCode) {
                                    newVersion = true;
                                    versionUrl = versions.getJSONObject(versionIndex).getString("file_url");
                                } else
                                    newVersion = false;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // Stored for the next launch, where onCreate animates it when a city
                            // is selected.
                            AppPreferences.set(Enums.PreferencesKey.ACTIVE_USER_COUNT,
                                    userCounts.getJSONObject(0).getInt("user_count"));

                            // Each shop_count entry becomes a City with its ID, title and shop
                            // count, written through insertCity.
                            for (int i = 0; i < shopCounts.length(); i++) {
                                JSONObject cityObject = shopCounts.getJSONObject(i);
                                City city = new City();
                                city.setId(cityObject.getInt("city_id"));
                                city.setTitle(cityObject.getString("title"));
                                city.setShopCount(cityObject.getInt("count"));
                                dataBaseHelper.insertCity(city);
                            }

                            dataBaseHelper.close();

                            openActivityMain(true);

                        } catch (JSONException e) {
                            dataBaseHelper.close();
                            e.printStackTrace();
                            openActivityMain(true);
                        }
                    }

                    @Override
                    public void onFailureResponse(JSONObject result, String url) {
                        // A failure response from the server is still passed on as online.
                        openActivityMain(true);
                    }

                    @Override
                    public void onError(String message, String url) {
                        // Only the no-internet error opens the main screen offline; every other
                        // message, including null, counts as online.
                        if (message != null && message.equals(ErrorMessages.noInternetAccess.getValue()))
                            openActivityMain(false);
                        else
                            openActivityMain(true);
                    }
                });
    }

    /**
     * Reports the install only when it has not been reported and both the GCM token and the device
     * ID are stored; otherwise it does nothing. This lets both the registration receiver and the
     * device-ID path call it, and the call made before the other value exists has no effect. On
     * success it sets INSTALL_SENT, so later launches skip registration, and continues into
     * getUpdates.
     */
    private void sendInstallEvent() {
        Log.d("LOG", "A1: " + AppPreferences.get(Enums.PreferencesKey.INSTALL_SENT, false));
        Log.d("LOG", "A2: " + !AppPreferences.get(Enums.PreferencesKey.TOKEN, "").equals(""));
        Log.d("LOG", "A3: " + AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""));
        if (!AppPreferences.get(Enums.PreferencesKey.INSTALL_SENT, false) &&
                !AppPreferences.get(Enums.PreferencesKey.TOKEN, "").equals("") &&
                !AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "").equals("")) {
            WebModule.installApp(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""),
                    AppPreferences.get(Enums.PreferencesKey.TOKEN, ""), new OnResultListener() {
                        @Override
                        public void onSuccessfullyResponse(JSONObject result, String url) {
                            Log.d("LOG", "RESULT: " + result.toString());
                            AppPreferences.set(Enums.PreferencesKey.INSTALL_SENT, true);
                            getUpdates();
                        }

                        @Override
                        public void onFailureResponse(JSONObject result, String url) {
                            openActivityMain(true);
                        }

                        @Override
                        public void onError(String message, String url) {
                            // The no-internet error opens the main screen offline; any other
                            // error opens it online.
                            if (message != null && message.equals(ErrorMessages.noInternetAccess.getValue()))
                                openActivityMain(false);
                            else
                                openActivityMain(true);
                        }
                    });
        }
    }

    /**
     * Passes the online state and the version results as extras, then starts ActivityMain and
     * finishes the splash after 2000 ms on G.handler. The extras are read when the intent is
     * built, so newVersion and versionUrl must be set before this call, as getUpdates does.
     */
    private void openActivityMain(boolean isOnline) {
        if (!isFinished) {
            isFinished = true;
            final Intent intent = new Intent(ActivitySplash.this, ActivityMain.class);
            intent.putExtra("isOnline", isOnline);
            intent.putExtra("newVersion", newVersion);
            intent.putExtra("versionUrl", versionUrl);

            G.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                    finish();
                }
            }, 2000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With the permission granted, the device ID is read and stored; an empty ID
                    // ends the flow here without an install report.
                    TelephonyManager tm = (TelephonyManager) Common.context.getSystemService(Context.TELEPHONY_SERVICE);
                    AppPreferences.set(Enums.PreferencesKey.DEVICE_ID, tm.getDeviceId());

                    if (!AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "").equals(""))
                        sendInstallEvent();

                } else {
                    // Denial skips the install report and opens the main screen as online.
                    openActivityMain(true);
                    Common.Log("denied");
                }
                return;
            }
        }
    }

    /**
     * Starts RegistrationIntentService and, independently, makes sure a device ID is stored. The
     * receiver reads "sentTokenToServer" from the default shared preferences when the registration
     * broadcast arrives: true continues with sendInstallEvent, false opens the main screen as
     * online.
     */
    private void initializeGcmAndDeviceId() {
        // [START initialize GCM]
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean sentToken = PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    sendInstallEvent();
                } else {
                    openActivityMain(true);
                }
            }
        };

        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
        // [END initialize GCM]

        // [START initialize DeviceId]
        if (AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "").equals("")) {
            // A literal permission string is used because an unqualified Manifest in this package
            // names com.syretor.address.Manifest, which has no READ_PHONE_STATE.
            if (ContextCompat.checkSelfPermission(G.context, "android.permission.READ_PHONE_STATE")
                    != PackageManager.PERMISSION_GRANTED) {

                // The answer arrives asynchronously in onRequestPermissionsResult under this
                // request code.
                requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

            } else {
                TelephonyManager tm = (TelephonyManager) G.context.getSystemService(Context.TELEPHONY_SERVICE);
                AppPreferences.set(Enums.PreferencesKey.DEVICE_ID, tm.getDeviceId());

                if (!AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "").equals(""))
                    sendInstallEvent();
            }
        } else
            sendInstallEvent();
        // [END initialize DeviceId]
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        Log.d("LOG", "GOOGLE RESULT CODE A: " + resultCode);
        // Returns true only for SUCCESS; a resolvable error shows the Play Services dialog and any
        // other error finishes the activity, and both return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Log.d("LOG", "GOOGLE RESULT CODE B: " + resultCode);
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.d("LOG", "GOOGLE RESULT CODE C: " + resultCode);
                finish();
            }
            return false;
        }
        return true;
    }
}
