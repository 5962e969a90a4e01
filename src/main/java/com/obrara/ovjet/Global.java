/*
 * Holds app-wide constants and a little shared mutable state. The constants are resource-id tables
 * for titles and category icons, numeric codes for users, objects, messages, errors and relations,
 * and string names grouped under headers for preferences, bundles and file data. Static fields
 * keep the application context, notification counters, the latest known version and the
 * screen-size type. A lazily created singleton keeps its own context and window size, apart from
 * the static fields. The setters store whatever they receive without checks.
 */
package com.obrara.ovjet;

import android.content.Context;

public class Global {

	private static final String TAG = Global.class.getSimpleName();

	public static final String	MODEL_TYPE			= "general";
	/**
	 * Absolute storage root. OVJET_DOWNLOAD_FILE_NAME further down is this same path followed by
	 * /ovjet.apk, so changing one without the other puts the download outside this directory.
	 */
	public static final String	OVJET_PATH			= "/sdcard/ovjet";
	public static final int		INVALID_ID			= 0;
	public static final int		OBRARA_ID			= 1;
	/**
	 * Ten title string ids. Index 0 is the input title and index n from 1 to 9 is scrap_title_n,
	 * so the length is one more than the number of scrap titles; for example, index 3 gives
	 * R.string.scrap_title_3.
	 */
	public static final int[]	SCRAP_TITLE_ARRAY	= { R.string.input_title, R.string.scrap_title_1, R.string.scrap_title_2,
			R.string.scrap_title_3, R.string.scrap_title_4, R.string.scrap_title_5, R.string.scrap_title_6, R.string.scrap_title_7,
			R.string.scrap_title_8, R.string.scrap_title_9, };

	/**
	 * Thirty icon ids where index i holds icon04_on_ number i+1, so index 0 gives _001 and index
	 * 29 gives _030. Unlike the neighbouring arrays the reference is not final, so any code can
	 * assign a different array to it.
	 */
	public static int[] SERVICE_SEARCH_CATEGORY_IMAGE_ARRAY = new int[] {
			R.drawable.icon04_on_001,
			R.drawable.icon04_on_002,
			R.drawable.icon04_on_003,
			R.drawable.icon04_on_004,
			R.drawable.icon04_on_005,
			R.drawable.icon04_on_006,
			R.drawable.icon04_on_007,
			R.drawable.icon04_on_008,
			R.drawable.icon04_on_009,
			R.drawable.icon04_on_010,
			R.drawable.icon04_on_011,
			R.drawable.icon04_on_012,
			R.drawable.icon04_on_013,
			R.drawable.icon04_on_014,
			R.drawable.icon04_on_015,
			R.drawable.icon04_on_016,
			R.drawable.icon04_on_017,
			R.drawable.icon04_on_018,
			R.drawable.icon04_on_019,
			R.drawable.icon04_on_020,
			R.drawable.icon04_on_021,
			R.drawable.icon04_on_022,
			R.drawable.icon04_on_023,
			R.drawable.icon04_on_024,
			R.drawable.icon04_on_025,
			R.drawable.icon04_on_026,
			R.drawable.icon04_on_027,
			R.drawable.icon04_on_028,
			R.drawable.icon04_on_029,
			R.drawable.icon04_on_030,
	};

	/**
	 * Nineteen category icons in a fixed order, from building and traffic through to shopping.
	 * CATEGORY_TOU_IMAGE_ARRAY lists the same categories in the same order, so one index picks
	 * both images of a category.
	 */
	public static final int[] CATEGORY_NOR_IMAGE_ARRAY = new int[] { 
		R.drawable.freeview_object_icon_building_nor, 
		R.drawable.freeview_icon_traffic_nor, 
		R.drawable.freeview_icon_restaurant_nor, 
		R.drawable.freeview_icon_cafe_nor, 
		R.drawable.freeview_icon_life_nor, 
		R.drawable.freeview_icon_entertainment_nor, 
		R.drawable.freeview_icon_religion_nor, 
		R.drawable.freeview_icon_culture_nor, 
		R.drawable.freeview_icon_office_nor, 
		R.drawable.freeview_icon_stay_nor,
		R.drawable.freeview_icon_tour_nor, 
		R.drawable.freeview_icon_leisure_nor, 
		R.drawable.freeview_icon_sports_nor, 
		R.drawable.freeview_icon_medical_nor, 
		R.drawable.freeview_icon_finance_nor, 
		R.drawable.freeview_icon_public_nor, 
		R.drawable.freeview_icon_education_nor, 
		R.drawable.freeview_icon_welfare_nor, 
		R.drawable.freeview_icon_shopping_nor
	};

