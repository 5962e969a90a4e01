/*
 * Keeps a small SQLite cache of earlier Wi-Fi fixes, each with the access points seen at that
 * moment, and runs as a worker thread that the core drives through a shared state value. The core
 * sets a state and signals. The run loop then wakes from IDLE and handles one request. LAST reads
 * the last fix back from preferences. CACHE matches the current scan against stored access points
 * within 5 dBm and returns the coordinates of one matching fix. STORE saves the new fix and, for
 * some fix types, its access points, evicting the oldest fix at 100 rows. Answers go back through
 * core callbacks with this runner's lock released. Queries fill #name# placeholders with quoted
 * literals and map each row to a bean through JSON and reflected setters.
 */
package com.skt.wifiagent.assist;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance that is both the database helper and the worker body. The state field
 * is written by the core through setState and read by run on the worker thread, and the lock and
 * condition pair lets the worker sleep between requests.
 */
final class AssistCache extends SQLiteOpenHelper implements AssistParameter, Runnable {

	/**
	 * Built lazily by getInstance and cleared in run's finally block, so a stopped runner is
	 * replaced by a fresh one on the next getInstance call.
	 */
	private static AssistCache instance = null;
	private static final String LOG_PREFIX = "[cache] ";

	private final AssistLogger logger;
	private final AssistCore core;
	private final Context context;

	/**
	 * The handle shared by all query helpers; executeSql, queryFirst and queryList close it after
	 * use, so getDatabase reopens it whenever it is null or closed.
	 */
	private SQLiteDatabase database;

	private AssistState state;
	private Lock lock;
	/**
	 * Created only when run starts, so signalCondition must not be called before the worker thread
	 * is running.
	 */
	private Condition condition;

	private static final String DB_NAME = "cache.db";
	private static final int DB_VERSION = 1;
	/**
	 * STORE deletes the single oldest fix and its access-point rows when TBL_FIX already holds
	 * this many rows or more, then inserts the new one.
	 */
	private static final int MAX_FIX_COUNT = 100;

	private AssistCache(AssistCore core, AssistLogger logger) {
		super(core.getContext(), DB_NAME, null, DB_VERSION);

		this.core = core;
		this.context = core.getContext();
		this.logger = logger;
		this.lock = new ReentrantLock();

		// Starting in INIT makes the first pass of run move to IDLE and wait for a request.
		this.state = AssistState.INIT;

		logger.info("HPS", LOG_PREFIX + "created  [ OK ]");
	}

	/* ----------------------------------------------------------------------
	 * Static
	 * ---------------------------------------------------------------------- */

	public static AssistCache getInstance(AssistCore core, AssistLogger logger) {
		// Creates the instance on the first call or after run has cleared it; while an instance
		// exists, the core and logger passed to later calls are ignored.
		if (instance == null) {
			synchronized (AssistCache.class) {
				instance = new AssistCache(core, logger);
			}
		}
		return instance;
	}

	/* ----------------------------------------------------------------------
	 * genernet overrided
	 * ---------------------------------------------------------------------- */

	@Override
	public final void onCreate(SQLiteDatabase database) {
		// fix_time (milliseconds) is the key of TBL_FIX and also links each TBL_AP row to its fix,
		// so all access points stored with one fix share that fix's time; coordinates and BSSIDs
		// are stored in encoded text form.
		database.execSQL("CREATE TABLE TBL_FIX (fix_time INTEGER PRIMARY KEY, fix_type INTEGER, wifi_latitude TEXT, wifi_longitude TEXT, wifi_accuracy INTEGER );");
		database.execSQL("CREATE TABLE TBL_AP (fix_time INTEGER, bssid TEXT, rssi INTEGER, PRIMARY KEY (fix_time, bssid));");
		logger.info("HPS", LOG_PREFIX + "created table in cache.db");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Any stored version other than 1 discards both tables and the cached data, then recreates
		// the empty schema.
		if (oldVersion != DB_VERSION) {
			database.execSQL("DROP TABLE IF EXISTS TBL_AP");
			database.execSQL("DROP TABLE IF EXISTS TBL_FIX");
			logger.info("HPS", LOG_PREFIX + "dropped table in cache.db");
			onCreate(database);
		}

	}

	/* ----------------------------------------------------------------------
	 * Runnable overrided
	 * ---------------------------------------------------------------------- */

