/*
 * Gathers the string constants used as attribute names and values, so other code refers to one
 * shared field instead of repeating a literal. Every field is a public static final String set
 * from a literal, which makes it a compile-time constant: the text is copied into each class that
 * uses it, so a changed value only takes effect where those classes are recompiled. The class
 * holds no state and no methods, and nothing checks that two values differ.
 */
package com.syretor.address.webservice;

/**
 * Only static fields are declared, so no instance is needed to read any of them.
 */
public class Attrs {

    // attrs names
    public static final String ID = "id";
    public static final String MESSAGE = "message";
    /**
     * The text here is exactly "version_lable"; editing it changes the key for every user of this
     * constant at once, and each of them must agree on the same spelling.
     */
    public static final String VERSION_LABEL = "version_lable";
    public static final String VERSION_CODE = "version_code";
    public static final String DAY = "day";
    public static final String PRICE = "price";
    public static final String MOBILE = "mobile";
    public static final String EMAIL = "email";
    public static final String SHOP_TITLE = "shop_title";
    public static final String SHOP_ID = "shop_id";
    public static final String SHOP_CATEGORY_ID = "shop_category_id";
    public static final String SHOP_SUBCATEGORY_ID = "shop_subcategory_id";
    public static final String CITY_ID = "city_id";
    public static final String CITY_TITLE = "city_title";
    public static final String ABOUT_SHOP = "about_shop";
    /**
     * Numbered contact keys run 1 to 3 for both mobile and phone; each number is its own separate
     * string, so adding a fourth needs a new constant.
     */
    public static final String MOBILE1 = "mobile1";
    public static final String MOBILE2 = "mobile2";
    public static final String MOBILE3 = "mobile3";
    public static final String PHONE1 = "phone1";
    public static final String PHONE2 = "phone2";
    public static final String PHONE3 = "phone3";
    public static final String TELEGRAM = "telegram";
    public static final String INSTAGRAM = "instagram";
    public static final String WEBSITE = "website";
    public static final String STATE = "state";
    public static final String TIME_INTERVAL = "time_interval";
    public static final String ADDRESS = "address";
    public static final String DISCOUNT = "discount";
    public static final String OFF_TITLE = "off_title";
    public static final String OFF_DESCRIPTION = "off_description";
    public static final String PLAN_TYPE = "plan_type";
    public static final String FAST_CALL = "fast_call";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String PHOTO = "photo";
    public static final String VERIFICATION_CODE = "verification_code";

    public static final String COVER = "cover";
    public static final String DISTANCE = "distance";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String TITLE = "title";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String LOGO = "logo";
    public static final String PASSWORD = "password";
    public static final String VERSION = "version";
    public static final String FILE = "file";
    public static final String URL = "url";
    public static final String SENDER_ID = "sender_id";
    public static final String USER_NAME = "user_name";

    public static final String TABLE_NAME = "table_name";

    public static final String PRODUCT_CATEGORY_ID = "product_category_id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String PRODUCTS = "products";

    public static final String SPECIAL_STATUS = "special_status";
    public static final String IS_VERIFIED = "is_verified";
    public static final String NOTIFICATION_ENABLED = "notification_enabled";

    public static final String FILE_URL = "file_url";
    public static final String THUMBNAIL = "thumbnail";
    public static final String TYPE = "type";


    // attrs values

    public static final String SHOP_INFO = "ShopInfo";
    /**
     * Values from here mix styles: PascalCase such as "ShopSubcategories", camelCase such as
     * "subCategories" and "resNum", and snake_case such as "has_off". String equality is
     * case-sensitive, so each must be used exactly as written.
     */
    public static final String SHOP_SUBCATEGORIES = "ShopSubcategories";
    public static final String FOLLOWED = "Followed";
    public static final String UN_FOLLOWED = "UnFollowed";
    public static final String DATA = "Data";
    public static final String ADVANCE = "Advance";
    public static final String NORMAL = "Normal";
    public static final String ERROR_CODE = "ErrorCode";
    public static final String PLAN = "Plan";
    /**
     * PLAN_FEATURE is "plan_feature" while PLAN_FEATURES is "PlanFeatures", so the singular and
     * plural differ in case and underscore, not only in the trailing s.
     */
    public static final String PLAN_FEATURE = "plan_feature";
    public static final String FEATURES = "Features";
    public static final String PLAN_FEATURES = "PlanFeatures";
    public static final String RECENT_OFF = "RecentOff";
    public static final String COUNT = "count";
    public static final String FAX = "fax";
    public static final String CATEGORIES = "categories";
    public static final String SUBCATEGORIES = "subCategories";
    public static final String SHOPS = "shops";
    public static final String HAS_OFF = "has_off";
    public static final String SHOP_LOGO = "shop_logo";
    public static final String OFF_PHOTO = "off_photo";
    public static final String OFF_DISCOUNT = "off_discount";
    public static final String OFF_TYPE = "off_type";
    public static final String OFF_ID = "off_id";
    public static final String SHOP = "shop";
    public static final String USER = "user";
    public static final String OFF_START_DATE = "off_start_date";
    public static final String OFF_END_DATE = "off_end_date";
    public static final String UPDATES = "updates";
    public static final String USER_ID = "user_id";
    public static final String PAYMENT_STATUS = "payment_status";
    /**
     * The field is named WORKING_HOUR_TYPE but its text is "working_hours_type"; the quoted plural
     * is what lookups use.
     */
    public static final String WORKING_HOUR_TYPE = "working_hours_type";
    public static final String STATICS = "statics";
    public static final String FOLLOWER_COUNT = "follower_count";
    public static final String FOLLOW_COUNT = "follow_count";
    public static final String USER_COUNT = "user_count";
    public static final String SHOP_COUNT = "shop_count";
    public static final String IS_FOLLOWED = "is_followed";
    public static final String RES_NUM = "resNum";
}
