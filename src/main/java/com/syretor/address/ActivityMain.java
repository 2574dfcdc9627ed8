package com.syretor.address;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;

import com.syretor.address.analytic.AnalyticActivity;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentHome;
import com.syretor.address.fragment.advertise.FragmentGuildAds;
import com.syretor.address.fragment.advertise.FragmentOffers;
import com.syretor.address.fragment.market.view.FragmentViewMarketProfile;
import com.syretor.address.fragment.notification.FragmentMessages;
import com.syretor.address.fragment.notification.FragmentNotifications;
import com.syretor.address.fragment.user.FragmentNavigationDrawer;
import com.syretor.address.model.UpdateItem;
import com.syretor.address.qrcode.zxing.integrator.IntentIntegrator;
import com.syretor.address.webservice.ErrorMessages;

import java.util.ArrayList;

/**
 * The main screen: a drawer layout whose content is one fragment container, with the navigation
 * drawer on the right. Screens are fragments that replace each other in the container through the
 * static openFragment, FragmentHome being the first. It reads the splash screen's extras (offline
 * mode, a newer version) and a push notification's extras (the screen to open), and opens the shop
 * of a scanned QR code.
 */
public class ActivityMain extends AnalyticActivity {

    public static FragmentManager fragmentManager;

    /**
     * Set by FragmentHome while its search menu is open; back then closes the menu.
     */
    public static boolean isFabOpened = false;

    private static ActivityMain activity;
    private static DrawerLayout drawerLayout;
    private static View drawerPane;
    private static ArrayList<OnActivityResult> onActivityResults = new ArrayList<>();

    /**
     * Receives every activity result this activity gets, e.g. a picked file.
     */
    public interface OnActivityResult {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;
        G.currentActivity = this;
        fragmentManager = getSupportFragmentManager();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutMain);
        drawerPane = findViewById(R.id.layoutMainDrawer);
        isFabOpened = false;

        // On a re-creation the fragment manager brings back the drawer and the screens itself.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.layoutMainDrawer, new FragmentNavigationDrawer())
                    .commit();
            openFragment(new FragmentHome(), false);

            Intent intent = getIntent();
            if (intent.hasExtra("notification"))
                openNotificationTarget(intent);

            if (!intent.getBooleanExtra("isOnline", true))
                Common.showSnack(findViewById(R.id.layoutMainContainer), ErrorMessages.noInternetAccess.getValue());

