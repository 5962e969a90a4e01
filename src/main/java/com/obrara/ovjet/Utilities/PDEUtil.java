/*
 * Sends device-specific A-GPS extra commands to the GPS location provider to switch two
 * positioning modes on or off. Each of the four static methods repeats the same gate. It reads the
 * network operator name and the device model, and only when both match fixed values does it build
 * a Bundle and pass it to LocationManager.sendExtraCommand under one custom command string. No
 * state is shared between calls and no call order is enforced. On any other network or device,
 * each method only fetches system services and returns.
 */
package com.obrara.ovjet.Utilities;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.obrara.ovjet.log.SmartLog;

public class PDEUtil {
	/**
	 * Log tag passed to SmartLog for each confirmation message.
	 */
	private static final String TAG = PDEUtil.class.getSimpleName();
	
	/**
	 * pde(MsBased) on 명령어 실행
	 */
	public static void turnOnMsBased(Context ctx) {
		TelephonyManager keyTelephoneManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		// getNetworkOperatorName reports the registered network's name, not the SIM's, despite the
		// variable name. It is null-checked before a case-insensitive comparison.
		String simOperator = keyTelephoneManager.getNetworkOperatorName();
		String hardware = Build.MODEL;
		// The model check uses contains rather than equals, so a model string that has a suffix
		// after the fixed identifier also passes.
		if (simOperator != null && simOperator.equalsIgnoreCase("SKTelecom") && hardware.contains("SHW-M100S")) {
			LocationManager ln = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			Bundle params = new Bundle();
			params.putString("opType", "msBased");
			params.putString("cmdType", "on");
			// The boolean returned by sendExtraCommand is ignored, so the log line below is
			// written whether or not the provider accepted the command.
			ln.sendExtraCommand(LocationManager.GPS_PROVIDER, "com.skt.intent.action.AGPS", params);
			SmartLog.getInstance().i(TAG, "PDE(MsBased) is on");
		}
	}

	/**
	 * pde(MsAssisted) on 명령어 실행
	 */
	public static void turnOnMsAssisted(Context ctx) {
		TelephonyManager keyTelephoneManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		String simOperator = keyTelephoneManager.getNetworkOperatorName();
		String hardware = Build.MODEL;
		if (simOperator != null && simOperator.equalsIgnoreCase("SKTelecom") && hardware.contains("SHW-M100S")) {
			LocationManager ln = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			Bundle params = new Bundle();
			params.putString("opType", "msAssisted");
			params.putString("cmdType", "on");
			ln.sendExtraCommand(LocationManager.GPS_PROVIDER, "com.skt.intent.action.AGPS", params);
			SmartLog.getInstance().i(TAG, "PDE(MsAssisted) is on");
		}
	}

	/**
	 * pde(MsBased) off 명령어 실행
	 */
	public static void turnOffMsBased(Context ctx) {
		TelephonyManager keyTelephoneManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		String simOperator = keyTelephoneManager.getNetworkOperatorName();
		String hardware = Build.MODEL;
		if (simOperator != null && simOperator.equalsIgnoreCase("SKTelecom") && hardware.contains("SHW-M100S")) {
			Bundle params = new Bundle();
			params.putString("opType", "msBased");
			params.putString("cmdType", "off");
			LocationManager ln = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			ln.sendExtraCommand(LocationManager.GPS_PROVIDER, "com.skt.intent.action.AGPS", params);
			SmartLog.getInstance().i(TAG, "PDE(MsBased) is off");
		}
	}

	/**
	 * pde(MsAssisted) off 명령어 실행
	 */
	public static void turnOffMsAssisted(Context ctx) {
		TelephonyManager keyTelephoneManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		String simOperator = keyTelephoneManager.getNetworkOperatorName();
		String hardware = Build.MODEL;
		if (simOperator != null && simOperator.equalsIgnoreCase("SKTelecom") && hardware.contains("SHW-M100S")) {
			Bundle params = new Bundle();
			params.putString("opType", "msAssisted");
			params.putString("cmdType", "off");

			// Unlike the other three commands, this one sends session, network and quality
			// parameters beyond opType and cmdType. Bundle lookups are by key and type, so
			// renaming a key or switching putChar to putInt changes what the receiver reads.
			short WMASK_REMOVE_XTRA_DATA = 0;
			params.putShort("wMask", WMASK_REMOVE_XTRA_DATA);

			char SESSION_SHORT_LIVE = 1;
			params.putChar("nSessionType", SESSION_SHORT_LIVE);
			char NOM_SHORT_LIVETERM = 0;
			params.putChar("nOperatingType", NOM_SHORT_LIVETERM);
			char GPS_COLD_START = 1;
			params.putChar("nGPSColdStart", GPS_COLD_START);
			params.putString("szHSLPURL", "http://wpde.nate.com:7275");
			// The GPRS credential keys are sent with empty strings instead of being left out.
			params.putString("szGPRSAPN", "");
			params.putString("szGPRSUserName", "");
			params.putString("szGPRSPassword", "");
			char GPRS_NONE = 0;
			params.putChar("nGPRSAuthType", GPRS_NONE);
			char QOS_VERY_HIGH = '-';
			params.putChar("nQOSPerformance", QOS_VERY_HIGH);
			char QOS_DEFAULT = 0;
			params.putChar("nQOSHorizontalAccuracy", QOS_DEFAULT);
			params.putChar("nQOSVerticalAccuracy", QOS_DEFAULT);
			char PERFORM_CONTINUOUS = 1;
			params.putChar("nTimeBetweenFix", PERFORM_CONTINUOUS);
			char EPH_ALWAYS_CHECK = 0;
			params.putChar("nEPHTimeOutInt", EPH_ALWAYS_CHECK);
			// 10000 is below the short maximum of 32767, so the cast keeps the value unchanged.
			params.putShort("nMaxLocationAge", (short) 10000);

			LocationManager ln = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			ln.sendExtraCommand(LocationManager.GPS_PROVIDER, "com.skt.intent.action.AGPS", params);
			SmartLog.getInstance().i(TAG, "PDE(MsAssisted) is off");
		}
	}
}
