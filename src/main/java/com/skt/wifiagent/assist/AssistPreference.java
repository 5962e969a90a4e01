/*
 * Reads and writes typed settings keyed by PrefKey in one private SharedPreferences file, and
 * seeds that file with each key's default. Every write commits synchronously. The typed putters
 * return commit's result, while put picks the writer from the value's runtime class.
 * initPreference walks all PrefKey values, writes each non-null default, then records success or
 * failure in INIT_FLAG. Readers return fixed fallbacks for missing keys, so a stored value equal
 * to the fallback cannot be told apart from an absent key.
 */
package com.skt.wifiagent.assist;

import android.content.Context;
import android.content.SharedPreferences;

public final class AssistPreference {
    
    /**
     * Every method here opens this same file in MODE_PRIVATE.
     */
    private final static String PREF_FILE        = "hps.pref";
    
    protected static SharedPreferences getPreferences(Context context) {
    	return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    
    /**
     * value must be a Boolean: any other type throws ClassCastException, and null throws
     * NullPointerException when unboxed. commit writes before returning and reports whether the
     * write succeeded.
     */
    protected static boolean putBoolean(Context context, PrefKey key, Object value) {
    	SharedPreferences pref 		= context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt= pref.edit();
        
        edt.putBoolean(key.getKey(), (Boolean) value);
        return edt.commit();
    }

    protected static boolean getBoolean(Context context, PrefKey key) {
    	SharedPreferences pref 		= context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.getBoolean(key.getKey(), false);
    }

    /**
     * Same contract as putBoolean for a Long value; an Integer passed here fails the cast rather
     * than widening.
     */
    protected static boolean putLong(Context context, PrefKey key, Object value) {
    	SharedPreferences pref 		= context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt= pref.edit();
        
        edt.putLong(key.getKey(), (Long) value);
        return edt.commit();
    }

    /**
     * A missing key reads as -1; getInt and getFloat2 do the same. getBoolean defaults to false
     * and getString to null, so callers must treat these as unset.
     */
    protected static long getLong2(Context context, PrefKey key) {
    	SharedPreferences pref 		= context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.getLong(key.getKey(), -1);
    }

    private static boolean putInt(Context context, PrefKey key, Object value) {
    	SharedPreferences pref 		= context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt= pref.edit();
        
        edt.putInt(key.getKey(), (Integer) value);
        return edt.commit();
    }

    /**
     * A stored value of a different type makes getInt throw ClassCastException.
     */
    protected static int getInt(Context context, PrefKey key) {
    	SharedPreferences pref 		= context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.getInt(key.getKey(), -1);
    }
    
    
    private static boolean putFloat(Context context, PrefKey key, Object value) {
    	SharedPreferences pref 		= context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt= pref.edit();
        
        edt.putFloat(key.getKey(), (Float) value);
        return edt.commit();
    }

    private static float getFloat2(Context context, PrefKey key) {
    	SharedPreferences pref 		= context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.getFloat(key.getKey(), -1);
    }
    
    /**
     * A null value passes the String cast, and putString with null removes the key under the
     * SharedPreferences editor contract.
     */
    protected static boolean putString(Context context, PrefKey key, Object value) {
    	SharedPreferences pref 		= context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt= pref.edit();
        
        edt.putString(key.getKey(), (String) value);
        return edt.commit();
    }

    protected static String getString(Context context, PrefKey key) {
    	SharedPreferences pref 		= context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.getString(key.getKey(), null);
    }
    
    /**
     * Dispatches on the runtime type. A null value or any other type, such as a Double, writes
     * nothing and raises no error. Unlike the typed putters it returns no status, so the caller
     * gets no commit result.
     */
    protected static void put(final Context context, final PrefKey key, Object value) {
        if(value instanceof Boolean)
            putBoolean(context, key, value);
        else if(value instanceof Long)
            putLong(context, key, value);
        else if(value instanceof Integer) {
        	// Integer and Float values are written inline, with the same steps as putInt and
        	// putFloat.
        	SharedPreferences pref 		= context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edt= pref.edit();
        	edt.putInt(key.getKey(), (Integer) value);
        	edt.commit();
        }
        else if(value instanceof Float) {
        	SharedPreferences pref 		= context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edt= pref.edit();
            edt.putFloat(key.getKey(), (Float) value);
            edt.commit();
        }
        else if(value instanceof String)
            putString(context, key, value);
    }
    
    /**
     * Each call overwrites every key that has a non-null default, replacing values stored earlier;
     * keys whose default is null are left as they are.
     */
    protected static boolean initPreference(final Context context) {
        
	    try {
	        PrefKey[] keys  = PrefKey.values();
	        for(PrefKey key : keys) {
	            Object value= key.getDefaultValue();
	            if(value != null) {
	                if(value instanceof Boolean)
	                    putBoolean(context, key, value);
	                else if(value instanceof Long)
	                    putLong(context, key, value);
	                else if(value instanceof Integer) {
	                	SharedPreferences pref 		= context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	                    SharedPreferences.Editor edt= pref.edit();
	                    
	                    edt.putInt(key.getKey(), (Integer) value);
	                    edt.commit();
	                }
	                else if(value instanceof Float) {
	                	SharedPreferences pref 		= context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	                    SharedPreferences.Editor edt= pref.edit();
	                    
	                    edt.putFloat(key.getKey(), (Float) value);
	                    edt.commit();
	                }
	                else if(value instanceof String)
	                    putString(context, key, value);
	            }
	        }
	        
	        // Written after the loop, so INIT_FLAG is true only if every default was written
	        // without an exception. If INIT_FLAG has a default of its own, the value the loop
	        // wrote is replaced here.
	        putBoolean(context, PrefKey.INIT_FLAG, true);
	    } catch (Exception e) {
	        // On any exception the remaining keys are skipped and INIT_FLAG is set to false; an
	        // exception thrown by this put itself would propagate to the caller.
	        putBoolean(context, PrefKey.INIT_FLAG, false);
	        return false;
	    }
	    return true;
    }
    
}