	/**
	 * Parallel to CATEGORY_NOR_IMAGE_ARRAY and also 19 long. Entry 0 uses a _tou drawable and
	 * every later entry a _foc one; a new category has to go at the same position in both arrays
	 * or the pairs shift.
	 */
	public static final int[] CATEGORY_TOU_IMAGE_ARRAY = new int[] { 
		R.drawable.freeview_object_icon_building_tou, 
		R.drawable.freeview_icon_traffic_foc, 
		R.drawable.freeview_icon_restaurant_foc, 
		R.drawable.freeview_icon_cafe_foc, 
		R.drawable.freeview_icon_life_foc, 
		R.drawable.freeview_icon_entertainment_foc, 
		R.drawable.freeview_icon_religion_foc,
		R.drawable.freeview_icon_culture_foc, 
		R.drawable.freeview_icon_office_foc, 
		R.drawable.freeview_icon_stay_foc, 
		R.drawable.freeview_icon_tour_foc, 
		R.drawable.freeview_icon_leisure_foc,
		R.drawable.freeview_icon_sports_foc, 
		R.drawable.freeview_icon_medical_foc, 
		R.drawable.freeview_icon_finance_foc, 
		R.drawable.freeview_icon_public_foc, 
		R.drawable.freeview_icon_education_foc,
		R.drawable.freeview_icon_welfare_foc, 
		R.drawable.freeview_icon_shopping_foc
	};

	// user type
	public static final int USER_PRIVATE		= 0;
	public static final int USER_PUBLIC			= 1;
	public static final int USER_FRIEND			= 2;

	/* User e-mail confirmation state */
	public static final int USER_EMAIL_CONFIRM_STATE_NOT_YET	= 0;
	public static final int USER_EMAIL_CONFIRM_STATE_COMPLETE	= 1;
	public static final int USER_EMAIL_CONFIRM_STATE_WAIT		= 2;

	// object type
	public static final int OBJECT_FILTER_BUILDING	= 1;
	/**
	 * Together with BUILDING above, the filter codes 1, 2, 4 and 8 are distinct bits, so a set of
	 * filters fits in one int: BUILDING | STAR is 9, and 9 & HUMAN is 0.
	 */
	public static final int OBJECT_FILTER_HUMAN	= 2;
	public static final int OBJECT_FILTER_STATUE = 4;
	public static final int OBJECT_FILTER_STAR = 8;

	/* Private Message Type */
	public static final int PShowPosition = 51;
	/**
	 * The private message codes cover 50 to 56 in a different order from their declarations. They
	 * don't overlap the MapActivity call codes 1 to 6 further down, so an int from either set can
	 * be told apart.
	 */
	public static final int PCallTelephone = 50;
	public static final int PSearch = 55;
	public static final int PUrl = 54;
	public static final int PEmail = 53;
	public static final int PSMS = 52;
	public static final int PInfo = 56;

	/* At Msg data */
	public static final String	MSG_ORIG_ID					= "OrignalMsgId";
	public static final String	MSG_AT_OBJECT_ID			= "MsgAtObjectId";
	public static final String	MSG_AT_OBJECT_TYPE			= "MsgAtObjectType";

	/*Message Type*/
	public static final int MSG_PUBLIC						= 0;
	public static final int MSG_PRIVATE						= 1;
	
	public static final String WEB_POST_DATA = "PostData";
	public static final String WEB_URL = "WebUrl";

	/* video */
	public static final String	VIDEO_URL									= "VideoUrl";

	/* Bundle */
	public static final int	PREVIEW_MODE_NONE							= 1;
	/**
	 * With NONE = 1 above, no preview mode is 0, so an int left at its default of 0 matches none
	 * of them.
	 */
	public static final int	PREVIEW_MODE_OUTDOOR						= 2;
	public static final int	PREVIEW_MODE_INDOOR							= 3;
	public static final int	PREVIEW_MODE_UNKNOWN						= 4;

	/* MapActivity Call fun */
	public static final int	ShowPosition								= 1;
	public static final int	CallTelephone								= 2;
	public static final int	SendSms										= 3;
	public static final int	WebBrowser									= 4;
	public static final int	SendEmail									= 5;
	public static final int	SpecialType									= 6;

	/* Object Information From File */
	public static final String	OBJECT_ID									= "ObjectID";
	public static final String	OBJECT_TYPE									= "ObjectType";

	/* Prefs for update */
	public static final String	UPDATE_URL									= "UpdateUrl";

