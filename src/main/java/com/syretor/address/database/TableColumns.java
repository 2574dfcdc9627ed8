/*
 * Holds the table and column names of the app's database tables as string constants, grouped into
 * one nested class per table. Each value is the literal name wherever its constant is used.
 * Changing one value therefore renames that table or column in every place that references it.
 * Several classes reuse the same column texts, such as id, title and state, so callers qualify
 * them by table, for example TableCity.ID against TablePoster.ID.
 */
package com.syretor.address.database;

public class TableColumns {

    /**
     * The nested classes are inner, not static, classes. They still compile because they hold only
     * constant strings, which Java allows as static members of an inner class. They are reached
     * through the class name, and no instance of the outer or inner class is ever needed.
     */
    public class TableCity {
        public static final String TABLE_NAME = "city";

        public static final String ID = "id";

        public static final String TITLE = "title";

        public static final String SHOP_COUNT = "shop_count";

    }

    public class TableProvince {
        /**
         * The province table's name is the text state. The same text is a column name in
         * categories, subcategories, plans, posters and top_ten. Only the class a constant sits in
         * tells which one is meant.
         */
        public static final String TABLE_NAME = "state";

        public static final String ID = "id";

        public static final String TITLE = "title";
    }

    /**
     * Notification rows keep shop fields and off_ prefixed offer fields side by side in one table.
     * They also hold flag columns such as notification_enabled, is_follow and seen.
     */
    public class TableNotification {
        public static final String TABLE_NAME = "notification";

        public static final String ID = "id";

        public static final String TITLE = "title";

        public static final String DESCRIPTION = "description";

        public static final String OFF_TIME_INTERVAL = "off_time_interval";

        public static final String PHOTO = "photo";

        public static final String SHOP_LOGO = "shop_logo";

        public static final String SHOP_TITLE = "shop_title";

        public static final String OFF_TITLE = "off_title";

        public static final String OFF_DESCRIPTION = "off_description";

        public static final String SHOP_ID = "shop_id";

        public static final String SHOP_CATEGORY_ID = "shop_category_id";

        public static final String USER_ID = "user_id";

        public static final String NOTIFICATION_ID = "notification_id";

        public static final String TYPE = "type";

        public static final String NOTIFICATION_ENABLED = "notification_enabled";

        public static final String IS_FOLLOW = "is_follow";

        public static final String CREATED_AT = "created_at";

        public static final String OFF_DISCOUNT = "off_discount";

        public static final String OFF_START_DATE = "off_start_date";

        public static final String SENDER_ID = "sender_id";

        public static final String OFF_TYPE = "off_type";

        public static final String OFF_PHOTO = "off_photo";

        public static final String OFF_END_DATE = "off_end_date";

        public static final String SEEN = "seen";
    }

    public class TableCategories {
        public static final String TABLE_NAME = "categories";

        public static final String ID = "id";

        public static final String TITLE = "title";

        public static final String PHOTO = "photo";

        public static final String UPDATED_AT = "updated_at";

        public static final String STATE = "state";
    }

    /**
     * Subcategories call their label column name rather than title. They carry shop_category_id, a
     * column text also used by the notification and plan tables.
     */
    public class TableSubCategories {
        public static final String TABLE_NAME = "subcategories";

        public static final String ID = "id";

        public static final String NAME = "name";

        public static final String SHOP_CATEGORY_ID = "shop_category_id";

        public static final String UPDATED_AT = "updated_at";

        public static final String STATE = "state";
    }

    public class TableFeature {
        public static final String TABLE_NAME = "features";

        public static final String ID = "id";

        public static final String TITLE = "title";
    }

    /**
     * Plans keep their feature data in a plan_feature column of their own table, next to type,
     * price and shop_category_id.
     */
    public class TablePlan {
        public static final String TABLE_NAME = "plans";

        public static final String ID = "id";

        public static final String TYPE = "type";

        public static final String PRICE = "price";

        public static final String SHOP_CATEGORY_ID = "shop_category_id";

        public static final String CREATED_AT = "created_at";

        public static final String PLAN_FEATURE = "plan_feature";

        public static final String STATE = "state";
    }

    public class TablePoster {
        public static final String TABLE_NAME = "posters";

        public static final String ID = "id";

        public static final String PHOTO = "photo";

        public static final String URL = "url";

        public static final String SHOP_ID = "shop_id";

        public static final String USER_ID = "user_id";

        public static final String CITY_ID = "city_id";

        public static final String CREATED_AT = "created_at";

        public static final String UPDATED_AT = "updated_at";

        public static final String STATE = "state";
    }

    /**
     * top_ten rows repeat shop details such as shop_title and photo. They also add latitude and
     * longitude plus the fast_call, has_off and special_status columns.
     */
    public class TableTopTen {
        public static final String TABLE_NAME = "top_ten";

        public static final String ID = "id";

        public static final String SHOP_TITLE = "shop_title";

        public static final String PHOTO = "photo";

        public static final String CREATED_AT = "created_at";

        public static final String SPECIAL_STATUS = "special_status";

        public static final String SHOP_ID = "shop_id";

        public static final String USER_ID = "user_id";

        public static final String CITY_ID = "city_id";

        public static final String FAST_CALL = "fast_call";

        public static final String HAS_OFF = "has_off";

        public static final String STATE = "state";

        public static final String LATITUDE = "latitude";

        public static final String LONGITUDE = "longitude";
    }

    public class TableUpdate {
        /**
         * In this class the table's own name is kept under _TABLE_NAME, because TABLE_NAME is
         * already taken by a column.
         */
        public static final String _TABLE_NAME = "updates";

        public static final String ID = "id";

        /**
         * This TABLE_NAME is a column called table_name, not the name of the updates table. Using
         * it where _TABLE_NAME is meant would target a table called table_name.
         */
        public static final String TABLE_NAME = "table_name";

        public static final String UPDATED_AT = "updated_at";
    }
}
