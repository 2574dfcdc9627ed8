package com.syretor.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.fragment.FragmentHome;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;
import com.syretor.address.gcm.MyGcmListenerService;
import com.syretor.address.standin.StandIns;
import com.syretor.address.webservice.ErrorMessages;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a start, which Android does on a device: the device (the app installed with
 * its signature and its install-time permissions, the phone id, the location), the launcher
 * intent, the main looper, the user's yes to the permissions the app asks for (those its manifest
 * declares), and the services and activities of the app that it starts. Run alone it is the
 * README's start (surefire's default includes do not name it, so the normal test run leaves it
 * out): it starts the stand-ins, starts the app until the home screen shows, prints the texts on
 * screen and writes the screen to target/home.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    public static final String DEVICE_ID = "358240051111110";
    /** Permissions Android grants at install (Robolectric knows no protection levels of its own). */
    private static final String[] NORMAL_PERMISSIONS =
            {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"};
    /** The certificate the installed app is signed with. */
    public static final byte[] APP_SIGNATURE = "the app's release certificate".getBytes();

    @Test
    public void start() throws Exception {
        StandIns.start();
        setDevice();
        launch();
        List<View> windows = windows();
        for (View window : windows)
            for (String text : visibleTexts(window))
                System.out.println(text);
        writePng(windows, new File("target/home.png"));
    }

    /**
     * The device's part: the app installed with its signature and its install-time (normal)
     * permissions, the phone id, and the location (a GPS fix in Kerman). Google Analytics runs in
     * dry run.
     */
    public static void setDevice() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PackageManager packageManager = application.getPackageManager();
        List<String> declared = Arrays.asList(packageManager.getPackageInfo(
                application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (String permission : NORMAL_PERMISSIONS)
            if (declared.contains(permission))
                shadowOf(application).grantPermissions(permission);
        shadowOf(packageManager).getInternalMutablePackageInfo(application.getPackageName()).signatures =
                new Signature[]{new Signature(APP_SIGNATURE)};
        // no analytics hit leaves this machine: Google Analytics logs each where it would send it
        GoogleAnalytics.getInstance(application).setDryRun(true);
        // the apps such a device has: Google Play services and the Play Store signed with Google's
        // certificate (the one Play services' library knows), and Android's downloads provider
        Field known = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        known.setAccessible(true);
        Object google = ((Object[]) known.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature googleSignature = new Signature((byte[]) bytes.invoke(google));
        install(packageManager, "com.google.android.gms", GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE, googleSignature);
        install(packageManager, "com.android.vending", 1, googleSignature);
        install(packageManager, "com.android.providers.downloads", 1, new Signature("the platform's certificate".getBytes()));

        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2839);
        here.setLongitude(57.0834);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
    }

    private static void install(PackageManager packageManager, String packageName, int versionCode, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.signatures = new Signature[]{signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(packageManager).installPackage(info);
    }

    /**
     * Starts the activity of the app's launcher intent and runs the main looper, answering
     * permission requests and starting the services and activities the app starts, until
     * ActivityMain shows the home screen (at most 60 s, for a busy machine). Returns the activities
     * started, in order.
     */
    public static List<Activity> launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(application);
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        List<Activity> started = new ArrayList<>();
        List<ActivityController<? extends Activity>> running = new ArrayList<>();
        Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
        long deadline = System.currentTimeMillis() + 60_000;
        while (!showsHome(started) && System.currentTimeMillis() < deadline) {
            // Intents for other apps (the permission dialog's among them) start nothing here.
            if (ours(intent)) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                started.add(controller.get());
                running.add(controller);
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
                answerPermissionRequest(controller.get(), answered);
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    running.remove(controller);
                }
            }
            startServices();
            intent = host.getNextStartedActivity();
            run(50);
        }
        // the answers to the home screen's own requests
        settle();
        return started;
    }

    /**
     * Starts the stand-ins and the app from its launcher on this device, with the city chosen on
     * an earlier run; returns the main screen, showing the home screen.
     */
    public static ActivityMain start(int cityId) throws Exception {
        StandIns.start();
        AppPreferences.set(Enums.PreferencesKey.CITY_ID, cityId);
        setDevice();
        List<Activity> started = launch();
        return (ActivityMain) started.get(started.size() - 1);
    }

    /** Starts the app for a guest who has chosen Kerman (city 1); returns the main screen. */
    public static ActivityMain startAsGuest() throws Exception {
        AppPreferences.set(Enums.PreferencesKey.CITY_TITLE, "کرمان");
        AppPreferences.set(Enums.PreferencesKey.IS_LOGIN, false);
        return start(1);
    }

    /** Starts the app for a guest who signs in and opens the drawer; returns the main screen. */
    public static ActivityMain startSignedIn(String mobile, String password) throws Exception {
        ActivityMain main = startAsGuest();
        signIn(main, mobile, password);
        openDrawer(main);
        return main;
    }

    /**
     * The user signs in as on a device: taps the drawer's panel, types the mobile number and the
     * password into the sign-in screen and taps Submit; runs until the answer is shown.
     */
    public static void signIn(ActivityMain main, String mobile, String password) throws Exception {
        click(main.findViewById(R.id.ripplePanel));
        run(100);
        View form = screen().getView();
        type(form.findViewById(R.id.edtMobileNumber), mobile);
        type(form.findViewById(R.id.edtPassword), password);
        click(form.findViewById(R.id.btnSubmit));
        settle();
    }

    /**
     * Runs until the app opens the payment page in the browser (the next activity it starts); the
     * user comes back from it: Android pauses, stops and resumes the activity. Returns the message
     * of the answer the app then shows.
     */
    public static String returnFromPaymentPage(Activity activity) throws Exception {
        runUntil(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith(StandIns.serverUrl() + "/get_factor/"));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        runUntil(() -> ActivityMain.fragmentManager.findFragmentByTag("dialogMessage") != null);
        View answer = ((DialogFragment) ActivityMain.fragmentManager.findFragmentByTag("dialogMessage")).getView();
        return ((TextView) answer.findViewById(R.id.txtMessage)).getText().toString();
    }

    /**
     * Clicks the view as a finger on it would: the view, or the inner view that takes its clicks
     * (the app's buttons and ripples hand them on). Says whether a listener took the click.
     */
    public static boolean click(View view) {
        if (view.hasOnClickListeners())
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i)))
                    return true;
        return false;
    }

    /** The screen shown in ActivityMain's container. */
    public static Fragment screen() {
        return ActivityMain.fragmentManager.findFragmentById(R.id.layoutMainContainer);
    }

    /** Types the text into the field (the EditText in the view), replacing what it held. */
    public static void type(View field, String text) {
        if (field instanceof EditText)
            ((EditText) field).setText(text);
        else if (field instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) field).getChildCount(); i++)
                type(((ViewGroup) field).getChildAt(i), text);
    }

    /**
     * Taps what shows the text under the view, as a finger would: its nearest clickable view, or
     * its row in a list.
     */
    public static void tap(View root, String text) {
        for (View view = shown(root, text); view != null && view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.isClickable()) {
                view.performClick();
                return;
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + text);
    }

    /** The TextView shown under the view with the text, or null. */
    public static TextView shown(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The user opens the drawer with the menu button of the screen's toolbar, once the drawer has
     * ended a slide.
     */
    public static void openDrawer(ActivityMain main) throws Exception {
        slideDrawer(main);
        click(screen().getView().findViewById(R.id.toolbar));
        slideDrawer(main);
    }

    /** Scrolls the drawer's menu, as a user does, until an item shows the text; that item's title or null. */
    public static View drawerItem(ActivityMain main, String text) throws Exception {
        ListView items = (ListView) main.findViewById(R.id.lstItems);
        for (int i = 0; i < items.getCount() && shown(items, text) == null; i++) {
            items.setSelection(i);
            run(20);
        }
        return shown(items, text);
    }

    /** Taps the drawer's menu item that shows the text, scrolled to as a user does. */
    public static void tapDrawerItem(ActivityMain main, String text) throws Exception {
        tap(drawerItem(main, text), text);
    }

    /** Taps what shows the text in the topmost window that shows it (a dialog or a popup menu). */
    public static void tapOnScreen(String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--)
            if (shown(windows.get(i), text) != null) {
                tap(windows.get(i), text);
                return;
            }
        throw new AssertionError("not on screen: " + text);
    }

    /** Starts the app's services that the app asked to start since the last call, as Android does. */
    public static void startServices() throws Exception {
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent service; (service = host.getNextStartedService()) != null; )
            if (ours(service))
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, 1);
    }

    /** The top window's root view: the dialog or popup on screen, else the activity's. */
    public static View topWindow() {
        List<View> windows = windows();
        return windows.get(windows.size() - 1);
    }

    private static final List<JSONObject> newShops = new ArrayList<>();

    /**
     * A new shop of the seed's owner in city 1, for a test whose changes then touch no other test's
     * shop; the test removes it after it (removeNewShops), as the seed counts city 1's shops.
     */
    public static JSONObject newShop(String title, String planType, int... subcategories) throws Exception {
        StandIns.start();
        JSONArray ids = new JSONArray();
        for (int id : subcategories)
            ids.put(id);
        JSONObject shop = StandIns.store().insert("shops", new JSONObject().put("city_id", 1).put("title", title)
                .put("user_id", 1).put("plan_type", planType).put("special_status", "No").put("subcategories", ids));
        newShops.add(shop);
        return shop;
    }

    public static void removeNewShops() {
        StandIns.store().rows("shops").removeAll(newShops);
        newShops.clear();
    }

    /**
     * From the app's start (city 1 chosen), the owner of shops 1, 2 and 20 of the seed signs in,
     * opens the drawer's "My shops" and taps Edit on the shop with the title; runs until the
     * shop's profile has loaded.
     */
    public static FragmentEditMarketProfile openMyShop(String title) throws Exception {
        ActivityMain main = startSignedIn("09121111111", "123456");
        tapDrawerItem(main, "My shops");
        slideDrawer(main);
        return editShop(title);
    }

    /** On "My shops", the owner taps Edit on the shop with the title; runs until its profile has loaded. */
    public static FragmentEditMarketProfile editShop(String title) throws Exception {
        runUntil(() -> shown(screen().getView(), title) != null);
        View row = shown(screen().getView(), title);
        while (row.findViewById(R.id.btnEditMarket) == null)
            row = (View) row.getParent();
        click(row.findViewById(R.id.btnEditMarket));
        settle();
        return (FragmentEditMarketProfile) screen();
    }

    /** On the shop's profile, the owner taps the tab with the title; runs until it has loaded. */
    public static void openTab(String tab) throws Exception {
        tap(FragmentEditMarketProfile.ui.tabLayout, tab);
        settle();
    }

    /**
     * The user taps the button, says yes when the app asks to read the storage (and taps again),
     * chooses the gallery in the app's picker and picks the file there, which answers with its
     * Uri; runs until the upload has had time to end.
     */
    public static void pick(View button, File file) throws Exception {
        ActivityMain main = (ActivityMain) screen().getActivity();
        click(button);
        run(100);
        if (ActivityMain.fragmentManager.findFragmentByTag("mediaPicker") == null) {
            answerPermissions(main);
            click(button);
            run(100);
        }
        click(((DialogFragment) ActivityMain.fragmentManager.findFragmentByTag("mediaPicker")).getDialog().findViewById(R.id.layoutGallery));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
        settle();
    }

    /** The top window's root view once the looper has shown it (a dialog just asked for). */
    public static View dialog() throws InterruptedException {
        run(100);
        return topWindow();
    }

    /** The user swipes the list up a little, then down to its end. */
    public static void swipeToEnd(RecyclerView list) throws InterruptedException {
        list.scrollBy(0, -300);
        for (int i = 0; i < 40 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, 300);
            run(50);
        }
    }

    /** The user swipes the list to its end, and again while no row has come, up to ten times. */
    public static void swipeUntilMoreThan(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 10 && list.getAdapter().getItemCount() <= count; i++) {
            swipeToEnd(list);
            run(500);
        }
    }

    /** The user swipes the list to its end, then waits until the message shows the text. */
    public static void swipeToEndUntil(RecyclerView list, TextView message, String text) throws InterruptedException {
        swipeToEnd(list);
        runUntil(() -> text.equals(message.getText().toString()));
    }

    /**
     * The user swipes the list to its end while the server is down, until the screen's status text
     * tells of it.
     */
    public static void swipeToEndWithTheServerDown(RecyclerView list) throws Exception {
        StandIns.stop();
        try {
            swipeToEndUntil(list, (TextView) screen().getView().findViewById(R.id.txtServiceMessage),
                    ErrorMessages.noInternetAccess.getValue());
        } finally {
            StandIns.start();
        }
    }

    /** A picture on the device: a PNG of the size, in the app's temporary folder. */
    public static File picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        File file = new File(G.DIR_TEMP, name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static boolean ours(Intent intent) {
        return intent != null && intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Runs the main looper and its clock for the given time, and lets 10 ms pass for the network. */
    public static void run(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(10);
    }

    /**
     * Opens or closes ActivityMain's drawer as the user does, playing the frames of its slide
     * (Robolectric draws no frames, and the drawer slides only when a frame asks it to).
     */
    public static void toggleDrawer(ActivityMain main) throws InterruptedException {
        ActivityMain.toggleDrawer();
        slideDrawer(main);
    }

    /** Plays the frames of the drawer's slide. */
    public static void slideDrawer(ActivityMain main) throws InterruptedException {
        playFrames(main.findViewById(R.id.drawerLayoutMain));
    }

    /** Plays the frames of a view that slides as frames ask it to (a drawer, a pager). */
    public static void playFrames(View view) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            run(20);
            view.computeScroll();
        }
    }

    /** The map that the screen shows in its container. */
    public static GoogleMap map(int containerId) {
        Fragment map = screen().getChildFragmentManager().findFragmentById(containerId);
        return ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The row of the list that shows the text, or null. */
    public static View row(ViewGroup list, String text) {
        View view = shown(list, text);
        while (view != null && view.getParent() != list)
            view = (View) view.getParent();
        return view;
    }

    /** Runs the main looper until the condition holds, at most 30 s. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
            run(50);
    }

    /** The push service delivers a message with these params to the app's listener service. */
    public static void push(JSONObject params) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MyGcmListenerService.class)
                .setAction(GcmListenerService.ACTION_RECEIVE).putExtra(GcmListenerService.EXTRA_FROM, "000000000000")
                .putExtra("params", params.toString());
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
    }

    /** Runs the main looper for a second, 50 ms at a time, so that the servers' answers arrive. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++)
            run(50);
    }

    /** ActivityMain opened the home screen (which may have opened a screen over itself). */
    private static boolean showsHome(List<Activity> started) {
        if (started.isEmpty() || !(started.get(started.size() - 1) instanceof ActivityMain))
            return false;
        for (Fragment fragment : ActivityMain.fragmentManager.getFragments())
            if (fragment instanceof FragmentHome)
                return true;
        return false;
    }

    /** The user answers the activity's latest permission request, as launch does. */
    public static void answerPermissions(Activity activity) throws Exception {
        answerPermissionRequest(activity, new HashSet<ShadowActivity.PermissionsRequest>());
    }

    /** The user says yes to the permissions the manifest declares; Android denies the others. */
    private static void answerPermissionRequest(Activity activity, Set<ShadowActivity.PermissionsRequest> answered)
            throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answered.add(request))
            return;
        List<String> declared = Arrays.asList(activity.getPackageManager().getPackageInfo(
                activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean granted = declared.contains(request.requestedPermissions[i]);
            if (granted)
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The root views of the windows on screen, bottom first (the activity, then its dialogs). */
    private static List<View> windows() {
        List<View> windows = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root.isShown())
                windows.add(root);
        }
        return windows;
    }

    /** The texts of the TextViews shown on screen, in the order of the view tree. */
    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Draws the windows, each at its place on screen, into a PNG the size of the screen. */
    private static void writePng(List<View> windows, File file) throws Exception {
        View bottom = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