            if (intent.getBooleanExtra("newVersion", false) && Common.hasValue(intent.getStringExtra("versionUrl")))
                VersionControl.checkVersion(intent.getStringExtra("versionUrl"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        G.currentActivity = this;
    }

    /**
     * Opens the screen a tapped push notification names, over the home screen. A shop update opens
     * the shop on the tab of that update (the wall is the shop's default tab) and marks the stored
     * notification seen. The home target needs nothing more.
     */
    private void openNotificationTarget(Intent intent) {
        String target = intent.getStringExtra("target");
        int shopId = intent.getIntExtra("shop_id", -1);
        int notificationId = intent.getIntExtra("notification_id", -1);

        if (notificationId != -1) {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
            dataBaseHelper.open();
            dataBaseHelper.setSeenNotification(notificationId);
            dataBaseHelper.close();
        }

        if (Enums.NotificationTarget.NOTIFICATION.getValue().equals(target)) {
            openFragment(new FragmentNotifications(), true);
        } else if (Enums.NotificationTarget.OFF.getValue().equals(target)) {
            openFragment(new FragmentOffers(), true);
        } else if (Enums.NotificationTarget.MESSAGE.getValue().equals(target)) {
            openFragment(new FragmentMessages(), true);
        } else if (Enums.NotificationTarget.GUILD.getValue().equals(target)) {
            openFragment(new FragmentGuildAds(), true);
        } else if (Enums.NotificationTarget.PRICE_LIST.getValue().equals(target)) {
            openMarketProfile(shopId, FragmentViewMarketProfile.PRICE_LIST);
        } else if (Enums.NotificationTarget.GALLERY.getValue().equals(target)) {
            openMarketProfile(shopId, FragmentViewMarketProfile.GALLERY);
        } else if (Enums.NotificationTarget.NEWS_UPDATE.getValue().equals(target)) {
            openMarketProfile(shopId, FragmentViewMarketProfile.NEWS);
        } else if (Enums.NotificationTarget.WALL.getValue().equals(target)) {
            openMarketProfile(shopId, -1);
        }
    }

    /**
     * selectedTab -1 leaves the shop's default tab.
     */
    private void openMarketProfile(int shopId, int selectedTab) {
        FragmentViewMarketProfile fragmentViewMarketProfile = new FragmentViewMarketProfile();
        fragmentViewMarketProfile.setMarketId(shopId);
        fragmentViewMarketProfile.setSelectedTab(selectedTab);
        openFragment(fragmentViewMarketProfile, true);
    }

    /**
     * A scanned QR code holds a shop id: the shop opens and, as it came from a code, is followed.
     * Codes that hold no number are not shops and are left alone.
     */
    private void openScannedMarket(String contents) {
        int marketId;
        try {
            marketId = Integer.parseInt(contents.trim());
        } catch (NumberFormatException e) {
            return;
        }
        drawerLayout.closeDrawer(drawerPane);

        FragmentViewMarketProfile fragmentViewMarketProfile = new FragmentViewMarketProfile();
        fragmentViewMarketProfile.setMarketId(marketId);
        fragmentViewMarketProfile.setIsFromQRCode(true);
        openFragment(fragmentViewMarketProfile, true);
    }

    /**
     * Back closes the open drawer first, then the open home search menu; otherwise it pops the
     * screen stack, and finishes the activity when the stack is empty.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerVisible(drawerPane)) {
            drawerLayout.closeDrawer(drawerPane);
            return;
        }
        if (isFabOpened) {
            Fragment current = fragmentManager.findFragmentById(R.id.layoutMainContainer);
            if (current instanceof FragmentHome) {
                ((FragmentHome) current).closeFab();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Results of requests made by fragments go back to them (super); every result also goes to
     * the registered listeners, and a finished QR code scan opens its shop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String scanned = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanned != null)
            openScannedMarket(scanned);

        // A copy, since a listener may remove itself while it is called.
        for (OnActivityResult listener : new ArrayList<>(onActivityResults))
            listener.onResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the screen in the container. The transaction is committed, not executed at once,
     * so a screen may open another while it is itself being created; state loss is allowed
     * because web-service answers may open screens after the activity saved its state.
     */
    public static void openFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layoutMainContainer, fragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Puts a map into a container of the current screen, replacing the map already there. The map
     * is a child of the screen (or tab) whose view holds the container, so it goes with it.
     */
    public static void addMapFragment(int containerId, Fragment fragment) {
        FragmentManager holder = holderOf(containerId, fragmentManager);
        // a screen gone before its map came holds no container for it
        if (holder != fragmentManager)
            holder.beginTransaction()
                    .replace(containerId, fragment)
                    .commitAllowingStateLoss();
    }

    private static FragmentManager holderOf(int containerId, FragmentManager manager) {
        if (manager.getFragments() != null)
            for (Fragment screen : manager.getFragments())
                if (screen != null && screen.isAdded() && screen.getView() != null
                        && screen.getView().findViewById(containerId) != null)
                    return holderOf(containerId, screen.getChildFragmentManager());
        return manager;
    }

    /**
     * A category's image names a drawable shipped with the app, as the categories ship in the
     * asset database; an empty or unknown name shows the default category picture.
     */
    public static void showCategoryImage(ImageView imageView, String image) {
        int drawable = Common.hasValue(image) ? G.resources.getIdentifier(image, "drawable", G.PACKAGE_NAME) : 0;
        imageView.setImageResource(drawable != 0 ? drawable : G.DEFAULT_PIC_CATEGORY);
    }

    public static void lockNavigationDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerPane);
    }

    public static void unlockNavigationDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerPane);
    }

    public static void toggleDrawer() {
        if (drawerLayout.isDrawerVisible(drawerPane))
            drawerLayout.closeDrawer(drawerPane);
        else
            drawerLayout.openDrawer(drawerPane);
    }

    /**
     * The server's last update time of the table, from the start-up sync; "" when the sync did not
     * run or did not name the table.
     */
    public static String getLastUpdate(Enums.UpdateTableName tableName) {
        if (G.updateItems != null) {
            for (UpdateItem updateItem : G.updateItems) {
                if (tableName.getValue().equals(updateItem.getTableName()))
                    return updateItem.getUpdatedAt() == null ? "" : updateItem.getUpdatedAt();
            }
        }
        return "";
    }

    /**
     * True when the permission is already granted. Otherwise it is asked for under requestCode and
     * false is returned: the caller stops, and the user repeats the action once it is granted.
     */
    public static boolean grantPermission(int requestCode, String permission) {
        if (ContextCompat.checkSelfPermission(G.context, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    public static void setOnActivityResult(OnActivityResult onActivityResult) {
        if (!onActivityResults.contains(onActivityResult))
            onActivityResults.add(onActivityResult);
    }

    public static void remoceOnActivityResult(OnActivityResult onActivityResult) {
        onActivityResults.remove(onActivityResult);
    }
}
