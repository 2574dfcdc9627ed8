/*
 * Builds the side navigation drawer: a header with the user's name, photo and panel button, a menu
 * list loaded from one of three XML resources chosen by user type, and shortcut buttons for
 * notifications and a QR scanner. onCreateView inflates the layout and calls initialize, which
 * creates the static Ui, fills the drawer as a guest and wires the click handlers. The static
 * methods notifyNavigationItem, updatePhoto and notifyCounterNavigationItem let other screens
 * refresh the drawer; they read the static ui, items and type fields, so they need initialize to
 * have run first. Photo changes go through PickImageAndUpload, then setImage, then the server;
 * after that the PHOTO preference decides what updatePhoto shows.
 */
package com.syretor.address.fragment.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomPopupMenu;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.dialog.DialogMessage;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.FragmentHome;
import com.syretor.address.fragment.notification.FragmentNotifications;
import com.syretor.address.fragment.search.FragmentSearchMyMarket;
import com.syretor.address.model.NavigationItem;
import com.syretor.address.model.PopupMenuItem;
import com.syretor.address.qrcode.zxing.config.ZXingLibConfig;
import com.syretor.address.qrcode.zxing.integrator.IntentIntegrator;
import com.syretor.address.utility.main.NavigationInflater;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.utility.main.gallery.OnUploadComplete;
import com.syretor.address.utility.main.gallery.OnUploadProgress;
import com.syretor.address.utility.main.gallery.PickImageAndUpload;
import com.syretor.address.utility.main.gallery.PickMode;
import com.syretor.address.utility.main.gallery.PreUpload;
import com.syretor.address.webservice.OnResultListener;
import com.syretor.address.webservice.WebModule;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;

import org.json.JSONObject;

public class FragmentNavigationDrawer extends FragmentBase {

