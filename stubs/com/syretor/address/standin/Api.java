/*
 * Routes each request on its first path segment, using the second as a page number or last id and
 * the JSON body as parameters, and runs answer while holding the Store's lock. A Failure becomes
 * Result false with its code, and a path the switch does not know gets status 404 with an empty
 * object. A JSONException or RuntimeException, such as an unparsable body or a non-numeric page
 * segment, becomes DATABASE_ERROR with status 200. Lists page by PAGE rows: search page 2 gives
 * the 21st to 30th nearest shops to the sent Latitude/Longitude, with ties broken by id.
 */
package com.syretor.address.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the app's server (the http://203.0.113.10:3090 of webservice/WebModule): answers
 * every path WebModule posts to with {Result, Data, ErrorCode} from the Store, always with HTTP
 * 200, and the billing page GET /get_factor/&lt;jwt&gt; that Common.showPaymentGetway opens. SMS
 * texts go to System.out.
 */
class Api implements HttpHandler {

    // webservice/ErrorCodes
    static final int REPEATED_PHONE = 2, NO_SUCH_DATA = 3, INVALID_CODE = 4, DATABASE_ERROR = 5,
            INVALID_USER_PASS = 9, INACTIVE_USER = 10, UNKNOWN_USER = 11, TAKEN_MARKET = 12, INACTIVE_MARKET = 19;
    static final int PAGE = 10;
    /** Request keys that name the caller, never copied into a row. */
    static final List<String> NOT_COPIED = Arrays.asList("DeviceId", "UserId", "Mobile", "Password", "SendNotification");

    private final Store store;
    private final Random random = new Random();

    Api(Store store) {
        this.store = store;
    }

    /** A failure answered as Result false with this ErrorCode. */
    static class Failure extends Exception {
        final int code;

