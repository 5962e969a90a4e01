/*
 * Collects the names and codes that the rest of the app shares. These are broadcast action
 * strings, intent extra keys, and integer codes for relations, searches, discovery items, menu
 * entries and settings, along with string values for badges, notification kinds, packages,
 * upgrades and verification states. Components talk through these values, so a sender and its
 * receiver only match when both use the same constant. Almost every field is static final with a
 * literal value, which makes it a compile-time constant copied into each class that uses it;
 * changing a value means rebuilding those classes.
 */
package com.obrara.ovjet;

public class Constants {
    /**
     * IntentFilter matches an action as the whole string, so a receiver registered for one of
     * these hears only broadcasts whose action is exactly this value. The text after the prefix
     * does not always spell the field name, as ACTION_PASSIVE_LOCATION_CHANGED ends in
     * locationchanged, so reuse the constant rather than rebuilding the string from its name.
     */
    public static final String ACTION_AFTER_SLIDE_MENU_CLOSE = "com.obrara.ovjet.action.afterslidemenuclose";
    public static final String ACTION_BACK_KEY_PRESSED = "com.obrara.ovjet.action.backkeypressed";
    public static final String ACTION_BANNED_USER = "com.obrara.ovjet.action.banned_user";
    public static final String ACTION_BEFORE_SLIDE_MENU_OPEN = "com.obrara.ovjet.action.beforeslidemenuopen";
    public static final String ACTION_BLOCK_USER = "com.obrara.ovjet.action.blockuser";
    public static final String ACTION_C2DM_ACCOUNT_ERROR = "com.obrara.ovjet.action.accounterror";
    public static final String ACTION_CHECK_LOCATION = "com.obrara.ovjet.action.checklocation";
    public static final String ACTION_CLOSE_SLIDE_MENU = "com.obrara.ovjet.action.closeslidemenu";
    public static final String ACTION_COUPON_DELETED = "com.obrara.ovjet.action.coupondeleted";
    public static final String ACTION_COUPON_SAVED = "com.obrara.ovjet.action.couponsaved";
    public static final String ACTION_DELETE_TAGIN_TO_CLIENT = "com.obrara.ovjet.action.deletetagintoclient";
    public static final String ACTION_DELETE_TAGIN_TO_SERVER = "com.obrara.ovjet.action.deletetagintoserver";
    public static final String ACTION_END_NOTI_LOC_BTN = "com.obrara.ovjet.action.endnotilocbtn";
    public static final String ACTION_FEED_STATE_CHANGED = "com.obrara.ovjet.action.feedstatechange";
    public static final String ACTION_FONT_SIZE_CHANGED = "com.obrara.ovjet.action.fontsizechanged";
    public static final String ACTION_FORCE_CLOSE = "com.obrara.ovjet.action.forceclose";
    public static final String ACTION_LOCATION_UNKNOWN = "com.obrara.ovjet.action.locationunknown";
    public static final String ACTION_LOCATION_UPDATED = "com.obrara.ovjet.action.locationupdated";
    public static final String ACTION_LOGIN = "com.obrara.ovjet.action.login";
    public static final String ACTION_LOGOUT = "com.obrara.ovjet.action.logout";
    public static final String ACTION_LOW_MEMORY = "com.obrara.ovjet.action.lowmemry";
    public static final String ACTION_MAIN_ACTI_CAMERA_OFF = "com.obrara.ovjet.action.mainacticameraoff";
    public static final String ACTION_MAIN_ACTI_CAMERA_ON = "com.obrara.ovjet.action.mainacticameraon";
    public static final String ACTION_MOVE_PRIVATE_ACTI = "com.obrara.ovjet.action.moveprivateacti";
    public static final String ACTION_MOVE_SYSTEM_ACTI = "com.obrara.ovjet.action.movesystemacti";
    public static final String ACTION_MOVE_TO_FEED_PAGE = "com.obrara.ovjet.action.movetofeedpage";
    public static final String ACTION_MOVE_TO_ME_PAGE = "com.obrara.ovjet.action.movetomepage";
    public static final String ACTION_MOVE_TO_SIGN_IN_PAGE = "com.obrara.ovjet.action.movetosigninpage";
    public static final String ACTION_NEW_TAG = "com.obrara.ovjet.action.newtag";
    public static final String ACTION_NEW_TAGIN = "com.obrara.ovjet.action.newtagin";
    public static final String ACTION_NOTIFICATION_PUSHED = "com.obrara.ovjet.action.notificationpushed";
    public static final String ACTION_NOTIFICATION_RECEIVED = "com.obrara.ovjet.action.notificationreceived";
    public static final String ACTION_OBJECT_DELETED = "com.obrara.ovjet.action.objectdeleted";
    public static final String ACTION_OBJECT_INFO_EDITED = "com.obrara.ovjet.action.objectinfoedited";
    public static final String ACTION_PASSIVE_LOCATION_CHANGED = "com.obrara.ovjet.action.locationchanged";
    public static final String ACTION_RCMD_MODE_CHANGED = "com.obrara.ovjet.action.recommendmodechange";
    public static final String ACTION_REFRESH_ME_INFO = "com.obrara.ovjet.action.refreshmedata";
    public static final String ACTION_REFRESH_ME_TIMELINE = "com.obrara.ovjet.action.refreshmetimedata";
    public static final String ACTION_REFRESH_ME_TIMELINE_BY_MENU = "com.obrara.ovjet.action.refreshmetimedatabymenu";
    public static final String ACTION_REFRESH_OBJECT_INFO = "com.obrara.ovjet.action.refreshobjectdata";
    public static final String ACTION_REFRESH_PLACE_FEED_DATA = "com.obrara.ovjet.action.refreshplacefeeddata";
    public static final String ACTION_REFRESH_STAR_FEED_DATA = "com.obrara.ovjet.action.refreshstarfeeddata";
    public static final String ACTION_RELATION_CHANGED = "com.obrara.ovjet.action.relationchanged";
    public static final String ACTION_RELOAD_FEED_DATA = "com.obrara.ovjet.action.reloadfeeddata";
    public static final String ACTION_REMOVE_TIMELINE_N_LOGOUT = "com.obrara.ovjet.action.removetimelinenlogout";
    public static final String ACTION_REQ_NEW_LOCATION = "com.obrara.ovjet.action.reqlocation";
    public static final String ACTION_REQ_NOTI_COUNT = "com.obrara.ovjet.action.reqnoticount";
    public static final String ACTION_RESTART_MAIN = "com.obrara.ovjet.action.restart";
    public static final String ACTION_SAVE_C2DM_REG_ID = "com.obrara.ovjet.action.savec2dmregid";
    public static final String ACTION_SHOW_GPS_ON_POPUP = "com.obrara.ovjet.action.gpsonpopup";
    public static final String ACTION_SHOW_HELP = "com.obrara.ovjet.aciton.showhelp";
    public static final String ACTION_SHOW_LOGIN_POPUP = "com.obrara.ovjet.action.showloginpopup";
    public static final String ACTION_SHOW_MOVE_ME_POPUP = "com.obrara.ovjet.action.showmovemepopup";
    public static final String ACTION_SHOW_MOVE_PROFILE_EDIT_POPUP = "com.obrara.ovjet.action.profileeditpopup";
    public static final String ACTION_SHOW_UNKNOWN_LOC_POPUP = "com.obrara.ovjet.action.unknownlocpopup";
    public static final String ACTION_START_NOTI_LOC_BTN = "com.obrara.ovjet.action.startnotilocbtn";
    public static final String ACTION_STAR_GL_SURFACE_HIDE = "com.obrara.ovjet.action.starglsurfacehide";
    public static final String ACTION_STAR_GL_SURFACE_SHOW = "com.obrara.ovjet.action.starglsurfaceshow";
    public static final String ACTION_TAB_CHANGED = "com.obrara.ovjet.action.tabchanged";
    public static final String ACTION_UNBLOCK_USER = "com.obrara.ovjet.action.unblockuser";
    public static final String ACTION_UPDATE_NOTI = "com.obrara.ovjet.action.updatenoti";
    public static final String ACTION_UPDATE_SETTING = "com.obrara.ovjet.action.updatesetting";
    public static final String ACTION_USER_PROFILE_CHANGED = "com.obrara.ovjet.action.userprofilechanged";
    public static final String ADMIN_ID = "admin";
    public static final String ADMIN_PW = "ADMIN_PASSWORD_PLACEHOLDER";
    public static final String ADMIN_SERVER = "server";
    public static final String ADMIN_SERVER_DEV = "dev";
    public static final String ADMIN_SERVER_LIVE = "live";
    /**
     * Badge values are lower-case, and String.equals is case-sensitive, so a value such as "Hot"
     * would not match BADGE_HOT.
     */
    public static final String BADGE_CEO = "ceo";
    public static final String BADGE_COUPON = "coupon";
    public static final String BADGE_HOT = "hot";
    public static final String BADGE_MASTER = "master";
    public static final String BADGE_NEW = "new";
    /**
     * DEV_SERVER and RELEASE_BUILD are fixed at compile time, so any check on them gives the same
     * answer in every run of this build.
     */
    public static final boolean DEV_SERVER = false;
    /**
     * Discovery item codes cover 1 to 4, each value used once.
     */
    public static final int DISCOVERY_ITEM_CATEGORY = 3;
    public static final int DISCOVERY_ITEM_POPULAR = 1;
    public static final int DISCOVERY_ITEM_PREMIUM = 2;
    public static final int DISCOVERY_ITEM_TAG = 4;
    /**
     * Extra keys come in two naming styles: bare names such as ExtraId, and package-prefixed names
     * such as the change-state keys. A value put under one key is found only by a reader that uses
     * the same constant.
     */
    public static final String EXTRA_BANNED_NOTICE = "ExtraBannedNotice";
    public static final String EXTRA_C2DM_ID = "ExtraC2DMId";
    /**
     * The four change-state keys differ only in their final digit, so each one carries its own
     * value in the same intent.
     */
    public static final String EXTRA_CHANGE_STATE_1 = "com.obrara.ovjet.extra.changestate1";
    public static final String EXTRA_CHANGE_STATE_2 = "com.obrara.ovjet.extra.changestate2";
    public static final String EXTRA_CHANGE_STATE_3 = "com.obrara.ovjet.extra.changestate3";
    public static final String EXTRA_CHANGE_STATE_4 = "com.obrara.ovjet.extra.changestate4";
    public static final String EXTRA_COUPON = "ExtraCoupon";
    public static final String EXTRA_COUPON_ID = "ExtraCouponId";
    public static final String EXTRA_DUE_DATE = "ExtraDueDate";
    public static final String EXTRA_FROM = "ExtraFrom";
    public static final String EXTRA_HELP_INDEX = "ExtraHelpIndex";
    public static final String EXTRA_ID = "ExtraId";
    public static final String EXTRA_LOC_OPTION_ON = "ExtraLocOpionOn";
    public static final String EXTRA_MAIN_FEED_STATE = "ExtraMainFeedState";
    public static final String EXTRA_NOTIFICATION_COUNT = "ExtraNotiCount";
    public static final String EXTRA_NOTIFICATION_TALKROOM = "ExtraTalkRoom";
    public static final String EXTRA_NOTIFICATION_TOKEN = "ExtraNotiToken";
    public static final String EXTRA_NOTIFICATION_TYPE = "ExtraNotiType";
    public static final String EXTRA_NOTIFICATION_USER = "ExtraUser";
    public static final String EXTRA_OBJECT = "ExtraObject";
    public static final String EXTRA_OBJECTS = "ExtraObjects";
    public static final String EXTRA_RELATION = "ExtraRelation";
    public static final String EXTRA_STAR_NAME = "ExtraStarName";
    public static final String EXTRA_TAB = "ExtraTab";
    /**
     * Left is 1 and right is 0, so a tab extra read with a default of 0 falls back to moving right
     * when the extra is absent.
     */
    public static final int EXTRA_TAB_MOVE_TO_LEFT = 1;
    public static final int EXTRA_TAB_MOVE_TO_RIGHT = 0;
    public static final String EXTRA_TAGIN = "ExtraTagin";
    public static final String EXTRA_TAGIN_ID = "ExtraTaginId";
    public static final String EXTRA_TAG_NAME = "ExtraTagName";
    public static final String EXTRA_TARGET = "ExtraTarget";
    public static final String EXTRA_TYPE = "ExtraType";
    /**
     * The three feed types, 0, 1 and 2, are the only fields here without final. They are read at
     * run time instead of being copied into callers, and any class can reassign them.
     */
    public static int FEED_TYPE_PLACE = 0;
    public static int FEED_TYPE_STAR = 1;
    public static int FEED_TYPE_USER = 2;
    /**
     * Zero marks an invalid object id, so an int field left at Java's default value of 0 reads as
     * invalid.
     */
    public static final int INVALID_OBJECT_ID = 0;
    public static final String KIWI_SCHEME = "http://schemas.vendor.example/ns";
    public static final double LOC_CORRECTION_DISTANCE = 0.5d;
    /**
     * Menu ids run from 1 to 4 with no repeats.
     */
    public static final int MENU_GO_MAIN_PAGE = 1;
    public static final int MENU_GO_ME_PAGE = 2;
    public static final int MENU_SHOW_HEAP = 3;
    public static final int MENU_SHOW_TEST = 4;
    /**
     * Notification kinds are plain strings, so compare them with equals rather than ==.
     */
    public static final String NOTI_TYPE_ALERT = "alert";
    public static final String NOTI_TYPE_NOTI = "noti";
    public static final String NOTI_TYPE_TALK = "talk";
    /**
     * Package tiers are string values, compared by content like the other string codes here.
     */
    public static final String OBJ_PACKAGE_NORMAL = "normal";
    public static final String OBJ_PACKAGE_PLUS = "plus";
    public static final String OBJ_PACKAGE_PREMIUM = "premium";
    /**
     * These are milliseconds, for example 24 × 60 × 60 × 1000 = 86,400,000. They are int, so a
     * product can overflow: ONE_DAY * 24 = 2,073,600,000 still fits, but ONE_DAY * 25 =
     * 2,160,000,000 passes Integer.MAX_VALUE (2,147,483,647) and wraps negative unless one operand
     * is widened to long first.
     */
    public static final int ONE_DAY = 86400000;
    public static final int ONE_HOUR = 3600000;
    public static final int ONE_MINUTE = 60000;
    /**
     * This is a fixed absolute path, not one built from a storage API at run time.
     */
    public static final String OVJET_DOWNLOAD_FILE_NAME = "/sdcard/ovjet.apk";
    /**
     * The picture directory name is the same string as the package name.
     */
    public static final String PICTURE_DIRECTORY = "com.obrara.ovjet";
    /**
     * Planet ids begin at 101, well above the small codes declared here.
     */
    public static final int PLANET_ID_START = 101;
    /**
     * Relation types use each integer from 1 to 12 exactly once. They are plain codes, not bit
     * flags: FOLLOWER | MASTER = 1 | 2 = 3, which is VISITOR. Compare them with == instead of
     * masking.
     */
    public static final int RELATION_TYPE_BIZ_MANAGER = 10;
    public static final int RELATION_TYPE_BLOCK = 9;
    public static final int RELATION_TYPE_FOLLOWER = 1;
    public static final int RELATION_TYPE_FOLLOWING_OBJECT = 7;
    public static final int RELATION_TYPE_FRIEND = 4;
    public static final int RELATION_TYPE_FRIEND_REQUESTED = 6;
    public static final int RELATION_TYPE_MADE_MY_ME = 12;
    public static final int RELATION_TYPE_MASTER = 2;
    public static final int RELATION_TYPE_OWN = 8;
    public static final int RELATION_TYPE_REQ_FRIEND = 5;
    public static final int RELATION_TYPE_TALK_FRIEND = 11;
    public static final int RELATION_TYPE_VISITOR = 3;
    public static final boolean RELEASE_BUILD = true;
    /**
     * Search codes use each value from 1 to 10 once. Like the relation codes, they are compared
     * whole, not combined.
     */
    public static final int SEARCH_NEAR_CAMPAIGN = 6;
    public static final int SEARCH_NEAR_CATEGORY = 1;
    public static final int SEARCH_NEAR_COUPON = 7;
    public static final int SEARCH_NEAR_CUSTOM = 9;
    public static final int SEARCH_NEAR_POI = 2;
    public static final int SEARCH_NEAR_TAGIN = 8;
    public static final int SEARCH_NEAR_TAG_OBJECT = 3;
    public static final int SEARCH_NEAR_TAG_USER = 4;
    public static final int SEARCH_NEAR_USER = 5;
    public static final int SEARCH_STAR = 10;
    /**
     * Each setting is a distinct power of two from 1 to 256, so the nine settings fit in one int.
     * For example, SAVE_LOCATION | PUSH_TALK | PUSH_LIKE = 1 + 2 + 128 = 131, and (131 &
     * SETTING_PUSH_LIKE) != 0 is true. With all nine set, the value is 511.
     */
    public static final int SETTING_PUSH_COMMENT = 16;
    public static final int SETTING_PUSH_FOLLOW = 32;
    public static final int SETTING_PUSH_FRIEND = 64;
    public static final int SETTING_PUSH_LIKE = 128;
    public static final int SETTING_PUSH_MASTER_OWNER = 256;
    public static final int SETTING_PUSH_NOTI = 4;
    public static final int SETTING_PUSH_TALK = 2;
    public static final int SETTING_SAVE_LOCATION = 1;
    public static final int SETTING_SAVE_VISIT = 8;
    /**
     * The recommend type's value is "notice", not "recommend", so compare server values against
     * the constant rather than against the field name.
     */
    public static final String UPGRADE_TYPE_FORCE = "force";
    public static final String UPGRADE_TYPE_NONE = "none";
    public static final String UPGRADE_TYPE_RECOMMEND = "notice";
    /**
     * Verification states are five distinct lower-case strings, matched by content with equals.
     */
    public static final String VERIFICATION_IMPORTED = "imported";
    public static final String VERIFICATION_PENDING = "pending";
    public static final String VERIFICATION_REJECTED = "rejected";
    public static final String VERIFICATION_REQUEST = "request";
    public static final String VERIFICATION_VERIFIED = "verified";
}
