/*
 * Groups the app's fixed choice sets as nested enums. Most constants carry a string or int code,
 * set in the constructor and read back through getValue. A few enums carry no code, so only the
 * constant name and ordinal tell their constants apart. Week is the exception: it reads localized
 * day names from G.resources when the enum is first used, so it depends on G.initializeApp having
 * already run.
 */
package com.syretor.address.app;

import com.syretor.address.R;

public class Enums {

    /**
     * Each feature carries a decimal string code from "1" to "12" in declaration order, one more
     * than its ordinal. For example, NEWS has ordinal 9 and code "10", so the code and the ordinal
     * must not be mixed up.
     */
    public enum PlanFeatures {
        UPLOAD_FILE("1"),
        FAST_CALL("2"),
        POSTER("3"),
        LOGO("4"),
        DEFINE_PRODUCT("5"),
        GALLERY("6"),
        ADS("7"),
        CREATE_BUSINESS_AD("8"),
        CREATE_OFF("9"),
        NEWS("10"),
        ABOUT_US("11"),
        WORKING_HOURS("12");

        String value;
        PlanFeatures (String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    /**
     * The string from getValue differs from the constant name (EXIST_MARKET versus "ExistMarket"),
     * and PaymentType.valueOf accepts only constant names. Turning a received string back into a
     * constant therefore means comparing it with getValue of each constant; the same holds for the
     * other string-coded enums here.
     */
    public enum PaymentType {
        EXIST_MARKET("ExistMarket"),
        NEW_MARKET("NewMarket"),
        SPECIAL("Special");
        String value;
        PaymentType (String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    public enum PaymentStatus {
        OK("OK"),
        NOK("NOK"),
        NOT_PAYED("NotPayed");

        String value;
        PaymentStatus (String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    public enum SearchFilter {
        ALL("all"),
        HAS_OWNER("hasOwner"),
        NO_OWNER("noOwner");

        String value;
        SearchFilter (String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    /**
     * Each int code equals the constant's ordinal: NOT_EXIST 0, NOT_BUY 1, BUY 2.
     */
    public enum FeatureView {
        NOT_EXIST (0),
        NOT_BUY (1),
        BUY (2);

        int value;
        FeatureView (int value){
            this.value = value;
        }
        public int getValue(){
            return value;
        }
    }

    public enum PlanType {
        NORMAL("Normal"),
        ADVANCE ("Advance");

        String value;
        PlanType (String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    /**
     * Most codes match the constant name exactly, but POSTER maps to "Poster". String.equals is
     * case-sensitive, so the code must be compared as written.
     */
    public enum UpdateTableName{
        ShopCategory("ShopCategory"),
        ShopSubCategory("ShopSubCategory"),
        Top10("Top10"),
        SpecialShop("SpecialShop"),
        POSTER("Poster");

        String value;
        UpdateTableName (String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    /**
     * The single prefix ends with a hyphen, so any text appended to it follows the hyphen
     * directly.
     */
    public enum FtpFinalFolderPrefix{
        MARKET("market-");

        String value;
        FtpFinalFolderPrefix(String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    public enum UpdateMode {
        AD(0),
        GALLERY(1),
        PRICE_LIST(2);

        /**
         * Unlike most enums in this class, the code is private and final, so it cannot change
         * after construction.
         */
        private final int value;

        UpdateMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FollowType {
        FOLLOW ("Follow"),
        UNFOLLOW ("UnFollow");

        String value;
        FollowType (String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    public enum GalleryType {
        PHOTO ("Photo"),
        VIDEO ("Video");

        String value;
        GalleryType (String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    public enum StateMode {
        ACTIVE("Active"),
        INACTIVE("Inactive");

        String value;

        StateMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Only NOTIFICATION's code starts lowercase ("notificationList"); the other codes start
     * uppercase. Because comparison is case-sensitive, each string must be matched exactly as
     * written.
     */
    public enum NotificationTarget {
        NOTIFICATION ("notificationList"),
        WALL ("Wall"),
        OFF ("OffList"),
        MESSAGE ("MessageList"),
        UPDATE ("UpdateList"),
        PRICE_LIST ("PriceList"),
        GALLERY ("Gallery"),
        NEWS_UPDATE ("NewsUpdate"),
        GUILD ("GuildList"),
        HOME ("Home");

        String value;
        NotificationTarget (String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    /**
     * Several codes differ from the constant name; for example, WALL_UPDATE sends "ProfileUpdate".
     * NEWS_UPDATE shares the string "NewsUpdate" with NotificationTarget.NEWS_UPDATE, but the two
     * are separate types and cannot be used for each other.
     */
    public enum NotificationMode {
        ALL ("All"),
        WALL_UPDATE ("ProfileUpdate"),
        CATEGORY ("Category"),
        OWNERS ("Owners"),
        NON_OWNERS ("NonOwners"),
        OFF_UPDATE ("OffUpdate"),
        OFF ("Off"),
        MESSAGE ("Message"),
        GALLERY_UPDATE ("GalleryUpdate"),
        NEWS_UPDATE ("NewsUpdate"),
        PRICE_LIST_UPDATE ("PriceListUpdate"),
        BUSINESS_AD ("BussinessAd");

        String value;
        NotificationMode (String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
    }

    /**
     * The week starts on Saturday, so SAT has ordinal 0 and FRI has ordinal 6. This numbering does
     * not line up with java.util.Calendar, where SUNDAY is 1 and SATURDAY is 7.
     */
    public enum WeekEng {
        SAT("Saturday"),
        SUN("Sunday"),
        MON("Monday"),
        TUE("Tuesday"),
        WED("Wednesday"),
        THR("Thursday"),
        FRI("Friday");

        String value;

        WeekEng(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each constant's text is looked up from G.resources while the enum class initializes. If
     * anything touches Week before G.initializeApp has set resources, initialization fails with a
     * null dereference and the enum cannot be used.
     */
    public enum Week {
        /**
         * The looked-up strings are fixed once loaded, so a later locale change does not refresh
         * them; WeekEng keeps the same order with fixed English names.
         */
        SAT(G.resources.getString(R.string.week_sat)),
        SUN(G.resources.getString(R.string.week_sun)),
        MON(G.resources.getString(R.string.week_mon)),
        TUE(G.resources.getString(R.string.week_tue)),
        WED(G.resources.getString(R.string.week_wed)),
        THR(G.resources.getString(R.string.week_thr)),
        FRI(G.resources.getString(R.string.week_fri));

        String value;

        Week(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum SpecialStatus {
        NO("No"),
        YES("Yes"),
        EXPIRED("Expired");

        String value;
        SpecialStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum AdMenu {
        EDIT(0),
        REMOVE(1);

        int value;
        AdMenu(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The codes equal the ordinals: NOT_SEEN 0 and SEEN 1.
     */
    public enum NotificationView {
        NOT_SEEN(0),
        SEEN(1);

        int value;
        NotificationView (int value){
            this.value = value;
        }
        public int getValue(){
            return value;
        }
    }

    /**
     * PHONE1 through FAST_CALL take consecutive values 0 to 9 in declaration order.
     */
    public enum EditableViewId {
        SHOP_TITLE(0),
        PHONE1(0),
        PHONE2(1),
        PHONE3(2),
        MOBILE1(3),
        MOBILE2(4),
        FAX(5),
        EMAIL(6),
        WEBSITE(7),
        ADDRESS(8),
        FAST_CALL(9);

        int value;
        EditableViewId (int value){
            this.value = value;
        }
        public int getValue(){
            return value;
        }
    }

    /**
     * The int codes run 0 to 2 and equal the ordinals.
     */
    public enum UserType {
        GUEST(0),
        SIGNED_IN(1),
        MANAGER(2);

        int value;
        UserType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * This enum carries no code, so name() and ordinal() are its only identity, and reordering the
     * constants changes their ordinals.
     */
    public enum CategoryMode {
        SELECTED,
        NOT_SELECTED
    }

    public enum UploadMode {
        NOT_UPLOADED,
        UPLOADED,
        UPLOADING
    }

    public enum UpdateProductMode {
        ADD,
        EDIT
    }

    /**
     * This enum has the same constants as UpdateProductMode but is a separate type, so a value of
     * one cannot be passed where the other is expected.
     */
    public enum UpdateAdMode {
        ADD,
        EDIT
    }

    public enum QRCodeFormat {
        PDF,
        PNG
    }

    public enum UpdateUserMode {
        EMAIL_CHANGED,
        CITY_CHANGED,
        PASSWORD_CHANGED,
        NAME_CHANGED
    }

    /**
     * Pictures are coded "Image" here, while GalleryType codes them as "Photo", so the two enums'
     * strings are not interchangeable.
     */
    public enum MultimediaType {
        IMAGE ("Image"),
        VIDEO ("Video");

        String value;
        MultimediaType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ReportType {
        CRITICISM ("Criticism"),
        SUGGESTION ("Suggestion");

        String value;
        ReportType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum OfferMode {
        ALL ("All"),
        CATEGORY ("Category"),
        NONE ("None");

        String value;
        OfferMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Three codes do not follow the constant names: FULL_TIME sends "24Hour", VACATION sends
     * "Holiday" and EMPTY sends "not_defined".
     */
    public enum WorkingHourMode {
        ONE_PART ("OnePart"),
        TWO_PART ("TwoPart"),
        FULL_TIME ("24Hour"),
        VACATION ("Holiday"),
        EMPTY ("not_defined");

        String value;
        WorkingHourMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum MarketMode {
        ACTIVE,
        DEACTIVE,
        SPECIAL,
        OFF
    }

    public enum ToolbarMode {
        BACK,
        NAVIGATION,
        CLOSE_FULL_SCREEN,
        BACK_GRAY,
        CLEAR_GRAY
    }

    /**
     * Maps each constant to a lowercase string key. Renaming a constant keeps its key, but editing
     * the string changes which key is read and written.
     */
    public enum PreferencesKey {

        HAS_MARKET ("has_market"),
        IS_LOGIN ("is_login"),
        USER_IS_VERIFIED ("user_is_verified"),
        USER_STATE ("user_state"),
        /**
         * The key string ("is_suspending_user_password") does not repeat the constant name, so
         * search by the string when tracing where this key is stored.
         */
        IS_SUSPENDING_FORGET_PASSWORD ("is_suspending_user_password"),
        IS_SUSPENDING_RESEND_ACTIVATION ("is_suspending_resend_activation"),
        INSTALL_SENT ("install_sent"),
        TOKEN ("token"),
        VERIFICATION_CODE ("verification_code"),
        USER_ID ("user_id"),
        DEVICE_ID ("device_id"),
        MOBILE ("mobile"),
        NAME ("name"),
        CITY_ID ("city_id"),
        CITY_TITLE ("city_title"),
        USER_CITY_ID ("user_city_id"),
        USER_CITY_TITLE ("user_city_title"),
        EMAIL ("email"),
        PHOTO ("photo"),
        PASSWORD ("password"),
        PENDING_DEVICE_ID ("pending_device_id"),
        PENDING_NAME ("pending_name"),
        PENDING_MOBILE ("pending_mobile"),
        PENDING_CITY_ID ("pending_city_id"),
        PENDING_EMAIL ("pending_email"),
        PENDING_PASSWORD ("pending_password"),
        IS_PENDING_SIGN_UP ("is_pending_sign_up"),
        ACTIVE_USER_COUNT ("active_user_count"),
        ACTIVE_SHOP_COUNT ("active_shop_count");

        String value;
        PreferencesKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
