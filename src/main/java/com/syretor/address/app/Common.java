/*
 * Static helpers used across the app. The class extends G so it can use G's statics directly:
 * context, currentActivity, resources and DEBUG_TAG. The helpers cover toasts, snackbars and
 * logging; intents started from G.currentActivity, where any exception is caught and ignored;
 * mapping strings to enum values by linear search with a fixed fallback; image loading through
 * Picasso or BitmapFactory; date and path parsing; the payment gateway hand-off; and dp/px
 * conversion. Any method that touches currentActivity needs an activity to have set it in
 * onCreate, or it throws before reaching its try block.
 */
package com.syretor.address.app;

import com.syretor.address.webservice.Url;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.Enums.AdMenu;
import com.syretor.address.app.Enums.NotificationMode;
import com.syretor.address.app.Enums.OfferMode;
import com.syretor.address.app.Enums.SpecialStatus;
import com.syretor.address.app.Enums.Week;
import com.syretor.address.app.Enums.WeekEng;
import com.syretor.address.app.Enums.WorkingHourMode;
import com.syretor.address.custom_view.CustomPopupMenu;
import com.syretor.address.fragment.FragmentHome;
import com.syretor.address.model.PopupMenuItem;
import com.squareup.picasso.Picasso;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.impl.crypto.MacProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hashids.Hashids;

@SuppressWarnings("ALL")
public class Common extends G {

