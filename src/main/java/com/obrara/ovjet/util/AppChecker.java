/*
 * Queries ActivityManager for running processes, tasks and services to decide which app is in
 * front and whether a given process or service is running. getForegroundApp makes two passes over
 * the process list. The first looks for this app's own process at foreground or visible
 * importance. Failing that, the second takes the first foreground process that hosts no running
 * service and is not the c2dm process. isForegroundApp and getActivityForApp build on that result,
 * and a static flag records a background state through its accessors.
 */
package com.obrara.ovjet.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.obrara.ovjet.log.SmartLog;

import java.util.Iterator;
import java.util.List;

public class AppChecker
{
    /**
     * Read and written only through the three static accessors at the end of the class; nothing
     * else here sets it.
     */
    private static boolean backgroundApp = false;

    public static ActivityManager.RunningAppProcessInfo getForegroundApp(Context ctx)
    {
        ActivityManager.RunningAppProcessInfo foregroundAppProcess = null;
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> itr = procInfo.iterator();
        
        SmartLog.getInstance().i("C2DMBroadcastReceiver", "Process count : " + procInfo.size());
        
        while (itr.hasNext())
        {
            ActivityManager.RunningAppProcessInfo info = itr.next();
            
            // Foreground and visible importance are both accepted for this app's process, and the
            // first matching entry ends the search.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.processName.equals(ctx.getPackageName()))
            {
            	foregroundAppProcess = info;
            	SmartLog.getInstance().i("C2DMBroadcastReceiver", "Process : " + info.processName);
                break;
            }
            else if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE && info.processName.equals(ctx.getPackageName()))
            {
            	foregroundAppProcess = info;
            	SmartLog.getInstance().i("C2DMBroadcastReceiver", "Process : " + info.processName);
                break;
            }
            else if(info.processName.equals(ctx.getPackageName()))
            {
            	SmartLog.getInstance().i("C2DMBroadcastReceiver", "Ovjet status : " + info.importance);
            }
        }
        
        // The second pass runs only when this app was not found in front. It can return another
        // app's foreground process, skipping processes that host running services and the c2dm
        // process.
        if(foregroundAppProcess == null)
        {
            itr = procInfo.iterator();
            while (itr.hasNext())
            {
                ActivityManager.RunningAppProcessInfo info = itr.next();

                if(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    // isRunningService fetches the full service list again for each foreground
                    // process checked here.
                    if (!isRunningService(info.processName, ctx) && !info.processName.equalsIgnoreCase("com.obrara.ovjet.c2dm"))
                    {
                        foregroundAppProcess = info;
                    	SmartLog.getInstance().i("C2DMBroadcastReceiver", "Process : " + info.processName);
                    	break;
                    }
                }
            }
        }        

        return foregroundAppProcess;
    }
    
    /**
     * Returns true on the first process whose name equals processName exactly; a null processName
     * gives false, since equals is called on the listed name.
     */
    public static boolean isRunning(Context context, String processName)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> itr = procInfo.iterator();
        
        while (itr.hasNext())
        {
            ActivityManager.RunningAppProcessInfo info = itr.next();
            
            if(info.processName.equals(processName))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns the top activity of the first running task whose base activity's package equals the
     * target's process name. It returns null when target is null or no task matches, so the match
     * relies on the process name being the package name.
     */
    public static ComponentName getActivityForApp(Context context, ActivityManager.RunningAppProcessInfo target)
    {
        if (null == target)
            return null;

        ComponentName classOfApp = null;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(9999);

        Iterator<ActivityManager.RunningTaskInfo> itr = tasksInfo.iterator();
        
        while (itr.hasNext())
        {
            ActivityManager.RunningTaskInfo info = itr.next();
            
            String packageName = info.baseActivity.getPackageName();
            
            if (packageName.equals(target.processName))
            {
                classOfApp = info.topActivity;
                break;
            }
        }
        return classOfApp;
    }
    
    /**
     * A null or empty name returns false before any query; otherwise the result is true on the
     * first service whose process field equals the name.
     */
    public static boolean isRunningService(String processName, Context ctx)
    {
        boolean isRunning = false;
        
        if(processName == null || processName.length() == 0)
        {
            return false;
        }
        
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceInfo = activityManager.getRunningServices(9999);
        Iterator<ActivityManager.RunningServiceInfo> itr = serviceInfo.iterator();
        
        while(itr.hasNext())
        {
            ActivityManager.RunningServiceInfo info = itr.next();
            
            if(info.process.equals(processName))
            {
                isRunning = true;
                break;
            }
        }
        
        return isRunning;
    }
    
    public static boolean isForegroundApp(Context ctx)
    {
        boolean isForegroundApp = false;
        
        ActivityManager.RunningAppProcessInfo foregroundApp = getForegroundApp(ctx);
        
        // True only when getForegroundApp's pick is this app's own process; a fallback pick from
        // another app gives false.
        if(foregroundApp != null && foregroundApp.processName.equals(ctx.getPackageName()))
        {
            isForegroundApp = true;
        }
        
        return isForegroundApp;
    }
    
    /**
     * Returns the same flag as getBackgroundApp; both read backgroundApp.
     */
    public static boolean isRiseForegroundApp() {
    	return backgroundApp;
    }
    
    public static boolean getBackgroundApp() {
    	return backgroundApp;
    }
    
    public static void setBackgroundApp(boolean flag) {
    	backgroundApp = flag;
    }
}