	@Override
	public final void run() {
		// Captured once so the loop can test for interruption before handling each state.
		final Thread thread = Thread.currentThread();

		try {

			condition = lock.newCondition();

			// taken once: await gives it back while waiting, and finally releases it
			lock.lock();
			while (true) {

				// Interruption is only seen here between states; an interrupt while waiting in
				// IDLE surfaces instead as the InterruptedException caught below.
				if (thread.isInterrupted()) {
					break;
				}

				logger.debug("HPS", LOG_PREFIX + "== " + state);

				switch (state) {

				case INIT:

					state = AssistState.IDLE;
					break;

				case LAST:

					// STORE writes this preference as "encodedLat,encodedLng,accuracy"; a missing
					// value still produces an answer, with result code 99, fix type 0 and zero
					// coordinates.
					String lastFix = AssistPreference.getString(context, PrefKey.LAST_FIX_VALUE);
					CacheLocationResult cacheLastResult;

					if (lastFix == null) {
						logger.debug("HPS", LOG_PREFIX + "last location is null");
						cacheLastResult = new CacheLocationResult(99, 0, "0", "0", 0);
						state = AssistState.IDLE;
						deliver(cacheLastResult);
					} else {
						// Expects exactly three comma-separated parts; the coordinates are decoded
						// back from the form STORE encoded them in, and the accuracy must parse as
						// an int.
						String[] splitFix = lastFix.split(",");
						String lStrLastLat = splitFix[0];
                    	String lStrLastLng = splitFix[1];
                    	String lStrLastErr = splitFix[2];

                    	cacheLastResult = new CacheLocationResult(99,1,CoordinateCodec.decode(lStrLastLat),CoordinateCodec.decode(lStrLastLng),Integer.parseInt(lStrLastErr));
						state = AssistState.IDLE;
						deliver(cacheLastResult);
					}
					break;

				case CACHE: {

					List<A4Result.Result4Scan> scanResults;
					List<A4Result.Result4Scan> wifiScanResults;
					CacheLocationResult cacheRet;

					// Default answer with code 98 and zero coordinates; it is sent unchanged
					// unless a stored fix is matched below.
					cacheRet = new CacheLocationResult(98, 0, "0", "0", 0);
					wifiScanResults = core.getScanResults();

					if(wifiScanResults == null) {
						wifiScanResults = new ArrayList<A4Result.Result4Scan>();
					}

					scanResults = wifiScanResults;

					// An empty or missing scan skips matching entirely and falls through to
					// deliver the default answer.
					if(scanResults.size() > 0) {

						try {

							List<A4Result.Result4Ap> bssidList = new ArrayList<A4Result.Result4Ap>();
							List<BssidGroup> apCountList = new ArrayList<BssidGroup>();
							List<FixTimeCount> cntFixtime = new ArrayList<FixTimeCount>();
							List<Long> fixTimes = new ArrayList<Long>();
							List<Long> fixTimesSet = new ArrayList<Long>();
							BssidGroup apCount;
							long oldestFixtime;
							Map<String, Object> params = new HashMap<String, Object>();

							String tmpBssid = "";
							int tmpRssi = 0;

							// First pass: for each scanned access point, fetch every stored TBL_AP
							// row with the same encoded BSSID and an RSSI within 5 of the current
							// one; for example, a current RSSI of -70 selects stored values from
							// -75 to -65 inclusive.
							for(A4Result.Result4Scan wifiRet : scanResults) {

								tmpBssid = CoordinateCodec.encode(
									wifiRet.getBssid());

								tmpRssi = wifiRet.getRssi();

								logger.verbose("HPS", LOG_PREFIX + "ssid:" + wifiRet.getSsid() + ", bssid:" + tmpBssid + ", rssi:" + tmpRssi);

								params.clear();
								params.put("bssid", tmpBssid);
								params.put("rssi_1", tmpRssi - 5);
								params.put("rssi_2", tmpRssi + 5);

								List<A4Result.Result4Ap> tmpBssidList
									= queryList("select fix_time, bssid, rssi from TBL_AP where bssid = #bssid# and (rssi >= #rssi_1# and rssi <= #rssi_2#);", params, A4Result.Result4Ap.class);

								if(tmpBssidList != null) {
									bssidList.addAll(tmpBssidList);
									logger.verbose("HPS", LOG_PREFIX + "bssid_list_size=" + tmpBssidList.size());
								}
							}

							boolean setApCountFlag = false;
							apCount = new BssidGroup();

							// Second pass: for each scanned access point, pick out its matching
							// rows again and add each row's fix time to fixTimesSet, so a fix time
							// appears there once per stored access point that matched.
							for(A4Result.Result4Scan wifiRet : scanResults) {

								tmpBssid = CoordinateCodec.encode(
									wifiRet.getBssid());

								tmpRssi = wifiRet.getRssi();

								setApCountFlag = false;
								fixTimes.clear();

								for(A4Result.Result4Ap loop : bssidList) {

									long fixTime = loop.getFixTime();

									if(tmpBssid.equals(loop.getBssid())
										&& (tmpRssi + 5) >= loop.getRssi()
										&& (tmpRssi - 5) <= loop.getRssi() ) {

										setApCountFlag = true;
										fixTimes.add(fixTime);
										fixTimesSet.add(fixTime);
									}
								}

								// Only the size of apCountList is read later, as a test that at
								// least one scanned access point matched a stored row.
								if(setApCountFlag && fixTimes.size() > 0) {
									apCount.setBssid(tmpBssid);
									apCount.setFixTimes(fixTimes);
									apCountList.add(apCount);
								}
							}

							logger.info("HPS", LOG_PREFIX + "apCounts=" + apCountList.size());

							if(apCountList.size() > 0) {

								int cntLoopCnt = 0;
								int cntFixTime = 0;
								FixTimeCount fixtimeCount;

								// Each pass takes the first fix time left in fixTimesSet, counts
								// its copies, records the pair, and removes every copy. For [t1,
								// t2, t1, t3, t1] this gives t1 = 3, then t2 = 1, and t3 = 1 via
								// the single-element branch. At most 128 distinct fix times are
								// counted.
								while( true ) {

									if(cntLoopCnt == 128) {
										break;
									}

									logger.verbose("HPS", LOG_PREFIX + "cntLoopCnt=" + cntLoopCnt);
									logger.verbose("HPS", LOG_PREFIX + "fixTimes.size()=" + fixTimesSet.size());

									if(fixTimesSet.size() == 0)	{
										logger.error("HPS", LOG_PREFIX + "fixTimes.size() is zero");
										break;
									} else if(fixTimesSet.size() == 1) {
										logger.verbose("HPS", LOG_PREFIX + "fixTimes.size() is one");
										fixtimeCount = new FixTimeCount();
										fixtimeCount.setFixTime(fixTimesSet.get(0));
										fixtimeCount.setCount(1);
										cntFixtime.add(fixtimeCount);
										fixTimesSet.remove(fixTimesSet.get(0));
										break;
									} else {

										logger.verbose("HPS", LOG_PREFIX + "fixTimes.size() is othrers");

										cntFixTime = 1;
										for(int j=1; j<fixTimesSet.size(); j++) {

											if(fixTimesSet.get(0).equals(fixTimesSet.get(j))) {
												cntFixTime++;
											}
										}

										fixtimeCount = new FixTimeCount();
										fixtimeCount.setFixTime(fixTimesSet.get(0));
										fixtimeCount.setCount(cntFixTime);
										cntFixtime.add(fixtimeCount);

										// Removing every copy at once ensures the next pass starts
										// on a different fix time, so the loop shrinks the list on
										// each pass.
										fixTimesSet.removeAll(Collections.singleton(fixTimesSet.get(0)));
									}

									cntLoopCnt++;
								}

								// FixTimeCount serves as its own comparator, and the fix time of
								// the first element after sorting is the one looked up in TBL_FIX.
								Collections.sort(cntFixtime, new FixTimeCount());
								oldestFixtime = 0;

								Iterator<FixTimeCount> iter = cntFixtime.iterator();
								if(iter.hasNext()) {
									oldestFixtime = iter.next().getFixTime();
								}

								params.clear();
								params.put("fix_time", oldestFixtime);

								A4Result.Result4Cache queryRet = (A4Result.Result4Cache)
									queryFirst("select fix_time, fix_type, wifi_latitude, wifi_longitude, wifi_accuracy from TBL_FIX where fix_time = #fix_time# order by fix_time desc;", params, A4Result.Result4Cache.class);

								// On a hit, the answer keeps code 98 and its other defaults; only
								// latitude and longitude are replaced, with the decoded stored
								// values.
								if(queryRet != null) {

									cacheRet.getResultCode();
									cacheRet.getAccuracy();
									cacheRet.getFixType();
									cacheRet.setLatitude(CoordinateCodec.decode(queryRet.getWifiLatitude()));
									cacheRet.setLongitude(CoordinateCodec.decode(queryRet.getWifiLongitude()));

									logger.debug("HPS", LOG_PREFIX + queryRet.toString());
								}

							} // end if : apCountList.size() > 0

						} catch (Exception e) {
							// Any failure during matching is only logged, and the default answer
							// is still delivered below.
							logger.debug("HPS", LOG_PREFIX, e);
						}

					} else {
						logger.warn("HPS", LOG_PREFIX + "cache fail, becuase scanResult null or 0");
					} // end if : scanResults.size() > 0

					// Every CACHE request is answered, including on failure, so core is never left
					// waiting. IDLE is set first: the core may set STORE as soon as it has the answer.
					state = AssistState.IDLE;
					deliver(cacheRet);

					break;
				}

				case STORE:

					List<A4Result.Result4Scan> scanResults = core.getScanResults();
					LocationFix wifi = core.getWifiLocationResult();

					// Needs a non-empty scan and a Wi-Fi fix; without them nothing is stored, but
					// the core is still set to IDLE and woken below.
					if(scanResults != null && scanResults.size() > 0 && wifi != null) {

						String strLastFix = CoordinateCodec.encode(wifi.getLatitude()) + "," +
												CoordinateCodec.encode(wifi.getLongitude()) + "," +
												wifi.getAccuracy();

						// The last fix is kept for every fix type, so a later LAST request can
						// answer even when the fix is not added to the tables.
						AssistPreference.putString(context, PrefKey.LAST_FIX_VALUE, strLastFix);

						// Only fix types 24 and 25 are written to TBL_FIX and TBL_AP.
						if(wifi.getFixType() == 24
							|| wifi.getFixType() == 25) {

							long iResult = 0;
							// This one timestamp is the new TBL_FIX key and the fix_time of every
							// TBL_AP row inserted below, which is what ties the access points to
							// the fix.
							long time = System.currentTimeMillis();

							long totCount = DatabaseUtils.longForQuery(getDatabase(), "select count(*) from TBL_FIX;", null);
							long totApcount = DatabaseUtils.longForQuery(getDatabase(), "select count(*) from TBL_AP;", null);

							logger.info("HPS", LOG_PREFIX + "totCount = " + totCount + ", totApcount=" + totApcount);

							// ----------------------------------------------------------------------
							// delete fix
							// ----------------------------------------------------------------------
							if(totCount >= MAX_FIX_COUNT) {

								A4Result.Result4Cache old = (A4Result.Result4Cache)
									queryFirst("select fix_time, fix_type, wifi_latitude, wifi_longitude, wifi_accuracy from TBL_FIX order by fix_time asc limit 1;", null, A4Result.Result4Cache.class);

								if(old != null) {

									Map<String, Object> params = new HashMap<String, Object>();
									params.clear();
									params.put("fix_time", old.getFixTime());

									if(executeSql("delete from TBL_FIX where fix_time = #fix_time#;", params) > 0) {

										logger.info("HPS", LOG_PREFIX + "SQLFix.SQL_FIX_DELETE success ");

										//delete ap
										if(executeSql("delete from TBL_AP where fix_time = #fix_time#;", params) > 0) {
											logger.info("HPS", LOG_PREFIX + "SQLAp.SQL_AP_DELETE success");
										} else {
											logger.error("HPS", LOG_PREFIX + "SQLAp.SQL_AP_DELETE fail ");
										}

									} else {
										logger.error("HPS", LOG_PREFIX + "SQLFix.SQL_FIX_DELETE fail ");
									}

								} else {
									logger.error("HPS", LOG_PREFIX + "old is null ");
								}
							}

							// ----------------------------------------------------------------------
							// insert fix
							// ----------------------------------------------------------------------
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("fix_time", time);
							params.put("fix_type", wifi.getFixType());
							params.put("wifi_latitude", CoordinateCodec.encode(wifi.getLatitude()));
							params.put("wifi_longitude", CoordinateCodec.encode(wifi.getLongitude()));
							params.put("wifi_accuracy", wifi.getAccuracy());

							iResult = executeSql("insert into TBL_FIX values ( #fix_time#, #fix_type#, #wifi_latitude#, #wifi_longitude#, #wifi_accuracy# );", params);
							logger.info("HPS", LOG_PREFIX + "SQLFix.SQL_FIX_INSERT result: " + iResult);

							int size = scanResults.size();
							long nresult = 0;
							String tmpBssid = "";
							int tmpRssi = 0;
							Map<String, Object> apParams = new HashMap<String, Object>();

							// All access-point inserts run in one transaction through
							// executeSqlKeepOpen, because executeSql would close the database
							// after each statement.
							getDatabase().beginTransaction();

							for( A4Result.Result4Scan loop : scanResults ) {

								apParams.clear();
								apParams.put("fix_time", time);

								tmpBssid = CoordinateCodec.encode( loop.getBssid() );
								apParams.put("bssid", tmpBssid);

								tmpRssi = loop.getRssi();
								apParams.put("rssi", tmpRssi);

								// Counts statements that succeeded; an insert that throws
								// SQLException counts as 0. For example, a BSSID that appears
								// twice in one scan breaks the (fix_time, bssid) key on its second
								// insert.
								nresult += executeSqlKeepOpen( "insert into TBL_AP values ( #fix_time#, #bssid#, #rssi# );", apParams);
							}
							database.setTransactionSuccessful();
							database.endTransaction();
							// Closing here means the next helper call reopens the database through
							// getDatabase.
							database.close();

							logger.info("HPS", LOG_PREFIX + "SQLAp.SQL_AP_INSERT, scanResult:" + size + ", iResult:" + nresult);

						}

					}

					state = AssistState.IDLE;

					// The core is put back to IDLE and then woken, with this runner's lock
					// released around the call, as deliver does.
					core.setCoreState(CoreState.IDLE);
					wakeCore();

					break;

				case IDLE:

					// await releases the lock until signalCondition is called; on return the loop
					// reads state again, so a wake-up with no new request simply waits again.
					condition.await();
					break;

				}
			}
		} catch (InterruptedException e) {
			logger.info("HPS", LOG_PREFIX + "interrupt occured.");
		} catch (Exception e) {
			logger.debug("HPS", LOG_PREFIX, e);
		} finally {
			lock.unlock();

			// A runner that stops in the middle of a request still answers the core, with a null
			// result, so the core does not keep waiting.
			if (!state.equals(AssistState.IDLE)) {
				core.onCacheLocation(null);
			}

			// Clearing the singleton lets getInstance build a new runner after this thread ends.
			instance = null;

			logger.info("HPS", LOG_PREFIX + "thread stop [OK]");
		}

	}

