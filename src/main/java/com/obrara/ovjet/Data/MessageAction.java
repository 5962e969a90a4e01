/*
 * Holds one action entry: a display name, type, id, one of the five ACTION_ codes, an icon, a
 * parameter and a campaign id.
 */
package com.obrara.ovjet.data;

import android.content.Context;

public final class MessageAction {
	public static final int ACTION_HOME		= 1;
	public static final int ACTION_WEB_LINK	= 2;
	public static final int ACTION_THREAD	= 3;
	public static final int ACTION_REPORT	= 4;
	public static final int ACTION_DELETE	= 5;

	public CharSequence name;
	public String type;
	public int id;
	public int action;
	public int icon;
	public String param;
	public String campaignId;

	public MessageAction() {

	}

	/**
	 * Leaves campaignId unset; callers assign it directly.
	 */
	public MessageAction(CharSequence name, String type, int id, int action, String param, int icon) {
		this.name = name;
		this.type = type;
		this.id = id;
		this.action = action;
		this.param = param;
		this.icon = icon;
	}

	public boolean runAction(Context ctx) {
		return false;
	}
}
