/*
 * Logs native and Java heap figures under the given tag, only when preferences report admin mode.
 */
package com.obrara.ovjet.util;

import android.os.Debug;

import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.preference.SharedPreferenceManager;

public class DebugUtil
{
    public static void printNativeHeap(String tag)
    {
        if(SharedPreferenceManager.getInstance().isAdmin())
        {
            SmartLog.getInstance().i(tag, "Native heap size : " + Debug.getNativeHeapSize());
            SmartLog.getInstance().w(tag, "Native allocated heap size : " + Debug.getNativeHeapAllocatedSize());
            SmartLog.getInstance().i(tag, "Native free heap size : " + Debug.getNativeHeapFreeSize());
            // totalMemory is the heap the VM currently holds, and maxMemory is the limit it may
            // grow to, not current use.
            SmartLog.getInstance().i(tag, "VM heap size : " + Runtime.getRuntime().totalMemory());
            SmartLog.getInstance().i(tag, "VM tried allocate max heap size : " + Runtime.getRuntime().maxMemory());
            // Used VM heap is total minus free.
            SmartLog.getInstance().i(tag, "VM allocate heap size : " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
            SmartLog.getInstance().i(tag, "VM free heap size : " + Runtime.getRuntime().freeMemory());
        }
    }
}