	/* ----------------------------------------------------------------------
	 * Method
	 * ---------------------------------------------------------------------- */

	/**
	 * Calls back into the core without holding this runner's lock: the core holds its own lock
	 * while it signals this runner, so holding both here would deadlock.
	 */
	private void deliver(CacheLocationResult result) {
		lock.unlock();
		try {
			core.onCacheLocation(result);
		} finally {
			lock.lock();
		}
	}

	/**
	 * Wakes the core after STORE, using the same lock release as deliver and for the same reason.
	 */
	private void wakeCore() {
		lock.unlock();
		try {
			core.wakeRunner();
		} finally {
			lock.lock();
		}
	}

	/**
	 * The lock must be held to signal the condition; the core calls this after setState so the
	 * waiting run loop picks up the new state.
	 */
	protected final void signalCondition() {
		lock.lock();
		try {
			condition.signal();
		} finally {
			lock.unlock();
		}
	}

	// ----------------------------------------------------------------------
	// setter
	// ----------------------------------------------------------------------

	protected final void setState(AssistState state) {
		// A plain field write with no locking; run only acts on it after the condition is
		// signalled.
		this.state = state;
	}

	// ----------------------------------------------------------------------
	// getter
	// ----------------------------------------------------------------------

	protected final AssistState getState() {
		return this.state;
	}

