/*
 * A font-managed text view that renders an integer distance as short text, with a colour that
 * lightens as the value grows.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

public class FDistanceTextView extends FTextView {

	public FDistanceTextView(Context context) 
	{
		super(context);
	}

	public FDistanceTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public FDistanceTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public void setDistanceText(int distance)
	{
		// Zero or negative clears the text but leaves the last colour and size in place.
		if(distance <= 0 )
		{
			setText(null);
		}
		else if(distance <= 500)
		{
			// Up to 500 the value is black, 16 dip, shown exactly with an m suffix.
			super.setTextColor(Color.parseColor("#000000"));
			super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			super.setText(distance + "m");
		}
		else if(distance > 500 && distance <= 5000)
		{
			super.setTextColor(Color.parseColor("#808080"));
			super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			
			if(distance < 1000) {
				super.setText(distance + "m");
			} else {
				// Integer division truncates, so 1999 shows as 1Km and 5000 as 5Km.
				super.setText((distance/1000) + "Km");
			}
		}
		else if(distance > 5000 && distance <= 100000)
		{
			// Above 5000 the colour lightens in two steps, and 100000 is the last value in this
			// middle band.
			super.setTextColor(Color.parseColor("#b3b3b3"));
			super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			super.setText((distance/1000) + "Km");
		}
		else if(distance > 100000)
		{
			super.setTextColor(Color.parseColor("#cccccc"));
			super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			super.setText((distance/1000) + "Km");
		}
	}
}