	/* Prefs for History */
	public static final String	VISIT_HISTORY_FILE							= "visit_history";
	public static final String	HISTORY_LIST								= "HistoryList";

	/* Prefs for Location history */
	public static final String	LOCATION_LATITUDE							= "Latitude";
	public static final String	LOCATION_LONGITUDE							= "Longitude";

	public static final String	CAMERA_IMAGE_FILE							= "CameraImageFile";

	/* Prefs for Scrap */
	public static final String	SCRAP_FILE_NAME								= "ScrapFile";
	public static final String	SCRAP_INDEX									= "ScrapIndex";

	/* Guest Mode */
	public static final String	LOGIN_GUEST									= "LoginGuest";	//Guest mode
	/**
	 * Distinct from INVALID_ID (0) and OBRARA_ID (1), so the master object can be told apart from
	 * both.
	 */
	public static final int		MASTER_OBJECT_ID							= -1;		//Master object ID

	/* Sub-object Information */
	public static final String	SUBOBJ_INDEX								= "SubObjectIndex";

	/* Sub-object KeyWord */
	public static final String	SEARCH_KEYWORD								= "SearchKeyword";
	public static final String	SEARCH_CATEGORY								= "SearchCategory";
	public static final String	SEARCH_VIEW_LIST							= "SearchViewList";

	/* Star Info */
	public static final String	STAR_NEW_MODE								= "StarNewMode";


	/* Compass Calibration Information */
	public static final int		COMPASS_CAL_LIMIT_VALUE					= 90;

	/*************** Coordinates *******************/
	public static final float	LATITUDE_MAX								= 39;
	/**
	 * Coordinate bounds in degrees: latitude spans 32 to 39 and longitude 124 to 132, each MIN
	 * below its MAX.
	 */
	public static final float	LATITUDE_MIN								= 32;
	public static final float	LONGITUDE_MAX								= 132;
	public static final float	LONGITUDE_MIN								= 124;



	
	/************ Error type ***************/
	public static final int	NERR_SUCCESS									= 0;
	/**
	 * Together with NERR_SUCCESS = 0 above, codes 0 to 7 report request-level outcomes, and only 0
	 * means success. The API codes below start at 101, so the two ranges never collide.
	 */
	public static final int	NERR_REQUEST_FAIL							= 1;
	public static final int	NERR_HOST_FAIL									= 2;
	public static final int	NERR_PARSE_FAIL									= 3;
	public static final int	NERR_DATA_FAIL									= 4;
	public static final int	NERR_NO_ENTITY									= 5;
	public static final int NERR_AUTH_FAIL							= 6;
	public static final int NERR_TIME_OUT 							= 7;
	
	/************ api Error type ***************/
	
	public static final int	NERR_DUPLICATED_USER_NAME							= 101;
	/**
	 * The API codes fall into blocks by hundred: the 100s for user name, e-mail and password, the
	 * 200s for space, shape and object name, and 301 for an object that doesn't exist.
	 */
	public static final int	NERR_DUPLICATED_EMAIL								= 103;
	public static final int	NERR_INVALID_USER_NAME								= 104;
	public static final int	NERR_INVALID_EMAIL								= 105;
	public static final int	NERR_INVALID_PASSWORD							= 106;
	
	
	public static final int	NERR_DUPLICATED_SPACE_NAME								= 203;
	/**
	 * These two are declared out of numeric order. The 200 block runs 201 INVALID_SHAPE, 202
	 * NO_MORE_SPACE, 203 DUPLICATED_SPACE_NAME, 204 INVALID_OBJECT_NAME.
	 */
	public static final int NERR_NO_MORE_SPACE														= 202;
	public static final int NERR_INVALID_SHAPE													= 201;
	public static final int	NERR_INVALID_OBJECT_NAME								= 204;
	public static final int NERR_NOT_EXIST_OBJECT									= 301;
	
	
	/* Radians to degrees factor */
	public static final float	RVALUE										= 57.29578F;

	/******************** Users Category **************************/
	public static final int	RELATION_TYPE_NONE							= 0;
	/**
	 * Relation types run 0 to 5 as plain sequential values, not bits, so an int holds one
	 * relation. This differs from the object filter and third-party codes, whose values are single
	 * bits.
	 */
	public static final int	RELATION_TYPE_FOLLOW_OBJECT					= 1;
	public static final int	RELATION_TYPE_FOLLOW_HUMAN					= 2;
	public static final int	RELATION_TYPE_FOLLOWER						= 3;
	public static final int	RELATION_TYPE_OWNER							= 4;
	public static final int	RELATION_TYPE_VISITOR						= 5;