    /**
     * Set in onAttach. Used as the host for image picking and cast to ActivityMain to show the
     * exit dialog, so the drawer must be attached to an ActivityMain.
     */
    public static Activity activity;
    /**
     * Item ids for the profile popup menu; onMenuItemClick compares getItemId against these two
     * values.
     */
    private static final int MENU_PROFILE_SETTING = 0;
    private static final int MENU_EXIT_ACCOUNT = 1;
    /**
     * The adapter, ui, items and type fields are static so that the static refresh methods can
     * reach the single drawer. Each call to notifyNavigationItem replaces adapter, items and type.
     */
    private static MenuAdapter adapter;
    private static Ui ui;
    /**
     * The list the click listener indexes by position. It is the same list that was copied into
     * the adapter, so list positions and item indexes match.
     */
    private static ArrayList<NavigationItem> items;
    /**
     * The user type of the last notifyNavigationItem call. It is stamped on every item and passed
     * to the notification count query.
     */
    private static Enums.UserType type;
    private ZXingLibConfig zxingLibConfig;
    private View view;
    /**
     * The photo URL that setImage sends. An empty string asks the server to remove the photo, and
     * upload completion sets it to the uploaded file's http path.
     */
    private String urlPhoto = "";
    PickImageAndUpload pickImageAndUpload;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // initialize needs the view field set by the line above, because Ui looks up its widgets
        // in it.
        initialize();
        return view;
    }

    @Override
    public void initialize() {
        Log.d("LOG", "initialize");
        // The Ui must exist before notifyNavigationItem runs, since that method does nothing while
        // ui or ui.txtUserName is null.
        ui = new Ui(view);

        // Every new drawer starts in the guest state. Other code calls notifyNavigationItem again
        // with another type once it knows the user.
        notifyNavigationItem(Enums.UserType.GUEST);

        ui.lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A target of exactly "exit" is ignored here. An item with a null target passes
                // this test but matches neither branch below, so tapping it does nothing.
                if (items.get(position).getTarget() == null || !items.get(position).getTarget().equals("exit")) {

                    if (items.get(position).getTarget() != null && items.get(position).getTarget().equals("shareApp")) {
                        // Guest and signed-in users share one text and managers get another. Any
                        // other user type matches neither branch and shares nothing.
                        if (getUserType() == Enums.UserType.GUEST || getUserType() == Enums.UserType.SIGNED_IN) {
                            Common.shareIntent(getString(R.string.share_app_text_user) + "\nhttp://downloads.example/app/app.apk");
                        } else if (getUserType() == Enums.UserType.MANAGER) {
                            Common.shareIntent(getString(R.string.share_app_text_manager) + "\nhttp://downloads.example/app/app.apk");
                        }
                    } else if (items.get(position).getTarget() != null) {
                        // Other targets name the fragment class to open
                        try {
                            // The target string is loaded by reflection and built with its
                            // no-argument constructor. Each failure (unknown class, no public
                            // constructor, failed instantiation) only prints a stack trace and the
                            // drawer stays as it is. A class that loads but is not a Fragment is
                            // not caught here.
                            ActivityMain.openFragment((Fragment) Class.forName(items.get(position).getTarget()).newInstance(), true);
                        } catch (Fragment.InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (java.lang.InstantiationException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        ui.layoutFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The footer opens a fixed web address in whatever app handles ACTION_VIEW,
                // started from the current activity.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.app-vendor.example"));
                G.currentActivity.startActivity(i);
            }
        });
        ui.rippleQRCodeScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh scanner config is made on each tap with the front light turned on, and
                // the scan is started from the current activity.
                zxingLibConfig = new ZXingLibConfig();
                zxingLibConfig.useFrontLight = true;
                IntentIntegrator.initiateScan(G.currentActivity, zxingLibConfig);
            }
        });
        ui.rippleNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain.openFragment(new FragmentNotifications(), true);
            }
        });

        // The donut's text is transparent and so is its unfinished arc, so only the orange
        // finished arc of the progress shows.
        ui.photoProgress.setTextColor(G.resources.getColor(R.color.colorTransparent));
        ui.photoProgress.setFinishedStrokeColor(G.resources.getColor(R.color.colorOrangeLight));
        ui.photoProgress.setUnfinishedStrokeColor(G.resources.getColor(R.color.colorTransparent));

        // Sets the photo and action icon from stored preferences before the photo click handler is
        // wired.
        updatePhoto();

        ui.imgProfilePicAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action button toggles on the stored PHOTO preference. With a photo stored it
                // removes it; with none stored it starts picking and uploading a new one.
                if (!AppPreferences.get(Enums.PreferencesKey.PHOTO,"").isEmpty()){
                    // The image is cleared as a bitmap, a drawable and a resource before the
                    // default account icon is set. setImage then sends an empty urlPhoto. If that
                    // request fails, updatePhoto brings back the stored photo.
                    ui.imgProfile.setImageBitmap(null);
                    ui.imgProfile.setImageDrawable(null);
                    ui.imgProfile.setImageResource(0);
                    ui.imgProfile.setImageDrawable(G.resources.getDrawable(R.drawable.ic_account_circle_white_36dp));
                    urlPhoto = "";
                    setImage();
                } else {
                    ui.photoProgress.setVisibility(View.VISIBLE);
                    // The progress is set to 1, so a small arc is drawn and the rotate animation
                    // is visible before the first upload progress arrives.
                    ui.photoProgress.setProgress(1);
                    ui.photoProgress.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.rotate));
                    // The upload folder is built from the stored USER_ID, which falls back to -1
                    // when no id is stored. The picker is given the action and placeholder views
                    // and a progress callback that feeds the donut.
                    pickImageAndUpload = new PickImageAndUpload(activity)
                            .finalFolder("user-photos/user-" + AppPreferences.get(Enums.PreferencesKey.USER_ID, -1))
                            .action(ui.imgProfilePicAction)
                            .progressProcess(new OnUploadProgress() {
                                @Override
                                public void onUploadProgress(int progress, String localPath, String finalPath) {
                                    ui.photoProgress.setProgress(progress);
                                }
                            })
                            .setPreUpload(new PreUpload() {
                                @Override
                                public void preUpload(String localPath, String finalPath) {

                                }
                            })
                            .placeholder(ui.imgProfile)
                            .uploaded(new OnUploadComplete() {
                                @Override
                                public void onUploadComplete(String localPath, String finalPath, String httpPath, String fileName) {

                                    // Only a finished upload stores its http path and calls
                                    // setImage. The server update, not this callback, changes the
                                    // PHOTO preference.
                                    urlPhoto = httpPath;
                                    ui.photoProgress.setVisibility(View.GONE);
                                    setImage();
                                }
                            })
                            .start(PickMode.MEDIA_PICKER);
                }

            }
        });


    }

    /**
     * Sends urlPhoto to the server; an empty value means the photo is removed. The stored PHOTO
     * preference and the action icon change only on success; on failure or error updatePhoto shows
     * the stored photo again.
     */
    private void setImage() {
        WebModule.updateProfilePic(AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, ""), AppPreferences.get(Enums.PreferencesKey.MOBILE, ""), urlPhoto, new OnResultListener() {
            @Override
            public void onSuccessfullyResponse(JSONObject result, String url) {
                AppPreferences.set(Enums.PreferencesKey.PHOTO, urlPhoto);
                if (!urlPhoto.isEmpty()){
                    // The remove icon goes with a stored photo and the add icon with none, so the
                    // next tap on the action button takes the matching branch in initialize.
                    ui.imgProfilePicAction.setImageDrawable(G.resources.getDrawable(R.drawable.ic_remove_circle_black_18dp));
                }else {
                    ui.imgProfilePicAction.setImageDrawable(G.resources.getDrawable(R.drawable.ic_add_circle_black_18dp));
                }
                ui.photoProgress.setVisibility(View.GONE);

            }

            @Override
            public void onFailureResponse(JSONObject result, String url) {
                updatePhoto();
            }

            @Override
            public void onError(String message, String url) {
                updatePhoto();
            }
        });
    }

    public static void updatePhoto() {
        // The action button is only shown when logged in. INVISIBLE keeps its space in the layout,
        // so the header does not shift.
        if (!AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, false)) {
            ui.imgProfilePicAction.setVisibility(View.INVISIBLE);
        } else {
            ui.imgProfilePicAction.setVisibility(View.VISIBLE);
        }
        ui.photoProgress.setVisibility(View.GONE);
        // A stored PHOTO URL is loaded through the Picasso helper, with the account icon as its
        // default. With none stored, the app's default user picture and the add icon are shown.
        if (!AppPreferences.get(Enums.PreferencesKey.PHOTO,"").isEmpty()){
            Common.setSimpleImagePicassoWithDefault(ui.imgProfile, AppPreferences.get(Enums.PreferencesKey.PHOTO,""), R.drawable.ic_account_circle_white_36dp);
            ui.imgProfilePicAction.setImageDrawable(G.resources.getDrawable(R.drawable.ic_remove_circle_black_18dp));
        } else {
            ui.imgProfile.setImageDrawable(G.resources.getDrawable(G.DEFAULT_PIC_USER_PHOTO));
            ui.imgProfilePicAction.setImageDrawable(G.resources.getDrawable(R.drawable.ic_add_circle_black_18dp));
        }
    }

    @Override
    public void setUi() {

    }

    /**
     * Rebuilds the header and menu for a user type and is a no-op before initialize has created
     * the ui. It refreshes the photo first, sets the header views for the type, updates the
     * notification badge, and then inflates and counts the menu items.
     */
    public static void notifyNavigationItem(Enums.UserType userType) {
        if (ui != null && ui.txtUserName != null) {
            updatePhoto();
            type = userType;
            // Starts with the guest menu, so a type matching none of the three branches still gets
            // a guest menu. Such a type leaves the header views as they were.
            int xmlId = R.xml.navigation_guest_item;
            if (userType == Enums.UserType.GUEST) {
                xmlId = R.xml.navigation_guest_item;
                ui.txtUserName.setText(G.resources.getString(R.string.guest_profile_default_user_name));
                ui.ripplePanel.setVisibility(View.VISIBLE);
                ui.txtPanel.setText(G.context.getResources().getString(R.string.guest_panel_sign_up));
                // Guests have no profile menu. The button is hidden but keeps any click listener
                // set by an earlier signed-in state.
                ui.imgProfileSetting.setVisibility(View.INVISIBLE);
                ui.ripplePanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("LOG", "PANEL");
                        ActivityMain.openFragment(new FragmentSignIn(), true);
                    }
                });
            } else if (userType == Enums.UserType.SIGNED_IN) {
                xmlId = R.xml.navigation_signed_in_item;
                ui.txtUserName.setText(AppPreferences.get(Enums.PreferencesKey.NAME, ""));
                ui.ripplePanel.setVisibility(View.VISIBLE);
                ui.txtPanel.setText(G.resources.getString(R.string.signed_in_panel));
                ui.imgProfileSetting.setVisibility(View.VISIBLE);
                ui.imgProfileSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPopUpMenu();
                    }
                });
                ui.ripplePanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityMain.openFragment(new FragmentSearchMyMarket(), true);
                    }
                });
            } else if (userType == Enums.UserType.MANAGER) {
                xmlId = R.xml.navigation_manager_item;
                ui.txtUserName.setText(AppPreferences.get(Enums.PreferencesKey.NAME, ""));
                // Managers get no panel button, so txtPanel and the panel listener are left
                // unchanged.
                ui.ripplePanel.setVisibility(View.GONE);
                ui.imgProfileSetting.setVisibility(View.VISIBLE);
                ui.imgProfileSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPopUpMenu();
                    }
                });

            }
            // Runs after type is assigned, because the badge count query is filtered by type.
            notifyCounterNavigationItem();

            // If NavigationInflater throws, items stays this empty list and the adapter shows no
            // rows. If a later step throws, the inflated items are kept and only the counters
            // after the failing item are missing.
            items = new ArrayList<>();
            try {
                items = NavigationInflater.inflate(G.context, xmlId);
                for (NavigationItem item : items) {
                    item.setType(type);
                    // A database helper is opened and closed for each item. Only the four targets
                    // matched below get a not-seen count from the database, and each is read for
                    // the stored USER_ID (or -1 when none is stored). Those four items are marked
                    // as having a counter.
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
                    dataBaseHelper.open();
                    if (item.getTarget() != null && item.getTarget().equals("com.syretor.address.fragment.notification.FragmentUpdates")) {
                        item.setCounter(dataBaseHelper.getUpdatesNotSeenCount(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1)));
                        item.setHasCounter(true);
                    } else if (item.getTarget() != null && item.getTarget().equals("com.syretor.address.fragment.advertise.FragmentGuildAds")) {
                        item.setCounter(dataBaseHelper.getGuildsNotSeenCount(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1)));
                        item.setHasCounter(true);
                    } else if (item.getTarget() != null && item.getTarget().equals("com.syretor.address.fragment.notification.FragmentMessages")) {
                        item.setCounter(dataBaseHelper.getMessagesNotSeenCount(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1)));
                        item.setHasCounter(true);
                    } else if (item.getTarget() != null && item.getTarget().equals("com.syretor.address.fragment.advertise.FragmentOffers")) {
                        item.setCounter(dataBaseHelper.getOffersNotSeenCount(AppPreferences.get(Enums.PreferencesKey.USER_ID, -1)));
                        item.setHasCounter(true);
                    }
                    dataBaseHelper.close();
                }
            } catch (Exception e) {
                Log.i(G.DEBUG_TAG, e.toString());
                e.printStackTrace();
            }

            // The adapter gets an array copy of items. Because items is rebuilt above before this
            // runs, the array and the list hold the same items in the same order.
            adapter = new MenuAdapter(G.context, items.toArray(new NavigationItem[items.size()]));
            adapter.notifyDataSetChanged();
            ui.lstItems.setAdapter(adapter);
        }
    }

    /**
     * Shows the profile popup next to the settings icon with two entries: profile settings, and
     * leaving the account after a confirmation.
     */
    private static void openPopUpMenu() {
        ArrayList<PopupMenuItem> menus = new ArrayList<>();
        menus.add(new PopupMenuItem(MENU_PROFILE_SETTING, G.resources.getString(R.string.menu_profile_setting)));
        menus.add(new PopupMenuItem(MENU_EXIT_ACCOUNT, G.resources.getString(R.string.menu_exit_account)));

        CustomPopupMenu customPopupMenu = new CustomPopupMenu();
        customPopupMenu.setMenus(menus);
        customPopupMenu.setView(ui.imgProfileSetting);
        PopupMenu popupMenu = customPopupMenu.getPopup();
        popupMenu.setGravity(Gravity.LEFT);
        // The popup is shown before its click listener is set. This works because a choice can
        // only come from a later tap.
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == MENU_PROFILE_SETTING) {
                    ActivityMain.openFragment(new FragmentProfileSetting(), true);
                } else if (item.getItemId() == MENU_EXIT_ACCOUNT) {
                    DialogMessage dialogMessage = new DialogMessage();
                    dialogMessage.setMessage(null,
                            G.resources.getString(R.string.dialog_exit_message),
                            G.resources.getString(R.string.dialog_exit_submit),
                            G.resources.getString(R.string.dialog_exit_cancel));
                    dialogMessage.setOnResultListener(new DialogMessage.OnResultListener() {
                        @Override
                        public void onResult(boolean submit) {
                            // On confirmation only IS_LOGIN is cleared. The home screen then
                            // re-reads the user type and the drawer is rebuilt as a guest.
                            // Cancelling changes nothing.
                            if (submit) {
                                AppPreferences.set(Enums.PreferencesKey.IS_LOGIN, false);
                                FragmentHome.updateUserType();
                                notifyNavigationItem(Enums.UserType.GUEST);
                            }
                        }
                    });
                    dialogMessage.show(((ActivityMain) activity).getSupportFragmentManager(), "dialogMessage");
                }
                // The drawer is toggled for any choice, including exit, which toggles it while the
                // confirm dialog is still open. Returning false reports the click as not consumed.
                ActivityMain.toggleDrawer();
                return false;
            }

        });

    }

    /**
     * Shows the unread count for the current type and user on the notifications shortcut. Any
     * exception is ignored, and the badge then keeps its last state.
     */
    public static void notifyCounterNavigationItem() {
        try {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
            dataBaseHelper.open();
            // This query falls back to 0 when no USER_ID is stored, unlike the -1 used for the
            // menu counters.
            int counter = dataBaseHelper.getNotificationNotSeenCount(type, AppPreferences.get(Enums.PreferencesKey.USER_ID, 0));
            dataBaseHelper.close();
            // A positive count shows the badge with its number, for example 5 shows "5". Zero or a
            // negative count hides the badge and resets its text to "0".
            if (counter > 0) {
                ui.layoutNotificationCounter.setVisibility(View.VISIBLE);
                ui.txtNotificationCounter.setText("" + counter);
            } else {
                ui.layoutNotificationCounter.setVisibility(View.GONE);
                ui.txtNotificationCounter.setText("0");
            }
        } catch (Exception e) {

        }

    }

    /**
     * Holds the drawer's widgets for the inflated view. It is an inner class because its
     * constructor passes the fragment's context field to UIHelper. parseUI is given the app
     * context G.context.
     */
    public class Ui extends UIHelper {

        public CustomTextView txtUserName;
        public ListView lstItems;
        public LinearLayout layoutFooter;
        public LinearLayout layoutPanel;
        public MaterialRippleLayout ripplePanel;
        public CustomTextView txtPanel;
        public ImageView imgProfileSetting;
        public ImageView imgProfilePicAction;
        public MaterialRippleLayout rippleNotifications;
        public FrameLayout layoutNotificationCounter;
        public CustomTextView txtNotificationCounter;
        public MaterialRippleLayout rippleQRCodeScanner;
        public ImageView imgProfile;
        public DonutProgress photoProgress;

        public Ui(View view) {
            super(FragmentNavigationDrawer.this.context, view);
            parseUI(G.context, view);
        }

    }

    /**
     * Renders NavigationItem rows from a fixed array. It is rebuilt by notifyNavigationItem rather
     * than updated in place.
     */
    private static class MenuAdapter extends ArrayAdapter<NavigationItem> {
        private final NavigationItem[] items;
        private final Context context;

        public MenuAdapter(Context context, NavigationItem[] items) {
            super(context, R.layout.layout_navigation_item, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so no state
            // carries over from an earlier row.
            View rowView = G.inflater.inflate(R.layout.layout_navigation_item, parent, false);
            TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            TextView divider = (TextView) rowView.findViewById(R.id.divider);
            ImageView imgIcon = (ImageView) rowView.findViewById(R.id.imgIcon);
            ImageView imgCounter = (ImageView) rowView.findViewById(R.id.imgCounter);
            FrameLayout layoutCounter = (FrameLayout) rowView.findViewById(R.id.layoutCounter);
            CustomTextView txtCounter = (CustomTextView) rowView.findViewById(R.id.txtCounter);

            NavigationItem item = items[position];
            txtTitle.setText(item.getTitle());
            txtTitle.setTextColor(item.getTextColor());

            // An icon id of 0 means the item has no icon, and the icon view is removed from the
            // layout. Otherwise the drawable is wrapped so that the item's tint can be applied to
            // it.
            if (item.getIcon() != 0) {
                Log.d("LOG", item.getIcon() + " " + item.getIconTintColor());
                imgIcon.setImageResource(item.getIcon());
                Drawable wrappedDrawable = DrawableCompat.wrap(imgIcon.getDrawable());
                DrawableCompat.setTint(wrappedDrawable, item.getIconTintColor());
                imgIcon.setImageDrawable(wrappedDrawable);
                imgIcon.setVisibility(View.VISIBLE);
            } else {
                imgIcon.setVisibility(View.GONE);
            }

            // A badge needs both hasCounter and a counter other than zero. Items with counter 0
            // show no badge, even when they are one of the four counted targets.
            if (item.hasCounter() && item.getCounter() != 0) {
                layoutCounter.setVisibility(View.VISIBLE);
                txtCounter.setText("" + item.getCounter());
                Log.d("LOG", "DRAWABLE: " + item.getCounterBackgroundDrawable());
                imgCounter.setImageResource(item.getCounterBackgroundDrawable());
            } else {
                layoutCounter.setVisibility(View.GONE);
            }
            // The city item's title from the XML is replaced here with the menu city label
            // followed by the stored CITY_TITLE, or by the not-selected text when none is stored.
            // The title follows the preference each time the row is drawn.
            if (item.getTarget() != null && item.getTarget().equals("com.syretor.address.dialog.DialogSelectCity")) {
                if (AppPreferences.get(Enums.PreferencesKey.CITY_TITLE, "").equals("")) {
                    txtTitle.setText(G.resources.getString(R.string.menu_city) + " " + G.resources.getString(R.string.menu_city_not_selected));
                } else {
                    txtTitle.setText(G.resources.getString(R.string.menu_city) + " " + AppPreferences.get(Enums.PreferencesKey.CITY_TITLE, ""));
                }
            }
            if (item.hasBottomDivider()) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            return rowView;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Writes the static activity field through this. The last attached drawer sets it for
        // every use in this class.
        this.activity = activity;
    }
}
