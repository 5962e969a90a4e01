/*
 * Broadcast receiver that reads the integer "level" extra from each received intent, keeps it, and
 * passes it to the listener given at construction, if one was supplied.
 */
package com.obrara.ovjet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryChargeLevelReceiver extends BroadcastReceiver
{
    
    private int mBatterLevel = 0;
    
    private BatterChargeLevelListener mListener;

    public interface BatterChargeLevelListener
    {
        public void onBatterLevelChanged(int nLevel);
    }
    
    protected BatteryChargeLevelReceiver(BatterChargeLevelListener listener)
    {
        mListener = listener;
    }
	
    public void onReceive(Context context, Intent intent) 
    {
        // Bundle.getInt returns 0 when the extras lack a level key.
        mBatterLevel = intent.getExtras().getInt("level");
        if (mListener != null)
        {
            mListener.onBatterLevelChanged(mBatterLevel);
        }
    }
}
