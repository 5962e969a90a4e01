/*
 * Holds the action-type strings that ActionHandler and the banner popup match a ClickAction's
 * mActionType against, case-insensitively, plus two lookups over them.
 */
package com.obrara.ovjet.activity;

public class ActionType {
	/**
	 * Marks an action that does nothing; the banner popup ignores taps on a banner whose action
	 * has this type.
	 */
	public final static String ATYPE_NONE = "none";
	public final static String ATYPE_ORIGNAL = "original";
	
	/**
	 * search_near_poi, search_near_user, search_star and search_qr have no branch in
	 * ActionHandler.handleAction, which therefore returns false for them.
	 */
	public final static String ATYPE_SEARCH_NEAR_POI = "search_near_poi";
	public final static String ATYPE_SEARCH_NEAR_COUPON_POI = "search_near_coupon";
	public final static String ATYPE_SEARCH_NEAR_CAMPAIGN_POI = "search_near_campaign";
	public final static String ATYPE_SEARCH_NEAR_CATEGORY = "search_near_category";
	public final static String ATYPE_SEARCH_NEAR_OBJECT_TAG = "search_near_object_tag";
	public final static String ATYPE_SEARCH_NEAR_USER_TAG = "search_near_user_tag";
	public final static String ATYPE_SEARCH_NEAR_USER = "search_near_user";
	public final static String ATYPE_SEARCH_NEAR_CAMPAIGN_TAGIN = "search_near_campaign_tagin";
	public final static String ATYPE_SEARCH_NEAR_CUSTOM_KEYWORD = "search_near_custom_keyword";
	/**
	 * handleAction tests search_near before the longer search_near_* types. Because
	 * equalsIgnoreCase compares whole strings, that order does not let one type capture another.
	 */
	public final static String ATYPE_SEARCH_NEAR = "search_near";
	
	public final static String ATYPE_STAR = "search_star";
	public final static String ATYPE_QR = "search_qr";

	public final static String ATYPE_MOVE_TO_USER = "move_to_user";
	public final static String ATYPE_MOVE_TO_OBJECT = "move_to_object";
	public final static String ATYPE_MOVE_TO_THREAD = "move_to_thread";
	public final static String ATYPE_MOVE_TO_TAG = "move_to_tag";
	public final static String ATYPE_MOVE_TO_RELATION = "move_to_relation";
	public final static String ATYPE_MOVE_TO_STAMP = "move_to_stamp";
	public final static String ATYPE_MOVE_TO_MESSAGE = "move_to_message";
	public final static String ATYPE_MOVE_TO_LIKE = "move_to_like";
	public final static String ATYPE_MOVE_TO_TAGIN = "move_to_tagin";
	public final static String ATYPE_MOVE_TO_COUPON = "move_to_coupon";
	public final static String ATYPE_TALK_TO_USER = "talk_to_user";
	public final static String ATYPE_WEB_LINK = "web_link";
	public final static String ATYPE_CALL = "call";
	public final static String ATYPE_POSITION = "position";
	
	public static final String ATYPE_WEB_SEARCH = "web_search";
	public static final String ATYPE_YOUTUBE = "youtube";
	public final static String ATYPE_SEARCH_ALL = "search_all";
	public final static String ATYPE_EMAIL = "email";
	
	public final static String ATYPE_APP_LAUNCH = "app_launch";
	public final static String ATYPE_API = "api";
	public final static String ATYPE_SEARCH = "search";
	
	/**
	 * True for exactly six types, in any letter case: web_link, call, position, web_search,
	 * youtube and email. A null service throws NullPointerException, since equalsIgnoreCase is
	 * called on it.
	 */
	public static boolean isEditableService(String service) {
		return (service.equalsIgnoreCase(ATYPE_WEB_LINK) || service.equalsIgnoreCase(ATYPE_CALL) || service
				.equalsIgnoreCase(ATYPE_POSITION)) || service.equalsIgnoreCase(ATYPE_WEB_SEARCH) 
				|| service.equalsIgnoreCase(ATYPE_YOUTUBE) || service.equalsIgnoreCase(ATYPE_EMAIL);
	}

	public static int getServiceIcon(String service) {
		int ret = 0;

		return ret;
	}
}
