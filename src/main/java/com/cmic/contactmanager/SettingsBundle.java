/*
 * Shows the preferences declared in R.xml.settings and, while this screen exists, copies every
 * changed value into public static fields that other classes read directly. The listener is
 * registered in onCreate and removed in onDestroy, so changes made while the screen is gone do not
 * reach the fields.
 */
package com.cmic.contactmanager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

/* Connection settings, kept in the default SharedPreferences. */
public class SettingsBundle extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public static String str_url, str_environment, str_username, str_password;
	public static boolean proxyswitch, tenantswitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	// Keeps the static fields and the login screen's tenant field in step with the settings
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// Every key is read again on each change, not only the one named by key, so the fields
		// always match all stored settings; the defaults apply to settings never saved.
		str_url = sp.getString("URL", "app.acme.example:7004");
		str_environment = sp.getString("ENVIRONMENT", "acmeprod");
		str_username = sp.getString("PROXYUSERNAME", "");
		str_password = sp.getString("PROXYPASSWORD", "");
		proxyswitch = sp.getBoolean("PROXYSWITCH", false);
		tenantswitch = sp.getBoolean("TENANTSWITCH", false);

		if (LoginActivity.et_tenantId != null) {
			LoginActivity.et_tenantId.setVisibility(tenantswitch ? View.VISIBLE : View.GONE);
		}
	}
}
