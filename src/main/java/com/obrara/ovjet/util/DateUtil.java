/*
 * Formats Date values as display strings: fixed patterns, the locale's medium date format, a
 * timeline split into parts, and a relative text chosen by elapsed time. It also gives a whole-day
 * difference between two millisecond times.
 */
package com.obrara.ovjet.util;

import android.content.res.Resources;

import com.obrara.ovjet.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class DateUtil
{
	public static String getDateString(Date date) 
	{
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }
	
	public static String getDateTimeString(Date date) 
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date).toString();
	}
	
	public static String getDateInfoString(Date date)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(date).toString();
	}
	
	public static ArrayList<String> getDateTimeStringForTimeline(Date date)
	{
		// The slash in the pattern doubles as the token delimiter, so the list holds three parts:
		// year.month, the day, and the am/pm marker with 12-hour time.
		StringTokenizer st = new StringTokenizer(new SimpleDateFormat("yyyy.MM/dd/a hh:mm").format(date).toString(), "/");
		ArrayList<String> returnStr = new ArrayList<String>();
		
		while(st.hasMoreTokens())
		{
			returnStr.add(st.nextToken());
		}

		return returnStr;
	}
	
	public static String getDateStringFromNow(Resources res, Date date)
	{
        String dateStr = "";
        if (date != null) 
        {
            Date cur = new java.util.Date();
            long timeOffset = cur.getTime() - date.getTime();
            
            // Under 60,000 ms gives the moment text. Under an hour gives whole minutes, so 150,000
            // ms gives 2. Under a day gives whole hours, and older dates fall back to full
            // date-time text. A future date gives a negative offset and so the moment text.
            if (timeOffset < 60 * 1000) 
            {
                dateStr = res.getString(R.string.time_moment);
            }
            else if (timeOffset < 60 * 60 * 1000) 
            {
                long min = timeOffset / (60 * 1000);
                dateStr = res.getString(R.string.time_minute_ago, min);
            }
            else if (timeOffset < 60 * 60 * 24 * 1000) 
            {
                long hour = timeOffset / (60 * 60 * 1000);
                dateStr = res.getString(R.string.time_hour_ago, hour);
            }
            else
            {
            	dateStr = getDateTimeString(date);
            }
        }
        return dateStr;
	}
	
	public static int getDiffDayCount(long from, long to)
	{
		int day = 0;
		
		try
		{
		    // Integer division truncates toward zero, so 36 hours gives 1; the result is positive
		    // when from is later than to.
		    day = (int)((from - to) / 1000 / 60 / 60 / 24);
		}
		catch(Exception e)
		{}
		
		return day;
	}
}