	/* Third party services */
	public static final int	THIRD_PARTY_NONE							= 0;
	/**
	 * After NONE = 0, the service codes are distinct bits, so several fit in one int and 0 means
	 * none of them; for example, codes 1 and 8 together give 9.
	 */
	public static final int	THIRD_PARTY_TWITTER							= 1;
	public static final int	THIRD_PARTY_ME2DAY							= 2;
	public static final int	THIRD_PARTY_CYWORLD							= 4;
	public static final int	THIRD_PARTY_FACEBOOK						= 8;

	/************ Path ****************/
	public static final String	TMP_PATH									= "tmp";

	/************ Camera Image ****************/
	public static final int		CAMERA_IMAGE_WIDTH							= 800;
	/**
	 * With the width above, this gives a 4:3 frame of 480,000 pixels.
	 */
	public static final int		CAMERA_IMAGE_HEIGHT							= 600;

	/**** History ****/
	public static final String	HISTORY_FILE_DIR							= "history";
	public static final String	HISTORY_FILE								= "history";
	public static final String	HISTORY_FILE_EXT							= ".dat";
	/**
	 * The screen-size codes sit under the History header, but they are the values setScreenType
	 * stores and getScreenType returns.
	 */
	public static final int		SCREEN_SIZE_SMALL				= 1;
	public static final int		SCREEN_SIZE_NORMAL				= 2;
	public static final int		SCREEN_SIZE_BIG					= 3;

	/**** Wifi scan ****/
	public static final String	WIFI_SCAN_INFO_DIR							= "wifi";
	public static final String	WIFI_SCAN_INFO_FILE							= "wifi_info.dat";

	/**** Ovjet Download Path ****/
	public static final String	OVJET_DOWNLOAD_FILE_NAME					= "/sdcard/ovjet/ovjet.apk";

	/**** Service Map Variables ****/
	public static final String	SERVICE_MAP_LATITUDE						= "MapServiceLatitude";
	public static final String	SERVICE_MAP_LONGITUDE						= "MapServiceLongitude";
	public static final String	SERVICE_MAP_TITLE_NAME						= "MapServiceTitleName";

	public static final String	JUST_SHOW_POSITON							= "JustShowPosition";
	public static final String	JUST_TO_PREVIEW								= "JustToPreview";

	/**** need for ALL ****/
	public static final String	MAP_MODE									= "MapMode";

	/**** Statue ****/
	public static final int STATUE_UNIT_SIZE = 50;	// default statue size
	
	/**** LocationProvider Status ****/
	public static final int LOCATIONPROVIDER_NOT_AVAILABLE	= 0;
	/**
	 * Status codes run 0 to 2 from not available, through disabled, to enabled.
	 */
	public static final int LOCATIONPROVIDER_DISABLED		= 1;
	public static final int LOCATIONPROVIDER_ENABLED		= 2;

	/* User Setting */
	public static final String	TICKER_LIST									= "TickerList";

	/**
	 * Stays NORMAL until setScreenType is called. setScreenType accepts any int, not only the
	 * three SCREEN_SIZE codes.
	 */
	private static int			mScreenType									= SCREEN_SIZE_NORMAL;
	/**
	 * Null until the first getInstance call creates the instance; later calls return that same
	 * object.
	 */
	private static Global		sInstance									= null;

	/** Counts from the server's last notification count (MainPageActivity keeps them up to date). */
	public static int mNotiCount = 0;
	public static int mTalkCount = 0;
	public static boolean mNewNotice = false;
	/**
	 * Not linked to the singleton's _width. SetWindowSize updates only the instance field, and no
	 * method in this class writes this one.
	 */
	public static int mScreenWidth = 0;

	/**
	 * Independent of the singleton's mGlobalContext: setApplicationContext and SetContext each
	 * fill only their own field. A caller that needs both must set both, and getApplicationContext
	 * returns null until it is set.
	 */
	private static Context sApplicationContext = null;

	public static Context getApplicationContext() {
		return sApplicationContext;
	}

	public static void setApplicationContext(Context context) {
		sApplicationContext = context;
	}

	/**
	 * Compares the running API level with the Gingerbread version code, so it is true on that
	 * release and on every later one.
	 */
	public static boolean isGingerbreadOrMore() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * The newest version code the launcher's init check learnt of (NetDataManager.reqInitCheck): one
	 * above the version it sent when the server offered an upgrade, else that version; 0 until one ran.
	 */
	public static int mLatestVersion = 0;

