/*
 * Holds shared constants that implementing classes such as AssistCore and AssistReceiver use
 * without qualification: the log tag, the fix timing margin, mode values and numeric codes.
 */
package com.skt.wifiagent.assist;

public interface AssistParameter {

	/**
	 * Log tag for the logger calls in AssistCore and AssistReceiver, apart from the CACHE and WIFI
	 * result lines.
	 */
	public final static String TAG	= "HPS";
	
	/**
	 * Like every interface field this is implicitly public static final. AssistCore's READY state
	 * subtracts it from the periodic delay, so a new scan may start 30 seconds before the period
	 * ends.
	 */
	public final int FIX_MARGIN_MS	= 30000;
	
	public final static int MODE_ZERO 				= 0;
	public final static int MODE_ONE 				= 1;
	public final static int MODE_TWO  				= 2;
	
    /**
     * Several names share a value: CODE_1, CODE_ONE and MODE_ONE are all 1, and SCAN_STATE_CODE
     * and CODE_3 are both 3. An int compared against them cannot tell them apart.
     */
    public final static int SCAN_STATE_CODE                    = 3;
    public final static int FIX_STATE_CODE             	   = 4;
    public final static int WAIT_STATE_CODE             	   = 5;
    public final static int HOUR_PERIOD_CODE  		        = 24;
    public final static int CODE_25				            = 25;
    public final static int CODE_26				            = 26;
    public final static int CODE_27				            = 27;
    public final static int CODE_28                            = 28;
    
    public final static int CODE_98				          = 98;
    public final static int CODE_99				          = 99;
    
    public final static int CODE_0				          = 0;
    public final static int CODE_1				          = 1;
    public final static int CODE_2				          = 2;
    public final static int CODE_3				          = 3;
    public final static int CODE_11				          = 11;
    public final static int CODE_12				          = 12;
    public final static int CODE_13				          = 13;
    public final static int CODE_14				          = 14;
    
    public final static int CODE_ONE 				        = 1;
    public final static int CODE_TWO 				        = 2;
    
}
