/*
 * Value types used by the package: one access point reading with its fix time, a scanned access
 * point that can be parceled and sorted by signal level, a cached position fix, and an integer
 * ordering. Result4Scan has two roles. Instances built from identifiers and a signal level are the
 * data, while an instance built from a sort word serves only as the Comparator that orders them.
 * The types share no state, and each toString builds a one-line log form.
 */
package com.skt.wifiagent.assist;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Comparator;

final class A4Result{
	
	/**
	 * Mutable record of one access point reading; fields stay zero or null until their setters
	 * run.
	 */
	protected static class Result4Ap {
		private long fixTime;
		private String bssid;
		private int rssi;
		
		public long getFixTime() {
			return fixTime;
		}
		public void setFixTime(long fixTime) {
			this.fixTime = fixTime;
		}
		public String getBssid() {
			return bssid;
		}
		public void setBssid(String bssid) {
			this.bssid = bssid;
		}
		public int getRssi() {
			return rssi;
		}
		public void setRssi(int rssi) {
			this.rssi = rssi;
		}
		
		@Override
		public String toString() {
			return new String("fixTime:" + fixTime + ", bssid:" + bssid + ", rssi:" + rssi);
		}
	}
	
	/**
	 * A parcelable scan entry and, when built from a sort word, a comparator that orders entries
	 * by rssi alone; bssid and ssid never affect the order.
	 */
	protected static final class Result4Scan implements Parcelable, Comparator<Result4Scan> {
		private String bssid;
		private String ssid;
		private int rssi;
		/**
		 * Comparator mode: 1 is ascending, 2 is descending, and 0 (the default) applies when the
		 * sort word was empty or unrecognised, in which case compare reports every pair as equal.
		 * It is not written to a Parcel.
		 */
		private int method;
		
		/**
		 * Reads bssid, ssid, then rssi, the same order writeToParcel writes them, so changing one
		 * order without the other mixes the fields up. method stays 0 in an entry rebuilt this
		 * way.
		 */
		private Result4Scan(Parcel parcel) {
			bssid = parcel.readString();
			ssid = parcel.readString();
			rssi = parcel.readInt();
		}
		
		/**
		 * Matching ignores case, so "ASC" selects ascending. ASC and DESC are instance fields, but
		 * their initialisers run before this body, so they already hold their values here.
		 */
		public Result4Scan(String sort) { 
			if(!TextUtils.isEmpty(sort)) { 
				if(sort.toLowerCase().equals(ASC)) { 
					method = 1; 
				} else if(sort.toLowerCase().equals(DESC)){ 
	 				method = 2; 
				}
			}
		}
		
		public Result4Scan(String bssid, String ssid, int rssi) {
			this.bssid = bssid;
			this.ssid = ssid;
			this.rssi = rssi;
		}

		@Override
		public String toString() {
			String res = "";
			// bssid must be non-null because it is upper-cased; ssid is appended without a label.
			res = "bssid:" + this.getBssid().toUpperCase() + ", ";
			res += "level:" + this.getRssi() + ", " + this.getSsid();
			return res;
		}

		@Override
		public int compare(Result4Scan lhs, Result4Scan rhs) {
			int result = 0;

			switch(method) {
			case 1:	result = asc(lhs, rhs);
				break;

			case 2: result = desc(lhs, rhs);
				break;
			}
			return result;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(bssid);
			dest.writeString(ssid);
			dest.writeInt(rssi);
		}
		
		public static final Parcelable.Creator<Result4Scan> CREATOR
	     = new Parcelable.Creator<Result4Scan>() {
				@Override
				public Result4Scan createFromParcel(Parcel parcel) {
					return new Result4Scan(parcel);
				}	
		
				@Override
				public Result4Scan[] newArray(int size) {
					return new Result4Scan[size];
				}
			};

		public String getBssid() {
			return bssid;
		}

		public void setBssid(String bssid) {
			this.bssid = bssid;
		}

		public String getSsid() {
			return ssid;
		}

		public void setSsid(String ssid) {
			this.ssid = ssid;
		}

		public int getRssi() {
			return rssi;
		}

		public void setRssi(int rssi) {
			this.rssi = rssi;
		}
		
		/**
		 * Weakest signal first: with lhs -80 and rhs -50 the result is -1, so -80 sorts before
		 * -50. Explicit comparisons cannot overflow the way a subtraction of extreme values could.
		 */
		private int asc(Result4Scan lhs, Result4Scan rhs){
			int result = 0;
			if (lhs.getRssi() > rhs.getRssi()) {
				result = 1;
			} else if (lhs.getRssi() < rhs.getRssi()) {
				result = -1;
			} else {
				result = 0;
			}
			return result;
		}

		/**
		 * Strongest signal first, the mirror of asc: -50 sorts before -80.
		 */
		private int desc(Result4Scan lhs, Result4Scan rhs){
			int result = 0;
			if (lhs.getRssi() < rhs.getRssi()) {
				result = 1;
			} else if (lhs.getRssi() > rhs.getRssi()) {
				result = -1;
			} else {
				result = 0;
			}

			return result;
		}

		/**
		 * Sort words recognised by the comparator constructor, compared against the lower-cased
		 * input.
		 */
		final public String ASC  = "asc";
		final public String DESC = "desc";
	}
	
	protected static final class Result4Cache {
		private long fixTime;
		private int fixType;
		private String wifiLatitude;
		private String wifiLongitude;
		private int wifiAccuracy;
				
		@Override
		public String toString() {
			String res = "";
			// fixTime is treated as epoch milliseconds and printed in the default time zone, with
			// milliseconds after a colon; a new formatter is created on each call rather than
			// shared.
			res = "fixTime="  + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")).format(fixTime) + ", ";
			res += "fixType="  + fixType + ", ";
			res += "wifiLatitude="  + wifiLatitude + ", ";
			res += "wifiLongitude="  + wifiLongitude + ", ";
			res += "wifiAccuracy="  + wifiAccuracy;
			return res;
		}
		
		public long getFixTime() {
			return fixTime;
		}
		
		public void setFixTime(long fixTime) {
			this.fixTime = fixTime;
		}
		
		public int getFixType() {
			return fixType;
		}

		public void setFixType(int fixType) {
			this.fixType = fixType;
		}

		public String getWifiLatitude() {
			return wifiLatitude;
		}
		
		public void setWifiLatitude(String wifiLatitude) {
			this.wifiLatitude = wifiLatitude;
		}
		
		public String getWifiLongitude() {
			return wifiLongitude;
		}
		
		public void setWifiLongitude(String wifiLongitude) {
			this.wifiLongitude = wifiLongitude;
		}
		
		public int getWifiAccuracy() {
			return wifiAccuracy;
		}
		
		public void setWifiAccuracy(int wifiAccuracy) {
			this.wifiAccuracy = wifiAccuracy;
		}		
		
	}
	
	/**
	 * Orders integers largest first, so [3, 7, 5] sorts to [7, 5, 3]. A null element throws
	 * NullPointerException when it is unboxed for the comparison.
	 */
	protected static class Result4SortInteger implements Comparator<Integer> {
		
		@Override
		public int compare(Integer lhs, Integer rhs) {
			int result = 0;
			
			if (lhs < rhs) {
				result = 1;
			} else if (lhs > rhs) {
				result = -1;
			} else {
				result = 0;
			}
			
			
			return result;
		}

	}
}
