/*
 * Keeps a local SQLite database of provinces, cities, categories, plans, features, posters,
 * top-ten entries, sync timestamps and notifications, and maps its rows to and from model objects.
 * The static copyDataBase seeds databases/database.sqlite under the app's files directory from the
 * bundled asset address.sqlite, and only does so when that file is absent. open() then opens that
 * file directly in read-write mode, and every query and insert goes through the resulting db
 * handle. Notification reads, unseen counts and mark-as-seen updates share one set of filters
 * built from the user type and the user id stored in AppPreferences. Callers must copy the
 * database, then call open() before any other instance method, and finally call close().
 */
package com.syretor.address.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.model.City;
import com.syretor.address.model.Feature;
import com.syretor.address.model.NotificationItem;
import com.syretor.address.model.Plan;
import com.syretor.address.model.Poster;
import com.syretor.address.model.Province;
import com.syretor.address.model.TopTen;
import com.syretor.address.model.UpdateItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DataBaseHelper {

    /**
     * Static and rewritten by every constructor call from G.context's files directory, not from
     * the Context passed in. It keeps its trailing slash, so open() can append DATABASE_NAME
     * directly.
     */
    public static String DB_PATH;
    /**
     * The same name serves as the SQLiteOpenHelper's database name and as the file that
     * copyDataBase writes and open() reads.
     */
    private static final String DATABASE_NAME = "database.sqlite";
    /**
     * Reaches SQLiteOpenHelper only. open() bypasses the helper, so on that path this version
     * triggers neither onCreate nor onUpgrade.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Kept only to build the inner helper in the constructor.
     */
    private final Context context;
    /**
     * Created in the constructor and closed in close(). No method here asks it for a database.
     */
    private DatabaseHelper DBHelper;
    /**
     * Null until open() succeeds. Every query, insert, update and delete below dereferences it
     * without a check, so calling any of them before open() throws a NullPointerException.
     */
    private SQLiteDatabase db;


    /**
     * Sets the shared DB_PATH and builds the helper but opens nothing. open() must follow before
     * any data access.
     */
    public DataBaseHelper(Context ctx) {
        this.context = ctx;
        DB_PATH = G.context.getFilesDir().getPath() + "/databases/";
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * A SQLiteOpenHelper whose callbacks do no schema work. The schema comes from the copied
     * asset, not from code in this class.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A null cursor factory makes the helper use the default cursor.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Empty because the tables already exist in the copied asset file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs the version change. No table is dropped, created or altered here.
            Log.w("onUpgrade", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");

        }
    }

    //---opens the database---
    public DataBaseHelper open() throws SQLException {
        // Passes OPEN_READWRITE without CREATE_IF_NECESSARY, so SQLite throws if database.sqlite
        // is missing. copyDataBase therefore has to have produced the file first.
        db = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        // Returning this allows chaining a query onto the open call.
        return this;
    }

    public void close() {
        // The null check lets close() run even when open() was never called or failed. The helper
        // is closed after the direct handle.
        if (db != null) db.close();
        DBHelper.close();
    }


    /**
     * Static and tied to G.context rather than to an instance, so it can run before any
     * DataBaseHelper is built. Failures are printed and swallowed, never thrown, so callers cannot
     * tell from this call whether the copy succeeded.
     */
    public static void copyDataBase() {
        try {
            // Same directory as DB_PATH but without the trailing slash, which is added back when
            // outFileName is built.
            String destPath = G.context.getFilesDir().getPath() + "/databases";
            File f = new File(destPath);
            // The asset is copied only when database.sqlite is missing from the databases
            // directory. An existing database.sqlite is never overwritten. A changed asset
            // therefore reaches only installs that have no database file yet.
            if (!new File(f, DATABASE_NAME).exists()) {
                // Creates the databases directory and any missing parents so that FileOutputStream
                // can create the file inside it.
                f.mkdirs();
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //---copy the db from the assets---
                InputStream myInput = G.context.getAssets().open("address.sqlite");
                String outFileName = destPath + "/" + DATABASE_NAME;
                // Creates or truncates database.sqlite. From here on, a copy failure would leave a
                // partial file unless it is removed.
                OutputStream myOutput = new FileOutputStream(outFileName);

                // copyDB closes both streams itself, so no close is needed here on either path.
                try {
                    copyDB(myInput, myOutput);
                } catch (IOException e) {
                    // Removing the partial file keeps the exists() check above false, so the next
                    // copyDataBase call retries the copy instead of treating a truncated database
                    // as valid.
                    new File(outFileName).delete();
                    // Rethrowing lets the outer catch log the failure after the cleanup.
                    throw e;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the whole input to the output in 1024-byte chunks and owns both streams, closing
     * them whether or not the copy succeeds. For example, a 2500-byte asset is written as chunks
     * of 1024, 1024 and 452 bytes, and the next read returns -1, which ends the loop.
     */
    private static void copyDB(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        try {
            // Only the number of bytes actually read is written, so the last, shorter chunk does
            // not carry leftover bytes from the previous read.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } finally {
            //---Close the streams---
            try {
                // The nested finally guarantees the output stream is closed even if closing the
                // input throws.
                inputStream.close();
            } finally {
                // Closing the output flushes any buffered bytes to the file.
                outputStream.close();
            }
        }
    }

    /**
     * Reads every row of the state table as a Province holding only id and title. An empty table
     * gives an empty list because moveToFirst() returns false.
     */
    public ArrayList<Province> getProvinces() {
        ArrayList<Province> provinces = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from state", null);
        if (cursor.moveToFirst()) {
            do {
                Province province = new Province();
                province.setId(cursor.getInt(cursor.getColumnIndex("id")));
                province.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                provinces.add(province);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return provinces;
    }


    /**
     * Returns every city, including those with shop_count 0, in the table's natural row order.
     */
    public ArrayList<City> getCities() {
        ArrayList<City> cities = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from city", null);
        if (cursor.moveToFirst()) {
            do {
                City city = new City();
                city.setId(cursor.getInt(cursor.getColumnIndex("id")));
                city.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                city.setShopCount(cursor.getInt(cursor.getColumnIndex("shop_count")));
                cities.add(city);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return cities;
    }

    /**
     * Same query as getCities, with the filter applied in Java after the row is read. For example,
     * cities with shop counts 3, 0 and 5 yield a list of two, and the city with count 0 is
     * dropped.
     */
    public ArrayList<City> getActiveCities() {
        ArrayList<City> cities = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from city", null);
        if (cursor.moveToFirst()) {
            do {
                City city = new City();
                city.setId(cursor.getInt(cursor.getColumnIndex("id")));
                city.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                city.setShopCount(cursor.getInt(cursor.getColumnIndex("shop_count")));
                if (city.getShopCount() > 0) cities.add(city);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return cities;
    }


    /**
     * Returns the shop_count column for the city with this id, or 0 when no row matches.
     */
    public int getShopCount(int cityId) {
        int count = 0;
        Cursor cursor = db.rawQuery("select * from city where id='" + cityId + "'", null);
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("shop_count"));
        }
        cursor.close();
        return count;
    }

    /**
     * Writes one notification row from every field of the item, including the shop and off_*
     * discount fields that only some readers use. No id value is put, so the local id comes from
     * the table, not from the item. The returned value is SQLiteDatabase.insert's row id, or -1 if
     * the insert failed.
     */
    public long insertNotification(NotificationItem notification) {
        ContentValues v = new ContentValues();
        v.put("notification_id", notification.getNotificationId());
        v.put("user_id", notification.getUserId());
        v.put("description", notification.getDescription());
        v.put("created_at", notification.getCreatedAt());
        // Stored as the enum's string value. Readers turn it back into a mode with
        // Common.getNotificationMode.
        v.put("type", notification.getType().getValue());
        v.put("notification_enabled", notification.getNotificationEnabled());
        v.put("seen", notification.getSeen());
        v.put("title", notification.getTitle());
        v.put("shop_category_id", notification.getShopCategoryId());
        v.put("photo", notification.getPhoto());
        v.put("shop_title", notification.getShopTitle());
        v.put("sender_id", notification.getSenderId());

        v.put("shop_id", notification.getShopId());
        v.put("shop_logo", notification.getShopLogo());

        // The boolean is stored as 1 or 0. getUpdates and getNotificationOffers treat only the
        // value 1 as followed.
        v.put("is_follow", notification.isFollowed() ? 1 : 0);

        v.put("off_start_date", notification.getOffStartDate());
        v.put("off_end_date", notification.getOffEndDate());
        v.put("off_discount", notification.getOffDiscount());
        v.put("off_type", notification.getOffType());
        v.put("off_title", notification.getOffTitle());
        v.put("off_photo", notification.getOffPhoto());
        v.put("off_description", notification.getOffDescription());
        v.put("off_time_interval", notification.getOffTimeInterval());

        Common.Log("OFF-TEST", "Insert Notification : Off Title : " + notification.getOffTitle()
                + " Off Time Interval : " + notification.getOffTimeInterval());
        return db.insert("notification", null, v);
    }

    /**
     * Builds a WHERE clause from the user type. GUEST sees only broadcast ALL rows. SIGNED_IN also
     * sees its own NON_OWNERS rows. Every other mode also sees its own CATEGORY and OWNERS rows.
     * getNotificationNotSeenCount and setNotificationsSeen repeat the same three branches, so a
     * change to one of them must be made in all three to keep the counts and the list in step.
     */
    public ArrayList<NotificationItem> getNotifications(Enums.UserType mode) {
        ArrayList<NotificationItem> result = new ArrayList<>();

        // Falls back to -1 when no user id is stored. The user-specific clauses then match only
        // rows whose user_id is -1.
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);

        String query;
        if (mode == Enums.UserType.GUEST) {
            query = "select * from notification" +
                    " WHERE type='" + Enums.NotificationMode.ALL.getValue() + "' " +
                    "ORDER BY CAST(id AS INTEGER) DESC";

        } else if (mode == Enums.UserType.SIGNED_IN) {
            query = "select * from notification" +
                    " WHERE type='" + Enums.NotificationMode.ALL.getValue() + "' " +
                    "OR (user_id=" + userId + " AND type='"
                    + Enums.NotificationMode.NON_OWNERS.getValue() + "' ) ORDER BY CAST(id AS INTEGER) DESC";

        } else {
            query = "select * from notification" +
                    " WHERE type='" + Enums.NotificationMode.ALL.getValue() + "' " +
                    "OR (user_id=" + userId + " AND " +
                    "( type='" + Enums.NotificationMode.CATEGORY.getValue() + "' " +
                    "OR type='" + Enums.NotificationMode.OWNERS.getValue() + "' )" +
                    ") ORDER BY CAST(id AS INTEGER) DESC";

        }

        Log.d("LOG", "QUERY: " + query);

        Cursor cursor = db.rawQuery(query, null);

        Log.d("LOG", "QUERY: " + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                // Only the base columns are mapped here. Shop, follow and off_* columns stay
                // unread for general notifications.
                NotificationItem notification = new NotificationItem();
                notification.setId(cursor.getInt(cursor.getColumnIndex("id")));
                notification.setNotificationId(cursor.getInt(cursor.getColumnIndex("notification_id")));
                notification.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                notification.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                notification.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
                notification.setType(Common.getNotificationMode(cursor.getString(cursor.getColumnIndex("type"))));
                notification.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex("notification_enabled")));
                notification.setSeen(cursor.getInt(cursor.getColumnIndex("seen")));
                notification.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                notification.setShopCategoryId(cursor.getInt(cursor.getColumnIndex("shop_category_id")));
                notification.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));

                result.add(notification);
                Log.d("LOG", "MODE: " + notification.getId() + " " + notification.getUserId() + " " + notification.getType());
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.d("LOG", "MODE: " + mode);
        Log.d("LOG", "MODE: " + result.size());
        return result;
    }

    /**
     * Only MANAGER runs the query. Every other mode returns an empty list without touching the
     * database. Rows are the current user's MESSAGE notifications, newest local id first, and they
     * include the shop title and sender id.
     */
    public ArrayList<NotificationItem> getMessages(Enums.UserType mode) {
        ArrayList<NotificationItem> result = new ArrayList<>();
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);
        if (mode == Enums.UserType.MANAGER) {
            String query = "select * from notification" +
                    " WHERE user_id=" + userId + " AND type" +
                    "='" + Enums.NotificationMode.MESSAGE.getValue() + "' ORDER BY CAST(id AS INTEGER) DESC";

            Cursor cursor = db.rawQuery(query, null);

            Log.d("LOG", "QUERY: " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    NotificationItem notification = new NotificationItem();
                    notification.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    notification.setNotificationId(cursor.getInt(cursor.getColumnIndex("notification_id")));
                    notification.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                    notification.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    notification.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
                    notification.setType(Common.getNotificationMode(cursor.getString(cursor.getColumnIndex("type"))));
                    notification.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex("notification_enabled")));
                    notification.setSeen(cursor.getInt(cursor.getColumnIndex("seen")));
                    notification.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    notification.setShopCategoryId(cursor.getInt(cursor.getColumnIndex("shop_category_id")));
                    notification.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    notification.setShopTitle(cursor.getString(cursor.getColumnIndex("shop_title")));
                    notification.setSenderId(cursor.getInt(cursor.getColumnIndex("sender_id")));

                    result.add(notification);
                    Log.d("LOG", "MODE: " + notification.getId() + " " + notification.getUserId() + " " + notification.getType());
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        Log.d("LOG", "MODE: " + mode);
        Log.d("LOG", "MODE: " + result.size());
        return result;
    }

    /**
     * Deletes every OFF_UPDATE row. The WHERE clause filters on type alone, so rows of all users
     * are removed.
     */
    public void removeOffers(int userId) {
        String query = "delete from notification" +
                " WHERE "
                + "type='" + Enums.NotificationMode.OFF_UPDATE.getValue() + "'";

        db.execSQL(query);
    }

    /**
     * Deletes rows of the four update types (news, price list, wall, gallery) for all users. This
     * is the same type set that getUpdates reads and setUpdatesSeen marks.
     */
    public void removeUpdates(int userId) {
        String query = "delete from notification" +
                " WHERE "
                + "type='" + Enums.NotificationMode.NEWS_UPDATE.getValue() + "'"
                + " OR type='" + Enums.NotificationMode.PRICE_LIST_UPDATE.getValue() + "'"
                + " OR type='" + Enums.NotificationMode.WALL_UPDATE.getValue() + "'"
                + " OR type='" + Enums.NotificationMode.GALLERY_UPDATE.getValue() + "'";

        db.execSQL(query);
    }

    /**
     * Targets the local id column, not notification_id. Callers must therefore pass the id read
     * back from a query, not the server's notification id.
     */
    public void setFollow(int id, int isFollow) {
        String query = "update notification set is_follow='" + isFollow + "' " +
                " WHERE "
                + "id='" + id + "'";

        db.execSQL(query);

    }

    /**
     * Reads every OFF_UPDATE row of any user, oldest local id first, with the full set of shop and
     * off_* columns. The mode argument only appears in the log lines, so every user type gets the
     * same rows.
     */
    public ArrayList<NotificationItem> getNotificationOffers(Enums.UserType mode) {
        ArrayList<NotificationItem> result = new ArrayList<>();

        AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);

        String query = "select * from notification" +
                " WHERE type='" + Enums.NotificationMode.OFF_UPDATE.getValue() + "' " +
                "ORDER BY CAST(id AS INTEGER) ASC";

        Cursor cursor = db.rawQuery(query, null);

        Log.d("LOG", "QUERY: " + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                NotificationItem notification = new NotificationItem();

                notification.setId(cursor.getInt(cursor.getColumnIndex("id")));
                notification.setNotificationId(cursor.getInt(cursor.getColumnIndex("notification_id")));
                notification.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                notification.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                notification.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
                notification.setType(Common.getNotificationMode(cursor.getString(cursor.getColumnIndex("type"))));
                notification.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex("notification_enabled")));
                notification.setSeen(cursor.getInt(cursor.getColumnIndex("seen")));
                notification.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                notification.setShopCategoryId(cursor.getInt(cursor.getColumnIndex("shop_category_id")));
                notification.setShopId(cursor.getInt(cursor.getColumnIndex("shop_id")));
                notification.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                notification.setShopTitle(cursor.getString(cursor.getColumnIndex("shop_title")));
                notification.setSenderId(cursor.getInt(cursor.getColumnIndex("sender_id")));

                notification.setOffStartDate(cursor.getString(cursor.getColumnIndex("off_start_date")));
                notification.setOffEndDate(cursor.getString(cursor.getColumnIndex("off_end_date")));
                notification.setOffDiscount(cursor.getInt(cursor.getColumnIndex("off_discount")));
                notification.setOffType(cursor.getString(cursor.getColumnIndex("off_type")));
                notification.setOffTitle(cursor.getString(cursor.getColumnIndex("off_title")));
                notification.setOffPhoto(cursor.getString(cursor.getColumnIndex("off_photo")));
                notification.setOffDescription(cursor.getString(cursor.getColumnIndex("off_description")));
                notification.setOffTimeInterval(cursor.getString(cursor.getColumnIndex("off_time_interval")));

                // A row counts as followed only when it belongs to the current user and its
                // is_follow column is 1. In every other case setIsFollowed is not called, and the
                // item keeps whatever the NotificationItem constructor set.
                if (AppPreferences.get(Enums.PreferencesKey.USER_ID, -1) == notification.getUserId()
                    && cursor.getInt(cursor.getColumnIndex("is_follow"))==1){

                    notification.setIsFollowed(true);
                }

                result.add(notification);
                Log.d("LOG", "MODE: " + notification.getId() + " " + notification.getUserId() + " " + notification.getType());
                Common.Log("OFF-TEST", "Get Notification : Off Title : " + notification.getOffTitle()
                        + " Off Time Interval : " + notification.getOffTimeInterval());

            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.d("LOG", "MODE: " + mode);
        Log.d("LOG", "MODE: " + result.size());
        return result;
    }

    /**
     * As with getMessages, only MANAGER queries. The result is the user's BUSINESS_AD rows, newest
     * first, and unlike the other readers it also maps shop_logo.
     */
    public ArrayList<NotificationItem> getGuildAds(Enums.UserType mode) {
        ArrayList<NotificationItem> result = new ArrayList<>();
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);
        if (mode == Enums.UserType.MANAGER) {
            String query = "select * from notification" +
                    " WHERE user_id=" + userId + " AND type" +
                    "='" + Enums.NotificationMode.BUSINESS_AD.getValue() + "' ORDER BY CAST(id AS INTEGER) DESC";

            Cursor cursor = db.rawQuery(query, null);
            Log.d("LOG", "QUERY: " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    NotificationItem notification = new NotificationItem();
                    notification.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    notification.setNotificationId(cursor.getInt(cursor.getColumnIndex("notification_id")));
                    notification.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                    notification.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    notification.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
                    notification.setType(Common.getNotificationMode(cursor.getString(cursor.getColumnIndex("type"))));
                    notification.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex("notification_enabled")));
                    notification.setSeen(cursor.getInt(cursor.getColumnIndex("seen")));
                    notification.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    notification.setShopCategoryId(cursor.getInt(cursor.getColumnIndex("shop_category_id")));
                    notification.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    notification.setShopTitle(cursor.getString(cursor.getColumnIndex("shop_title")));
                    notification.setShopLogo(cursor.getString(cursor.getColumnIndex("shop_logo")));
                    notification.setSenderId(cursor.getInt(cursor.getColumnIndex("sender_id")));

                    result.add(notification);
                    Log.d("LOG", "MODE: " + notification.getId() + " " + notification.getUserId() + " " + notification.getType());
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        Log.d("LOG", "MODE: " + mode);
        Log.d("LOG", "MODE: " + result.size());
        return result;
    }

    /**
     * MANAGER and SIGNED_IN get the current user's rows of the four update types in ascending id
     * order. Every other mode gets an empty list without a query.
     */
    public ArrayList<NotificationItem> getUpdates(Enums.UserType mode) {
        ArrayList<NotificationItem> result = new ArrayList<>();
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);
        if (mode == Enums.UserType.MANAGER || mode == Enums.UserType.SIGNED_IN) {
            String query = "select * from notification" +
                    " WHERE user_id=" + userId + " AND " +
                    "( type" +
                    "='" + Enums.NotificationMode.NEWS_UPDATE.getValue() + "' " +
                    "OR type" +
                    "='" + Enums.NotificationMode.PRICE_LIST_UPDATE.getValue() + "' " +
                    "OR type" +
                    "='" + Enums.NotificationMode.WALL_UPDATE.getValue() + "' " +
                    "OR type" +
                    "='" + Enums.NotificationMode.GALLERY_UPDATE.getValue() + "' " +
                    ") ORDER BY CAST(id AS INTEGER) ASC";

            Cursor cursor = db.rawQuery(query, null);

            Log.d("LOG", "QUERY: " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    NotificationItem notification = new NotificationItem();
                    notification.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    notification.setNotificationId(cursor.getInt(cursor.getColumnIndex("notification_id")));
                    notification.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                    notification.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    notification.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
                    notification.setType(Common.getNotificationMode(cursor.getString(cursor.getColumnIndex("type"))));
                    notification.setNotificationEnabled(cursor.getInt(cursor.getColumnIndex("notification_enabled")));
                    notification.setSeen(cursor.getInt(cursor.getColumnIndex("seen")));
                    notification.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    notification.setShopCategoryId(cursor.getInt(cursor.getColumnIndex("shop_category_id")));
                    notification.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    notification.setShopTitle(cursor.getString(cursor.getColumnIndex("shop_title")));
                    notification.setSenderId(cursor.getInt(cursor.getColumnIndex("sender_id")));

                    // No user check is needed here, unlike getNotificationOffers, because the
                    // query already limits rows to the current user. is_follow equal to 1 means
                    // followed and anything else means not followed.
                    notification.setIsFollowed((cursor.getInt(cursor.getColumnIndex("is_follow")) == 1));

                    notification.setShopId(cursor.getInt(cursor.getColumnIndex("shop_id")));
                    notification.setShopLogo(cursor.getString(cursor.getColumnIndex("shop_logo")));

                    result.add(notification);
                    Log.d("LOG", "MODE: " + notification.getId() + " " + notification.getUserId() + " " + notification.getType());
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        Log.d("LOG", "MODE: " + mode);
        Log.d("LOG", "MODE: " + result.size());
        return result;
    }

    /**
     * Counts every unseen row of the given user, whatever its type. The ORDER BY does not change
     * the count.
     */
    public int getUnreadNotifications(int userId) {
        int result;
        Cursor cursor = db.rawQuery("select * from notification"
                + " WHERE user_id=" + userId
                + " AND seen=0" +
                " ORDER BY CAST(id AS INTEGER) DESC", null);

        // getCount() walks the whole result to count it. The rows themselves are never read.
        result = cursor.getCount();
        cursor.close();

        return result;
    }

    /**
     * Marks a single row by its local id. The catch rethrows the same exception unchanged, so a
     * failed update still reaches the caller.
     */
    public void setSeenNotification(int notificationId) {
        try {
            String sql = "UPDATE notification SET "
                    + "seen= '1' WHERE id= '" + notificationId + "'";
            db.execSQL(sql);
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * Deletes by local id. A non-matching id deletes nothing and raises no error.
     */
    public void deleteNotification(int id) {
        try {
            String sql = "delete from notification  WHERE id= '" + id + "'";
            db.execSQL(sql);
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * Counts the user's unseen rows of the same four update types that getUpdates lists.
     * setUpdatesSeen clears them, which brings this count back to 0.
     */
    public int getUpdatesNotSeenCount(int userId) {
        String query = "select * from notification" +
                " WHERE seen='" + Enums.NotificationView.NOT_SEEN.getValue() + "' " +
                "AND user_id=" + userId + " AND ( type" +
                "='" + Enums.NotificationMode.NEWS_UPDATE.getValue() + "' " +
                "OR type" +
                "='" + Enums.NotificationMode.PRICE_LIST_UPDATE.getValue() + "' " +
                "OR type" +
                "='" + Enums.NotificationMode.WALL_UPDATE.getValue() + "' " +
                "OR type" +
                "='" + Enums.NotificationMode.GALLERY_UPDATE.getValue() + "' " +
                ")";

        int result = 0;
        Cursor cursor = db.rawQuery(query, null);
        result = cursor.getCount();
        cursor.close();

        return result;
    }

    /**
     * Counts the user's unseen BUSINESS_AD rows, the same set that getGuildAds lists and
     * setGuildsSeen marks.
     */
    public int getGuildsNotSeenCount(int userId) {
        String query = "select * from notification" +
                " WHERE seen='" + Enums.NotificationView.NOT_SEEN.getValue() + "' " +
                "AND user_id=" + userId +
                " AND seen=" + Enums.NotificationView.NOT_SEEN.getValue() + " AND " +
                "type='" + Enums.NotificationMode.BUSINESS_AD.getValue() + "'";

        int result;
        Cursor cursor = db.rawQuery(query, null);
        result = cursor.getCount();
        cursor.close();

        return result;
    }

    /**
     * Follows the three user-type branches of getNotifications. The extra parentheses make the
     * unseen condition apply to both alternatives. For SIGNED_IN the filter reads as "unseen AND
     * (ALL OR (own AND NON_OWNERS))", so already seen ALL rows are not counted.
     */
    public int getNotificationNotSeenCount(Enums.UserType mode, int userId) {
        String query;
        if (mode == Enums.UserType.GUEST) {
            query = "select * from notification" +
                    " WHERE seen='" + Enums.NotificationView.NOT_SEEN.getValue() + "' " +
                    "AND type='" + Enums.NotificationMode.ALL.getValue() + "'";

        } else if (mode == Enums.UserType.SIGNED_IN) {
            query = "select * from notification" +
                    " WHERE seen='" + Enums.NotificationView.NOT_SEEN.getValue() + "' " +
                    "AND (type='" + Enums.NotificationMode.ALL.getValue() + "' OR (" +
                    "user_id=" + userId + " AND " +
                    "type='" + Enums.NotificationMode.NON_OWNERS.getValue() + "' ))";

        } else {
            query = "select * from notification" +
                    " WHERE seen='" + Enums.NotificationView.NOT_SEEN.getValue() + "' " +
                    "AND (type='" + Enums.NotificationMode.ALL.getValue() + "' OR (" +
                    "user_id=" + userId + " AND " +
                    "( type" +
                    "='" + Enums.NotificationMode.CATEGORY.getValue() + "' " +
                    "OR type" +
                    "='" + Enums.NotificationMode.OWNERS.getValue() + "' " + ")" + "))";

        }

        int result;
        Cursor cursor = db.rawQuery(query, null);
        result = cursor.getCount();
        cursor.close();

        return result;
    }

    /**
     * Counts the user's unseen MESSAGE rows, the set that getMessages lists for managers.
     */
    public int getMessagesNotSeenCount(int userId) {
        String query = "select * from notification" +
                " WHERE seen='" + Enums.NotificationView.NOT_SEEN.getValue() + "' " +
                "AND user_id=" + userId +
                " AND type" +
                "='" + Enums.NotificationMode.MESSAGE.getValue() + "'";

        int result;
        Cursor cursor = db.rawQuery(query, null);
        result = cursor.getCount();
        cursor.close();

        return result;
    }

    /**
     * Like getNotificationOffers, this ignores the user and counts unseen OFF_UPDATE rows of every
     * user.
     */
    public int getOffersNotSeenCount(int userId) {
        String query = "select * from notification" +
                " WHERE seen='" + Enums.NotificationView.NOT_SEEN.getValue() + "' "
                + "AND type" +
                "='" + Enums.NotificationMode.OFF_UPDATE.getValue() + "'";

        int result;
        Cursor cursor = db.rawQuery(query, null);
        result = cursor.getCount();
        cursor.close();

        return result;
    }

    /**
     * Marks the user's rows of the four update types as seen. This is the set counted by
     * getUpdatesNotSeenCount.
     */
    public void setUpdatesSeen(int userId) {
        String query = "update  notification SET "
                + "seen='" + Enums.NotificationView.SEEN.getValue() + "' " +
                "WHERE user_id=" + userId + " AND ( type" +
                "='" + Enums.NotificationMode.NEWS_UPDATE.getValue() + "' " +
                "OR type" +
                "='" + Enums.NotificationMode.PRICE_LIST_UPDATE.getValue() + "' " +
                "OR type" +
                "='" + Enums.NotificationMode.WALL_UPDATE.getValue() + "' " +
                "OR type" +
                "='" + Enums.NotificationMode.GALLERY_UPDATE.getValue() + "' " +
                ")";

        db.execSQL(query);
    }

    /**
     * Marks all of the user's MESSAGE rows as seen, which brings getMessagesNotSeenCount to 0 for
     * that user.
     */
    public void setMessagesSeen(int userId) {
        String query = "update  notification SET "
                + "seen='" + Enums.NotificationView.SEEN.getValue() + "' " +
                "WHERE user_id=" + userId +
                " AND type" +
                "='" + Enums.NotificationMode.MESSAGE.getValue() + "'";

        db.execSQL(query);

    }

    /**
     * Marks every OFF_UPDATE row seen regardless of owner, which matches the user-independent
     * getOffersNotSeenCount.
     */
    public void setOffersSeen(int userId) {
        String query = "update  notification SET "
                + "seen='" + Enums.NotificationView.SEEN.getValue() + "' " +
                "WHERE " +
                "type" +
                "='" + Enums.NotificationMode.OFF_UPDATE.getValue() + "'";

        db.execSQL(query);
    }

    /**
     * Marks the user's BUSINESS_AD rows seen. The seen condition limits the update to rows that
     * are still unseen.
     */
    public void setGuildsSeen(int userId) {
        String query = "update  notification SET "
                + "seen='" + Enums.NotificationView.SEEN.getValue() + "' " +
                " WHERE user_id=" + userId +
                " AND seen=" + Enums.NotificationView.NOT_SEEN.getValue() + " AND " +
                "type='" + Enums.NotificationMode.BUSINESS_AD.getValue() + "'";

        db.execSQL(query);
    }

    /**
     * Uses the same three user-type branches as getNotifications, so exactly the rows that list
     * shows are marked. No seen filter is needed, because rows that are already seen are simply
     * rewritten with the same value.
     */
    public void setNotificationsSeen(int userId, Enums.UserType mode) {
        String query;

        if (mode == Enums.UserType.GUEST) {
            query = "update  notification SET "
                    + "seen='" + Enums.NotificationView.SEEN.getValue() + "' " +
                    "WHERE type='" + Enums.NotificationMode.ALL.getValue() + "'";

        } else if (mode == Enums.UserType.SIGNED_IN) {
            query = "update  notification SET "
                    + "seen='" + Enums.NotificationView.SEEN.getValue() + "' " +
                    "WHERE type='" + Enums.NotificationMode.ALL.getValue() + "' OR (" +
                    "user_id=" + userId + " AND " +
                    "type='" + Enums.NotificationMode.NON_OWNERS.getValue() + "')";

        } else {
            query = "update  notification SET "
                    + "seen='" + Enums.NotificationView.SEEN.getValue() + "' " +
                    "WHERE type='" + Enums.NotificationMode.ALL.getValue() + "' OR (" +
                    "user_id=" + userId + " AND " +
                    "( type" +
                    "='" + Enums.NotificationMode.CATEGORY.getValue() + "' " +
                    "OR type" +
                    "='" + Enums.NotificationMode.OWNERS.getValue() + "'))";

        }

        db.execSQL(query);
    }

    /**
     * If several rows matched, the loop would keep the last one. With no match, the method returns
     * whatever a freshly built City reports from getTitle.
     */
    public String getCityTitle(int cityId) {
        City city = new City();
        Cursor cursor = db.rawQuery("select * from city WHERE id=" + cityId, null);
        if (cursor.moveToFirst()) {
            do {
                city.setId(cursor.getInt(cursor.getColumnIndex("id")));
                city.setTitle(cursor.getString(cursor.getColumnIndex("title")));

            } while (cursor.moveToNext());
        }

        cursor.close();
        return city.getTitle();
    }


    /**
     * Duplicates are detected by notification_id within the message's type, not by the local id
     * that getNotifications and setFollow use.
     */
    public boolean messageExist(NotificationItem message) {
        boolean result = false;
        // The type value is bound as an argument. notification_id is concatenated into the SQL
        // text.
        Cursor cursor = db.rawQuery("select * from notification WHERE notification_id='"
                + message.getNotificationId() + "' AND type=?", new String[]{message.getType().getValue()});

        // Any matching row, even more than one, makes the result true.
        if (cursor.getCount() != 0)
            result = true;
        cursor.close();

        return result;
    }

    /**
     * The condition 1>0 is always true, so every row of the updates table is returned with its
     * table name and stamp.
     */
    public ArrayList<UpdateItem> getUpdates() {
        ArrayList<UpdateItem> result = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from updates WHERE 1>0", null);
        if (cursor.moveToFirst()) {
            do {
                UpdateItem updateItem = new UpdateItem();
                updateItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
                updateItem.setTableName(cursor.getString(cursor.getColumnIndex("table_name")));
                updateItem.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
                result.add(updateItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }


    /**
     * Top-level categories are built with parent id -1, and only rows whose state equals the
     * ACTIVE value are kept. An inactive category is still stored and can be fetched by
     * getCategory.
     */
    public ArrayList<CategoryItem> getCategories() {
        ArrayList<CategoryItem> result = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from categories WHERE 1>0", null);
        if (cursor.moveToFirst()) {
            do {
                CategoryItem categoryItem = new CategoryItem(cursor.getInt(cursor.getColumnIndex("id"))
                        , -1,
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getString(cursor.getColumnIndex("state")),
                        cursor.getString(cursor.getColumnIndex("photo")));
                if (categoryItem.state.equals(Enums.StateMode.ACTIVE.getValue()))
                    result.add(categoryItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Subcategories take their title from the name column and get an empty image string, because
     * this table has no photo column mapped. Only ACTIVE rows are returned.
     */
    public ArrayList<CategoryItem> getSubCategories() {
        ArrayList<CategoryItem> result = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from subcategories WHERE 1>0", null);
        if (cursor.moveToFirst()) {
            do {
                CategoryItem categoryItem = new CategoryItem(cursor.getInt(cursor.getColumnIndex("id"))
                        , cursor.getInt(cursor.getColumnIndex("shop_category_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getString(cursor.getColumnIndex("state")),
                        "");

                if (categoryItem.state.equals(Enums.StateMode.ACTIVE.getValue()))
                    result.add(categoryItem);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return result;
    }

    /**
     * Same mapping and ACTIVE filter as getSubCategories, limited to one parent category id.
     */
    public ArrayList<CategoryItem> getSubCategories(int categoryId) {
        ArrayList<CategoryItem> result = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from subcategories WHERE shop_category_id='"
                + categoryId + "'", null);
        if (cursor.moveToFirst()) {
            do {
                CategoryItem categoryItem = new CategoryItem(cursor.getInt(cursor.getColumnIndex("id"))
                        , cursor.getInt(cursor.getColumnIndex("shop_category_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("updated_at")),
                        cursor.getString(cursor.getColumnIndex("state")),
                        "");

                if (categoryItem.state.equals(Enums.StateMode.ACTIVE.getValue()))
                    result.add(categoryItem);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return result;
    }

    /**
     * Returns null when no row matches, or when the state is exactly "Inactive". A row with any
     * other state value is returned, even one that getSubCategories would drop for not being
     * ACTIVE.
     */
    public CategoryItem getSubCategory(int id) {
        CategoryItem result = null;
        Cursor cursor = db.rawQuery("select * from subcategories WHERE id='"
                + id + "'", null);
        if (cursor.moveToFirst()) {
            result = new CategoryItem(cursor.getInt(cursor.getColumnIndex("id"))
                    , cursor.getInt(cursor.getColumnIndex("shop_category_id")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("updated_at")),
                    cursor.getString(cursor.getColumnIndex("state")),
                    "");
            if (cursor.getString(cursor.getColumnIndex("state")).equals("Inactive")) result = null;
        }
        cursor.close();
        return result;
    }

    /**
     * Returns only the first plan row for the category, or null if none exists. State is not
     * filtered. getPlans returns every matching plan.
     */
    public Plan getPlan(int shopCategoryId) {
        Plan result = null;
        Cursor cursor = db.rawQuery("select * from plans WHERE shop_category_id='" + shopCategoryId + "'", null);
        if (cursor.moveToFirst()) {

            result = new Plan();
            result.setId(cursor.getInt(cursor.getColumnIndex("id")));
            result.setPlanFeature(cursor.getString(cursor.getColumnIndex("plan_feature")));
            result.setState(cursor.getString(cursor.getColumnIndex("state")));
            result.setPrice(cursor.getString(cursor.getColumnIndex("price")));
            result.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
            result.setShopCategoryId(cursor.getInt(cursor.getColumnIndex("shop_category_id")));
            result.setType(cursor.getString(cursor.getColumnIndex("type")));


        }
        cursor.close();

        return result;
    }

    /**
     * Returns null when no feature has this id.
     */
    public Feature getFeature(int id) {
        Feature result = null;
        Cursor cursor = db.rawQuery("select * from features WHERE id='" + id + "'", null);
        if (cursor.moveToFirst()) {

            result = new Feature();
            result.setId(cursor.getInt(cursor.getColumnIndex("id")));
            result.setTitle(cursor.getString(cursor.getColumnIndex("title")));

        }
        cursor.close();

        return result;
    }

    /**
     * Returns every feature row with id and title only. There is no state filter.
     */
    public ArrayList<Feature> getFeatures() {
        ArrayList<Feature> result = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from features", null);
        if (cursor.moveToFirst()) {
            do {
                Feature feature = new Feature();
                feature.setId(cursor.getInt(cursor.getColumnIndex("id")));
                feature.setTitle(cursor.getString(cursor.getColumnIndex("title")
                ));

                result.add(feature);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Returns posters for one city, keeping only rows whose state equals the ACTIVE value.
     */
    public ArrayList<Poster> getPosters(int cityId) {
        ArrayList<Poster> result = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from posters where city_id='" + cityId + "'", null);
        if (cursor.moveToFirst()) {
            do {
                Poster poster = new Poster();
                poster.setId(cursor.getInt(cursor.getColumnIndex("id")));
                poster.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                poster.setShopId(cursor.getInt(cursor.getColumnIndex("shop_id")));
                poster.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                poster.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
                poster.setCityId(cursor.getInt(cursor.getColumnIndex("city_id")));
                poster.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
                poster.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                poster.setState(cursor.getString(cursor.getColumnIndex("state")));

                if (poster.getState().equals(Enums.StateMode.ACTIVE.getValue()))
                    result.add(poster);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return result;
    }

    /**
     * Deletes by the top_ten row id. A missing id deletes nothing.
     */
    public void removeTopTen(int topTenId) {
        db.execSQL("delete from top_ten WHERE id='" + topTenId + "'");
    }

    /**
     * Deletes by poster id. It does not change the POSTER timestamp in the updates table, unlike
     * clearPoster.
     */
    public void removePoster(int posterId) {
        db.execSQL("delete from posters WHERE id='" + posterId + "'");
    }

    /**
     * Loads the top-ten entries of one city, converts the stored special_status string back into
     * the enum, and keeps only ACTIVE rows.
     */
    public ArrayList<TopTen> getTopTens(int cityId) {
        ArrayList<TopTen> result = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from top_ten WHERE city_id='" + cityId + "'", null);
        if (cursor.moveToFirst()) {
            do {
                TopTen topTen = new TopTen();
                topTen.setId(cursor.getInt(cursor.getColumnIndex("id")));
                topTen.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                topTen.setShopId(cursor.getInt(cursor.getColumnIndex("shop_id")));
                topTen.setCityId(cursor.getInt(cursor.getColumnIndex("city_id")));
                topTen.setState(cursor.getString(cursor.getColumnIndex("state")));
                topTen.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
                topTen.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                topTen.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                topTen.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                topTen.setShopTitle(cursor.getString(cursor.getColumnIndex("shop_title")));

                topTen.setHasOff(cursor.getInt(cursor.getColumnIndex("has_off")));

                topTen.setFastCall(cursor.getString(cursor.getColumnIndex("fast_call")));

                String specialStatus = cursor.getString(cursor.getColumnIndex("special_status"));

                // Matches the EXPIRED value first, then YES. Any other stored string maps to NO.
                // insertTopTen writes getSpecialStatus().getValue(), so an inserted status reads
                // back as the same enum.
                topTen.setSpecialStatus(specialStatus.equals(Enums.SpecialStatus.EXPIRED.getValue())?
                        Enums.SpecialStatus.EXPIRED:
                        specialStatus.equals(Enums.SpecialStatus.YES.getValue())?
                                Enums.SpecialStatus.YES:
                                Enums.SpecialStatus.NO);
                if (topTen.getState().equals(Enums.StateMode.ACTIVE.getValue()))
                    result.add(topTen);
            } while (cursor.moveToNext());
        }
        cursor.close();

        Common.Log("Top Ten Size : " + result.size());

        return result;
    }

    /**
     * Returns every plan for the category in table order, regardless of state.
     */
    public ArrayList<Plan> getPlans(int shopCategoryId) {
        ArrayList<Plan> plans = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from plans WHERE shop_category_id='" + shopCategoryId + "'", null);
        if (cursor.moveToFirst()) {
            do {
                Plan result = new Plan();
                result.setId(cursor.getInt(cursor.getColumnIndex("id")));
                result.setPlanFeature(cursor.getString(cursor.getColumnIndex("plan_feature")));
                result.setState(cursor.getString(cursor.getColumnIndex("state")));
                result.setPrice(cursor.getString(cursor.getColumnIndex("price")));
                result.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
                result.setShopCategoryId(cursor.getInt(cursor.getColumnIndex("shop_category_id")));
                result.setType(cursor.getString(cursor.getColumnIndex("type")));

                plans.add(result);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return plans;
    }

    /**
     * Unlike getCategories, this does not filter on state, so an inactive category is still
     * returned. It returns null when the id is missing.
     */
    public CategoryItem getCategory(int id) {
        CategoryItem result = null;
        Cursor cursor = db.rawQuery("select * from categories WHERE id='" + id + "'", null);
        if (cursor.moveToFirst()) {
            result = new CategoryItem(cursor.getInt(cursor.getColumnIndex("id")), -1,
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("updated_at")),
                    cursor.getString(cursor.getColumnIndex("state")),
                    cursor.getString(cursor.getColumnIndex("photo")));
        }
        cursor.close();
        return result;

    }

    /**
     * Returns "" when no category has this id.
     */
    public String getCategoryTitle(int id) {
        String result = "";
        Cursor cursor = db.rawQuery("select * from categories WHERE id='" + id + "'", null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex("title"));
        }
        cursor.close();
        return result;

    }

    /**
     * -1 stands for "not found". A missing subcategory therefore yields "" without querying
     * categories.
     */
    public String getCategoryTitleOfSubCategory(int subCategoryId) {
        int categoryId = -1;
        Cursor cursor = db.rawQuery("select * from subcategories WHERE id='" + subCategoryId + "'", null);
        if (cursor.moveToFirst()) {
            categoryId = cursor.getInt(cursor.getColumnIndex("shop_category_id"));
        }
        cursor.close();
        return (categoryId != -1) ? getCategoryTitle(categoryId) : "";

    }

    // subCategoryId holds a "-" separated list of sub category ids
    public String getCategoryTitleOfSubCategory(String subCategoryId) {
        // String.split drops trailing empty strings, so "5-7-" gives ["5","7"]. An empty piece in
        // the middle, as in "5--7", reaches parseInt below and throws NumberFormatException.
        String[] ids = subCategoryId.split("-");
        ArrayList<String> idsArray = new ArrayList<>();
        // Removes repeated ids while keeping first-seen order. For example, "5-7-5" becomes [5,
        // 7].
        for (String id : ids)
            if (!idsArray.contains(id)) idsArray.add(id);

        String result = "";
        ArrayList<Integer> categoryIds = new ArrayList<>();
        for (String id : idsArray) {
            Cursor cursor = db.rawQuery("select * from subcategories WHERE id='" + Integer.parseInt(id) + "'", null);
            if (cursor.moveToFirst()) {

                // Each parent category is kept once. Subcategories 5 and 7 that both belong to
                // category 2 give categoryIds [2].
                if (!categoryIds.contains(cursor.getInt(cursor.getColumnIndex("shop_category_id"))))
                    categoryIds.add(cursor.getInt(cursor.getColumnIndex("shop_category_id")));
            }
            cursor.close();
        }

        for (int categoryId : categoryIds) {
            if (categoryId != -1)
                if (categoryIds.indexOf(categoryId) == 0) {
                    result += getCategoryTitle(categoryId);
                } else {
                    result += " - " + getCategoryTitle(categoryId);
                }
        }

        return result;
    }


    /**
     * SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, and the result
     * is dropped here. A city that collides with an existing key is therefore skipped without any
     * signal. The same applies to every insert method below.
     */
    public void insertCity(City city) {
        ContentValues v = new ContentValues();
        v.put("id", city.getId());
        v.put("title", city.getTitle());
        v.put("shop_count", city.getShopCount());

        db.insert("city", null, v);

    }

    /**
     * parentId is not stored. Top-level categories are read back with parent id -1 by
     * getCategories and getCategory.
     */
    public void insertCategory(CategoryItem categoryItem) {
        ContentValues v = new ContentValues();
        v.put("id", categoryItem.id);
        v.put("title", categoryItem.title);
        v.put("updated_at", categoryItem.updatedAt);
        v.put("state", categoryItem.state);
        v.put("photo", categoryItem.image);

        db.insert("categories", null, v);

    }

    /**
     * The item's title goes to the name column and parentId goes to shop_category_id, mirroring
     * how getSubCategories reads them. The image is not stored.
     */
    public void insertSubCategory(CategoryItem categoryItem) {
        ContentValues v = new ContentValues();
        v.put("id", categoryItem.id);
        v.put("name", categoryItem.title);
        v.put("shop_category_id", categoryItem.parentId);
        v.put("updated_at", categoryItem.updatedAt);
        v.put("state", categoryItem.state);

        db.insert("subcategories", null, v);

    }


    public void insertPlan(Plan plan) {
        ContentValues v = new ContentValues();
        v.put("id", plan.getId());
        v.put("shop_category_id", plan.getShopCategoryId());
        v.put("plan_feature", plan.getPlanFeature());
        v.put("type", plan.getType());
        v.put("price", plan.getPrice());
        v.put("created_at", plan.getCreatedAt());
        v.put("state", plan.getState());

        db.insert("plans", null, v);

    }

    public void insertPoster(Poster poster) {
        ContentValues v = new ContentValues();
        v.put("id", poster.getId());
        v.put("user_id", poster.getUserId());
        v.put("shop_id", poster.getShopId());
        v.put("city_id", poster.getCityId());
        v.put("created_at", poster.getCreatedAt());
        v.put("updated_at", poster.getUpdatedAt());
        v.put("url", poster.getUrl());
        v.put("photo", poster.getPhoto());
        v.put("state", poster.getState());

        db.insert("posters", null, v);

    }

    public void insertTopTen(TopTen topTen) {
        ContentValues v = new ContentValues();
        v.put("id", topTen.getId());
        v.put("user_id", topTen.getUserId());
        v.put("shop_id", topTen.getShopId());
        v.put("city_id", topTen.getCityId());
        v.put("shop_title", topTen.getShopTitle());
        v.put("latitude", topTen.getLatitude());
        v.put("longitude", topTen.getLongitude());
        v.put("photo", topTen.getPhoto());
        v.put("state", topTen.getState());
        v.put("created_at", topTen.getCreatedAt());

        // Stores the enum's string value, which getTopTens maps back to EXPIRED, YES or NO.
        v.put("special_status",topTen.getSpecialStatus().getValue());

        v.put("has_off", topTen.getHasOff());
        v.put("fast_call", topTen.getFastCall());

        db.insert("top_ten", null, v);

    }

    /**
     * Writes a row of the updates table. setLastUpdate only updates existing rows, so a table name
     * must be inserted here first before its stamp can be changed.
     */
    public void insertUpdate(UpdateItem updateItem) {
        ContentValues v = new ContentValues();
        v.put("id", updateItem.getId());
        v.put("table_name", updateItem.getTableName());
        v.put("updated_at", updateItem.getUpdatedAt());

        db.insert("updates", null, v);

    }

    public void insertFeature(Feature feature) {
        ContentValues v = new ContentValues();
        v.put("id", feature.getId());
        v.put("title", feature.getTitle());

        db.insert("features", null, v);

    }

    /**
     * An aggregate always returns one row. On an empty plans table, max() is NULL, so the method
     * returns null rather than the "" default.
     */
    public String getPlanLastUpdate() {
        String result = "";
        Cursor cursor = db.rawQuery("select max(created_at) as last_update from plans", null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex("last_update"));
        }
        cursor.close();

        return result;
    }

    /**
     * Same aggregate behavior as getPlanLastUpdate: an empty categories table gives null, not "".
     */
    public String getCategoryLastUpdate() {
        String result = "";
        Cursor cursor = db.rawQuery("select max(updated_at) as last_update from categories", null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex("last_update"));
        }
        cursor.close();

        return result;
    }

    /**
     * The "0" default would apply only without a row. With max() on an empty posters table, the
     * result is null instead.
     */
    public String getPosterLastUpdate() {
        String result = "0";
        Cursor cursor = db.rawQuery("select max(updated_at) as last_update from posters", null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex("last_update"));
        }
        cursor.close();

        return result;
    }


    /**
     * Returns the stamp stored for this table name, or "0" when the updates table has no row for
     * it. If several rows share the name, the first one returned wins.
     */
    public String getLastUpdate(Enums.UpdateTableName key) {
        String result = "0";
        Cursor cursor = db.rawQuery("select updated_at as last_update from updates where " +
                "table_name='" + key.getValue() + "'", null);
        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex("last_update"));
            Common.Log(" FOR " + key.getValue() + " IS " + result);
        }
        cursor.close();

        return result;
    }

    public void setLastUpdate(Enums.UpdateTableName key, String lastUpdate) {

        // An empty stamp is stored as "0", the same value getLastUpdate returns for a missing row,
        // so both cases read back alike.
        if (lastUpdate.isEmpty())
            lastUpdate = "0";

        Common.Log("SET UPDATE FOR " + key.getValue() + " TO " + lastUpdate);
        // Both values are bound arguments. This is an UPDATE only, so if no row exists for the
        // table name, nothing is written and no error is raised.
        db.execSQL("update updates set updated_at=?"
                + " where table_name=?", new Object[]{lastUpdate, key.getValue()});


    }

    /**
     * Empties the posters table and resets its stamp to "0", so getLastUpdate(POSTER) afterwards
     * reports the same value as for a table never synced.
     */
    public void clearPoster(){
        db.execSQL("delete from posters");
        setLastUpdate(Enums.UpdateTableName.POSTER,"0");
    }

    /**
     * Same as clearPoster for top_ten: all rows are deleted and the Top10 stamp is reset to "0".
     */
    public void clearTopTen(){
        db.execSQL("delete from top_ten");
        setLastUpdate(Enums.UpdateTableName.Top10,"0");
    }


}
