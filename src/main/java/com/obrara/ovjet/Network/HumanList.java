/*
 * Collects HumanObjects parsed from server JSON, keeping them in arrival order for index access,
 * in an ID map for lookup, and optionally in a preview list. Add feeds all three and merges
 * repeated IDs into the stored object instead of adding them again.
 */
package com.obrara.ovjet.Network;

import com.obrara.ovjet.log.SmartLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class HumanList
{
    private static final String TAG = HumanList.class.getSimpleName();

    private ArrayList<HumanObject> mHumanList = new ArrayList<HumanObject>();
    private ArrayList<HumanObject> mHumanPreviewList = new ArrayList<HumanObject>();
    private HashMap<Integer, HumanObject> mHumanHash = new HashMap<Integer, HumanObject>();

    public void clear()
    {
        mHumanList.clear();
        mHumanHash.clear();
        mHumanPreviewList.clear();
    }

    public int Size()
    {
        return mHumanList.size();
    }

    public HumanObject GetObject(final int index)
    {
        return (mHumanList.size() > index ? mHumanList.get(index) : null);
    }

    public HumanObject GetObjectByID(final int id)
    {
        return (mHumanHash.containsKey(id) ? mHumanHash.get(id) : null);
    }

    public ArrayList<HumanObject> getPreviewHumanList()
    {
        return mHumanPreviewList;
    }

    /**
     * A stored object absorbs a repeat's fields only while marked preview; update leaves that flag
     * alone, so it keeps accepting updates. Repeats never touch the preview list.
     */
    public Boolean Add(final HumanObject ho, final boolean preview)
    {
        if (mHumanHash.containsKey(ho.GetID()))
        {
            final HumanObject old = mHumanHash.get(ho.GetID());
            if (old.isPreviewInfo())
            {
                old.update(ho);
            }
        }
        else
        {
            mHumanList.add(ho);
            mHumanHash.put(ho.GetID(), ho);

            if (preview)
            {
                mHumanPreviewList.add(ho);
            }
        }
        return true;
    }

    /**
     * Walks an array the caller has opened; the first nonzero parseObject code stops the walk,
     * keeping humans already added.
     */
    public Integer parseHumanList(final JsonParser jp, final boolean preview)
    {
        try
        {
            SmartLog.getInstance().d(TAG, "START - Parse human preview info");
            while (jp.nextToken() != JsonToken.END_ARRAY)
            {
                final HumanObject human = new HumanObject();

                final int err = human.parseObject(jp);
                if (err != 0)
                {
                    return err;
                }

                human.setPreviewInfo(true);
                Add(human, preview);
            }
            SmartLog.getInstance().d(TAG, "END - Parse human preview info");
        }
        catch (final Exception e)
        {
            SmartLog.getInstance().e(TAG, e.toString());
            return 3;
        }
        return 0;
    }

    /**
     * Parses one object and adds it without calling setPreviewInfo and outside the preview list.
     */
    public Integer ParseHumanObject(final JsonParser jp)
    {
        try
        {
            SmartLog.getInstance().d(TAG, "START - Parse human object info");
            final HumanObject human = new HumanObject();
            final int err = human.parseObject(jp);
            if (err != 0)
            {
                return err;
            }
            Add(human, false);
            SmartLog.getInstance().d(TAG, "END - Parse human object info");
            return 0;
        }
        catch (final Exception e)
        {
            SmartLog.getInstance().e(TAG, e.toString());
            return 3;
        }
    }
}