    /**
     * Toast.
     *
     * @param text the text
     */
    public static void Toast(String text) {
        // Uses the application context, so it works without a visible activity.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast.
     *
     * @param text     the text
     * @param duration the duration
     */
    public static void Toast(String text, int duration) {
        // duration goes straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast.makeText(context, text, duration).show();
    }


   public static void showSnack( View V ,String text) {

        // Snackbar.make looks up a suitable parent layout from V, so V must already be attached to
        // a window.
        Snackbar snackbar = Snackbar.make(V, text, Snackbar.LENGTH_LONG);
        snackbar.show();

    }

    public static Snackbar getSnack( View V ,String text) {

         // Returned unshown, so the caller can add an action and then call show().
         return Snackbar.make(V, text, Snackbar.LENGTH_LONG);

    }

    /**
     * Log.
     */
    public static void Log() {
        // Info-level entry under G's DEBUG_TAG.
        Log.i(DEBUG_TAG, "LOG");
    }

    /**
     * Log.
     *
     * @param msg the msg
     */
    public static void Log(String msg) {
        Log.i(DEBUG_TAG, msg);
    }

    /**
     * Log.
     *
     * @param tag the tag
     * @param msg the msg
     */
    public static void Log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Has value boolean.
     *
     * @param input the input
     * @return the boolean
     */
    public static boolean hasValue(String input) {
        // Treats null, "" and the literal text "null" as having no value. Whitespace such as " "
        // counts as a value.
        if (input == null || input.equals("") || input.equals("null"))
            return false;
        else
            return true;
    }

    public static int getScreenWidth() {
        // Size is in pixels and comes from the display of G.currentActivity.
        Display display = currentActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int getScreenHeight() {
        Display display = currentActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static void getBtsLocation() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.getPhoneType();
        List<NeighboringCellInfo> neighCells = telephonyManager.getNeighboringCellInfo();
        for (int i = 0; i < neighCells.size(); i++) {

        }
    }

    public static void emptyStack() {
        // popBackStack is asynchronous, so the count does not drop inside the loop. One pop is
        // queued for each entry present at the start; for example, 3 entries queue 3 pops, which
        // run later.
        for (int i = 0; i < ActivityMain.fragmentManager.getBackStackEntryCount(); ++i) {
            ActivityMain.fragmentManager.popBackStack();
        }
    }

    public static void hideSoftKeyboard() {
        // Does nothing when no view has focus. The focused view's window token tells the input
        // method which window to hide the keyboard from.
        View view = G.currentActivity.getCurrentFocus();
        if ( view != null) {
            InputMethodManager imm = (InputMethodManager) G.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard() {
        View view = G.currentActivity.getCurrentFocus();
        if ( view != null) {
            InputMethodManager imm = (InputMethodManager) G.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The flag 1 is InputMethodManager.SHOW_IMPLICIT.
            imm.showSoftInput(view, 1);
        }
    }

    public static void installIntent(String fileLocation) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens the file as an APK package. FLAG_ACTIVITY_NEW_TASK starts the installer in its
            // own task. Any failure, including no handling app, is caught and ignored, so the
            // caller gets no signal.
            i.setDataAndType(Uri.fromFile(new File(fileLocation)), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            G.currentActivity.startActivity(i);
        } catch (Exception ex) {

        }
    }

    public static void callIntent(String tel) {

        try {
            // ACTION_DIAL only opens the dialer with the number filled in. It does not place the
            // call.
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + tel));
            G.currentActivity.startActivity(i);

        } catch (Exception ex) {

        }
    }

    public static void emailIntent(String email) {

        try {
            // ACTION_SENDTO with a mailto: URI limits the choice to email apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + email));
            G.currentActivity.startActivity(intent);

        } catch (Exception ex) {

        }

    }

    public static void urlIntent(String url) {

        try {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            G.currentActivity.startActivity(i);

        } catch (Exception ex) {

        }


    }

    public static void showVideoIntent(String fileUrl) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(fileUrl)));
            // setDataAndType replaces the data set in the constructor. The path is wrapped with
            // Uri.fromFile, so fileUrl is a local file path.
            intent.setDataAndType(Uri.fromFile(new File(fileUrl)), "video/mp4");
            G.currentActivity.startActivity(intent);

        } catch (Exception ex) {

        }

    }

    public static void showImageIntent(String fileUrl) {
        try {
            // Unlike showVideoIntent, the argument goes through Uri.parse, so it must already be a
            // URI string.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(fileUrl));
            intent.setDataAndType(Uri.parse(fileUrl), "image/*");
            G.currentActivity.startActivity(intent);
        } catch (Exception ex) {

        }
    }


    public static void shareIntent(String msg) {

        try {

            // Plain ACTION_SEND with no chooser wrapper.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, msg);
            i.setType("text/plain");
            G.currentActivity.startActivity(i);

        } catch (Exception ex) {

        }

    }

    public static void shareMarketIntent(int marketId) {

        try {
            // Builds a fixed multi-line message that ends with a link carrying the market id.
            String msg = "لطفا چنانچه اپلیکیشن آدرس را ندایید از لینک زیر آنرا دانلود" + "\n";
            msg += "www.share.example/app/app.apk" + "\n";
            msg += "و سپس برای دنبال کردن فروشگاه بر روی لینک زیر کلیک کنید :::" + "\n";
            Hashids hashids = new Hashids("", 5);
            // The int id is widened to long and encoded by Hashids into a string of at least five
            // characters.
            String hashMarketID = hashids.encode((long) marketId);
            msg += "http://share.example/market.html#" + hashMarketID;


            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, msg);
            i.setType("text/plain");
            G.currentActivity.startActivity(i);

        } catch (Exception ex) {

        }

    }



    public static NotificationMode getNotificationMode(String mood) {
        // Scans the list comparing mood with each getValue(). The last match wins, and text that
        // matches nothing gives ALL; for example, "xyz" gives ALL. A null mood throws
        // NullPointerException. Entries added to the enum are only recognised if they are also
        // added to this list.
        NotificationMode resultMode = NotificationMode.ALL;
        ArrayList<NotificationMode> modes = new ArrayList<>();
        modes.add(NotificationMode.ALL);
        modes.add(NotificationMode.CATEGORY);
        modes.add(NotificationMode.OWNERS);
        modes.add(NotificationMode.WALL_UPDATE);
        modes.add(NotificationMode.NON_OWNERS);
        modes.add(NotificationMode.OFF_UPDATE);
        modes.add(NotificationMode.MESSAGE);
        modes.add(NotificationMode.GALLERY_UPDATE);
        modes.add(NotificationMode.NEWS_UPDATE);
        modes.add(NotificationMode.PRICE_LIST_UPDATE);
        modes.add(NotificationMode.BUSINESS_AD);

        for (NotificationMode aMode : modes)
            if (mood.equals(aMode.getValue()))
                resultMode = aMode;

        return resultMode;
    }

    public static WorkingHourMode getWorkingHourMode(String mood) {
        // Unknown text falls back to VACATION, which is also a listed mode.
        WorkingHourMode resultMode = WorkingHourMode.VACATION;
        ArrayList<WorkingHourMode> modes = new ArrayList<>();
        modes.add(WorkingHourMode.ONE_PART);
        modes.add(WorkingHourMode.TWO_PART);
        modes.add(WorkingHourMode.FULL_TIME);
        modes.add(WorkingHourMode.VACATION);

        for (WorkingHourMode aMode : modes)
            if (mood.equals(aMode.getValue()))
                resultMode = aMode;

        return resultMode;
    }

    public static OfferMode getOfferMode(String mood) {
        // Unknown text falls back to NONE.
        OfferMode resultMode = OfferMode.NONE;
        ArrayList<OfferMode> modes = new ArrayList<>();
        modes.add(OfferMode.ALL);
        modes.add(OfferMode.CATEGORY);
        modes.add(OfferMode.NONE);

        for (OfferMode aMode : modes)
            if (mood.equals(aMode.getValue()))
                resultMode = aMode;

        return resultMode;
    }

    public static SpecialStatus getSpecialStatus(String mood) {
        // Unknown text falls back to NO.
        SpecialStatus resultMode = SpecialStatus.NO;
        ArrayList<SpecialStatus> modes = new ArrayList<>();
        modes.add(SpecialStatus.NO);
        modes.add(SpecialStatus.YES);
        modes.add(SpecialStatus.EXPIRED);

        for (SpecialStatus aMode : modes)
            if (mood.equals(aMode.getValue()))
                resultMode = aMode;

        return resultMode;
    }

    public static WeekEng getWeekEng(String mood) {
        // Unknown text falls back to SAT.
        WeekEng resultMode = WeekEng.SAT;
        ArrayList<WeekEng> modes = new ArrayList<>();
        modes.add(WeekEng.SAT);
        modes.add(WeekEng.SUN);
        modes.add(WeekEng.MON);
        modes.add(WeekEng.TUE);
        modes.add(WeekEng.WED);
        modes.add(WeekEng.THR);
        modes.add(WeekEng.FRI);

        for (WeekEng aMode : modes)
            if (mood.equals(aMode.getValue()))
                resultMode = aMode;

        return resultMode;
    }


    public static String getWeekDay(WeekEng mood) {
        // Maps a WeekEng to the Week at the same position in two parallel lists; for example, MON
        // sits at index 2 in both and gives Week.MON.getValue(). A null or unlisted value gives
        // Week.SAT's value. The loop bound is fixed at 7, so both lists must keep seven entries in
        // the same order.
        String resultMode = Week.SAT.getValue();

        ArrayList<WeekEng> engDays = new ArrayList<>();
        ArrayList<Week> days = new ArrayList<>();
        engDays.add(WeekEng.SAT);
        engDays.add(WeekEng.SUN);
        engDays.add(WeekEng.MON);
        engDays.add(WeekEng.TUE);
        engDays.add(WeekEng.WED);
        engDays.add(WeekEng.THR);
        engDays.add(WeekEng.FRI);

        days.add(Week.SAT);
        days.add(Week.SUN);
        days.add(Week.MON);
        days.add(Week.TUE);
        days.add(Week.WED);
        days.add(Week.THR);
        days.add(Week.FRI);

        for (int i = 0; i < 7; i++)
            if (mood == engDays.get(i))
                resultMode = days.get(i).getValue();

        return resultMode;
    }


    public static PopupMenu openPopUpMenu(View V) {

        // Two items, edit and remove, take their ids from AdMenu values and their titles from
        // string resources.
        ArrayList<PopupMenuItem> menus = new ArrayList<>();
        menus.add(new PopupMenuItem(AdMenu.EDIT.getValue(), G.resources.getString(R.string.menu_edit)));
        menus.add(new PopupMenuItem(AdMenu.REMOVE.getValue(), G.resources.getString(R.string.menu_remove)));

        CustomPopupMenu customPopupMenu = new CustomPopupMenu();
        customPopupMenu.setMenus(menus);
        customPopupMenu.setView(V);
        PopupMenu popupMenu = customPopupMenu.getPopup();
        popupMenu.setGravity(Gravity.LEFT);
        popupMenu.show();

        // The menu is already showing when it is returned. Callers attach the click listener to
        // the returned PopupMenu and match item ids against AdMenu values.
        return popupMenu;
    }


    public static void setImageFromFile( String filename , ImageView imageView) {
        File imgFile = new  File(filename);
        Log.d("LOG" , "FILE: "+imgFile.exists());
        Log.d("LOG" , "FILE: "+filename);

        // A missing file leaves the ImageView unchanged. BitmapFactory returns null for a file it
        // cannot decode, and setImageBitmap(null) then clears the view.
        if(imgFile.exists()){

            // Decodes at full resolution on the calling thread.
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            imageView.setImageBitmap(myBitmap);

        }
    }

    public static Date getDateOfString ( String dateString ) {

        // "/" is chosen if present, otherwise "-". The pattern is then a four-digit year, month
        // and day joined by that separator.
        String seperator = "-";
        if ( dateString.contains("/") ) {
            seperator = "/";
        } else
        if ( dateString.contains( "-" ) ) {
            seperator = "-";
        }

        Date result = new Date();
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing. It uses the default locale and time zone. On a ParseException the method
            // returns the current time instead.
            result = new SimpleDateFormat( "yyyy" + seperator + "MM" + seperator + "dd" ).parse( dateString );
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getFileName( String path) {
        // Returns the text after the last "/"; for example, "a/b/c.png" gives "c.png". With no
        // "/", lastIndexOf gives -1, so the whole string is returned. A trailing "/" gives "".
        return path.substring(path.lastIndexOf("/", path.length()) + 1, path.length());
    }

    public static void setSimpleImagePicassoWithDefault( ImageView imgView , String picUrl , int defaultDrawable ) {
        Log("Category URL is : "+ picUrl);
        // Picasso loads asynchronously and shows the placeholder until the image arrives. A null
        // or empty URL shows the default resource directly.
        if ( picUrl != null && !picUrl.equals("") ) {

            Picasso.with(context).load(picUrl).
                    placeholder( defaultDrawable ).into(imgView);
        } else {
            imgView.setImageResource( defaultDrawable );
        }
    }

    public static void setSimpleImagePicasso( ImageView imgView , Drawable defaultDrawable , String picUrl ) {
        Log("Category URL is : "+ picUrl);
        // With no URL, nothing is set and the ImageView keeps its current image.
        if ( picUrl != null && !picUrl.equals("") ) {

            Picasso.with(context).load(picUrl).
                    placeholder( defaultDrawable ).into(imgView);
        }
    }


    public static void setSimpleImagePicassoWithDefault( ImageView imgView , String picUrl , int defaultDrawable , int picWidth , int picHeight ) {
        Log("Category URL is : "+ picUrl);
        if ( picUrl != null && !picUrl.equals("") ) {

            try {
                // onlyScaleDown shrinks images larger than picWidth x picHeight but never enlarges
                // smaller ones. If Picasso rejects the request while it is being built, such as
                // for invalid sizes, the default image is shown instead.
                Picasso.with(context).load(picUrl).resize(picWidth, picHeight).onlyScaleDown().
                        placeholder(defaultDrawable).into(imgView);
            } catch ( Exception e ) {
                imgView.setImageResource(defaultDrawable);
            }

        } else {
            imgView.setImageResource(defaultDrawable);
        }
    }



    public static String cityPrefix ( int cityId ) {
        String prefix = "";
        // Id 2 gives "071". Id 1 and every other id give "034".
        if (cityId == 1) {
            prefix = "034";
        } else if ( cityId == 2 ) {
            prefix = "071";
        } else {
            prefix = "034";
        }

        return prefix;
    }

    public static void showPaymentGetway (int factorId) {


        // Clears the back stack and opens FragmentHome marked as coming from the gateway with this
        // factor id, so that fragment is in place when the user comes back from the browser.
        emptyStack();

        FragmentHome fragment = new FragmentHome();
        fragment.setFromGetway(true);
        fragment.setFactorId(factorId);
        ActivityMain.openFragment(fragment , false);

        Log("Pre Token");
        MacProvider.generateKey();
        Log("Key Token");

        Map<String, Object> map = new HashMap<>();
        // DeviceId is "" when the preference is unset. FactorId goes in as a string.
        map.put("DeviceId", AppPreferences.get(Enums.PreferencesKey.DEVICE_ID , ""));
        map.put("FactorId", "" + factorId);

        // compact() yields three base64url parts joined by dots, so the token can be appended as a
        // single path segment of Url.PAYMENT and opened with urlIntent.
        String jws = Jwts.builder().setClaims(map).signWith(SignatureAlgorithm.HS256, "xxx").compact();

        urlIntent(Url.PAYMENT + "/" + jws);

        // the signed token itself is kept out of the log
        Log("Post Token");
        Log("Post Token URL:http://203.0.113.10:3090/get_factor/");
    }


    public static int dpToPx( int dp ) {
        DisplayMetrics displayMetrics = context.getResources().
                getDisplayMetrics();
        // Multiplies by the screen density and rounds; for example, 15dp at density 1.5 is 22.5,
        // which rounds to 23px.
        return Math.round( dp * displayMetrics.density );
    }

    public static int pxToDp( int px ) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Divides by the screen density and rounds; for example, 45px at density 1.5 gives 30dp.
        return Math.round( px / displayMetrics.density );
    }

}