	// ----------------------------------------------------------------------
	// private db methods
	// ----------------------------------------------------------------------

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List queryList(String sql, Map paramMap, Class klass) {

		getDatabase();

		String newSql = sql;
		if (paramMap != null) {
			String fieldName;
			Object object;
			Iterator it = paramMap.keySet().iterator();
			while (it.hasNext()) {
				fieldName = (String) it.next();
				object = paramMap.get(fieldName);
				// quoteReplacement keeps any '$' or '\' in the value literal; for example, rssi_1
				// = -75 turns #rssi_1# into '-75'.
				newSql = newSql.replaceAll("#" + fieldName.toLowerCase() + "#", "'" + Matcher.quoteReplacement(object.toString().replace("'", "''")) + "'");
			}
		}

		// Any '#' still present, including one carried in by a substituted value, makes the call
		// return null without querying.
		if (newSql.indexOf('#') != -1) {
			Log.e("HPS", LOG_PREFIX + "undefined parameter");
			return null;
		}

		Cursor cursor = database.rawQuery(newSql, null);
		List result = new ArrayList();

		if (cursor != null) {

			String[] columnNames = cursor.getColumnNames();
			int count = 0;
			Map map;
			List columnList = new ArrayList();
			String tmpColumnName = "";

			for (String column : columnNames) {
				columnList.add(toCamelCase(column));
			}

			Package pkg = klass.getPackage();

			while (cursor.moveToNext()) {

				map = new HashMap();
				count = 0;
				for (Iterator it = columnList.iterator(); it.hasNext();) {
					tmpColumnName = (String) it.next();
					map.put(tmpColumnName, cursor.getString(count++));
				}

				JSONObject json = new JSONObject(map);
				Object obj;

				try {
					// convert json
					obj = jsonToBean(json.toString(), klass, pkg.getName());
				} catch (Exception e) {
					Log.d("HPS", e.toString());
					return null;
				}

				result.add(obj);

			}

			cursor.close();
			database.close();

			return result;
		}

		return null;
	}

