/*
 * Keeps four agent settings in memory, starting from built-in defaults, and moves them to and from
 * a Java properties file at the path given at construction. readConfigInfo overlays what the file
 * holds and createConfigInfo writes the current values back; failures are logged through
 * Utility.logout.
 */
package com.skt.wifiagent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The agent's settings file: install-report and log flags and the SLP address. createConfigInfo
 * writes the defaults; a file that can't be read or written leaves the values in memory.
 */
public class ConfigInfoManager {

	private final String mFile;
	private boolean mInstallRptFlag = true;
	private boolean mLogFlag = false;
	private String mSlpIp = AgentParam.SERVER_IP;
	private int mSlpPort = AgentParam.SERVER_PORT_LOC;

	public ConfigInfoManager(String file) {
		mFile = file;
	}

	public void readConfigInfo() {
		Properties props = new Properties();
		try {
			FileInputStream in = new FileInputStream(mFile);
			try {
				props.load(in);
			} finally {
				in.close();
			}
			// Each key falls back to the current field, so a missing key keeps its value; any text
			// but "true" (ignoring case) reads as false.
			mInstallRptFlag = Boolean.parseBoolean(props.getProperty("installRpt", String.valueOf(mInstallRptFlag)));
			mLogFlag = Boolean.parseBoolean(props.getProperty("logFlag", String.valueOf(mLogFlag)));
			mSlpIp = props.getProperty("slpIp", mSlpIp);
			// A non-numeric slpPort throws after the three keys above are applied, so only the
			// port keeps its old value.
			mSlpPort = Integer.parseInt(props.getProperty("slpPort", String.valueOf(mSlpPort)));
		} catch (IOException e) {
			// An unopenable file leaves every field unchanged, so mLogFlag passed here is still
			// its default false.
			Utility.logout("ConfigInfoManager", "e", "read " + mFile + ": " + e.getMessage(), mLogFlag, false);
		} catch (NumberFormatException e) {
			Utility.logout("ConfigInfoManager", "e", "slpPort in " + mFile + ": " + e.getMessage(), mLogFlag, false);
		}
	}

	/**
	 * Stores the in-memory values, so before any read it writes the defaults; the file is
	 * replaced, not merged.
	 */
	public void createConfigInfo() {
		Properties props = new Properties();
		props.setProperty("installRpt", String.valueOf(mInstallRptFlag));
		props.setProperty("logFlag", String.valueOf(mLogFlag));
		props.setProperty("slpIp", mSlpIp);
		props.setProperty("slpPort", String.valueOf(mSlpPort));
		try {
			FileOutputStream out = new FileOutputStream(mFile);
			try {
				props.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Utility.logout("ConfigInfoManager", "e", "write " + mFile + ": " + e.getMessage(), mLogFlag, false);
		}
	}

	public boolean getInstallRptFlag() {
		return mInstallRptFlag;
	}

	public boolean getLogFlag() {
		return mLogFlag;
	}

	public String getSlpIp() {
		return mSlpIp;
	}

	public int getSlpPort() {
		return mSlpPort;
	}
}