        Failure(int code) {
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String name = path.length > 1 ? path[1] : "";
        String arg = path.length > 2 ? path[2] : "";
        String type = "application/json; charset=utf-8";
        String text;
        int status = 200;
        try {
            if (name.equals("get_factor")) {
                type = "text/html; charset=utf-8";
                text = factorPage(arg);
            } else {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JSONObject params = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
                try {
                    JSONArray data;
                    synchronized (store) {
                        data = answer(name, arg, params);
                    }
                    status = data == null ? 404 : 200;
                    text = data == null ? "{}" : new JSONObject().put("Result", true).put("Data", data).toString();
                } catch (Failure failure) {
                    text = new JSONObject().put("Result", false).put("Data", new JSONArray())
                            .put("ErrorCode", failure.code).toString();
                }
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            text = "{\"Result\":false,\"Data\":[],\"ErrorCode\":" + DATABASE_ERROR + "}";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The Data of a path, or null for a path the app does not use. */
    private JSONArray answer(String name, String arg, JSONObject p) throws JSONException, Failure {
        switch (name) {
            case "authentication":
                return authentication(p);
            case "get_update":
                return list(store.rows("updates"));
            case "get_poster":
                return since("posters", p);
            case "get_top_ten":
                return topTen(p);
            case "get_plans":
                return one(new JSONObject().put("Plan", since("plans", p))
                        .put("PlanFeatures", list(store.rows("features"))));
            case "get_categories":
                return one(new JSONObject().put("ShopCategory", list(store.rows("categories")))
                        .put("ShopSubCategory", list(store.rows("subcategories"))));
            case "install_app": {
                JSONObject install = store.first("installs", "device_id", p.optString("DeviceId"));
                if (install == null)
                    install = store.insert("installs", new JSONObject().put("device_id", p.optString("DeviceId")));
                return one(install.put("token", p.optString("Token")));
            }
            case "sign_up": {
                JSONObject user = user(p);
                if (user != null && user.optBoolean("is_verified"))
                    throw new Failure(REPEATED_PHONE);
                if (user == null)
                    user = store.insert("users", new JSONObject().put("mobile", p.getString("Mobile")).put("photo", ""));
                user.put("name", p.optString("Name")).put("email", p.optString("Email")).put("city_id", p.optInt("CityId"))
                        .put("password", p.optString("Password")).put("is_verified", false).put("state", "Inactive");
                return sendCode(user);
            }
            case "send_verification_code":
                return sendCode(known(p));
            case "verification": {
                JSONObject user = known(p);
                if (!user.optString("verification_code").equals(p.optString("VerificationCode")))
                    throw new Failure(INVALID_CODE);
                return one(signedIn(user.put("is_verified", true).put("state", "Active")));
            }
            case "login": {
                JSONObject user = user(p);
                if (user == null || !user.optString("password").equals(p.optString("Password")))
                    throw new Failure(INVALID_USER_PASS);
                if (!user.optBoolean("is_verified"))
                    throw new Failure(INACTIVE_USER);
                return one(signedIn(user));
            }
            case "forget_password": {
                JSONObject user = known(p);
                sms(user, "your password is " + user.optString("password"));
                return one(new JSONObject().put("mobile", user.optString("mobile")));
            }
            case "update_user": {
                JSONObject user = known(p);
                if (p.has("NewPassword")) {
                    if (!user.optString("password").equals(p.optString("Password")))
                        throw new Failure(INVALID_USER_PASS);
                    user.put("password", p.getString("NewPassword"));
                }
                return one(signedIn(copy(p, user, "NewPassword")));
            }
            case "simple_search":
            case "advance_search":
                return search(p, name.equals("simple_search"), arg.isEmpty() ? 0 : Integer.parseInt(arg));
            case "register_market":
                return factor(p, signedInUser(p).getInt("id"));
            case "set_special_shop":
                return factor(p, p.optInt("UserId"));
            case "get_factor_status": {
                JSONObject factor = store.find("factors", p.optInt("FactorId"));
                if (factor == null)
                    throw new Failure(NO_SUCH_DATA);
                return one(factor);
            }
            case "get_shop_info":
                return shopInfo(p);
            case "get_top_shop_category": {
                JSONArray data = new JSONArray();
                for (JSONObject shop : shops(p.optInt("CityId")))
                    if (shop.optString("special_status").equals("Yes") && categories(shop).contains(p.optInt("CategoryId")))
                        data.put(new JSONObject().put("shop_id", shop.getInt("id"))
                                .put("shop", new JSONObject().put("logo", shop.optString("logo")).put("user_id", shop.opt("user_id"))));
                return data;
            }
            case "get_user_shop": {
                JSONArray data = new JSONArray();
                for (JSONObject shop : store.where("shops", "user_id", known(p).getInt("id"))) {
                    if (!active(shop))
                        continue;
                    JSONArray categories = new JSONArray();
                    for (int category : categories(shop))
                        categories.put(new JSONObject().put("id", category));
                    data.put(view(shop).put("follower_count", store.where("follows", "shop_id", shop.getInt("id")).size())
                            .put("categories", categories));
                }
                return data;
            }
            case "follow_shop": {
                int userId = known(p).getInt("id");
                JSONObject shop = shop(p);
                JSONObject follow = follow(userId, shop);
                if (p.optString("Type").equals("Follow") && follow == null)
                    store.insert("follows", new JSONObject().put("user_id", userId).put("shop_id", shop.getInt("id")));
                else if (p.optString("Type").equals("UnFollow") && follow != null)
                    store.rows("follows").remove(follow);
                return one(new JSONObject().put("follow_count", store.where("follows", "shop_id", shop.getInt("id")).size()));
            }
            case "get_follow": {
                List<JSONObject> shops = new ArrayList<>();
                for (JSONObject follow : store.where("follows", "user_id", known(p).getInt("id"))) {
                    JSONObject shop = store.find("shops", follow.getInt("shop_id"));
                    if (active(shop))
                        shops.add(shop);
                }
                return cards(shops, p);
            }
            case "send_shop_message":
                return one(store.insert("messages", new JSONObject().put("user_id", known(p).getInt("id"))
                        .put("shop_id", shop(p).getInt("id")).put("message", p.optString("Message"))));
            case "get_shop_message": {
                JSONArray data = new JSONArray();
                for (JSONObject message : newest(store.rows("messages"))) {
                    JSONObject shop = store.find("shops", message.getInt("shop_id"));
                    JSONObject sender = store.find("users", message.getInt("user_id"));
                    if (shop.optInt("user_id", -1) == p.optInt("UserId"))
                        data.put(view(message).put("shop", new JSONObject().put("title", shop.optString("title")))
                                .put("user", new JSONObject().put("id", sender.getInt("id")).put("name", sender.optString("name"))));
                }
                return data;
            }
            case "set_report":
            case "app_review": {
                JSONObject user = user(p);
                JSONObject row = copy(p, new JSONObject()).put("user_id", user == null ? null : user.get("id"));
                return one(store.insert(name.equals("set_report") ? "reports" : "reviews", row));
            }
            case "get_news":
                return ofShop("news", p);
            case "get_business_ad":
                return ofShop("business_ads", p);
            case "get_ad":
                return ofShop("ads", p);
            case "get_shop_multimedia":
                return ofShop("multimedia", p);
            case "get_off": {
                JSONArray data = new JSONArray();
                for (JSONObject offer : newest(store.where("offers", "shop_id", p.optInt("ShopId"))))
                    if (active(offer))
                        data.put(offer(offer));
                return data;
            }
            case "set_shop_news":
                return add("news", copy(p, new JSONObject()), "NewsUpdate");
            case "set_shop_bussiness_ad":
                return add("business_ads", copy(p, new JSONObject()), null);
            case "set_shop_ad":
                return add("ads", copy(p, new JSONObject()), null);
            case "set_shop_product_category":
                return add("product_categories", copy(p, new JSONObject()), null);
            case "set_shop_off": {
                JSONObject offer = copy(p, new JSONObject()).put("discount", number(p.optString("Discount")));
                return one(store.insert("offers", offer));
            }
            case "set_product": {
                JSONArray items = p.has("Products") ? p.getJSONArray("Products") : new JSONArray().put(p);
                JSONArray data = new JSONArray();
                for (int i = 0; i < items.length(); i++)
                    data.put(add("products", copy(items.getJSONObject(i), new JSONObject(), "Products")
                            .put("shop_id", p.optInt("ShopId")), i == 0 ? "PriceListUpdate" : null).get(0));
                return data;
            }
            case "set_shop_multimedia": {
                JSONArray items = p.getJSONArray("Multimedia");
                JSONArray data = new JSONArray();
                for (int i = 0; i < items.length(); i++)
                    data.put(add("multimedia", copy(items.getJSONObject(i), new JSONObject())
                            .put("shop_id", p.optInt("ShopId")), i == 0 ? "GalleryUpdate" : null).get(0));
                return data;
            }
            case "delete_multimedia": {
                JSONObject row = store.find("multimedia", p.optInt("MultimediaId"));
                if (row == null)
                    throw new Failure(NO_SUCH_DATA);
                store.rows("multimedia").remove(row);
                return one(row);
            }
            case "get_working_hours":
                return list(store.where("working_hours", "shop_id", p.optInt("ShopId")));
            case "set_working_hours": {
                int shopId = shop(p).getInt("id");
                store.rows("working_hours").removeAll(store.where("working_hours", "shop_id", shopId));
                JSONArray days = p.getJSONArray("WorkingHours");
                for (int i = 0; i < days.length(); i++)
                    store.insert("working_hours", copy(days.getJSONObject(i), new JSONObject()).put("shop_id", shopId));
                return list(store.where("working_hours", "shop_id", shopId));
            }
            case "get_product_category": {
                JSONArray data = new JSONArray();
                for (JSONObject category : store.where("product_categories", "shop_id", p.optInt("ShopId")))
                    if (active(category))
                        data.put(view(category).put("discount", discount(category.getInt("shop_id"), category.getInt("id")))
                                .put("products", products(category.getInt("id"))));
                return data;
            }
            case "get_product":
                return products(p.optInt("ProductCategoryId"));
            case "update_news":
                return update("news", "NewsId", p);
            case "update_ad":
                return update("ads", "AdId", p);
            case "update_bussiness_ad":
                return update("business_ads", "BussinessAdId", p);
            case "update_product":
                return update("products", "ProductId", p);
            case "update_product_category":
                return update("product_categories", "ProductCategoryId", p);
            case "update_shop":
                return one(copy(p, shop(p), "ShopId"));
            case "get_user_offs": {
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject offer : newest(store.rows("offers"))) {
                    JSONObject shop = store.find("shops", offer.getInt("shop_id"));
                    if (active(offer) && left(offer) > 0 && inCity(shop, p.optInt("CityId")))
                        items.add(new JSONObject().put("shop_id", shop.getInt("id")).put("shop_title", shop.opt("title"))
                                .put("shop_logo", shop.opt("logo")).put("off_id", offer.getInt("id")).put("off_title", offer.opt("title"))
                                .put("description", offer.opt("description")).put("photo", offer.opt("photo"))
                                .put("start_date", offer.opt("start_date")).put("end_date", offer.opt("end_date"))
                                .put("type", offer.opt("type")).put("discount", offer.optInt("discount"))
                                .put("created_at", offer.opt("created_at")).put("time_interval", left(offer)));
                }
                return byFollow(items, p.optInt("UserId"));
            }
            case "get_user_updates": {
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject update : newest(store.rows("feed"))) {
                    JSONObject shop = store.find("shops", update.getInt("shop_id"));
                    if (inCity(shop, p.optInt("CityId")))
                        items.add(view(update).put("shop_title", shop.opt("title")).put("shop_logo", shop.opt("logo")));
                }
                return byFollow(items, p.optInt("UserId"));
            }
            case "get_ads": {
                int lastId = arg.isEmpty() ? 0 : Integer.parseInt(arg);
                JSONArray data = new JSONArray();
                for (JSONObject ad : newest(store.rows("ads"))) {
                    JSONObject shop = store.find("shops", ad.getInt("shop_id"));
                    if (data.length() < PAGE && active(ad) && inCity(shop, p.optInt("CityId"))
                            && (lastId == 0 || ad.getInt("id") < lastId))
                        data.put(view(ad).put("shop", new JSONObject().put("logo", shop.opt("logo")).put("title", shop.opt("title"))));
                }
                return data;
            }
            default:
                return null;
        }
    }

    private JSONArray authentication(JSONObject p) throws JSONException {
        JSONObject user = user(p);
        boolean signed = user != null && p.has("Password") && user.optString("password").equals(p.optString("Password"));
        int users = store.where("users", "is_verified", true).size();
        JSONArray counts = new JSONArray();
        for (JSONObject city : store.rows("cities"))
            counts.put(new JSONObject().put("city_id", city.getInt("id")).put("title", city.optString("title"))
                    .put("count", shops(city.getInt("id")).size()));
        return one(new JSONObject().put("updates", list(store.rows("updates")))
                .put("shops", signed ? list(store.where("shops", "user_id", user.getInt("id"))) : new JSONArray())
                .put("version", list(store.rows("version")))
                .put("user_count", one(new JSONObject().put("user_count", users)))
                .put("shop_count", counts));
    }

    /** Rows newer than LastUpdate (fixed-width stamps compare as text), of CityId when it is above 0. */
    private JSONArray since(String table, JSONObject p) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject row : store.rows(table))
            if (row.optString("created_at").compareTo(p.optString("LastUpdate", "0")) > 0
                    && (p.optInt("CityId", 0) <= 0 || row.optInt("city_id") == p.optInt("CityId")))
                data.put(row);
        return data;
    }

