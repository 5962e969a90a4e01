/*
 * A process-wide logger for the assist package. getInstance builds one instance on first call and
 * returns it after that, and every level method funnels into log, which reads the "hps.pref" flags
 * on each call, so a changed flag applies to the next line. release clears the instance so the
 * next getInstance builds a new one with the context then given.
 */
package com.skt.wifiagent.assist;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging of the assist package, steered by the "hps.pref" flags: LOG_PRINT_FLAG sends lines to
 * logcat, LOG_DEBUG_FLAG lets verbose and debug lines through, LOG_STORE_FLAG appends every line
 * that passes to hps.log in the app's files directory.
 */
final class AssistLogger {

	/**
	 * Read and cleared only under the class lock, in getInstance and release.
	 */
	private static AssistLogger instance;

	private final Context context;

	private AssistLogger(Context context) {
		this.context = context;
	}

	/**
	 * Only the first caller's context is kept; later contexts are ignored until release.
	 */
	static synchronized AssistLogger getInstance(Context context) {
		if (instance == null) {
			instance = new AssistLogger(context);
		}
		return instance;
	}

	void release(Context context) {
		synchronized (AssistLogger.class) {
			instance = null;
		}
	}

	void verbose(String tag, String msg) {
		log(Log.VERBOSE, tag, msg, null);
	}

	void verbose(String tag, String msg, Throwable tr) {
		log(Log.VERBOSE, tag, msg, tr);
	}

	void debug(String tag, String msg) {
		log(Log.DEBUG, tag, msg, null);
	}

	void debug(String tag, String msg, Throwable tr) {
		log(Log.DEBUG, tag, msg, tr);
	}

	void info(String tag, String msg) {
		log(Log.INFO, tag, msg, null);
	}

	void warn(String tag, String msg) {
		log(Log.WARN, tag, msg, null);
	}

	void error(String tag, String msg) {
		log(Log.ERROR, tag, msg, null);
	}

	void error(String tag, String msg, Throwable tr) {
		log(Log.ERROR, tag, msg, tr);
	}

	private void log(int priority, String tag, String msg, Throwable tr) {
		// VERBOSE and DEBUG rank below INFO; INFO, WARN and ERROR always pass this check.
		if (priority < Log.INFO && !AssistPreference.getBoolean(context, PrefKey.LOG_DEBUG_FLAG)) {
			return;
		}
		// The stack trace goes on a new line so logcat and the file get the same text.
		String line = tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr);
		if (AssistPreference.getBoolean(context, PrefKey.LOG_PRINT_FLAG)) {
			Log.println(priority, tag, line);
		}
		if (AssistPreference.getBoolean(context, PrefKey.LOG_STORE_FLAG)) {
			store(tag, line);
		}
	}

	/**
	 * Synchronized so lines from several threads don't interleave; the file is opened in append
	 * mode and closed after each line.
	 */
	private synchronized void store(String tag, String line) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		try {
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), "hps.log"), true);
			try {
				writer.write(time + " " + tag + " " + line + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// A failed file write reaches logcat whatever LOG_PRINT_FLAG says.
			Log.w(tag, "hps.log not written", e);
		}
	}
}
