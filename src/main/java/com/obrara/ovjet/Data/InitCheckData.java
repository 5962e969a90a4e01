/*
 * Holds a JSON response with version and contract numbers, a client version, main and development
 * API URLs, upgrade and forced-exit settings with their messages, notice settings and a nested
 * IntroBanner. Unlike the banner, it is not Parcelable.
 */
package com.obrara.ovjet.data;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public class InitCheckData extends ParsableData {
	@InjectJson("version")
	public int mVersion;

	@InjectJson("contract_ver")
	public int mContractVersion;

	@InjectJson("client_version")
	public String mClientVersion;

	@InjectJson("api_url")
	public String mApiUrl;
	
	@InjectJson("api_dev_url")
	public String mDevApiUrl;
	
	@InjectJson("upgrade")
	public String mUpgrade;

	@InjectJson("upgrade_address")
	public String mUpgradeUrl;

	@InjectJson("upgrade_message")
	public String mUpgradeMessage;
	
	/**
	 * An int, unlike the string-typed upgrade field, so callers compare it numerically.
	 */
	@InjectJson("force_exit")
	public int mForceExit;

	@InjectJson("force_exit_message")
	public String mForceExitMessage;

	@InjectJson("notice_text")
	public String mNoticeText;

	@InjectJson("notice_set")
	public String mNoticeSet;
	
	@InjectJson("notice_check")
	public String mNoticeCheck;
	
	@InjectJson("notice_link")
	public String mNoticeLink;
	
	@InjectJson("intro_banner")
	public IntroBanner mBanner;

	@Override
	protected boolean parseDetail(String fieldName, JsonParser jp) throws IOException {
		return false;
	}
}
