package com.obrara.ovjet.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The text of a tag-in message. Links in it are offered by the screens' long-press menus, so the
 * text is shown as it is.
 */
public class MessageTextView extends FTextView {

	public MessageTextView(Context context) {
		super(context);
	}

	public MessageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextMessage(String message) {
		setText(message);
	}
}