    /**
     * The special shops of the city, made special after LastUpdate, at most ten; each row has its
     * own id (table top_ten, seeded for the seed's special shops), not the shop's.
     */
    private JSONArray topTen(JSONObject p) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject shop : shops(p.optInt("CityId", 0))) {
            String since = shop.optString("special_at", "");
            if (data.length() < PAGE && shop.optString("special_status").equals("Yes")
                    && since.compareTo(p.optString("LastUpdate", "0")) > 0)
                data.put(new JSONObject().put("id", topTenId(shop)).put("shop_id", shop.getInt("id"))
                        .put("city_id", shop.getInt("city_id")).put("user_id", shop.opt("user_id"))
                        .put("title", shop.optString("title")).put("latitude", shop.optString("latitude"))
                        .put("longitude", shop.optString("longitude")).put("logo", shop.optString("logo"))
                        .put("state", shop.optString("state")).put("fast_call", shop.optString("fast_call"))
                        .put("created_at", since).put("special_status", shop.optString("special_status"))
                        .put("has_off", running(shop) == null ? 0 : 1));
        }
        return data;
    }

    private int topTenId(JSONObject shop) throws JSONException {
        JSONObject row = store.first("top_ten", "shop_id", shop.getInt("id"));
        return (row != null ? row : store.insert("top_ten", new JSONObject().put("shop_id", shop.getInt("id")))).getInt("id");
    }

    private JSONArray shopInfo(JSONObject p) throws JSONException, Failure {
        JSONObject shop = shop(p);
        if (!active(shop))
            throw new Failure(INACTIVE_MARKET);
        JSONObject info = view(shop).put("follower_count", store.where("follows", "shop_id", shop.getInt("id")).size())
                .put("is_followed", follow(p.optInt("UserId"), shop) == null ? 0 : 1);
        JSONObject owner = store.find("users", shop.optInt("user_id", -1));
        if (owner != null)
            info.put("user_name", owner.optString("name"));
        for (JSONObject day : store.where("working_hours", "shop_id", shop.getInt("id")))
            if (day.optString("type").equals("24Hour"))
                info.put("working_hours_type", "24Hour");
        JSONArray subcategories = new JSONArray();
        JSONArray ids = shop.optJSONArray("subcategories");
        for (int i = 0; ids != null && i < ids.length(); i++)
            subcategories.put(new JSONObject().put("id", ids.getInt(i)));
        JSONObject offer = running(shop);
        return one(new JSONObject().put("ShopInfo", one(info)).put("ShopSubcategories", subcategories)
                .put("RecentOff", offer == null ? new JSONArray() : one(offer(offer)))
                .put("Features", new JSONObject().put("Normal", features(shop, "Normal")).put("Advance", features(shop, "Advance"))));
    }

    /** The feature ids that the plans of this type give the shop's subcategories. */
    private JSONArray features(JSONObject shop, String type) throws JSONException {
        Set<String> ids = new LinkedHashSet<>();
        JSONArray subcategories = shop.optJSONArray("subcategories");
        for (int i = 0; subcategories != null && i < subcategories.length(); i++)
            for (JSONObject plan : store.where("plans", "shop_subcategory_id", subcategories.getInt(i)))
                if (plan.optString("type").equals(type))
                    ids.addAll(Arrays.asList(plan.optString("plan_feature").split("-")));
        return new JSONArray(ids);
    }

    private JSONArray search(JSONObject p, boolean simple, int page) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray wanted = p.optJSONArray("CategoryId");
        String filter = p.optString("Filter");
        for (JSONObject shop : shops(p.optInt("CityId", 0))) {
            String phones = shop.optString("phone1") + " " + shop.optString("phone2") + " " + shop.optString("phone3")
                    + " " + shop.optString("mobile1") + " " + shop.optString("mobile2");
            boolean categoryMatch = wanted == null || wanted.length() == 0;
            JSONArray own = shop.optJSONArray("subcategories");
            for (int i = 0; !categoryMatch && i < wanted.length(); i++)
                for (int j = 0; own != null && j < own.length(); j++)
                    categoryMatch |= own.getInt(j) == wanted.getJSONObject(i).optInt("Id");
            boolean match = simple ? shop.optString("title").contains(p.optString("Input"))
                    : shop.optString("title").contains(p.optString("Title")) && phones.contains(p.optString("Mobile"))
                    && categoryMatch && !(filter.equals("hasOwner") && !shop.has("user_id"))
                    && !(filter.equals("noOwner") && shop.has("user_id"));
            if (match)
                found.add(shop);
        }
        List<JSONObject> sorted = sortByDistance(found, p);
        return cards(sorted.subList(Math.min(page * PAGE, sorted.size()), Math.min((page + 1) * PAGE, sorted.size())), p);
    }

    private List<JSONObject> sortByDistance(List<JSONObject> shops, final JSONObject p) {
        List<JSONObject> sorted = new ArrayList<>(shops);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byDistance = Integer.compare(distance(a, p), distance(b, p));
                return byDistance != 0 ? byDistance : Integer.compare(a.optInt("id"), b.optInt("id"));
            }
        });
        return sorted;
    }

    /** Shop rows as the search screens read them. */
    private JSONArray cards(List<JSONObject> shops, JSONObject p) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject shop : shops) {
            JSONObject card = new JSONObject();
            for (String key : new String[]{"id", "title", "user_id", "fast_call", "latitude", "longitude", "special_status", "logo"})
                card.put(key, shop.opt(key));
            data.put(card.put("distance", distance(shop, p)).put("has_off", running(shop) == null ? 0 : 1));
        }
        return data;
    }

    /** Metres from the Latitude/Longitude sent to the shop, 0 when either is not a number. */
    private static int distance(JSONObject shop, JSONObject p) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(p.optString("Latitude")));
            double lat2 = Math.toRadians(Double.parseDouble(shop.optString("latitude")));
            double dLat = lat2 - lat1;
            double dLng = Math.toRadians(Double.parseDouble(shop.optString("longitude")) - Double.parseDouble(p.optString("Longitude")));
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A factor for what register_market or set_special_shop buys, priced from the plans. */
    private JSONArray factor(JSONObject p, int userId) throws JSONException, Failure {
        JSONObject factor = copy(p, new JSONObject(), "Price").put("user_id", userId).put("payment_status", "NotPayed");
        String type = p.optString("PaymentType");
        if (!type.equals("NewMarket") && shop(p).has("user_id") && type.equals("ExistMarket"))
            throw new Failure(TAKEN_MARKET);
        int price = 0;
        if (type.equals("Special"))
            price = number(store.specialPrice);
        else
            for (String id : p.optString("SubCategories").split("-"))
                for (JSONObject plan : store.where("plans", "shop_subcategory_id", id))
                    if (plan.optString("type").equals(p.optString("PlanType")))
                        price += number(plan.optString("price"));
        store.insert("factors", factor.put("price", String.valueOf(price)));
        return one(new JSONObject().put("resNum", factor.getInt("id")));
    }

    /** The payment page: shows the factor, which can only be unpaid here. */
    private String factorPage(String jws) throws JSONException {
        String[] parts = jws.split("\\.");
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        JSONObject factor;
        synchronized (store) {
            factor = store.find("factors", claims.optInt("FactorId"));
        }
        return "<html><body><h3>Factor " + claims.optString("FactorId") + "</h3>" + (factor == null ? "<p>No such factor</p>"
                : "<p>Price: " + factor.optString("price") + "</p><p>payment_status: " + factor.optString("payment_status") + "</p>")
                + "<p>Billing stand-in: no payment can be made here.</p></body></html>";
    }

    private JSONArray products(int categoryId) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject product : store.where("products", "product_category_id", categoryId))
            if (active(product))
                data.put(view(product).put("discount", discount(product.getInt("shop_id"), categoryId)));
        return data;
    }

    /** The discount that the shop's running offer gives a product category. */
    private int discount(int shopId, int categoryId) throws JSONException {
        JSONObject offer = running(store.find("shops", shopId));
        if (offer != null && offer.optString("type").equals("All"))
            return offer.optInt("discount");
        JSONArray categories = offer == null ? null : offer.optJSONArray("product_categories");
        for (int i = 0; categories != null && i < categories.length(); i++)
            if (categories.getJSONObject(i).optInt("Id") == categoryId)
                return number(categories.getJSONObject(i).optString("Discount"));
        return 0;
    }

    /** The shop's offer that runs now, or null. */
    private JSONObject running(JSONObject shop) {
        for (JSONObject offer : newest(store.where("offers", "shop_id", shop.optInt("id"))))
            if (active(offer) && left(offer) > 0)
                return offer;
        return null;
    }

    private static JSONObject offer(JSONObject offer) throws JSONException {
        return view(offer).put("time_interval", left(offer));
    }

    /** Milliseconds left of a running offer (the countdown of CustomCounter), else 0. */
    private static long left(JSONObject offer) {
        long now = System.currentTimeMillis();
        try {
            long start = Long.parseLong(offer.optString("start_date"));
            long end = Long.parseLong(offer.optString("end_date"));
            return start <= now && now < end ? end - now : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JSONArray ofShop(String table, JSONObject p) {
        JSONArray data = new JSONArray();
        for (JSONObject row : newest(store.where(table, "shop_id", p.optInt("ShopId"))))
            if (active(row))
                data.put(row);
        return data;
    }

    /** Stores a row; a type puts it on the feed of shop updates as well. */
    private JSONArray add(String table, JSONObject row, String feedType) throws JSONException {
        store.insert(table, row);
        if (feedType != null)
            store.insert("feed", new JSONObject().put("shop_id", row.optInt("shop_id")).put("type", feedType)
                    .put("title", row.opt("title")).put("description", row.opt("description"))
                    .put("photo", row.has("thumbnail") ? row.opt("thumbnail") : row.opt("photo")));
        return one(row);
    }

    private JSONArray update(String table, String idKey, JSONObject p) throws JSONException, Failure {
        JSONObject row = store.find(table, p.optInt(idKey));
        if (row == null)
            throw new Failure(NO_SUCH_DATA);
        return one(copy(p, row, idKey, "ShopId"));
    }

    /** Splits items into Data[0].Followed and .UnFollowed by whether the user follows their shop. */
    private JSONArray byFollow(List<JSONObject> items, int userId) throws JSONException {
        JSONArray followed = new JSONArray(), unFollowed = new JSONArray();
        for (JSONObject item : items) {
            boolean follows = follow(userId, store.find("shops", item.getInt("shop_id"))) != null;
            (follows ? followed : unFollowed).put(item.put("is_followed", follows ? 1 : 0));
        }
        return one(new JSONObject().put("Followed", followed).put("UnFollowed", unFollowed));
    }

    private JSONObject follow(int userId, JSONObject shop) {
        for (JSONObject follow : store.where("follows", "user_id", userId))
            if (follow.optInt("shop_id") == shop.optInt("id"))
                return follow;
        return null;
    }

    /** Active shops, of the city when cityId is above 0. */
    private List<JSONObject> shops(int cityId) {
        List<JSONObject> shops = new ArrayList<>();
        for (JSONObject shop : store.rows("shops"))
            if (inCity(shop, cityId))
                shops.add(shop);
        return shops;
    }

    private static boolean inCity(JSONObject shop, int cityId) {
        return active(shop) && (cityId <= 0 || shop.optInt("city_id") == cityId);
    }

    /** The categories (parents) of the shop's subcategories. */
    private Set<Integer> categories(JSONObject shop) throws JSONException {
        Set<Integer> categories = new LinkedHashSet<>();
        JSONArray ids = shop.optJSONArray("subcategories");
        for (int i = 0; ids != null && i < ids.length(); i++)
            categories.add(store.find("subcategories", ids.getInt(i)).getInt("shop_category_id"));
        return categories;
    }

    private JSONObject shop(JSONObject p) throws Failure {
        JSONObject shop = store.find("shops", p.optInt("ShopId"));
        if (shop == null)
            throw new Failure(NO_SUCH_DATA);
        return shop;
    }

    private JSONObject user(JSONObject p) {
        return store.first("users", "mobile", p.optString("Mobile"));
    }

    private JSONObject known(JSONObject p) throws Failure {
        JSONObject user = user(p);
        if (user == null)
            throw new Failure(UNKNOWN_USER);
        return user;
    }

    private JSONObject signedInUser(JSONObject p) throws Failure {
        JSONObject user = user(p);
        if (user == null || !user.optString("password").equals(p.optString("Password")))
            throw new Failure(INVALID_USER_PASS);
        return user;
    }

    /** The user as /login and /verification answer: with the user's shops. */
    private JSONObject signedIn(JSONObject user) throws JSONException {
        return view(user).put("shops", list(store.where("shops", "user_id", user.getInt("id"))));
    }

    private JSONArray sendCode(JSONObject user) throws JSONException {
        user.put("verification_code", String.format(Locale.ROOT, "%05d", random.nextInt(100000)));
        sms(user, "verification code " + user.getString("verification_code"));
        return one(new JSONObject().put("mobile", user.optString("mobile")));
    }

    private static void sms(JSONObject user, String text) {
        System.out.println("[stand-in SMS to " + user.optString("mobile") + "] " + text);
    }

    private static boolean active(JSONObject row) {
        return row != null && row.optString("state").equals("Active");
    }

    /** Copies request keys into a row under the app's key names: ShopId to shop_id, FastCall to fast_call. */
    static JSONObject copy(JSONObject from, JSONObject to, String... skip) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!NOT_COPIED.contains(key) && !Arrays.asList(skip).contains(key))
                to.put(key.replaceAll("(?<=.)([A-Z])", "_$1").toLowerCase(Locale.ROOT), from.get(key));
        }
        return to;
    }

    private static int number(String text) {
        try {
            return (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<JSONObject> newest(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(b.optInt("id"), a.optInt("id"));
            }
        });
        return sorted;
    }

    private static JSONObject view(JSONObject row) throws JSONException {
        return new JSONObject(row.toString());
    }

    private static JSONArray list(List<JSONObject> rows) {
        return new JSONArray(rows);
    }

    private static JSONArray one(JSONObject row) {
        return new JSONArray().put(row);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
