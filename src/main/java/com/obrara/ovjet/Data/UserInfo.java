/*
 * Holds the signed-in user's profile as a single shared instance, loading it from
 * SharedPreferenceManager when first created and writing each profile setter through to those
 * preferences. Sign-in state depends only on the user id being nonzero. The social-service flags,
 * the location flag and the stamp live only in memory. signout tears the session down in order: it
 * clears the network token, profile, password, push registration and talk rooms, then broadcasts
 * the logout and a notification update.
 */
package com.obrara.ovjet.data;

import android.content.Intent;

import com.obrara.ovjet.Global;
import com.obrara.ovjet.c2dm.C2DMBroadcastReceiver;
import com.obrara.ovjet.database.DBAdapter;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.util.Base64Coder;

public class UserInfo {
	/**
	 * Declared volatile so that a thread passing the unlocked null check in getInstance sees a
	 * fully constructed instance.
	 */
	private volatile static UserInfo sInstance = null;

	private int mUserId;
	private String mUserName;
	private String mNickname;
	private String mGender;
	private String mImage;
	private String mEmail;
	private Stamp mStamp;
	private String mStarName;
	private int mStarId;

	/**
	 * These five flags are never written to or read from preferences, so each new instance starts
	 * with all of them false.
	 */
	private boolean mTwitter = false;
	private boolean mFacebook = false;
	private boolean mMe2Day = false;
	private boolean mTel = false;
	private boolean mSaveLoc = false;	// 위치 정보 저장 여부

	/**
	 * Private so that getInstance is the only way to build one; it starts from the values last
	 * saved in preferences.
	 */
	private UserInfo() {
		reloadUserInfo();
	}

