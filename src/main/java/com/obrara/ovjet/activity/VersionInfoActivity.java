/*
 * Shows the app's version name from the package manager, then uses the version code to pick which
 * of two views is visible. When Global.haveNewVersion returns true, the description is hidden and
 * the update button is shown; otherwise the reverse.
 */
package com.obrara.ovjet.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrara.ovjet.Global;
import com.obrara.ovjet.R;

/**
 * The app's version, and either word that it is the latest or a button to the market's update,
 * as the menu's version row shows them.
 */
public class VersionInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_info_layout);

		// If the package lookup throws, the text gets a null name and the check gets version code
		// 0.
		String versionName = null;
		int versionCode = 0;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.VersionText)).setText(versionName);

		boolean update = Global.haveNewVersion(versionCode);
		findViewById(R.id.VersionDesc).setVisibility(update ? View.GONE : View.VISIBLE);
		View updateBtn = findViewById(R.id.UpdateBtn);
		updateBtn.setVisibility(update ? View.VISIBLE : View.GONE);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The button opens the store page for this package id through an ACTION_VIEW
				// intent.
				intent.setData(Uri.parse("market://details?id=com.obrara.ovjet"));
				startActivity(intent);
			}
		});
	}
}