	/**
	 * Same substitution and row mapping as queryList, but returns only the first bean, or null
	 * when there are no rows, a '#' is left over, or mapping fails.
	 */
	private Object queryFirst(String sql, Map<String, Object> paramMap, Class klass) {

		getDatabase();

		String newSql = sql;

		if (paramMap != null) {
			String fieldName;
			Object object;
			Iterator<String> it = paramMap.keySet().iterator();
			while (it.hasNext()) {
				fieldName = it.next();
				object = paramMap.get(fieldName);
				newSql = newSql.replaceAll("#" + fieldName.toLowerCase() + "#", "'" + Matcher.quoteReplacement(object.toString().replace("'", "''")) + "'");
			}
		}

		if (newSql.indexOf('#') != -1) {
			Log.e("HPS", LOG_PREFIX + "undefined parameter");
			return null;
		}

		Cursor cursor = database.rawQuery(newSql, null);
		List result = new ArrayList();

		if (cursor != null) {

			String[] columnNames = cursor.getColumnNames();
			int count = 0;
			Map map;
			List columnList = new ArrayList();
			String tmpColumnName = "";

			for (String column : columnNames) {
				columnList.add(toCamelCase(column));
			}

			Package pkg = klass.getPackage();

			while (cursor.moveToNext()) {

				map = new HashMap();
				count = 0;
				for (Iterator iter = columnList.iterator(); iter.hasNext();) {
					tmpColumnName = (String) iter.next();
					map.put(tmpColumnName, cursor.getString(count++));
				}

				JSONObject json = new JSONObject(map);
				Object obj;

				try {
					// convert json
					obj = jsonToBean(json.toString(), klass, pkg.getName());
				} catch (Exception e) {
					Log.d("HPS", LOG_PREFIX + e.toString());
					return null;
				}

				result.add(obj);
			}

			// With no rows, the cursor is closed but the database is left open, and null is
			// returned.
			if (result.size() <= 0) {
				cursor.close();
				return null;
			}

			cursor.close();
			database.close();

			return result.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Returns 1 whenever execSQL does not throw, so a delete that matches no rows still counts as
	 * success. It returns 0 on SQLException or a leftover '#', and closes the database after a
	 * successful statement.
	 */
	private int executeSql(String sql, Map<String, Object> paramMap) {

		getDatabase();

		if (paramMap != null) {
			String fieldName;
			Object object;
			Iterator<String> it = paramMap.keySet().iterator();
			while (it.hasNext()) {
				fieldName = it.next();
				object = paramMap.get(fieldName);
				sql = sql.replaceAll("#" + fieldName.toLowerCase() + "#", "'" + Matcher.quoteReplacement(object.toString().replace("'", "''")) + "'");
			}
		}

		if (sql.indexOf('#') != -1) {
			Log.e("HPS", LOG_PREFIX + "undefined parameter");
			return 0;
		}

		try {
			database.execSQL(sql);
			database.close();
			return 1;
		} catch (SQLException e) {
			return 0;
		}
	}

	/**
	 * Builds a bean with its no-argument constructor, then calls set<Field> for each declared
	 * field using the JSON value of the same name. int, long, String and double are converted from
	 * the string values; lists of beans and same-package bean types are built recursively. A
	 * failure to convert or invoke one scalar field is logged and that field is left at its
	 * default.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object jsonToBean(String beanString, Class beanClass, String packName)
			throws ClassNotFoundException, IllegalAccessException,
			InstantiationException, NoSuchMethodException,
			InvocationTargetException, JSONException {
		JSONObject jsonObject = null;
		jsonObject = new JSONObject(beanString);
		Object bean = null;
		// get the bean instance of the bean's class
		if (beanClass == null) {
			Log.d("HPS", LOG_PREFIX + "Bean class is null");
			return bean;
		}

		Field[] fields = beanClass.getDeclaredFields();
		if (fields == null || fields.length == 0) {
			Log.d("HPS", LOG_PREFIX + "Class" + beanClass.getName() + " has no fields");
			return bean;
		} else {
			bean = beanClass.newInstance();
		}

		String fieldName;
		String methodName;
		String typeName = null;
		for (int i = 0; i < fields.length; i++) {
			fieldName = fields[i].getName();
			// skip public static fields
			if (fields[i].getModifiers() == 9) {
				continue;
			}
			Class c = fields[i].getType();
			typeName = c.getName();
			if (typeName.equals("int")) {
				methodName = setterName(fieldName);
				Class[] intParams = new Class[1];
				intParams[0] = c;
				Method intMethod = beanClass.getDeclaredMethod(methodName,
						intParams);
				intMethod.setAccessible(true);

				try {
					intMethod.invoke(bean, jsonObject.getInt(fieldName));
				} catch (Exception e) {
					Log.d("HPS", e.getMessage());
				}
			} else if (typeName.equals("long")) {
				methodName = setterName(fieldName);
				Class[] intParams = new Class[1];
				intParams[0] = c;
				Method longMethod = beanClass.getDeclaredMethod(methodName,
						intParams);
				longMethod.setAccessible(true);

				try {
					longMethod.invoke(bean, jsonObject.getLong(fieldName));
				} catch (Exception e) {
					Log.d("HPS", LOG_PREFIX + e.getMessage());
				}
			} else if (typeName.equals("java.lang.String")) {
				methodName = setterName(fieldName);
				Class[] charParams = new Class[1];
				charParams[0] = c;

				Method charMethod = beanClass.getDeclaredMethod(methodName,
						charParams);
				charMethod.setAccessible(true);
				try {
					charMethod.invoke(bean, jsonObject.getString(fieldName));
				} catch (Exception e) {
					Log.d("HPS", LOG_PREFIX + e.getMessage());
				}

			} else if (typeName.equals("double")) {
				methodName = setterName(fieldName);
				Class[] intParams = new Class[1];
				intParams[0] = c;
				Method doubleMethod = beanClass.getDeclaredMethod(methodName,
						intParams);
				doubleMethod.setAccessible(true);
				try {
					doubleMethod.invoke(bean, jsonObject.getDouble(fieldName));
				} catch (Exception e) {
					Log.d("HPS", LOG_PREFIX + e.getMessage());
				}

			} else if (c.getName().equals(List.class.getName()) || c.getName().equals(ArrayList.class.getName())) {

				// For a field typed java.util.List<x.y.Item>, the text between the last '<' and
				// '>' gives the element class name passed to Class.forName.
				String listTypeString = fields[i].getGenericType().toString();
				// List<CustomBean>
				if (listTypeString.indexOf("<") != -1) {

					listTypeString = listTypeString
							.substring(listTypeString.lastIndexOf("<") + 1,
									listTypeString.lastIndexOf(">"));

					if (listTypeString != null) {

						JSONArray jsonArray = null;
						try {
							jsonArray = jsonObject.getJSONArray(fieldName);
						} catch (Exception e) {
							Log.d("HPS",e.getMessage());
						}
						if (jsonArray != null) {
							ArrayList<Object> nativeList = new ArrayList<Object>();
							for (int index = 0; index < jsonArray.length(); index++) {
								Object json = jsonArray.getJSONObject(index);
								nativeList
									.add(jsonToBean(json.toString(), Class.forName(listTypeString), packName));
							}

							methodName = setterName(fieldName);
							Class[] clsParams = new Class[1];

							clsParams[0] = c;
							Method clsMethod = beanClass.getDeclaredMethod(methodName, clsParams);
							clsMethod.setAccessible(true);
							clsMethod.invoke(bean, nativeList);
						}
					}
				}
			} else if (typeName.startsWith(packName)) {

				methodName = setterName(fieldName);
				Class[] clsParams = new Class[1];

				clsParams[0] = c;
				Method clsMethod = beanClass.getDeclaredMethod(methodName, clsParams);
				clsMethod.setAccessible(true);
				try {
					Object json = jsonObject.getJSONObject(fieldName);
					if (json != null) {
						clsMethod.invoke(bean,jsonToBean(json.toString(), c, packName));
					}

				} catch (JSONException e) {
					Log.d("HPS", LOG_PREFIX + e.getMessage());
				}

			} else {
				Log.d("HPS", LOG_PREFIX + "Field " + fieldName + "#" + typeName + " is skip");
			}
		}

		return bean;
	}

	// column_name -> columnName
	private static String toCamelCase(String s)    {
	    // Lower-cases the whole name first, then turns each underscore followed by a letter into
	    // that letter in upper case, so WIFI_ACCURACY becomes wifiAccuracy, matching the bean
	    // field names.
	    Matcher matcher = Pattern.compile("_([a-z])").matcher(s.toLowerCase());
	    StringBuffer buffer = new StringBuffer(s.length());
	    while (matcher.find()) {
	        matcher.appendReplacement(buffer, matcher.group(1).toUpperCase());
	    }
	    matcher.appendTail(buffer);
	    return buffer.toString();
	}

	/**
	 * fixTime gives setFixTime and a one-letter name x gives setX; a null name gives an empty
	 * method name, which the reflective lookup cannot find.
	 */
	private static String setterName(String fieldName) {
		String tmpName;
		if(fieldName != null && fieldName != "") {
			tmpName = "set" + fieldName.substring(0,1).toUpperCase();
			if(fieldName.length() != 1){
				tmpName += fieldName.substring(1);
			}
		} else {
			tmpName = "";
		}
		return tmpName;
	}

	/**
	 * Same placeholder substitution as executeSql but neither opens nor closes the database, so
	 * the caller must already hold an open handle, here inside STORE's transaction.
	 */
	private int executeSqlKeepOpen(String sql, Map<String, Object> paramMap) {

		if (paramMap != null) {
			String fieldName;
			Object object;
			Iterator<String> it = paramMap.keySet().iterator();
			while (it.hasNext()) {
				fieldName = it.next();
				object = paramMap.get(fieldName);
				sql = sql.replaceAll("#" + fieldName.toLowerCase() + "#", "'" + Matcher.quoteReplacement(object.toString().replace("'", "''")) + "'");
			}
		}

		if (sql.indexOf('#') != -1) {
			Log.e("HPS", LOG_PREFIX + "undefined parameter");
			return 0;
		}

		try {
			database.execSQL(sql);
			return 1;
		} catch (SQLException e) {
			return 0;
		}
	}

	private void queryRecentFixes() {

		String sql = "select fix_time, fix_type, wifi_latitude, wifi_longitude, wifi_accuracy from TBL_FIX order by fix_time desc;";
		Map<String, Object> params;
		params = new HashMap();

		List<A4Result.Result4Cache> list = queryList(sql, params, A4Result.Result4Cache.class);
		if( list == null ) {
			return;
		}
	}

	/**
	 * Counts fix rows with a compiled statement on the handle from getDatabase, leaving the
	 * database open.
	 */
	private long countFixes() {
		return getDatabase()
				.compileStatement("select count(*) from TBL_FIX;")
				.simpleQueryForLong();
	}

	private long countAps() {
		return getDatabase()
				.compileStatement("select count(*) from TBL_AP;")
				.simpleQueryForLong();
	}

	/**
	 * Deletes the fix with the smallest fix_time and then its access-point rows, the same steps as
	 * the eviction inside STORE; the access-point delete is attempted only if the fix delete
	 * reported success.
	 */
	private void deleteOldestFix() {
		A4Result.Result4Cache old = (A4Result.Result4Cache)
				queryFirst("select fix_time, fix_type, wifi_latitude, wifi_longitude, wifi_accuracy from TBL_FIX order by fix_time asc limit 1;", null, A4Result.Result4Cache.class);

		if(old != null) {

			Map<String, Object> params = new HashMap<String, Object>();
			params.clear();
			params.put("fix_time", old.getFixTime());

			if(executeSql("delete from TBL_FIX where fix_time = #fix_time#;", params) > 0) {

				logger.info("HPS", LOG_PREFIX + "SQLFix.SQL_FIX_DELETE success ");

				//delete ap
				if(executeSql("delete from TBL_AP where fix_time = #fix_time#;", params) > 0) {
					logger.info("HPS", LOG_PREFIX + "SQLAp.SQL_AP_DELETE success");
				} else {
					logger.error("HPS", LOG_PREFIX + "SQLAp.SQL_AP_DELETE fail ");
				}

			} else {
				logger.error("HPS", LOG_PREFIX + "SQLFix.SQL_FIX_DELETE fail ");
			}

		} else {
			logger.error("HPS", LOG_PREFIX + "old is null ");
		}
	}

	/**
	 * Deletes up to five of the oldest fixes, each followed by its access-point rows, in ascending
	 * fix_time order.
	 */
	private void trimOldFixes() {

		queryRecentFixes();

		List<A4Result.Result4Cache> oldList =
			queryList("select fix_time, fix_type, wifi_latitude, wifi_longitude, wifi_accuracy from TBL_FIX order by fix_time asc limit 5;", null, A4Result.Result4Cache.class);

		if(oldList != null) {

			Map<String, Object> params;
			for (A4Result.Result4Cache old : oldList) {

				if(old != null) {

					params = new HashMap<String, Object>();
					params.clear();
					params.put("fix_time", old.getFixTime());

					if(executeSql("delete from TBL_FIX where fix_time = #fix_time#;", params) > 0) {

						logger.info("HPS", LOG_PREFIX + "SQLFix.SQL_FIX_DELETE success ");

						//delete ap
						if(executeSql("delete from TBL_AP where fix_time = #fix_time#;", params) > 0) {
							logger.info("HPS", LOG_PREFIX + "SQLAp.SQL_AP_DELETE success");
						} else {
							logger.error("HPS", LOG_PREFIX + "SQLAp.SQL_AP_DELETE fail ");
						}

					} else {
						logger.error("HPS", LOG_PREFIX + "SQLFix.SQL_FIX_DELETE fail ");
					}

				} else {
					logger.error("HPS", LOG_PREFIX + "old is null ");
				}
			}

		} else {
			logger.error("HPS", LOG_PREFIX + "oldList is null ");
		}

		queryRecentFixes();
	}

	/**
	 * Reopens the database when a helper has closed it; the first getWritableDatabase call also
	 * runs onCreate or onUpgrade as SQLiteOpenHelper requires.
	 */
	private SQLiteDatabase getDatabase() {

		if(database == null || !database.isOpen()) {
			database = getWritableDatabase();
        }

		return database;
	}

}