	public static UserInfo getInstance() {
		// The first check avoids taking the lock once the instance exists. The second, inside the
		// lock, stops two threads that both saw null from creating two instances.
		if (sInstance == null) {
			synchronized (UserInfo.class) {
				if (sInstance == null) {
					sInstance = new UserInfo();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Re-reads only the eight persisted profile values; the stamp and the in-memory flags keep
	 * their current values.
	 */
	public void reloadUserInfo() {
		mUserId = SharedPreferenceManager.getInstance().getUserId();
		mUserName = SharedPreferenceManager.getInstance().getUserName();
		mNickname = SharedPreferenceManager.getInstance().getUserNickname();
		mGender = SharedPreferenceManager.getInstance().getUserGender();
		mImage = SharedPreferenceManager.getInstance().getUserImage();
		mEmail = SharedPreferenceManager.getInstance().getUserEmail();
		mStarName = SharedPreferenceManager.getInstance().getUserStarName();
		mStarId = SharedPreferenceManager.getInstance().getUserStarId();
	}

	/**
	 * Clears both memory and preferences, including the access token and secret, which have no
	 * field here. Afterwards isSignin returns false. The social and location flags are left as
	 * they are.
	 */
	public void resetUserInfo() {
		mUserId = 0;
		mUserName = null;
		mNickname = null;
		mGender = null;
		mImage = null;
		mEmail = null;
		mStamp = null;
		mStarName = null;
		mStarId = 0;

		SharedPreferenceManager.getInstance().setUserId(0);
		SharedPreferenceManager.getInstance().setUserName(null);
		SharedPreferenceManager.getInstance().setUserNickname(null);
		SharedPreferenceManager.getInstance().setUserGender(null);
		SharedPreferenceManager.getInstance().setUserImage(null);
		SharedPreferenceManager.getInstance().setUserEmail(null);
		SharedPreferenceManager.getInstance().setAccessToken(null);
		SharedPreferenceManager.getInstance().setAccessTokenSecret(null);
		SharedPreferenceManager.getInstance().setUserStarName(null);
		SharedPreferenceManager.getInstance().setUserStarId(0);
	}

	/**
	 * Each profile setter updates the field and the matching preference together, so a later
	 * reloadUserInfo or a new process reads the same value back.
	 */
	public void setUserId(int userId) {
		mUserId = userId;
		SharedPreferenceManager.getInstance().setUserId(userId);
	}

	public int getUserId() {
		return mUserId;
	}

	/**
	 * Prefers a non-empty nickname. With nickname "" and user name "abc" it returns "abc". It
	 * returns null if the nickname is empty and no user name is set.
	 */
	public String getVisualName() {
		if (mNickname != null && mNickname.length() > 0) {
			return mNickname;
		} else {
			return mUserName;
		}
	}

	public void setUserName(String name) {
		mUserName = name;
		SharedPreferenceManager.getInstance().setUserName(name);
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserNickname(String nickname) {
		mNickname = nickname;
		SharedPreferenceManager.getInstance().setUserNickname(nickname);
	}

	public String getUserNickname() {
		return mNickname;
	}

	public void setUserGender(String gender) {
		mGender = gender;
		SharedPreferenceManager.getInstance().setUserGender(gender);
	}

	public void setUserEmail(String emailStr) {
		mEmail = emailStr;
		SharedPreferenceManager.getInstance().setUserEmail(emailStr);
	}

	public void setStarName(String starName) {
		mStarName = starName;
		SharedPreferenceManager.getInstance().setUserStarName(starName);
	}

	public String getStarName() {
		return mStarName;
	}

	public void setStarId(int starId) {
		mStarId = starId;
		SharedPreferenceManager.getInstance().setUserStarId(starId);
	}

	public int getStarId() {
		return mStarId;
	}

	public String getUserEmail() {
		return mEmail;
	}

	public String getGender() {
		return mGender;
	}

	public void setUserImage(String url) {
		mImage = url;
		SharedPreferenceManager.getInstance().setUserImage(url);
	}

	public String getImage() {
		return mImage;
	}

	/**
	 * Gives the same result as getVisualName, since length() != 0 and length() > 0 agree for
	 * strings.
	 */
	public String getVisibileName() {
		if (mNickname != null && mNickname.length() != 0) {
			return mNickname;
		} else {
			return mUserName;
		}
	}

	/**
	 * Fills only name, id, nickname, image and gender; every other field of the brief info keeps
	 * its default.
	 */
	public ObjectBriefInfo getBriefInfo() {
		ObjectBriefInfo bInfo = new ObjectBriefInfo();
		bInfo.mName = mUserName;
		bInfo.mId = mUserId;
		bInfo.mNickname = mNickname;
		bInfo.mImage = mImage;
		bInfo.mGender = mGender;

		return bInfo;
	}

	/**
	 * While signed out the id is 0, so isItMe(0) returns true.
	 */
	public boolean isItMe(int id) {
		if (mUserId == id) {
			return true;
		}

		return false;
	}

	/**
	 * A nonzero id is the only test of sign-in; resetUserInfo and signout set it back to 0.
	 */
	public boolean isSignin() {
		if (mUserId != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Needs both a nonzero star id and a non-empty star name; either one alone gives false.
	 */
	public boolean hasUsrStarInfo() {
		if (mStarId != 0 && mStarName != null && mStarName.length() > 0) {
			return true;
		}

		return false;
	}

	public boolean getSaveLocFlag() {
		return mSaveLoc;
	}

	public void setSaveLocFlag(boolean saveLoc) {
		mSaveLoc = saveLoc;
	}

	public void setStamp(Stamp stamp) {
		mStamp = stamp;
	}

	public Stamp getStamp() {
		return mStamp;
	}

	public void setTwitter(boolean twitter) {
		mTwitter = twitter;
	}

	public boolean getTwitter() {
		return mTwitter;
	}

	public void setMe2Day(boolean me2Day) {
		mMe2Day = me2Day;
	}

	public boolean getMe2Day() {
		return mMe2Day;
	}

	public void setFacebook(boolean facebook) {
		mFacebook = facebook;
	}

	public boolean getFacebook() {
		return mFacebook;
	}

	public void setTel(boolean tel) {
		mTel = tel;
	}

	public boolean getTel() {
		return mTel;
	}

	/**
	 * Hashes the input the same way as the stored value and compares the two hash strings. After
	 * signout the stored password is null, so this returns false.
	 */
	public boolean checkPassword(String password) {
		String pw = Base64Coder.getMD5HashString(password);
		if(pw.equals(SharedPreferenceManager.getInstance().getUserPassword())) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 로그아웃시에 사용자 정보 초기화
	 */
	public void signout() {
		// The network token is cleared first, before the local state is torn down.
		NetworkManager.getInstance().setToken(null, null);
		getInstance().resetUserInfo();
		SharedPreferenceManager.getInstance().setRegistrationIdRegistered(false);
		SharedPreferenceManager.getInstance().setUserPassword(null);
		// Deletes every talk room from the local database so the next user starts with none.
		DBAdapter.getInstance().removeAllTalkRoom();
		SharedPreferenceManager.getInstance().setRegistrationId(null);
		SharedPreferenceManager.getInstance().setRegistrationIdRegistered(false);
		// Asks for the push registration to be removed, using the application context because this
		// object holds no other context.
		C2DMBroadcastReceiver.requestUnregistrationIdToGoogle(Global.getApplicationContext());
		SharedPreferenceManager.getInstance().resetThirdPartyService();
		SharedPreferenceManager.getInstance().resetTaginPopupCount();
		// The logout broadcast goes out only after all state is cleared, so receivers already see
		// a signed-out user.
		Intent broadcastIntent = new Intent("com.obrara.ovjet.action.logout");
		Global.getApplicationContext().sendBroadcast(broadcastIntent);
		// The count is reset before the update broadcast so that its receivers read zero.
		Global.resetNotiCount();
		broadcastIntent = new Intent("com.obrara.ovjet.action.updatenoti");
		Global.getApplicationContext().sendBroadcast(broadcastIntent);
	}
	
}
