/*
 * Remembers which objects, keyed by type and id, the current user has visited within the last day.
 * init loads a per-user file written with Java object streams, starts empty when that file is
 * missing or unreadable, and drops entries older than a day. addObject records a new visit and
 * rewrites the whole file, while checkObject only queries the in-memory map. init must run before
 * checkObject or addObject, because the map is created only while loading.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import android.content.Context;

import com.obrara.ovjet.Data.ObjectIndex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class ObjectVisitHistoryManager
{
	private final static String TAG = ObjectVisitHistoryManager.class.getSimpleName();

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private final static long ONE_DAY = 24 * 60 * 60 * 1000;

	private static ObjectVisitHistoryManager sInstance;
	private Context mContext;

	/**
	 * Lookups build a fresh ObjectIndex each time, so they depend on ObjectIndex's equals and
	 * hashCode.
	 */
	private HashMap<ObjectIndex, VisitHistoryItem> mObjectMap;

	/**
	 * Serializable because the whole map is written to the history file and read back from it.
	 */
	private static class VisitHistoryItem implements Serializable
	{
		public Date mVisitTime;
		public ObjectIndex mIndex;

		public VisitHistoryItem(Date date, ObjectIndex index)
		{
			mVisitTime = date;
			mIndex = index;
		}
	}

	static
	{
		sInstance = new ObjectVisitHistoryManager();
	}

	private ObjectVisitHistoryManager()
	{
	}
	
	public static ObjectVisitHistoryManager getInstance()
	{
		return sInstance;
	}
	
	public void init(Context context)
	{
		mContext = context;
		
		loadHistory();
	}
	
	private void loadHistory()
	{
		if (UserStatus.getInstance().getUserId() == 0)
		{
			mObjectMap = new HashMap<ObjectIndex, VisitHistoryItem>();
		}

		// The file is history/visit_history_<user id>.dat under the app's private files directory.
		// Without the history directory nothing is read.
		File f = mContext.getFileStreamPath("history");
		if (!f.exists())
		{
			mObjectMap = new HashMap<ObjectIndex, VisitHistoryItem>();
		}
		else
		{
			String filepath = f.getAbsolutePath();

			filepath = filepath + "/visit_history_" + UserStatus.getInstance().getUserIdString() + ".dat";

			f = new File(filepath);

			if (!f.exists())
			{
				mObjectMap = new HashMap<ObjectIndex, VisitHistoryItem>();
			}
			else
			{
				ObjectInputStream fis = null;

				try
				{
					fis = new ObjectInputStream(new FileInputStream(filepath));

					mObjectMap = (HashMap<ObjectIndex, VisitHistoryItem>) fis.readObject();
				}
				catch (Exception e)
				{
					SmartLog.getInstance().e(TAG, e.toString());

					// Any read or cast failure falls back to an empty history instead of stopping
					// init.
					mObjectMap = new HashMap<ObjectIndex, VisitHistoryItem>();
				}
				finally
				{
					if (fis != null)
					{
						try
						{
							fis.close();
						}
						catch (Exception e)
						{
						}
					}
				}
			}
		}

		Collection<VisitHistoryItem> objectList = mObjectMap.values();
		Iterator<VisitHistoryItem> iter = objectList.iterator();
		VisitHistoryItem item;
		Date date = new Date();
		long dateMili = date.getTime();

		while (iter.hasNext())
		{
			item = iter.next();

			// Visits more than a day old are removed through the iterator, the only way to remove
			// entries while walking the map. A visit exactly one day old is kept.
			if (dateMili - item.mVisitTime.getTime() > ONE_DAY)
			{
				iter.remove();
			}
		}
	}
	
	private void saveHistory()
	{
		// Nothing is written for user id 0.
		if (UserStatus.getInstance().getUserId() == 0) return;
		
		File f = mContext.getFileStreamPath("history");

		if (!f.exists())
		{
			// Creates the history directory on the first save.
			f.mkdir();
		}
		String filepath = f.getAbsolutePath();

		filepath = filepath + "/visit_history_" + UserStatus.getInstance().getUserIdString() + ".dat";
		ObjectOutputStream oos = null;

		try
		{
			oos = new ObjectOutputStream(new FileOutputStream(filepath));
			oos.writeObject(mObjectMap);
		}
		catch (Exception e)
		{
			SmartLog.getInstance().e(TAG, e.toString());
		}
		finally
		{
			if (oos != null)
			{
				try
				{
					oos.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	public boolean checkObject(int type, int id)
	{
		ObjectIndex index = new ObjectIndex(type, id);
		
		if (!mObjectMap.containsKey(index)) return false;
		
		return true;
	}
	
	public void addObject(int type, int id)
	{
		ObjectIndex index = new ObjectIndex(type, id);
		
		// A revisit keeps the first visit time and does not rewrite the file.
		if (!mObjectMap.containsKey(index))
		{
			mObjectMap.put(index, new VisitHistoryItem(new Date(), index));

			saveHistory();
		}
	}
}
