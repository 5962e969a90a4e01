/*
 * Keeps the app's persisted settings and account data in the default SharedPreferences as one
 * process-wide object. getInstance creates that object lazily, and init must then bind it to a
 * Context before any getter or setter is used, because those dereference mPreferences. Each setter
 * opens an Editor, writes or removes one or more keys and commits synchronously; each getter reads
 * one key and supplies a fixed default when the key is absent. The admin and dev flags are also
 * cached in fields, loaded by init and updated by their setters, so isAdmin and isDev read memory
 * rather than storage.
 */
package com.obrara.ovjet.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.obrara.ovjet.log.SmartLog;

import java.util.UUID;

public class SharedPreferenceManager {

	private static final String TAG = SharedPreferenceManager.class.getSimpleName();
	/**
	 * Declared volatile so the double-checked locking in getInstance works: a thread that sees a
	 * non-null reference also sees the fully constructed object.
	 */
	private static volatile SharedPreferenceManager mInstance;
	/**
	 * Stays null until init runs; isInit reports exactly this, and every accessor other than
	 * isInit, isAdmin and isDev dereferences it, so calling them earlier throws a
	 * NullPointerException.
	 */
	private SharedPreferences mPreferences;
	/**
	 * In-memory copy of the ADMIN_MODE value, filled by init and kept in step by setAdmin; a write
	 * to that key by any other path is not seen here until init is called again.
	 */
	private boolean mIsAdmin;
	private boolean mIsDev;

	/**
	 * These strings are the keys stored on the device, so changing one makes values saved under
	 * the old key unreachable and the matching getter falls back to its default.
	 */
	private final String UUID_KEY = "UUIDKEY";
	private final String ACCESS_TOKEN = "S3AccessToken";
	private final String ACCESS_TOKEN_SECRET = "S3AccessTokenSecret";
	private final String USER_NAME = "S3UserName";
	private final String USER_ID = "S3UesrId";
	private final String USER_NICKNAME = "S3Nickname";
	private final String USER_GENDER = "S3Gender";
	private final String USER_IMAGE = "S3Image";
	private final String USER_PASSWORD = "S3Password";
	private final String USER_EMAIL = "S3Email";
	private final String USER_STAR_NAME = "S3UserStarName";
	private final String USER_STAR_ID = "S3UserStarId";

	private final String FLASH_MODE = "S3FlashMode";
	
	private final String C2DM_REGISTRATION_ID = "S3RegistrationID";
	private final String C2DM_SERVER_REGISTERED = "S3C2DMRegistered";
	private final String USE_FONT = "S3Font";
	private final String STAMP_ON = "S3StampOn";
	private final String FONT_SIZE = "S3FontSize";
	private final String TWITTER = "S3Twitter";
	private final String ME2DAY = "S3me2Day";
	private final String FACEBOOK = "S3Facebook";
	private final String TAGIN_POPUP_COUNT = "S3TaginPopupCount";
	private final String SOUND_ON = "S3SoundOn";

	private final String CONTRACT_VERSION = "S3ContractVersion";
	private final String EULA_AGREED = "S3EulaAgreed";
	private final String LOCATION_AGREED = "S3LocationAgreed";

	private final String PICTURE_FILTER_ON = "S3PictureFilterOn";
	private final String PICTURE_SAVE_ON = "S3PictureSaveOn";
	private final String IMAGE_BROWSER = "S3ImageBrowser";
	private final String HPS_INIT = "S3HPSInit";
	private final String ADMIN_MODE = "S3AdminMode";
	private final String DEV_SERVER = "S3DevServer";

	private final String HELP_PAGE = "S3HelpPage";

	private final String LAST_NOTICE_MSG_ID = "S3LastNoticeId";
	private final String LAST_PUSH_VALUE = "LastPush";

	private final String FEED_PLACE_SORTING = "FeedPlaceSorting";
	private final String FEED_PLACE_TYPE = "FeedPlaceType";
	private final String FEED_PLACE_UNRECEIVED = "FeedPlaceUnreceived";
	private final String FEED_PLACE_DISTANCE = "FeedPlaceDistance";
	private final String FEED_STAR_SORTING = "FeedStarSorting";
	private final String FEED_STAR_TYPE = "FeedStarType";
	private final String RECOMMEND_VIEW_MODE = "RecommendViewMode";
	private final String ME_TIMELINE_FRINED_DATA = "MeTimelineWithFriendData";

