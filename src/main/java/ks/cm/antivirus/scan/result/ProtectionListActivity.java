/*
 * Shows the on/off state of three protection settings from GlobalPref as a plain list with one
 * text line each. The states are read once in onCreate, so a change made elsewhere shows only when
 * the screen is created again.
 */
package ks.cm.antivirus.scan.result;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsecurity.lite.R;

import ks.cm.antivirus.main.GlobalPref;

/**
 * The three protections (real-time, safe browsing, auto update) with their state.
 */
public class ProtectionListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_list);
		((TextView) findViewById(R.id.safe_list_title)).setText(R.string.protection_list_title);
		GlobalPref p = GlobalPref.getInstance();
		// The order is fixed as real-time, safe browsing, auto update, and each line is built by
		// row().
		String[] rows = {
				row(R.string.setting_protect_intime_text, p.isIntlProtectionAnyTime()),
				row(R.string.setting_safe_scan_text, p.isIntlSafeBrowsing()),
				row(R.string.setting_auto_update_text, p.isUpdateAutoCheck()) };
		((ListView) findViewById(R.id.safe_list)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private String row(int label, boolean on) {
		// Each line is the label, a colon, a space, then the on or off text.
		return getString(label) + ": " + getString(on ? R.string.protection_on : R.string.protection_off);
	}
}
