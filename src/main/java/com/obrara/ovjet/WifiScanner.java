/*
 * Runs a Wi-Fi scan and acts on its results in one of two ways, chosen by the call that started
 * it. Each scan call registers a receiver. When results arrive they are copied, the receiver is
 * unregistered, and mScanType picks the path. One path tags the scan with the GPS fix, merges it
 * into a batch kept in a private file, and uploads the batch or saves it. The other requests a
 * location from the access-point list. A listener is told whether any access points were found.
 */
package com.obrara.ovjet;

import com.obrara.ovjet.log.SmartLog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obrara.ovjet.Data.WifiScanResult;
import com.obrara.ovjet.Network.NetDataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WifiScanner {
	private static final String TAG = WifiScanner.class.getSimpleName();

	private Context mContext;
	private IntentFilter mIntentFilter;
	private WifiManager mWifiManager;
	private WifiScannerListener mListener;
	/**
	 * Filled by handleScanResultsAvailable and cleared at the end of each onReceive, so it holds
	 * data only while a result is being handled.
	 */
	private ArrayList<WifiScanResult> mWifiScanResults = new ArrayList<WifiScanResult>();

	/**
	 * Batch of position-tagged scans; null until loadWifiData first runs, so send and saveWifiData
	 * must follow a load.
	 */
	private ArrayList<HerbWpsData> mWpsData;
	private boolean mRegistered = false;
	/**
	 * Set by the scan call and reset to WIFI_NONE after each result; it decides which path
	 * onReceive takes.
	 */
	private int mScanType = 0;

	public static final int WIFI_NONE = 0;
	public static final int WIFI_SCAN_AND_SEND = 1;
	public static final int WIFI_SCAN_AND_REQ_LOCATION = 2;

	/**
	 * Cap on stored batch entries: with 4 saved, a new scan becomes the fifth; with 5 saved, the
	 * new scan is dropped.
	 */
	public static final int MAX_WIFI_DATA_SIZE = 5;

	public WifiScanner(Context ctx) {
		mContext = ctx;
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
	}

	public void setListener(WifiScannerListener listener) {
		mListener = listener;
	}

	/**
	 * Does nothing when Wi-Fi is not enabled, so no broadcast and no listener call follow.
	 */
	public void scanAndSendWifiInfo() {
		mWifiScanResults.clear();
		if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			SmartLog.getInstance().i(TAG, "Start wifi scanning");
			if (mRegistered == false) {
				// Wifi scan results broadcast
				mContext.registerReceiver(mReceiver, mIntentFilter);
			}
			// The receiver is unregistered after each result, so every scan call registers it
			// again; the flag prevents a second registration while a scan is pending.
			mRegistered = true;
			mWifiManager.startScan();
			mScanType = WIFI_SCAN_AND_SEND;
		}
	}

	/**
	 * Returns true only when a scan was started; with Wi-Fi off it returns false and the listener
	 * is never called.
	 */
	public boolean scanAndReqLocation() {
		mWifiScanResults.clear();
		boolean result = false;
		if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			SmartLog.getInstance().i(TAG, "Start wifi scanning");
			if (mRegistered == false) {
				// Wifi scan results broadcast
				mContext.registerReceiver(mReceiver, mIntentFilter);
			}
			mRegistered = true;
			mWifiManager.startScan();
			mScanType = WIFI_SCAN_AND_REQ_LOCATION;
			result = true;
		}
        return result;
	}

	/**
	 * Drops a pending scan; exceptions from unregistering are ignored.
	 */
	public void release() {
		if (mRegistered) {
			try {
				mContext.unregisterReceiver(mReceiver);
				mRegistered = false;
				mScanType = WIFI_NONE;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Results are cleared at the end of onReceive, so this count is non-zero only inside the
	 * listener's onScannerResult call.
	 */
	public int getWifiCount() {
		return mWifiScanResults.size();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores broadcasts that arrive after release, or after this scanner has already
			// handled its scan.
			if (mRegistered == false) {
				return;
			}

			String action = intent.getAction();
			SmartLog.getInstance().i(TAG, "Wifi scan complete");
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				handleScanResultsAvailable();

				if (mScanType == WIFI_SCAN_AND_SEND) {
					// Without a GPS fix or with no access points, nothing is stored or sent, but
					// the listener is still called.
					if (UserStatus.getInstance().isGPSAvailable() == true && mWifiScanResults.size() != 0) {
						loadWifiData();

						if (mWpsData.size() < MAX_WIFI_DATA_SIZE) {
							// E6 values are micro-degrees, so a latitude of 37500000 becomes 37.5;
							// the list is copied because mWifiScanResults is cleared below.
							mWpsData.add(new HerbWpsData((float) (UserStatus.getInstance().getGPSLocation()
									.getLatitudeE6() * 1E-6),
									(float) (UserStatus.getInstance().getGPSLocation().getLongitudeE6() * 1E-6),
									UserStatus.getInstance().getGPSAccuracy(), new ArrayList<WifiScanResult>(
											mWifiScanResults)));
						}

						SmartLog.getInstance().i(TAG, "Herb WPS Data Count : " + mWpsData.size());

						WifiInfo info = mWifiManager.getConnectionInfo();
						// A non-null BSSID means an access point is connected: the batch is
						// uploaded and the file removed. Otherwise the whole batch, new entry
						// included, is written back for a later try.
						if (info != null && info.getBSSID() != null) {
							send();
							deleteDataFile();
						} else {
							SmartLog.getInstance().i(TAG, "WIFI Connection is not available");
							saveWifiData();
						}

						// The batch now lives only in the file or the upload, so memory stays
						// empty until the next load.
						mWpsData.clear();
					}
				} else if (mScanType == WIFI_SCAN_AND_REQ_LOCATION) {
					if (mWifiScanResults.size() != 0) {
						ArrayList<WifiScanResult> wifiList = new ArrayList<WifiScanResult>(mWifiScanResults);
						NetDataManager.getInstance().reqGetLocationProc(wifiList);
					}
				}

				// Receives the type before it is reset below; result is true when at least one
				// access point was found.
				if (mListener != null) {
					if (mWifiScanResults.size() == 0) {
						mListener.onScannerResult(mScanType, false);
					} else {
						mListener.onScannerResult(mScanType, true);
					}
				}

				mWifiScanResults.clear();
				mScanType = WIFI_NONE;
			}
		}
	};

	private void handleScanResultsAvailable() {
		synchronized (this) {
			List<ScanResult> scanResults = mWifiManager.getScanResults();
			mWifiScanResults.clear();
			if (scanResults != null) {
				for (int i = 0; i < scanResults.size(); i++) {
					ScanResult result = scanResults.get(i);
					if (result != null) {
						WifiScanResult wifiResult = new WifiScanResult(result);
						mWifiScanResults.add(wifiResult);
					}
				}
			}

			// Unregistering here makes each registration serve exactly one broadcast.
			mContext.unregisterReceiver(mReceiver);
			mRegistered = false;
		}
	}

	/**
	 * Uploads a stored batch without scanning, only when connected to an access point; the file is
	 * deleted once the batch is handed off.
	 */
	public void sendWifiData() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info != null && info.getBSSID() != null) {
			loadWifiData();
			send();
			deleteDataFile();
		} else {
			SmartLog.getInstance().i(TAG, "WIFI Connection is not available");
		}
	}

	private void send() {
		if (mWpsData.size() != 0) {
			// A copy is handed over, so clearing mWpsData afterwards leaves the uploaded list
			// untouched.
			NetDataManager.getInstance().reqUploadWifiList(new ArrayList<HerbWpsData>(mWpsData));
		}

		SmartLog.getInstance().i(TAG, "Send WPS Data.");
	}

	private void deleteDataFile() {
		File folder = mContext.getFileStreamPath("wifi");
		if (folder.exists()) {
			String fileName = folder.getAbsolutePath() + "/wifi_info.dat";
			File file = new File(fileName);

			if (file.exists()) {
				SmartLog.getInstance().i(TAG, "WPS Data file is deleted.");
				file.delete();
			}
		}
	}

	/**
	 * Reads wifi/wifi_info.dat from the app's private files folder; a missing folder or file, or
	 * any read or cast failure, leaves an empty batch instead.
	 */
	private void loadWifiData() {
		File folder = mContext.getFileStreamPath("wifi");
		if (folder.exists() == false) {
			mWpsData = new ArrayList<HerbWpsData>();
			return;
		} else {
			String fileName = folder.getAbsolutePath() + "/wifi_info.dat";
			File file = new File(fileName);

			if (file.exists()) {
				ObjectInputStream ois = null;
				FileInputStream fis = null;

				try {
					fis = new FileInputStream(fileName);
					ois = new ObjectInputStream(fis);
					mWpsData = (ArrayList<HerbWpsData>) ois.readObject();

					SmartLog.getInstance().i(TAG, "WPS Data is loaded. Count : " + mWpsData.size());
				} catch (Exception e) {
					mWpsData = new ArrayList<HerbWpsData>();
					SmartLog.getInstance().e(TAG, e.toString());
				} finally {
					// Each close has its own empty catch, which also absorbs a stream left null
					// when opening failed.
					try {
						ois.close();
					} catch (Exception e) {
					}
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
			} else {
				mWpsData = new ArrayList<HerbWpsData>();
			}
		}
	}

	/**
	 * Overwrites the file with the whole batch, creating the folder first if needed; failures are
	 * only logged.
	 */
	private void saveWifiData() {
		if (mWpsData != null) {
			File folder = mContext.getFileStreamPath("wifi");
			if (folder.exists() == false) {
				folder.mkdir();
			}

			String fileName = folder.getAbsolutePath() + "/wifi_info.dat";
			ObjectOutputStream oos = null;
			try {
				oos = new ObjectOutputStream(new FileOutputStream(fileName));
				oos.writeObject(mWpsData);

				SmartLog.getInstance().i(TAG, "WPS Data is saved. Count : " + mWpsData.size());
			} catch (Exception e) {
				SmartLog.getInstance().e(TAG, e.toString());
			} finally {
				try {
					oos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public interface WifiScannerListener {
		public void onScannerResult(int type, boolean result);
	}

	/**
	 * Stored as a list in the batch file; changing serialVersionUID or the fields can make saved
	 * files unreadable, and loadWifiData then starts an empty batch.
	 */
	public static class HerbWpsData implements Serializable {
		static final long serialVersionUID = 1L;

		public ArrayList<WifiScanResult> WifiList;
		public float Latitude;
		public float Longitude;
		public float Accuracy;

		public HerbWpsData(float lat, float lon, float acc, ArrayList<WifiScanResult> wifiList) {
			Latitude = lat;
			Longitude = lon;
			Accuracy = acc;
			WifiList = wifiList;
		}
	}
}