	private final String DONT_VISIBLE_POPUP_ONE_DAY = "DontVisiblePopupOneDay";

	/**
	 * Singleton pattern
	 * @return Instance of SharedPreferenceManager
	 */
	public static SharedPreferenceManager getInstance() {
		// The unlocked check skips synchronization once the instance exists; the second check
		// inside the lock keeps two racing threads from each building an instance.
		if (mInstance == null) {
			synchronized (SharedPreferenceManager.class) {
				if (mInstance == null) {
					mInstance = new SharedPreferenceManager();
				}
			}
		}
		return mInstance;
	}

	private SharedPreferenceManager() {
	}
	
	/**
	 * Binds the preferences only once, but re-reads the admin and dev flags on every call, so
	 * calling init again refreshes both caches from storage.
	 */
	public void init(Context ctx) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		}
		// Both flags default to false when their keys were never written.
		mIsAdmin = mPreferences.getBoolean(ADMIN_MODE, false);
		mIsDev = mPreferences.getBoolean(DEV_SERVER, false);
	}

	public boolean isInit() {
		return mPreferences != null;
	}

	public boolean isAdmin() {
		return mIsAdmin;
	}

	public boolean isDev() {
		return mIsDev;
	}

	/**
	 * Persists first and then updates the cache; commit writes synchronously on the calling
	 * thread, so avoid calling this on a thread that must not block.
	 */
	public void setAdmin(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(ADMIN_MODE, value);
		editor.commit();
		mIsAdmin = value;
	}

	public void setDev(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(DEV_SERVER, value);
		editor.commit();
		mIsDev = value;
	}

	/**
	 * A null token removes the key instead of storing a value, so getAccessToken then returns its
	 * null default; the other string setters with a null branch follow the same pattern.
	 */
	public void setAccessToken(String token) {
		final Editor editor = mPreferences.edit();
		if (token == null) {
			editor.remove(ACCESS_TOKEN);
		} else {
			editor.putString(ACCESS_TOKEN, token);
		}
		editor.commit();
	}

	/**
	 * Returns null when no token was ever stored or after setAccessToken(null).
	 */
	public String getAccessToken() {
		return mPreferences.getString(ACCESS_TOKEN, null);
	}

	public void setAccessTokenSecret(String secret) {
		final Editor editor = mPreferences.edit();
		if (secret == null) {
			editor.remove(ACCESS_TOKEN_SECRET);
		} else {
			editor.putString(ACCESS_TOKEN_SECRET, secret);
		}
		editor.commit();
	}

	public String getAccessTokenSecret() {
		return mPreferences.getString(ACCESS_TOKEN_SECRET, null);
	}

	public void setUserName(String name) {
		final Editor editor = mPreferences.edit();
		if (name == null) {
			editor.remove(USER_NAME);
		} else {
			editor.putString(USER_NAME, name);
		}
		editor.commit();
	}

	public String getUserName() {
		return mPreferences.getString(USER_NAME, null);
	}

	public void setUserNickname(String nickname) {
		final Editor editor = mPreferences.edit();
		if (nickname == null) {
			editor.remove(USER_NICKNAME);
		} else {
			editor.putString(USER_NICKNAME, nickname);
		}
		editor.commit();
	}

	public String getUserNickname() {
		return mPreferences.getString(USER_NICKNAME, null);
	}

	public void setUserGender(String gender) {
		final Editor editor = mPreferences.edit();
		if (gender == null) {
			editor.remove(USER_GENDER);
		} else {
			editor.putString(USER_GENDER, gender);
		}
		editor.commit();
	}

	public String getUserGender() {
		return mPreferences.getString(USER_GENDER, null);
	}

	public void setUserImage(String image) {
		final Editor editor = mPreferences.edit();
		if (image == null) {
			editor.remove(USER_IMAGE);
		} else {
			editor.putString(USER_IMAGE, image);
		}
		editor.commit();
	}

	public String getUserImage() {
		return mPreferences.getString(USER_IMAGE, null);
	}
	
	/**
	 * Zero means no user: it removes the key, and getUserId also returns 0 when the key is absent,
	 * so a stored 0 and no stored user read the same way.
	 */
	public void setUserId(int userId) {
		final Editor editor = mPreferences.edit();
		if (userId == 0) {
			editor.remove(USER_ID);
		} else {
			editor.putInt(USER_ID, userId);
		}
		editor.commit();
	}

	public int getUserId() {
		return mPreferences.getInt(USER_ID, 0);
	}
	
	/**
	 * Returns 2 when no mode was saved; setFlahsMode stores any int without checking its range.
	 */
	public int getFlashMode() {
		return mPreferences.getInt(FLASH_MODE, 2);
	}

	public void setFlahsMode(int mode) {
		final Editor editor = mPreferences.edit();
		editor.putInt(FLASH_MODE, mode);
		editor.commit();		
	}
	
	/**
	 * Unlike the setters above, a null id is written with putString rather than removed; the log
	 * lines record only whether an id is present, never the id itself.
	 */
	public void setRegistrationId(String id) {
		final Editor editor = mPreferences.edit();
		editor.putString(C2DM_REGISTRATION_ID, id);
		if(id == null) {
			SmartLog.getInstance().e(TAG, "RegistrationId is NULL!!");
		} else {
			SmartLog.getInstance().e(TAG, "RegistrationId is set");
		}
		editor.commit();
	}

	/**
	 * Returns null when no registration id has been stored.
	 */
	public String getRegistrationId() {
	    String r = mPreferences.getString(C2DM_REGISTRATION_ID, null);
        return r;
	}

	public void setRegistrationIdRegistered(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(C2DM_SERVER_REGISTERED, value);
		editor.commit();
	}

	/**
	 * Logs the flag on every call, so frequent polling adds one log line per check; the boxed
	 * Boolean is unboxed on return and cannot be null because the default is false.
	 */
	public boolean isRegistrationIdRegistered() {
		Boolean isReg = mPreferences.getBoolean(C2DM_SERVER_REGISTERED, false);
		SmartLog.getInstance().i(TAG, "c2dm RegistrationId Registered : " + isReg);
		return isReg;
	}

	/**
	 * Defaults to true, so the font option counts as enabled until setUseFont(false) is stored.
	 */
	public boolean useFont() {
		return mPreferences.getBoolean(USE_FONT, true);
	}
	
	public void setUseFont(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(USE_FONT, value);
		editor.commit();		
	}
	
	/**
	 * Has no null branch and passes the value straight to putString, as do setUserEmail,
	 * setUserStarName, setLastNoticeId and setLastPushValue.
	 */
	public void setUserPassword(String pw) {
		final Editor editor = mPreferences.edit();
		editor.putString(USER_PASSWORD, pw);
		editor.commit();	
	}

	public String getUserPassword() {
		String r = mPreferences.getString(USER_PASSWORD, null);
		return r;
	}
	
	public void setUserEmail(String email) {
		final Editor editor = mPreferences.edit();
		editor.putString(USER_EMAIL, email);
		editor.commit();
	}

	public String getUserEmail() {
		return mPreferences.getString(USER_EMAIL, null);
	}
	
	public void setUserStarName(String starName) {
		final Editor editor = mPreferences.edit();
		editor.putString(USER_STAR_NAME, starName);
		editor.commit();
	}

	public String getUserStarName() {
		return mPreferences.getString(USER_STAR_NAME, null);
	}
	
	/**
	 * Stores any int, including 0; getUserStarId returns 0 both for that value and when nothing is
	 * stored.
	 */
	public void setUserStarId(int starId) {
		final Editor editor = mPreferences.edit();
		editor.putInt(USER_STAR_ID, starId);
		editor.commit();
	}

	public int getUserStarId() {
		return mPreferences.getInt(USER_STAR_ID, 0);
	}

	public boolean isStampOn() {
		return mPreferences.getBoolean(STAMP_ON, false);
	}
	
	public void setStampOn(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(STAMP_ON, value);
		editor.commit();
	}

	/**
	 * Returns 2 when no size was saved; setFontSize accepts any int.
	 */
	public int getFontSize() {
		int size = mPreferences.getInt(FONT_SIZE, 2);
		return size;
	}
	
	public void setFontSize(int size) {
		final Editor editor = mPreferences.edit();
		editor.putInt(FONT_SIZE, size);
		editor.commit();		
	}
	
	public boolean isTwitterOn() {
		return mPreferences.getBoolean(TWITTER, false);
	}
	
	public void setTwitterOn(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(TWITTER, value);
		editor.commit();		
	}

	public boolean isMe2DayOn() {
		return mPreferences.getBoolean(ME2DAY, false);
	}

	public void setMe2DayOn(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(ME2DAY, value);
		editor.commit();		
	}

	public boolean isFacebookOn() {
		return mPreferences.getBoolean(FACEBOOK, false);
	}

	public void setFacebookOn(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(FACEBOOK, value);
		editor.commit();
	}
	
	/**
	 * Removes all three keys in one commit, so isTwitterOn, isMe2DayOn and isFacebookOn all return
	 * their false default afterwards.
	 */
	public void resetThirdPartyService() {
		final Editor editor = mPreferences.edit();
		editor.remove(TWITTER);
		editor.remove(ME2DAY);
		editor.remove(FACEBOOK);
		editor.commit();
	}
	
	/**
	 * Reads the current count, then writes it plus one: with nothing stored it writes 1, and with
	 * 3 stored it writes 4.
	 */
	public void increaseTaginPopupCount() {
		int count = mPreferences.getInt(TAGIN_POPUP_COUNT, 0);
		final Editor editor = mPreferences.edit();
		editor.putInt(TAGIN_POPUP_COUNT, ++count);
		editor.commit();
	}

	public int getTaginPopupCount() {
		return mPreferences.getInt(TAGIN_POPUP_COUNT, 0);
	}

	/**
	 * Removing the key makes getTaginPopupCount return its default of 0 again.
	 */
	public void resetTaginPopupCount() {
		final Editor editor = mPreferences.edit();
		editor.remove(TAGIN_POPUP_COUNT);
		editor.commit();		
	}
	
	/**
	 * Defaults to true, so sound is on until setSoundOn(false) is stored.
	 */
	public boolean isSoundOn() {
		return mPreferences.getBoolean(SOUND_ON, true);
	}
	
	public void setSoundOn(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(SOUND_ON, value);
		editor.commit();		
	}
	
	/**
	 * Generates a random UUID on the first call and persists it, so later calls return the same
	 * string until the key is removed or the preferences are cleared.
	 */
	public String getUUID() {
		String id = mPreferences.getString(UUID_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			final Editor editor = mPreferences.edit();
			editor.putString(UUID_KEY, id);
			editor.commit();
		}
		return id;
	}
	
	public void setContractVersion(int version) {
		final Editor editor = mPreferences.edit();
		editor.putInt(CONTRACT_VERSION, version);
		editor.commit();
	}

	/**
	 * Returns 0 when no version has been stored, so any stored version of 1 or more compares as
	 * newer.
	 */
	public int getContractVersion() {
		int r = mPreferences.getInt(CONTRACT_VERSION, 0);
		return r;			
	}

	/**
	 * Both agreements default to false, so a fresh install reads as not agreed until the matching
	 * setter stores true.
	 */
	public boolean isEulaAgreed() {
		return mPreferences.getBoolean(EULA_AGREED, false);
	}

	public boolean isLocationAgreed() {
		return mPreferences.getBoolean(LOCATION_AGREED, false);
	}

	public void setLocationAgreed(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(LOCATION_AGREED, value);
		editor.commit();
	}

	public void setEulaAgreed(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(EULA_AGREED, value);
		editor.commit();
	}
	
	/**
	 * The picture filter, picture save, embedded image browser and HPS init flags all default to
	 * true when never written.
	 */
	public boolean isPictureFilterOn() {
		return mPreferences.getBoolean(PICTURE_FILTER_ON, true);
	}
	
	public void setPictureFilterOn(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(PICTURE_FILTER_ON, value);
		editor.commit();		
	}

	public boolean isPictureSaveOn() {
		return mPreferences.getBoolean(PICTURE_SAVE_ON, true);
	}
	
	public void setPictureSaveOn(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(PICTURE_SAVE_ON, value);
		editor.commit();		
	}

	public boolean useEmbeddedImageBrowser() {
		return mPreferences.getBoolean(IMAGE_BROWSER, true);
	}
	
	public void setEmbeddedImageBrowser(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(IMAGE_BROWSER, value);
		editor.commit();		
	}

	public boolean isHPSInit() {
		return mPreferences.getBoolean(HPS_INIT, true);
	}
	
	public void setHPSInit(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(HPS_INIT, value);
		editor.commit();
	}

	/**
	 * Defaults to false, so the help page reads as not shown until setHelpShown(true) is stored.
	 */
	public boolean isHelpShown() {
		return mPreferences.getBoolean(HELP_PAGE, false);
	}

	public void setHelpShown(boolean value) {
		final Editor editor = mPreferences.edit();
		editor.putBoolean(HELP_PAGE, value);
		editor.commit();
	}

	/**
	 * Returns null until setLastNoticeId stores an id.
	 */
	public String getLastNoticeId() {
		return mPreferences.getString(LAST_NOTICE_MSG_ID, null);
	}

	public void setLastNoticeId(String id) {
		final Editor editor = mPreferences.edit();
		editor.putString(LAST_NOTICE_MSG_ID, id);
		editor.commit();
	}

	/**
	 * Returns null until setLastPushValue stores a value.
	 */
	public String getLastPushValue() {
		return mPreferences.getString(LAST_PUSH_VALUE, null);
	}

	public void setLastPushValue(String v) {
		final Editor editor = mPreferences.edit();
		editor.putString(LAST_PUSH_VALUE, v);
		editor.commit();
	}
	
	public void setFeedPlaceSorting(int value) {
		Editor editor = mPreferences.edit();
		editor.putInt(FEED_PLACE_SORTING, value);
		editor.commit();
	}
	
	/**
	 * Returns 0 when nothing was saved; the place type, unreceived, star sorting, star type and
	 * recommend view mode getters share that default.
	 */
	public int getFeedPlaceSorting() {
		int place = mPreferences.getInt(FEED_PLACE_SORTING, 0);
		return place;
	}

	public void setFeedPlaceType(int value) {
		Editor editor = mPreferences.edit();
		editor.putInt(FEED_PLACE_TYPE, value);
		editor.commit();
	}
	
	public int getFeedPlaceType() {
		int type = mPreferences.getInt(FEED_PLACE_TYPE, 0);
		return type;
	}
	
	public void setFeedPlaceUnreceived(int value) {
		Editor editor = mPreferences.edit();
		editor.putInt(FEED_PLACE_UNRECEIVED, value);
		editor.commit();
	}
	
	public int getFeedPlaceUnreceived() {
		int type = mPreferences.getInt(FEED_PLACE_UNRECEIVED, 0);
		return type;
	}
	
	public void setFeedPlaceDistance(int value) {
		Editor editor = mPreferences.edit();
		editor.putInt(FEED_PLACE_DISTANCE, value);
		editor.commit();
	}
	
	/**
	 * Unlike the other feed getters, falls back to 4 rather than 0 when no distance was saved.
	 */
	public int getFeedPlaceDistance() {
		int type = mPreferences.getInt(FEED_PLACE_DISTANCE, 4);
		return type;
	}
	
	public void setFeedStarSorting(int value) {
		Editor editor = mPreferences.edit();
		editor.putInt(FEED_STAR_SORTING, value);
		editor.commit();
	}

	public int getFeedStarSorting() {
		int place = mPreferences.getInt(FEED_STAR_SORTING, 0);
		return place;
	}

	public void setFeedStarGetType(int value) {
		Editor editor = mPreferences.edit();
		editor.putInt(FEED_STAR_TYPE, value);
		editor.commit();
	}
	
	public int getFeedStarGetType() {
		int type = mPreferences.getInt(FEED_STAR_TYPE, 0);
		return type;
	}
	
	public void setRecommendViewMode(int value) {
		Editor editor = mPreferences.edit();
		editor.putInt(RECOMMEND_VIEW_MODE, value);
		editor.commit();
	}

	public int getRecommendViewMode() {
		int type = mPreferences.getInt(RECOMMEND_VIEW_MODE, 0);
		return type;
	}
	
	public void setMeTimelineFriendData(boolean value) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(ME_TIMELINE_FRINED_DATA, value);
		editor.commit();
	}

	/**
	 * Defaults to true, so friend data is included until setMeTimelineFriendData(false) is stored.
	 */
	public boolean getMeTimelineFriendData() {
		boolean type = mPreferences.getBoolean(ME_TIMELINE_FRINED_DATA, true);
		return type;
	}

	/**
	 * Stores the value as a long; getDontVisiblePopupOneDay reads it back with getLong, so both
	 * sides must keep using the long type for the key.
	 */
	public void setDontVisiblePopupOneDay(long time) {
		Editor editor = mPreferences.edit();
		editor.putLong(DONT_VISIBLE_POPUP_ONE_DAY, time);
		editor.commit();
	}

	public long getDontVisiblePopupOneDay() {
		// Starts at 0 so the method returns 0 both when the key is absent and when the read
		// throws.
		long value = 0;
		try {
			value = mPreferences.getLong(DONT_VISIBLE_POPUP_ONE_DAY, 0);
		} catch (ClassCastException e) {
			// stored value has another type; fall back to 0
		}
		return value;
	}
}
