/*
 * Posts JSON to the server at StandIns.serverUrl() and checks the rules the app relies on: error
 * codes for a wrong verification code or password, a factor that stays unpaid, page sizes of
 * search and ads, and polyline encoding. The server is started once for the class and stopped
 * after it, so every test sees the others' writes. For example, the ad paging test adds to the ads
 * that shop 1 already has. post sends a body, requires HTTP 200 and parses the reply as JSON.
 */
package com.syretor.address.standin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The stand-in server's own rules that jobs rest on: sign-up codes and passwords, unpaid factors,
 * paging; and the polyline the map stand-in draws with.
 */
public class StandInsTest {

    /**
     * A single server for the whole class.
     */
    @BeforeClass
    public static void start() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        StandIns.stop();
    }

    @Test
    public void wrongVerificationCodeOrPasswordFailsWithTheAppsErrorCode() throws Exception {
        String mobile = "09350000001";
        assertTrue(post("/sign_up", new JSONObject().put("DeviceId", "t").put("Name", "Test").put("Mobile", mobile)
                .put("CityId", 1).put("Email", "t@example.com").put("Password", "secret1")).getBoolean("Result"));
        // The expected code is read from the server's store, because the sign-up reply does not
        // carry it.
        String code = StandIns.store().first("users", "mobile", mobile).getString("verification_code");

        JSONObject wrongCode = post("/verification", new JSONObject().put("Mobile", mobile)
                .put("VerificationCode", code.equals("00000") ? "11111" : "00000"));
        assertFalse(wrongCode.getBoolean("Result"));
        assertEquals(4, wrongCode.getInt("ErrorCode")); // invalidVerificationCode
        JSONObject verified = post("/verification", new JSONObject().put("Mobile", mobile).put("VerificationCode", code));
        assertTrue(verified.getJSONArray("Data").getJSONObject(0).getBoolean("is_verified"));

        JSONObject wrongPassword = post("/login", new JSONObject().put("Mobile", mobile).put("Password", "secret2"));
        assertFalse(wrongPassword.getBoolean("Result"));
        assertEquals(9, wrongPassword.getInt("ErrorCode")); // invalidUserPass
        JSONObject signedIn = post("/login", new JSONObject().put("Mobile", mobile).put("Password", "secret1"));
        // The login reply's first data row is the user, with the password just verified.
        assertEquals("secret1", signedIn.getJSONArray("Data").getJSONObject(0).getString("password"));
    }

    @Test
    public void anUnpaidFactorStaysUnpaid() throws Exception {
        // shop 4 of the seed has no owner; user 09121111111 is in the seed
        int factorId = post("/register_market/", new JSONObject().put("Mobile", "09121111111").put("Password", "123456")
                .put("SubCategories", "1").put("PaymentType", "ExistMarket").put("PlanType", "Normal").put("ShopId", 4)
                .put("Price", "50000")).getJSONArray("Data").getJSONObject(0).getInt("resNum");

        // the payment page the app opens, with the claims of Common.showPaymentGetway
        String claims = "{\"DeviceId\":\"t\",\"FactorId\":\"" + factorId + "\"}";
        // The URL-safe alphabet without padding keeps each part usable inside a URL path.
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        // Joins header, claims and a fixed signature part with dots into the three-part token the
        // payment page takes as its path.
        String jws = base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        HttpURLConnection page = (HttpURLConnection) new URL(StandIns.serverUrl() + "/get_factor/" + jws).openConnection();
        // The page opens with status 200 and shows the factor as NotPayed.
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(Api.readAll(in), StandardCharsets.UTF_8).contains("NotPayed"));
        }

        // Nothing pays the factor, so its status stays NotPayed and shop 4 still has no user_id.
        JSONObject status = post("/get_factor_status", new JSONObject().put("Mobile", "09121111111").put("FactorId", factorId));
        assertEquals("NotPayed", status.getJSONArray("Data").getJSONObject(0).getString("payment_status"));
        JSONObject shop = post("/get_shop_info", new JSONObject().put("ShopId", 4).put("UserId", 1))
                .getJSONArray("Data").getJSONObject(0).getJSONArray("ShopInfo").getJSONObject(0);
        assertTrue(shop.isNull("user_id"));
    }

    @Test
    public void searchPagesByIndexAndRecruitmentAdsByLastId() throws Exception {
        // the seed has 12 active shops in city 1
        JSONObject kerman = new JSONObject().put("CityId", 1).put("Input", "").put("Latitude", "30.28").put("Longitude", "57.08");
        // Twelve shops in pages of ten: page index 0 returns 10 and index 1 returns 2.
        assertEquals(10, post("/simple_search/0", kerman).getJSONArray("Data").length());
        assertEquals(2, post("/simple_search/1", kerman).getJSONArray("Data").length());
        JSONArray first = post("/advance_search/0", kerman).getJSONArray("Data");
        JSONArray second = post("/advance_search/1", kerman).getJSONArray("Data");
        assertEquals(10, first.length());
        assertEquals(2, second.length());
        // No shop on the first page is the one on the second page.
        for (int i = 0; i < first.length(); i++)
            assertTrue(first.getJSONObject(i).getInt("id") != second.getJSONObject(0).getInt("id"));

        // 12 new ads of shop 1 (city 1) and the seed's one: 10, then 3 older than the last one seen
        for (int i = 0; i < 12; i++)
            post("/set_shop_ad", new JSONObject().put("ShopId", 1).put("UserId", 1).put("Title", "ad " + i).put("Description", "d"));
        // An empty mobile asks for the city's ads without a signed-in user.
        JSONObject city = new JSONObject().put("Mobile", "").put("CityId", 1);
        JSONArray page = post("/get_ads/0", city).getJSONArray("Data");
        assertEquals(10, page.length());
        int lastId = page.getJSONObject(9).getInt("id");
        // The next page is asked for by the last id seen, giving the remaining 3 of the 13 ads,
        // each older than that id.
        JSONArray next = post("/get_ads/" + lastId, city).getJSONArray("Data");
        assertEquals(3, next.length());
        assertTrue(next.getJSONObject(0).getInt("id") < lastId);
    }

    @Test
    public void routeIsTheStandardEncodedPolyline() {
        // the example of the encoded polyline format's description
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", Directions.encode(new double[]{38.5, -120.2},
                new double[]{40.7, -120.95}, new double[]{43.252, -126.453}));
    }

    /**
     * Sends body as UTF-8 JSON, fails the test on any status other than 200, and parses the reply.
     */
    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StandIns.serverUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(Api.readAll(in), StandardCharsets.UTF_8));
        }
    }
}
