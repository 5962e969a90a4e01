/*
 * Serializable copy of one Wi-Fi scan result that can round-trip through a tab-separated line.
 * toString writes BSSID, SSID, capabilities, frequency and level in that order, and the String
 * constructor splits a line back into the same fields.
 */
package com.obrara.ovjet.Data;

import android.net.wifi.ScanResult;

import java.io.Serializable;

public class WifiScanResult implements Serializable {
    static final long serialVersionUID = 1L;

    private static final String DELIMETER = "\t";

    public String BSSID;
    public String SSID;
    public String capabilies;
    public int frequency;
    public int level;

    /**
     * Copies the fields out of Android's ScanResult so they can be serialized with this class.
     */
    public WifiScanResult(ScanResult scanResult) {
        BSSID = scanResult.BSSID;
        SSID = scanResult.SSID;
        capabilies = scanResult.capabilities;
        frequency = scanResult.frequency;
        level = scanResult.level;
    }

    public WifiScanResult(String _BSSID, String _SSID, String _capabilies, int _frequency,
            int _level) {
        BSSID = _BSSID;
        SSID = _SSID;
        capabilies = _capabilies;
        frequency = _frequency;
        level = _level;
    }

    public WifiScanResult(String scanResultString) {
        // Limit 5 leaves any text after the fourth tab inside the level value. Fewer than five
        // fields throws ArrayIndexOutOfBoundsException, and a non-numeric frequency or level
        // throws NumberFormatException.
        String[] values = scanResultString.split(DELIMETER, 5);

        BSSID = values[0];
        SSID = values[1];
        capabilies = values[2];
        frequency = Integer.parseInt(values[3]);
        level = Integer.parseInt(values[4]);
    }

    @Override
    public String toString() {
        // The field order must match the String constructor, for example
        // "aa:bb\tHome\t[WPA2]\t2412\t-60".
        return new StringBuilder().append(BSSID).append(DELIMETER).append(SSID).append(DELIMETER)
                .append(capabilies).append(DELIMETER).append(frequency).append(DELIMETER)
                .append(level).toString();
    }

}