	/** Whether the server knows a newer version than versionCode. */
	public static boolean haveNewVersion(int versionCode) {
		// The comparison is strict. With mLatestVersion 12, a versionCode of 11 gives true and 12
		// gives false; while mLatestVersion is still 0, any non-negative versionCode gives false.
		return mLatestVersion > versionCode;
	}

	/**
	 * Resets both counters to 0 and the flag to false; mScreenWidth and mLatestVersion keep their
	 * values.
	 */
	public static void resetNotiCount() {
		mNotiCount = 0;
		mTalkCount = 0;
		mNewNotice = false;
	}

	/**
	 * Base URL of the app's server, without a trailing slash: the setting "ovjet.server", which
	 * runs and tests point at the server on this machine.
	 */
	public static String getServerUrl() {
		// The property is read on every call, so a later change to it takes effect on the next
		// call; when it is unset, the built-in default is used.
		String url = System.getProperty("ovjet.server", "http://127.0.0.1:8080");
		// Drops at most one trailing slash: "base/" becomes "base", but "base//" becomes "base/".
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}
	/**
	 * Window size held by the singleton instance. Both are 0 until SetWindowSize runs, and they
	 * are read through Width and Height.
	 */
	private int _height;
	private int _width;

	/*
	 * private constructor
	 */
	private Global() {
		// The field initializer for mGlobalContext already runs before this body, so the context
		// stays null until SetContext is called.
		mGlobalContext = null;
	}

	/**
	 * The instance's context and window size are separate from the static fields of this class.
	 */
	public static Global getInstance() {
		if (sInstance == null) {
			sInstance = new Global();
		}
		return sInstance;
	}

	/**
	 * GlobalContext
	 */
	private Context	mGlobalContext			= null;					// GlobalContext

	/*
	 * Initial method
	 */
	public void SetContext(Context ctx) {
		mGlobalContext = ctx;
	}

	public Context GetContext() {
		return mGlobalContext;
	}

	public static void setScreenType(int _type) {
		mScreenType = _type;
	}

	/**
	 * Returns the screen size type:
	 * SCREEN_SIZE_SMALL
	 * SCREEN_SIZE_NORMAL
	 * SCREEN_SIZE_BIG
	 */
	public static int getScreenType() {
		return mScreenType;
	}

	public int Width() {
		return _width;
	}

	public int Height() {
		return _height;
	}

	/**
	 * Stores both values as given, so zero or negative sizes are kept. Width and Height return
	 * them unchanged.
	 */
	public void SetWindowSize(int w, int h) {
		_width = w;
		_height = h;
	}

	/**
	 * Only DEPLOY_TYPE below reads these values. Because they are private, other classes can see
	 * only the value DEPLOY_TYPE holds.
	 */
	private static final int DEPLOY_TYPE_ANDROID_MARKET					= 0;
	private static final int DEPLOY_TYPE_SKT_STORE							= 1;
	private static final int DEPLOY_TYPE_APP_STORE							= 2;
	private static final int DEPLOY_TYPE_PANTECH							= 3;

	/**
	 * DEPLOY TYPE ==================================<br>
	 * DEPLOY_TYPE_ANDROID_MARKET<br>
	 * DEPLOY_TYPE_SKT_STORE<br>
	 * DEPLOY_TYPE_APP_STORE<br>
	 * DEPLOY_TYPE_PANTECH
	 */
	public static final int DEPLOY_TYPE = DEPLOY_TYPE_ANDROID_MARKET;

	/*************** Admin *******************/
	public static final String	ADMIN_ID								= "<ADMIN_ID>";
	public static final String	ADMIN_PW								= "<ADMIN_PW>";

	public static final String	ADMIN_SERVER						= "server";
	public static final String	ADMIN_SERVER_DEV						= "dev";
	public static final String	ADMIN_SERVER_OVJET						= "ovjet";


	/**
	 * Its six entries are also the first six of PHONE_NUM_LIST, in the same order, so any entry
	 * found here is also found there.
	 */
	public static final String[] MOBILE_PHONE_NUM_LIST = { "010", "011", "016", "017", "018", "019" };

	/**
	 * Twenty-three entries of unequal length: one has two digits and the rest have three.
	 */
	public static final String[] PHONE_NUM_LIST	= {
			"010", 
			"011", 
			"016", 
			"017", 
			"018", 
			"019", 
			"02", 
			"031", 
			"032", 
			"033", 
			"041",
			"042", 
			"043", 
			"051", 
			"052", 
			"053", 
			"054", 
			"055", 
			"061", 
			"062",
			"063", 
			"064", 
			"070",
	};
}
