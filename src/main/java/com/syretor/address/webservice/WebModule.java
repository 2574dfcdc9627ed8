/*
 * Builds a JSON body for each web-service call and hands it to one private sender, which POSTs it
 * through the request queue held by AppController. Every request method puts DeviceId first, adds
 * its own fields, and picks an endpoint from Url, sometimes with a page index appended. If
 * building the body throws JSONException, the stack trace is printed and nothing is sent, so the
 * listener is never called. Replies are decoded as UTF-8 JSON by Utf8JsonRequest and routed on
 * their boolean Result field to OnResultListener's success or failure callback, while transport
 * and parse errors reach onError. The getValue overloads then read reply fields with fallbacks.
 */
package com.syretor.address.webservice;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.syretor.address.app.AppController;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.fragment.market.edit.tab_gallery.FragmentGalleryStaggered;
import com.syretor.address.model.CategoryDiscount;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.model.DayItem;
import com.syretor.address.model.MarketItem;
import com.syretor.address.model.Product;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields, only static methods and one nested request type, so calls share nothing
 * except the queue reached through AppController.
 */
public class WebModule {

    /**
     * DeviceId is sent on every call, but mobile and password are ignored unless the stored
     * IS_LOGIN preference is true. It defaults to false when unset, so a device that has never
     * logged in authenticates by DeviceId alone.
     */
    public static void authentication(String deviceId, String mobile, String password, OnResultListener onResultListener) {
        try {
            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            if(AppPreferences.get(Enums.PreferencesKey.IS_LOGIN,false)){
                params.put("Mobile", mobile);
                params.put("Password", password);
            }
            // The password travels in the body unmasked; only the logged copy made by
            // maskPasswords hides it.
            createJsonObjectRequest(Request.Method.POST, Url.AUTHENTICATION, params, onResultListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends nothing but DeviceId to GET_UPDATE; the reply reaches the listener after the Result
     * check in createJsonObjectRequest.
     */
    public static void getUpdate(String deviceId, OnResultListener onResultListener) {
        try {
            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            createJsonObjectRequest(Request.Method.POST, Url.GET_UPDATE, params, onResultListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A cityId of -1 means no city filter: the CityId key is left out of the body rather than sent
     * as -1, while 0 or any other value is sent as a number.
     */
    public static void getPosters(String deviceId, int cityId,String lastUpdate, OnResultListener onResultListener) {
        try {
            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            if(cityId != -1){
                params.put("CityId", cityId);
            }
            // A null or empty lastUpdate becomes the string "0", so LastUpdate is present in every
            // request; for example, lastUpdate "" gives LastUpdate "0", and any other text is
            // passed through unchanged.
            params.put("LastUpdate",lastUpdate == null || lastUpdate.isEmpty() ? "0" : lastUpdate);
            createJsonObjectRequest(Request.Method.POST, Url.GET_POSTERS, params, onResultListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same body as getPosters (the -1 city rule and the "0" default for lastUpdate) and
     * differs only in posting to GET_TOP_TEN.
     */
    public static void getTopTen(String deviceId, int cityId,String lastUpdate, OnResultListener onResultListener) {
        try {
            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            if(cityId != -1){
                params.put("CityId", cityId);
            }
            params.put("LastUpdate", lastUpdate == null || lastUpdate.isEmpty() ? "0" : lastUpdate);
            createJsonObjectRequest(Request.Method.POST, Url.GET_TOP_TEN, params, onResultListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getPosters and getCategories, lastUpdate gets no "0" default. An empty string is sent
     * as is, and since org.json's put removes the key for a null value, a null lastUpdate leaves
     * LastUpdate out of the body.
     */
    public static void getPlans(String deviceId, String lastUpdate, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("LastUpdate",lastUpdate);

            createJsonObjectRequest(Request.Method.POST, Url.GET_PLANS, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the same "0" default for a missing or empty lastUpdate as getPosters and getTopTen;
     * no city is sent.
     */
    public static void getCategories(String deviceId, String lastUpdate, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("LastUpdate", lastUpdate == null || lastUpdate.isEmpty() ? "0" : lastUpdate);
            createJsonObjectRequest(Request.Method.POST, Url.GET_CATEGORIES, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * ShopId goes out as a JSON number; no check is made on its value, so 0 or a negative id is
     * sent as given.
     */
    public static void getOffers(String deviceId, int shopId, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("ShopId", shopId);


            createJsonObjectRequest(Request.Method.POST, Url.GET_OFFERS, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The page index is concatenated straight onto Url.GET_USER_OFFERS with no separator, so index
     * 3 just appends the character 3 to the base path. CityId and UserId are sent unconditionally,
     * with none of the -1 filtering used by getPosters.
     */
    public static void getUserOffers(String deviceId, int cityId, int userId, int index, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("CityId", cityId);
            params.put("UserId", userId);


            createJsonObjectRequest(Request.Method.POST, Url.GET_USER_OFFERS+index, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same pattern as getUserOffers: both ids are always sent and the index is glued
     * onto GET_USER_UPDATES without a slash.
     */
    public static void getUserUpdates(String deviceId, int cityId, int userId, int index, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("CityId", cityId);
            params.put("UserId", userId);


            createJsonObjectRequest(Request.Method.POST, Url.GET_USER_UPDATES+index, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Pairs the token with DeviceId for the INSTALL_APP endpoint; with org.json a null token drops
     * the Token key instead of sending JSON null.
     */
    public static void installApp(String deviceId, String token,  OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Token", token);


            createJsonObjectRequest(Request.Method.POST, Url.INSTALL_APP, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Every argument is sent as given, with CityId as a number and the rest as strings; nothing is
     * trimmed or checked before the request is queued. Password is hidden only in the log line.
     */
    public static void signUp(String deviceId, String name, String mobile, int cityId, String email, String password, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Name", name);
            params.put("Mobile", mobile);
            params.put("CityId", cityId);
            params.put("Email", email);
            params.put("Password", password);


            createJsonObjectRequest(Request.Method.POST, Url.SIGN_UP, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The verification code is sent as a string, so a code with leading zeros such as "0123" keeps
     * them, which would not hold if it were converted to a number.
     */
    public static void verification(String deviceId, String mobile, String verificationCode, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);
            params.put("VerificationCode", verificationCode);


            createJsonObjectRequest(Request.Method.POST, Url.VERIFICATION, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike authentication, it sends Mobile and Password whatever the IS_LOGIN preference holds.
     */
    public static void signIn(String deviceId, String mobile, String password,OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);
            params.put("Password", password);


            createJsonObjectRequest(Request.Method.POST, Url.SIGN_IN, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds exactly the same DeviceId-plus-Mobile body as sendVerificationCode; only the endpoint
     * differs.
     */
    public static void forgetPassword(String deviceId, String mobile,OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);


            createJsonObjectRequest(Request.Method.POST, Url.FORGET_PASSWORD, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Has the same body as forgetPassword, posted to SEND_VERIFICATION_CODE.
     */
    public static void sendVerificationCode(String deviceId, String mobile,OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);


            createJsonObjectRequest(Request.Method.POST, Url.SEND_VERIFICATION_CODE, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The five updateProfile methods all post to UPDATE_PROFILE with DeviceId and Mobile; the only
     * thing that differs in the body is which extra key is present (Photo here).
     */
    public static void updateProfilePic(String deviceId, String mobile,String photo ,OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);
            params.put("Photo", photo);


            createJsonObjectRequest(Request.Method.POST, Url.UPDATE_PROFILE, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Carries Email as the only extra key on the shared UPDATE_PROFILE endpoint.
     */
    public static void updateProfileEmail(String deviceId, String mobile,String email ,OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);
            params.put("Email", email);


            createJsonObjectRequest(Request.Method.POST, Url.UPDATE_PROFILE, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Carries Name as the only extra key on the shared UPDATE_PROFILE endpoint.
     */
    public static void updateProfileName(String deviceId, String mobile,String name ,OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);
            params.put("Name", name);


            createJsonObjectRequest(Request.Method.POST, Url.UPDATE_PROFILE, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Carries CityId as a JSON number; unlike the search methods, no value of cityId is filtered
     * out.
     */
    public static void updateProfileCity(String deviceId, String mobile,int cityId ,OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);
            params.put("CityId", cityId);


            createJsonObjectRequest(Request.Method.POST, Url.UPDATE_PROFILE, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends both the current Password and the NewPassword. maskPasswords replaces both keys with
     * *** in the log line, while the queued body keeps the real values.
     */
    public static void updateProfilePassword(String deviceId, String mobile,String password,String newPassword ,OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);
            params.put("Password", password);
            params.put("NewPassword", newPassword);


            createJsonObjectRequest(Request.Method.POST, Url.UPDATE_PROFILE, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only a cityId above 0 is sent, a wider rule than the -1 test in getPosters: here 0 and -1
     * both drop CityId. Latitude and Longitude stay strings, and the page index is appended
     * directly to SEARCH_SIMPLE.
     */
    public static void simpleSearch(int index, String deviceId, String input, String latitude, String longitude, int cityId,OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Input", input);
            params.put("Latitude",latitude);
            params.put("Longitude",longitude);
            if(cityId > 0) {
                params.put("CityId", cityId);
            }

            createJsonObjectRequest(Request.Method.POST, Url.SEARCH_SIMPLE+index, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * categoryItems must not be null. The for-each loop would throw NullPointerException, which
     * the JSONException catch does not handle, so it would reach the caller.
     */
    public static void proSearch(int index, String deviceId, String title, String mobile, String latitude, String longitude, int cityId, ArrayList<CategoryItem> categoryItems, String filter,OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Title", title);
            params.put("Mobile",mobile);
            params.put("Latitude",latitude);
            params.put("Longitude",longitude);
            if(cityId > 0) {
                params.put("CityId", cityId);
            }
            JSONArray categories = new JSONArray();
            for (CategoryItem item :
                    categoryItems) {
                // Each category becomes an object holding only its id; for example, items with ids
                // 4 and 9 give CategoryId [{"Id":4},{"Id":9}]. An empty list still sends
                // CategoryId as an empty array.
                JSONObject category = new JSONObject().put("Id", item.id);
                categories.put(category);
            }
            params.put("CategoryId", categories);

            // Filter is left out when it is null, empty, or equal to Enums.SearchFilter.ALL's
            // value, so choosing the all filter produces the same body as giving no filter.
            if(filter != null && ! filter.isEmpty() && ! filter.equals(Enums.SearchFilter.ALL.getValue())) {
                params.put("Filter",filter);
            }

            createJsonObjectRequest(Request.Method.POST, Url.ADVANCE_SEARCH+index, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Refers to an existing shop by ShopId. Price and the plan and payment fields are sent as
     * strings, not numbers.
     */
    public static void registerMarket(String deviceId, String mobile, String password , String subCategories, String paymentType, String planType, int shopId, String price , OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);
            params.put("Password",password);
            params.put("SubCategories",subCategories);
            params.put("PaymentType",paymentType);
            params.put("PlanType",planType);
            params.put("ShopId",shopId);
            params.put("Price",price);


            createJsonObjectRequest(Request.Method.POST, Url.REGISTER_MARKET, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts to the same REGISTER_MARKET endpoint as registerMarket, but carries Title, Latitude,
     * Longitude, Address, CityId and Phone instead of ShopId. Which of the two the server receives
     * is distinguishable only by these keys.
     */
    public static void registerNewMarket(String deviceId, String mobile , String password, String subCategories, String paymentType, String planType, String price ,String title, String latitude,String longitude,String address,int cityId,String phone ,OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile",mobile);
            params.put("Password",password);
            params.put("SubCategories",subCategories);
            params.put("PaymentType",paymentType);
            params.put("PlanType",planType);
            params.put("Price",price);
            params.put("Title",title);
            params.put("Latitude",latitude);
            params.put("Longitude",longitude);
            params.put("Address",address);
            params.put("CityId",cityId);
            params.put("Phone",phone);


            createJsonObjectRequest(Request.Method.POST, Url.REGISTER_MARKET, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends ShopId and UserId as JSON numbers, with no filtering of either value.
     */
    public static void getShopInfo(String deviceId, int shopId, int userId ,OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("ShopId",shopId);
            params.put("UserId",userId);

            createJsonObjectRequest(Request.Method.POST, Url.GET_SHOP_INFO, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * CityId is sent as given, without the -1 or positive-only checks used by getPosters and
     * simpleSearch.
     */
    public static void getCategoryTopShop(String deviceId,int  categoryId,int cityId,OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("CategoryId", categoryId);
            params.put("CityId",cityId);

            createJsonObjectRequest(Request.Method.POST, Url.GET_CATEGORY_TOP_SHOP, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Identifies the owner by Mobile rather than by a user id.
     */
    public static void getMyMarkets(String deviceId,String mobile,OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);

            createJsonObjectRequest(Request.Method.POST, Url.GET_MY_MARKETS, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends ShopId and UserId as numbers; PaymentType is passed through as the caller's string.
     */
    public static void setSpecialShop(String deviceId, int shopId, String paymentType,int userId, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("ShopId", shopId);
            params.put("UserId",userId);
            params.put("PaymentType",paymentType);

            createJsonObjectRequest(Request.Method.POST, Url.SET_SPECIAL_SHOP, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The follow type is sent as its getValue() result rather than its enum name. A null type
     * throws NullPointerException at that call, before any request exists.
     */
    public static void setFollow(String deviceId, String mobile, int shopId , Enums.FollowType type, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);
            params.put("ShopId", shopId);
            params.put("Type",type.getValue());


            createJsonObjectRequest(Request.Method.POST, Url.SET_FOLLOW, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same DeviceId-plus-Mobile body as getMyMarkets, posted to GET_FOLLOW.
     */
    public static void getFollow(String deviceId,String mobile, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);

            createJsonObjectRequest(Request.Method.POST, Url.GET_FOLLOW, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The message text is sent as given; with org.json a null message leaves the Message key out.
     */
    public static void sendShopMessage(String deviceId, String mobile, int shopId, String message, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);
            params.put("ShopId",shopId);
            params.put("Message",message);


            createJsonObjectRequest(Request.Method.POST, Url.SEND_SHOP_MESSAGE, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the APP_REVIEW endpoint, carrying Title and Text alongside the sender's Mobile.
     */
    public static void sendMessageToAdmin(String deviceId, String mobile, String title, String text, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("Mobile", mobile);
            params.put("Title",title);
            params.put("Text",text);


            createJsonObjectRequest(Request.Method.POST, Url.APP_REVIEW, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same DeviceId-plus-ShopId body as getAds, getRecruitmentAds and getWorkingHours;
     * the four differ only in endpoint.
     */
    public static void getGuildAds(String deviceId, int shopId, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("ShopId", shopId);


            createJsonObjectRequest(Request.Method.POST, Url.GET_GUILD_ADS, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the shared DeviceId-plus-ShopId body, posted to GET_ADS.
     */
    public static void getAds(String deviceId, int shopId, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("ShopId", shopId);


            createJsonObjectRequest(Request.Method.POST, Url.GET_ADS, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the shared DeviceId-plus-ShopId body, posted to GET_RECRUITMENT_ADS.
     */
    public static void getRecruitmentAds(String deviceId, int shopId, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("ShopId", shopId);


            createJsonObjectRequest(Request.Method.POST, Url.GET_RECRUITMENT_ADS, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the shared DeviceId-plus-ShopId body, posted to GET_WORKING_HOURS.
     */
    public static void getWorkingHours(String deviceId, int shopId, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("ShopId", shopId);


            createJsonObjectRequest(Request.Method.POST, Url.GET_WORKING_HOURS, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * days must not be null; an empty list still sends WorkingHours as [].
     */
    public static void setWorkingHours(String deviceId, int shopId, int userId, ArrayList<DayItem> days, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("ShopId", shopId);
            params.put("UserId",userId);

            JSONArray workingHours = new JSONArray();
            // Keeps the list order. Each DayItem becomes one object: Day is the day enum's
            // getValue(), Type is the mode enum's getValue(), and TimeInterval is passed through.
            // Two items therefore give a two-element WorkingHours array in the same order.
            for (int i = 0; i < days.size(); i ++){
                JSONObject workingHour = new JSONObject();
                workingHour.put("Day",days.get(i).getDay().getValue());
                workingHour.put("Type",days.get(i).getMode().getValue());
                workingHour.put("TimeInterval",days.get(i).getTimeInterval());
                workingHours.put(workingHour);
            }

            params.put("WorkingHours",workingHours);

            createJsonObjectRequest(Request.Method.POST, Url.SET_WORKING_HOURS, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * SendNotification goes out as a JSON true or false, not a string, so the boolean keeps its
     * type in the body.
     */
    public static void setAd(String deviceId, int shopId, int userId, String title, String description,String photo,boolean sendNotification, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("ShopId", shopId);
            params.put("UserId", userId);
            params.put("Title", title);
            params.put("Description", description);
            params.put("Photo", photo);
            params.put("SendNotification",sendNotification);


            createJsonObjectRequest(Request.Method.POST, Url.SET_AD, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds ShopCategoryId as a number on top of the fields setAd sends; it has no SendNotification
     * flag.
     */
    public static void setGuildAd(String deviceId, int shopId, int userId,int shopCategoryId, String title, String description,String photo, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("ShopId", shopId);
            params.put("UserId", userId);
            params.put("ShopCategoryId",shopCategoryId);
            params.put("Title", title);
            params.put("Description", description);
            params.put("Photo", photo);


            createJsonObjectRequest(Request.Method.POST, Url.SET_GUILD_AD, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Has no Photo and no SendNotification, unlike setAd.
     */
    public static void setRecruitmentAd(String deviceId, int shopId, int userId, String title, String description, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("ShopId", shopId);
            params.put("UserId", userId);
            params.put("Title", title);
            params.put("Description", description);


            createJsonObjectRequest(Request.Method.POST, Url.SET_RECRUITMENT_AD, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * discounts must not be null, since size() is called on it before any check.
     */
    public static void setOffer(String deviceId, int shopId, int userId, String title, String description,String photo, String startDate, String endDate,String type, ArrayList<CategoryDiscount> discounts,String discount,boolean sendNotification, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("ShopId", shopId);
        params.put("UserId", userId);
        params.put("Title", title);
        params.put("Description", description);
        params.put("Photo",photo);
        params.put("StartDate",startDate);
        params.put("EndDate", endDate);
        params.put("Type",type);
        // ProductCategories is added only when the list is non-empty. Two discounts with ids 5 and
        // 8 give [{"Id":5,"Discount":...},{"Id":8,"Discount":...}], while an empty list leaves the
        // key out. The flat Discount string is sent in every case.
        if (discounts.size() != 0) {
            JSONArray categories = new JSONArray();
            for (CategoryDiscount item :
                    discounts) {
                JSONObject category = new JSONObject();
                category.put("Id",item.getId());
                category.put("Discount",item.getDiscount());
                categories.put(category);
            }
            params.put("ProductCategories", categories);
        }
        params.put("Discount",discount);
        params.put("SendNotification",sendNotification);


        createJsonObjectRequest(Request.Method.POST, Url.SET_OFFER, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Fetches product categories for one shop, keyed by ShopId.
     */
    public static void getProductCategories(String deviceId, int shopId, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("ShopId", shopId);

        createJsonObjectRequest(Request.Method.POST, Url.GET_PRODUCT_CATEGORY, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Keyed by ProductCategoryId rather than ShopId, so the products returned depend only on the
     * category id sent.
     */
    public static void getProducts(String deviceId, int productCategoryId, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("ProductCategoryId", productCategoryId);


        createJsonObjectRequest(Request.Method.POST, Url.GET_PRODUCTS, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * The UserId parameter is capitalised but is sent under the UserId key like the other methods.
     */
    public static void getShopMessages(String deviceId, int UserId, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("UserId", UserId);

        createJsonObjectRequest(Request.Method.POST, Url.GET_SHOP_MESSAGES, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Removal is expressed by sending State set to Enums.StateMode.INACTIVE's value. The ad id
     * travels under the NewsId key.
     */
    public static void removeAd(String deviceId, int shopId, String mobile, int adId, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("ShopId", shopId);
        params.put("Mobile",mobile);
        params.put("NewsId", adId);
        params.put("State", Enums.StateMode.INACTIVE.getValue());


        createJsonObjectRequest(Request.Method.POST, Url.REMOVE_AD, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Posts to the same REMOVE_AD endpoint as removeAd but sends no State. Title, description and
     * photo are each added only when non-null, so a null argument leaves that key out of the body,
     * while an empty string is still sent.
     */
    public static void editAd(String deviceId, int shopId, String mobile, int adId, String title, String description,String photo, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("ShopId", shopId);
        params.put("Mobile",mobile);
        params.put("NewsId", adId);
        if (title != null) {
            params.put("Title",title);
        }
        if (description != null) {
            params.put("Description",description);
        }
        if (photo != null) {
            params.put("Photo",photo);
        }



        createJsonObjectRequest(Request.Method.POST, Url.REMOVE_AD, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Recruitment ads are identified under AdId, not NewsId. Removal again sends State with the
     * INACTIVE value.
     */
    public static void removeRecruitmentAd(String deviceId, int shopId, String mobile,int adId, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("ShopId", shopId);
        params.put("Mobile", mobile);
        params.put("AdId", adId);
        params.put("State", Enums.StateMode.INACTIVE.getValue());


        createJsonObjectRequest(Request.Method.POST, Url.REMOVE_RECRUITMENT_AD, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Shares REMOVE_RECRUITMENT_AD with removeRecruitmentAd but omits State; a null title or desc
     * leaves its key out.
     */
    public static void editRecruitmentAd(String deviceId, int shopId, String mobile,int adId, String title, String desc, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("ShopId", shopId);
        params.put("Mobile", mobile);
        params.put("AdId", adId);
        if (title != null) {
            params.put("Title",title);
        }
        if (desc != null) {
            params.put("Description",desc);
        }


        createJsonObjectRequest(Request.Method.POST, Url.REMOVE_RECRUITMENT_AD, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Guild ads are keyed by BussinessAdId, spelled as the server key expects here. Like editAd,
     * it sends only the non-null text and photo fields to the same endpoint used for removal.
     */
    public static void editGuildAd(String deviceId, int shopId, String mobile,int adId, String title, String description,String photo, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("ShopId", shopId);
        params.put("Mobile", mobile);
        params.put("BussinessAdId", adId);
        if (title != null) {
            params.put("Title",title);
        }
        if (description != null) {
            params.put("Description",description);
        }
        if (photo != null) {
            params.put("Photo",photo);
        }


        createJsonObjectRequest(Request.Method.POST, Url.REMOVE_GUILD_AD, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Sends the full product record (category, title, price, photo) to UPDATE_PRODUCT, which
     * removeProduct also uses.
     */
    public static void updateProduct(String deviceId, String mobile, int shopId,int productId, int productCategoryId, String title,String price,String photo, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("Mobile",mobile);
        params.put("ShopId",shopId);
        params.put("ProductId",productId);
        params.put("ProductCategoryId",productCategoryId);
        params.put("Title",title);
        params.put("Price",price);
        params.put("Photo",photo);


        createJsonObjectRequest(Request.Method.POST, Url.UPDATE_PRODUCT, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Uses the same endpoint as updateProduct, but sends State with the INACTIVE value and no
     * title, price or photo.
     */
    public static void removeProduct(String deviceId, String mobile, int shopId,int productId ,int productCategoryId, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("Mobile", mobile);
        params.put("ShopId", shopId);
        params.put("ProductId", productId);
        params.put("ProductCategoryId",productCategoryId);
        params.put("State", Enums.StateMode.INACTIVE.getValue());


        createJsonObjectRequest(Request.Method.POST, Url.UPDATE_PRODUCT, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Keyed by BussinessAdId like editGuildAd, with State set to the INACTIVE value.
     */
    public static void removeGuildAd(String deviceId, int shopId, String mobile,int adId, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("ShopId", shopId);
        params.put("Mobile", mobile);
        params.put("BussinessAdId", adId);
        params.put("State", Enums.StateMode.INACTIVE.getValue());


        createJsonObjectRequest(Request.Method.POST, Url.REMOVE_GUILD_AD, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * marketItem must not be null; each getter is called on it directly.
     */
    public static void updateShop(String deviceId, boolean sendNotification,int shopId, int userId, String mobile, MarketItem marketItem, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("SendNotification",sendNotification);
        // ShopId and UserId are sent as strings here by concatenation, so 42 becomes "42", whereas
        // updateShopAbout and removeShop send the same ids as JSON numbers.
        params.put("ShopId", "" + shopId);
        params.put("UserId", "" + userId);
        params.put("Mobile",mobile);

        // Each MarketItem field is added only when its getter returns non-null. An empty string is
        // non-null, so it is sent as an empty value, while null leaves that key out of the body
        // altogether.
        if (marketItem.getCover() != null) {
            params.put("Cover",marketItem.getCover());
        }
        if (marketItem.getLogo() != null) {
            params.put("Logo",marketItem.getLogo());
        }
        if (marketItem.getTelegram() != null) {
            params.put("Telegram",marketItem.getTelegram());
        }
        if (marketItem.getInstagram() != null) {
            params.put("Instagram",marketItem.getInstagram());
        }
        if (marketItem.getLatitude() != null) {
            params.put("Latitude",marketItem.getLatitude());
        }
        if (marketItem.getLongitude() != null) {
            params.put("Longitude",marketItem.getLongitude());
        }
        if (marketItem.getFile() != null) {
            params.put("File",marketItem.getFile());
        }
        if (marketItem.getTitle() != null) {
            params.put("Title",marketItem.getTitle());
        }
        if (marketItem.getPhone1() != null) {
            params.put("Phone1",marketItem.getPhone1());
        }
        if (marketItem.getPhone2() != null) {
            params.put("Phone2",marketItem.getPhone2());
        }
        if (marketItem.getPhone3() != null) {
            params.put("Phone3",marketItem.getPhone3());
        }
        if (marketItem.getMobile1() != null) {
            params.put("Mobile1",marketItem.getMobile1());
        }
        if (marketItem.getMobile2() != null) {
            params.put("Mobile2",marketItem.getMobile2());
        }
        if (marketItem.getFax() != null) {
            params.put("Fax",marketItem.getFax());
        }
        if (marketItem.getEmail() != null) {
            params.put("Email", marketItem.getEmail());
        }
        if (marketItem.getWebsite() != null) {
            params.put("Website",marketItem.getWebsite());
        }
        if (marketItem.getAddress() != null) {
            params.put("Address",marketItem.getAddress());
        }
        if (marketItem.getFastCall() != null) {
            params.put("FastCall", marketItem.getFastCall());
        }

        createJsonObjectRequest(Request.Method.POST, Url.UPDATE_SHOP, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Posts to the same UPDATE_SHOP endpoint as updateShop, carrying only AboutShop as content;
     * here the ids go out as numbers.
     */
    public static void updateShopAbout(String deviceId, int shopId, int userId, String mobile, String aboutShop, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("ShopId", shopId);
        params.put("UserId", userId);
        params.put("Mobile",mobile);
        params.put("AboutShop",aboutShop);


        createJsonObjectRequest(Request.Method.POST, Url.UPDATE_SHOP, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Also posts to UPDATE_SHOP, with State set to Enums.StateMode.INACTIVE's value and no shop
     * content fields.
     */
    public static void removeShop(String deviceId, int shopId, int userId, String mobile, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("ShopId", shopId);
        params.put("UserId", userId);
        params.put("Mobile", mobile);
        params.put("State", Enums.StateMode.INACTIVE.getValue());


        createJsonObjectRequest(Request.Method.POST, Url.UPDATE_SHOP, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Asks GET_FACTOR_STATUS about one FactorId, sent as a number together with the caller's
     * Mobile.
     */
    public static void getGetwayResponse(String deviceId, String mobile,int factorId, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("Mobile",mobile);
        params.put("FactorId",factorId);


        createJsonObjectRequest(Request.Method.POST, Url.GET_FACTOR_STATUS, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Creates a category from a title alone; the id of the new category, if any, comes back only
     * in the reply passed to the listener.
     */
    public static void setProductCategory(String deviceId, int shopId, int userId, String title, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("ShopId", shopId);
        params.put("UserId", userId);
        params.put("Title", title);


        createJsonObjectRequest(Request.Method.POST, Url.SET_PRODUCT_CATEGORY, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Posts one product as flat top-level fields to SET_PRODUCT. setProduct posts to the same
     * endpoint but wraps its products in a Products array.
     */
    public static void setProduce(String deviceId, int userId, int shopId, String title, int productCategoryId, String price,String photo,boolean sendNotification, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("UserId", userId);
        params.put("ShopId", shopId);
        params.put("Title", title);
        params.put("ProductCategoryId", productCategoryId);
        params.put("Price", price);
        params.put("Photo",photo);
        params.put("SendNotification",sendNotification);



        createJsonObjectRequest(Request.Method.POST, Url.SET_PRODUCT, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * products must not be null; an empty list sends Products as [].
     */
    public static void setProduct(String deviceId, int userId, int shopId, ArrayList<Product> products,boolean sendNotification, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("UserId", userId);
        params.put("ShopId", shopId);

            JSONArray productsArray = new JSONArray();
            // Each Product becomes an object with Title, ProductCategoryId, Price and Photo in
            // list order. Three products, for example, give a three-element Products array, and a
            // null getter result drops that key from its object.
            for (int i = 0 ; i < products.size() ; i ++) {
                JSONObject productObject = new JSONObject();
                productObject.put("Title", products.get(i).getTitle());
                productObject.put("ProductCategoryId", products.get(i).getProductCategoryId());
                productObject.put("Price", products.get(i).getPrice());
                productObject.put("Photo", products.get(i).getPhoto());
                productsArray.put(productObject);
            }

            params.put("Products", productsArray);
        params.put("SendNotification",sendNotification);

        createJsonObjectRequest(Request.Method.POST, Url.SET_PRODUCT, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Uses the DeviceId-plus-ShopId body, posted to GET_SHOP_MULTIMEDIA.
     */
    public static void getShopMultimedia(String deviceId, int shopId, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("ShopId", shopId);


        createJsonObjectRequest(Request.Method.POST, Url.GET_SHOP_MULTIMEDIA, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * type is a caller-supplied string sent under Type; it is not drawn from an enum here.
     */
    public static void reportShop(String deviceId, String mobile, int shopId, String text, String type,OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("Mobile", mobile);
        params.put("ShopId", shopId);
        params.put("Text", text);
        params.put("Type",type);


        createJsonObjectRequest(Request.Method.POST, Url.SET_REPORT, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Identifies the item by MultimediaId within ShopId, with the caller's Mobile sent as well.
     */
    public static void deleteShopMultimedia(String deviceId, String mobile, int shopId, int multimediaId,OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("Mobile",mobile);
        params.put("ShopId", shopId);
        params.put("MultimediaId",multimediaId);


        createJsonObjectRequest(Request.Method.POST, Url.DELETE_MULTIMEDIA, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * items must not be null; an empty list sends Multimedia as [].
     */
    public static void setShopMultimedia(String deviceId, int shopId, int userId, ArrayList<FragmentGalleryStaggered.Item> items,boolean sendNotification, OnResultListener onResultListener) {
        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);
        params.put("ShopId", shopId);
        params.put("UserId", userId);

            JSONArray multimedia = new JSONArray();
            // Maps each gallery item's type, title, url and thumbnailUrl fields onto Type, Title,
            // Url and Thumbnail, keeping the list order.
            for (FragmentGalleryStaggered.Item item :
                    items) {
                JSONObject multimediaObject = new JSONObject();
                multimediaObject.put("Type",item.type);
                multimediaObject.put("Title",item.title);
                multimediaObject.put("Url",item.url);
                multimediaObject.put("Thumbnail",item.thumbnailUrl);
                multimedia.put(multimediaObject);
            }

            params.put("Multimedia",multimedia);
        params.put("SendNotification",sendNotification);

        createJsonObjectRequest(Request.Method.POST, Url.SET_SHOP_MULTIMEDIA, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Unlike getUserOffers and the search calls, a "/" is inserted before the page index, so
     * pageIndex 2 turns GET_USER_ADS into GET_USER_ADS + "/2".
     */
    public static void getUserAds(int pageIndex, String deviceId, String mobile, int cityId,OnResultListener onResultListener) {

        try {

        JSONObject params = new JSONObject();
        params.put("DeviceId", deviceId);

        params.put("Mobile",mobile);
        params.put("CityId",cityId);

        createJsonObjectRequest(Request.Method.POST, Url.GET_USER_ADS + "/"+pageIndex, params, onResultListener);

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

    /**
     * Renames a product category by sending the new Title with ProductCategoryId to
     * UPDATE_PRODUCT_CATEGORY.
     */
    public static void updateProductCategory(String deviceId, int shopId, String mobile, int productCategoryId,String title, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("ShopId", shopId);
            params.put("Mobile", mobile);
            params.put("Title", title);
            params.put("ProductCategoryId", productCategoryId);


            createJsonObjectRequest(Request.Method.POST, Url.UPDATE_PRODUCT_CATEGORY, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same endpoint as updateProductCategory, but sends State with the INACTIVE value
     * instead of a title.
     */
    public static void removeProductCategory(String deviceId, int shopId, String mobile, int productCategoryId, OnResultListener onResultListener) {
        try {

            JSONObject params = new JSONObject();
            params.put("DeviceId", deviceId);
            params.put("ShopId", shopId);
            params.put("Mobile", mobile);
            params.put("ProductCategoryId", productCategoryId);
            params.put("State", Enums.StateMode.INACTIVE.getValue());

            createJsonObjectRequest(Request.Method.POST, Url.UPDATE_PRODUCT_CATEGORY, params, onResultListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates a JSON object request and adds it to the app's request queue.
     * @param method object method type
     * @param url object url address
     * @param params object parameters
     */
    private static void createJsonObjectRequest(int method, final String url, JSONObject params, final OnResultListener onResultListener) {
        // This tag is passed with the request to AppController's addToRequestQueue.
        String tag_json_obj = "json_obj_req";
        // The URL is logged as is. The parameters are logged only through maskPasswords, which
        // works on a copy, so the body actually sent keeps its real values.
        Common.Log(url);
        if (params != null)
            Common.Log("params : " + maskPasswords(params));
        // A null params is allowed and yields a request with no body. The two anonymous listeners
        // below capture url and onResultListener, which is why both are final.
        Utf8JsonRequest jsonObjReq = new Utf8JsonRequest(method,
                url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Common.Log("response : " + response.toString());
                        try {
                            Common.Log(response.toString());
                            // Routing depends only on Result. A reply without that key, or with a
                            // value that is neither a boolean nor the string "true" or "false",
                            // makes getBoolean throw JSONException, and the catch below turns that
                            // into onError. For example, {"Result":"false"} reaches
                            // onFailureResponse.
                            if (response.getBoolean("Result")) {

                                // A null listener is allowed: the reply is logged and then dropped
                                // without a callback.
                                if (onResultListener != null){
                                    onResultListener.onSuccessfullyResponse(response, url);
                                }
                            }else {
                                if (onResultListener != null){
                                    onResultListener.onFailureResponse(response, url);
                                }
                            }

                        } catch (JSONException e) {
                            // Reaching this point means the server answered with valid JSON but no
                            // usable Result. The listener gets the fixed text "Json Exception"
                            // rather than the reply.
                            e.printStackTrace();
                            if (onResultListener != null){
                                onResultListener.onError("Json Exception",url);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Common.Log("error : " + error.toString());
                // Only NoConnectionError maps to the app's no-internet text. Every other
                // VolleyError, including timeouts and the ParseError produced by Utf8JsonRequest,
                // passes its own getMessage(), which may be null.
                if ( error != null && error instanceof NoConnectionError) {
                    if (onResultListener != null){
                        onResultListener.onError(ErrorMessages.noInternetAccess.getValue(),url);
                    }
                }else {
                    if (onResultListener != null){
                        onResultListener.onError(error.getMessage(),url);
                    }
                }
            }
        });

        // The timeout is in milliseconds: 10000 gives each attempt 10 seconds before Volley's
        // retry policy applies.
        int MY_SOCKET_TIMEOUT_MS = 10000;
        // Keeps Volley's default retry count and backoff multiplier and replaces only the initial
        // timeout. With the backoff, each retry's timeout grows from this starting value.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queuing is the last step, so the request is fully built and its retry policy set before
        // it can start.
        AppController.getInstance()
                .addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    // Returns the parameters as text with password values hidden, for logging only
    private static String maskPasswords(JSONObject params) {
        try {
            // Round-tripping through toString makes a separate copy, so writing *** does not alter
            // the params object that is sent. Only top-level Password and NewPassword keys are
            // replaced; the same names inside nested objects or arrays stay visible.
            JSONObject masked = new JSONObject(params.toString());
            if (masked.has("Password"))
                masked.put("Password", "***");
            if (masked.has("NewPassword"))
                masked.put("NewPassword", "***");
            return masked.toString();
        } catch (JSONException e) {
            // On a parse failure the log line shows "params : " followed by nothing, instead of
            // falling back to the unmasked text.
            return "";
        }
    }

    /**
     * Returns defaultValue when the key is absent or JSON null. Present values go through
     * org.json's coercion: 7 and "7" both give 7, 7.9 is truncated to 7, and "abc" throws, is
     * caught, and keeps defaultValue.
     */
    public static int getValue(JSONObject object, String key, int defaultValue) {
        if (object.has(key) && !object.isNull(key)) {
            try {
                defaultValue = object.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Absent or JSON null yields defaultValue. getString also converts non-string values to text,
     * so a number 12 comes back as "12" rather than the default.
     */
    public static String getValue(JSONObject object, String key, String defaultValue) {
        if (object.has(key) && !object.isNull(key)) {
            try {
                defaultValue = object.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Absent or JSON null yields defaultValue. org.json also accepts the strings "true" and
     * "false" in any letter case, while something like "yes" throws and keeps defaultValue.
     */
    public static boolean getValue(JSONObject object, String key, boolean defaultValue) {
        if (object.has(key) && !object.isNull(key)) {
            try {
                defaultValue = object.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Extends Volley's JsonRequest so the reply is decoded with a fixed charset. The outgoing body
     * is params serialized by JsonRequest.
     */
    public static class Utf8JsonRequest extends JsonRequest<JSONObject> {

        public Utf8JsonRequest(int method, String url, JSONObject jsonRequest,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // A null jsonRequest becomes a null body string, which lets createJsonObjectRequest
            // pass null params through.
            super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                    errorListener);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            Response<JSONObject> parsedResponse;
            try {
                // Decodes the bytes as UTF-8 whatever charset the response headers declare, so
                // non-Latin text in replies is not misread as another encoding.
                String jsonString = new String(response.data, "UTF-8");
                // The parsed JSONObject is returned together with a cache entry that
                // HttpHeaderParser builds from the response headers.
                parsedResponse = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // Both decoding and JSON failures become a ParseError, which Volley hands to the
                // error listener. The caller therefore sees onError with that error's message, not
                // onFailureResponse.
                parsedResponse = Response.error(new ParseError(e));
            } catch (JSONException je) {
                parsedResponse = Response.error(new ParseError(je));
            }
            return parsedResponse;
        }
    }

}
