/*
 * Handles incoming push messages by reading the JSON string under the "params" key into a
 * NotificationItem and saving it to the local database. It then refreshes the navigation drawer on
 * the shared handler and uses the notification mode and the current user's role to decide whether
 * to show a system notification. The role comes from stored preferences compared with the
 * payload's user id. sendNotification picks the text, fetches an image over HTTP when a photo URL
 * is given, and builds the tap intent with a target and, for shop updates, the shop and row ids.
 * Every shown notification is posted under the same id.
 */
package com.syretor.address.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.user.FragmentNavigationDrawer;
import com.syretor.address.model.NotificationItem;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The raw bundle is logged before parsing, so malformed payloads still appear in the log.
        Common.Log("data: " + data.toString());

        ArrayList<NotificationItem> notifications = new ArrayList<>();

        try {
            // If "params" is not valid JSON the JSONException handler below runs, so nothing is
            // stored or shown, but the trailing log lines still execute.
            JSONObject jsonParams = new JSONObject(data.getString("params"));

            NotificationItem notification = new NotificationItem();
            // Each getValue overload falls back to its default when the key is absent or JSON
            // null, so a sparse payload still yields a complete item: -1 for ids, "" for strings,
            // false or 0 otherwise.
            notification.setNotificationId(getValue(jsonParams, "id", -1));
            notification.setUserId(getValue(jsonParams, "user_id", -1));
            notification.setSenderId(getValue(jsonParams, "sender_id", -1));
            notification.setShopTitle(getValue(jsonParams, "shop_title", ""));
            notification.setShopId(getValue(jsonParams, "shop_id", -1));
            notification.setIsFollowed(getValue(jsonParams, "is_followed", false));
            notification.setShopLogo(getValue(jsonParams, "shop_logo", ""));
            notification.setTitle(getValue(jsonParams, "title", ""));
            notification.setDescription(getValue(jsonParams, "description", ""));
            notification.setPhoto(getValue(jsonParams, "photo", ""));
            notification.setType(Common.getNotificationMode(getValue(jsonParams, "type", "")));
            // Only CATEGORY payloads read shop_category_id; for every other mode that field is
            // never set here.
            if(notification.getType() == Enums.NotificationMode.CATEGORY)
                notification.setShopCategoryId(getValue(jsonParams, "shop_category_id", -1));
            notification.setCreatedAt(getValue(jsonParams, "created_at", ""));
            notification.setOffStartDate(getValue(jsonParams, "off_start_date", ""));
            notification.setOffEndDate(getValue(jsonParams, "off_end_date", ""));
            notification.setOffDiscount(getValue(jsonParams, "off_discount", 0));
            notification.setOffType(getValue(jsonParams, "off_type", ""));
            notification.setOffPhoto(getValue(jsonParams, "off_photo", ""));
            notification.setOffTitle(getValue(jsonParams, "off_title", ""));
            notification.setOffDescription(getValue(jsonParams, "off_description", ""));

            // The boolean flag is stored as 1 or 0, and the NEWS/PRICE_LIST/GALLERY/WALL/OFF
            // filters below compare it with 1.
            notification.setNotificationEnabled(getValue(jsonParams, "notification_enabled", false) ? 1 : 0);
            // New items start unseen.
            notification.setSeen(0);

            // The item is saved before the visibility filter runs, so notifications hidden from
            // this user are still stored. The returned row id becomes the item's id and is later
            // sent as the "notification_id" extra.
            int index = insertNotificationToDB(notification);
            notification.setId(index);
            // The drawer refresh goes through G.handler rather than running directly in this
            // callback. It uses the parameterless getUserType, which checks only login and market
            // flags and ignores the payload's user id.
            G.handler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentNavigationDrawer.notifyNavigationItem(getUserType());
                }
            });

            // Visibility filter. ALL is shown to anyone, including guests, and a mode not listed
            // here is stored but never shown. Example: a MESSAGE with user_id 42, stored USER_ID
            // 42, logged in and HAS_MARKET true gives MANAGER, so it is shown; with HAS_MARKET
            // false the role is SIGNED_IN and it is dropped.
            if (notification.getType() == Enums.NotificationMode.ALL) {
                Common.Log("Type All");

                notifications.add(notification);
            } else if (notification.getType() == Enums.NotificationMode.CATEGORY) {
                // getUserType(notification) returns GUEST whenever the payload user id differs
                // from the stored one, so this role test also requires the ids to match.
                if (getUserType(notification) == Enums.UserType.MANAGER)
                    notifications.add(notification);
            }
            else if (notification.getType() == Enums.NotificationMode.OWNERS) {
                if (getUserType(notification) == Enums.UserType.MANAGER)
                    notifications.add(notification);
            }
            else if (notification.getType() == Enums.NotificationMode.NON_OWNERS) {
                if (getUserType(notification) == Enums.UserType.SIGNED_IN)
                    notifications.add(notification);
            }
            else if (notification.getType() == Enums.NotificationMode.MESSAGE) {
                // The explicit user-id comparison repeats the check already inside
                // getUserType(notification) and does not change the outcome.
                if (getUserType(notification) == Enums.UserType.MANAGER &&
                        notification.getUserId() == AppPreferences.get(Enums.PreferencesKey.USER_ID, -1))
                    notifications.add(notification);
            }
            else if (notification.getType() == Enums.NotificationMode.BUSINESS_AD) {
                if (getUserType(notification) == Enums.UserType.MANAGER &&
                        notification.getUserId() == AppPreferences.get(Enums.PreferencesKey.USER_ID, -1))
                    notifications.add(notification);
            }
            else if (notification.getType() == Enums.NotificationMode.NEWS_UPDATE) {
                if ((getUserType(notification) == Enums.UserType.SIGNED_IN ||
                        getUserType(notification) == Enums.UserType.MANAGER) &&
                        notification.getUserId() == AppPreferences.get(Enums.PreferencesKey.USER_ID, -1) &&
                        notification.getNotificationEnabled() == 1)
                    notifications.add(notification);
            }
            else if (notification.getType() == Enums.NotificationMode.PRICE_LIST_UPDATE) {
                if ((getUserType(notification) == Enums.UserType.SIGNED_IN ||
                        getUserType(notification) == Enums.UserType.MANAGER) &&
                        notification.getUserId() == AppPreferences.get(Enums.PreferencesKey.USER_ID, -1) &&
                        notification.getNotificationEnabled() == 1)
                    notifications.add(notification);
            }
            else if (notification.getType() == Enums.NotificationMode.GALLERY_UPDATE) {
                if ((getUserType(notification) == Enums.UserType.SIGNED_IN ||
                        getUserType(notification) == Enums.UserType.MANAGER) &&
                        notification.getUserId() == AppPreferences.get(Enums.PreferencesKey.USER_ID, -1) &&
                        notification.getNotificationEnabled() == 1)
                    notifications.add(notification);
            }
            else if (notification.getType() == Enums.NotificationMode.WALL_UPDATE) {
                if ((getUserType(notification) == Enums.UserType.SIGNED_IN ||
                        getUserType(notification) == Enums.UserType.MANAGER) &&
                        notification.getUserId() == AppPreferences.get(Enums.PreferencesKey.USER_ID, -1) &&
                        notification.getNotificationEnabled() == 1)
                    notifications.add(notification);
            } else if (notification.getType() == Enums.NotificationMode.OFF_UPDATE) {
                // OFF_UPDATE ignores role and user id and depends only on the enabled flag.
                if (notification.getNotificationEnabled() == 1)
                    notifications.add(notification);
            }

            // The list holds at most one item on this path, so sendNotification always receives
            // exactly one here.
            if (notifications.size() > 0)
                sendNotification(notifications);
        } catch (JSONException ex) {
            Log.d("LOG", "GCM: SEND NOTIFICATION");
            ex.printStackTrace();
        }

        Log.d("LOG", "GCM: received");
        Log.d("LOG", "GCM: " + from);
        Log.d("LOG", "GCM: " + data.toString());

        Common.Log("From: " + from);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }
    }

    /**
     * A new helper is opened and closed around each insert. The long row id is narrowed to int.
     */
    private int insertNotificationToDB(NotificationItem notification) {
        DataBaseHelper dbHelper = new DataBaseHelper(G.context);
        dbHelper.open();
        int index = (int) dbHelper.insertNotification(notification);
        dbHelper.close();
        return index;
    }

    private void sendNotification(ArrayList<NotificationItem> notifications) {
        Intent intent = new Intent(this, ActivityMain.class);

        String message = "";
        String title = "";
        // Title and message are filled only for a single item; with several items both stay empty.
        // The regular fields take precedence over the offer fields, and hasValue treats the
        // literal "null" as missing.
        if (notifications.size() == 1) {
            if (hasValue(notifications.get(0).getDescription()))
                message = notifications.get(0).getDescription();
            else if (hasValue(notifications.get(0).getOffDescription()))
                message = notifications.get(0).getOffDescription();

            if (hasValue(notifications.get(0).getTitle()))
                title = notifications.get(0).getTitle();
            else if (hasValue(notifications.get(0).getOffTitle()))
                title = notifications.get(0).getOffTitle();
        }

        Bitmap bitmap;
        // Same test as hasValue plus a "default" sentinel. Any other photo value is fetched
        // synchronously, and a failed or undecodable fetch leaves bitmap null rather than falling
        // back to the launcher icon.
        if (notifications.get(0).getPhoto() != null &&
                !notifications.get(0).getPhoto().equals("null") &&
                !notifications.get(0).getPhoto().equals("default") &&
                !notifications.get(0).getPhoto().isEmpty())
            bitmap = getBitmapFromURL(notifications.get(0).getPhoto());
        else
            bitmap = BitmapFactory.decodeResource(G.resources, R.drawable.launcher_icon);

        // This marker extra is added to every intent, whatever the target.
        intent.putExtra("notification", "notification");
        // Maps the mode to a screen target. The four shop-update modes also carry shop_id and the
        // database row id, so the opened screen can locate the shop and the stored record. More
        // than one item always targets HOME.
        if (notifications.size() == 1) {
            if (notifications.get(0).getType() == Enums.NotificationMode.ALL ||
                    notifications.get(0).getType() == Enums.NotificationMode.CATEGORY ||
                    notifications.get(0).getType() == Enums.NotificationMode.OWNERS ||
                    notifications.get(0).getType() == Enums.NotificationMode.NON_OWNERS) {
                intent.putExtra("target", Enums.NotificationTarget.NOTIFICATION.getValue());
            } else if (notifications.get(0).getType() == Enums.NotificationMode.OFF_UPDATE) {
                intent.putExtra("target", Enums.NotificationTarget.OFF.getValue());
            } else if (notifications.get(0).getType() == Enums.NotificationMode.MESSAGE) {
                intent.putExtra("target", Enums.NotificationTarget.MESSAGE.getValue());
            } else if (notifications.get(0).getType() == Enums.NotificationMode.NEWS_UPDATE) {
                intent.putExtra("target", Enums.NotificationTarget.NEWS_UPDATE.getValue());
                intent.putExtra("shop_id", notifications.get(0).getShopId());
                intent.putExtra("notification_id", notifications.get(0).getId());
            } else if (notifications.get(0).getType() == Enums.NotificationMode.PRICE_LIST_UPDATE) {
                intent.putExtra("target", Enums.NotificationTarget.PRICE_LIST.getValue());
                intent.putExtra("shop_id", notifications.get(0).getShopId());
                intent.putExtra("notification_id", notifications.get(0).getId());
            } else if (notifications.get(0).getType() == Enums.NotificationMode.GALLERY_UPDATE) {
                intent.putExtra("target", Enums.NotificationTarget.GALLERY.getValue());
                intent.putExtra("shop_id", notifications.get(0).getShopId());
                intent.putExtra("notification_id", notifications.get(0).getId());
            } else if (notifications.get(0).getType() == Enums.NotificationMode.WALL_UPDATE) {
                intent.putExtra("target", Enums.NotificationTarget.WALL.getValue());
                intent.putExtra("shop_id", notifications.get(0).getShopId());
                intent.putExtra("notification_id", notifications.get(0).getId());
            } else if (notifications.get(0).getType() == Enums.NotificationMode.BUSINESS_AD) {
                intent.putExtra("target", Enums.NotificationTarget.GUILD.getValue());
            } else {
                intent.putExtra("target", Enums.NotificationTarget.HOME.getValue());
            }
        } else {
            intent.putExtra("target", Enums.NotificationTarget.HOME.getValue());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer
        // notification overwrites the extras of any earlier one still pending.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        //region CUSTOM
        final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);
        // The same bitmap, possibly null, feeds both the custom layout and the large icon.
        contentView.setImageViewBitmap(R.id.notification_image, bitmap);
        contentView.setTextViewText(R.id.notification_title, title);
        contentView.setTextViewText(R.id.notification_text, message);
        //endregion

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.launcher_icon)
                .setLargeIcon(bitmap)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContent(contentView)
                .setContentIntent(pendingIntent);

        Notification mNotification = notificationBuilder.build();
        // Assigning bigContentView makes the expanded notification use the custom layout too, not
        // the BigTextStyle set on the builder.
        mNotification.bigContentView = contentView;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0 /* ID of notification */, mNotification);
    }

    /**
     * Blocking download that returns the decoded bitmap, or null on an IOException or when
     * BitmapFactory cannot decode the data. The finally block closes the stream and disconnects on
     * every path, including the successful return.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null)
                connection.disconnect();
        }
    }

    private boolean hasValue(String data) {
        // A server that serialises a missing value as the text "null" is treated the same as no
        // value.
        return data != null && !data.equals("null") && !data.equals("");
    }

    /**
     * Role for one notification: any user-id mismatch gives GUEST even when logged in, for example
     * payload 7 against stored 9. A payload without user_id and no stored id compare equal at -1
     * and continue to the login check.
     */
    private Enums.UserType getUserType(NotificationItem notification) {
        if (notification.getUserId() != AppPreferences.get(Enums.PreferencesKey.USER_ID, -1))
            return Enums.UserType.GUEST;
        else {
            if (!AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, false))
                return Enums.UserType.GUEST;
            else {
                if (AppPreferences.get(Enums.PreferencesKey.HAS_MARKET, false))
                    return Enums.UserType.MANAGER;
                else
                    return Enums.UserType.SIGNED_IN;
            }
        }
    }

    //region GET VALUE
    private int getValue(JSONObject object, String key, int defaultValue) {
        // org.json getInt also coerces numeric strings such as "5". On a value it cannot convert,
        // the exception is printed and the default is returned.
        if (object.has(key) && !object.isNull(key)) {
            try {
                defaultValue = object.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    private String getValue(JSONObject object, String key, String defaultValue) {
        if (object.has(key) && !object.isNull(key)) {
            try {
                // getString returns other JSON types, such as numbers, in string form, so the
                // String overload only throws for unusual values.
                defaultValue = object.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    private boolean getValue(JSONObject object, String key, boolean defaultValue) {
        if (object.has(key) && !object.isNull(key)) {
            try {
                // getBoolean accepts true/false as booleans or as the strings "true"/"false"; any
                // other value keeps the default.
                defaultValue = object.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Role from preferences alone, with no user-id comparison: not logged in gives GUEST,
     * otherwise HAS_MARKET decides between MANAGER and SIGNED_IN.
     */
    protected static Enums.UserType getUserType() {
        if (!AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, false))
            return Enums.UserType.GUEST;
        else {
            if (AppPreferences.get(Enums.PreferencesKey.HAS_MARKET, false))
                return Enums.UserType.MANAGER;
            else
                return Enums.UserType.SIGNED_IN;
        }
    }
    //endregion
}
