package com.syretor.address.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server database: in-memory tables of rows kept as JSON objects under the
 * key names the app reads (users, installs, shops, follows, messages, reports, reviews, news,
 * business_ads, ads, offers, product_categories, products, multimedia, working_hours, factors,
 * feed, and the seeded cities, categories, subcategories, features, plans, top_ten, posters,
 * updates, version). It starts from seed.json, where "{files}" stands for the file server's
 * address and "{days+N}" / "{days-N}" for the time N days from the start, in milliseconds (an offer
 * lasts at most 99 days, so a running seed offer needs dates near today).
 */
public class Store {

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    final String specialPrice;

    Store(String seedText, String filesUrl) throws JSONException {
        Matcher days = Pattern.compile("\\{days([+-]\\d+)\\}").matcher(seedText.replace("{files}", filesUrl));
        StringBuffer text = new StringBuffer();
        while (days.find())
            days.appendReplacement(text, String.valueOf(System.currentTimeMillis() + Long.parseLong(days.group(1)) * 86400000L));
        days.appendTail(text);
        JSONObject seed = new JSONObject(text.toString());
        specialPrice = seed.optString("special_price", "0");
        Iterator<String> keys = seed.keys();
        while (keys.hasNext()) {
            String table = keys.next();
            JSONArray array = seed.optJSONArray(table);
            for (int i = 0; array != null && i < array.length(); i++)
                insert(table, array.getJSONObject(i));
        }
    }

    /** The rows of a table, live; an unknown table is created empty. */
    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> rows = tables.get(table);
        if (rows == null)
            tables.put(table, rows = new ArrayList<>());
        return rows;
    }

    /** Adds a row, giving it the next id, and created_at and state when it has none. */
    public synchronized JSONObject insert(String table, JSONObject row) throws JSONException {
        int id = row.has("id") ? row.getInt("id") : (lastIds.containsKey(table) ? lastIds.get(table) : 0) + 1;
        lastIds.put(table, Math.max(id, lastIds.containsKey(table) ? lastIds.get(table) : 0));
        row.put("id", id);
        if (!row.has("created_at"))
            row.put("created_at", now());
        if (!row.has("state"))
            row.put("state", "Active");
        rows(table).add(row);
        return row;
    }

    public synchronized JSONObject find(String table, int id) {
        for (JSONObject row : rows(table))
            if (row.optInt("id") == id)
                return row;
        return null;
    }

    /** Rows whose key holds the value (compared as text, so 3 and "3" match). */
    synchronized List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(table))
            if (String.valueOf(value).equals(row.optString(key, null)))
                found.add(row);
        return found;
    }

    synchronized JSONObject first(String table, String key, Object value) {
        List<JSONObject> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis());
    }
}
