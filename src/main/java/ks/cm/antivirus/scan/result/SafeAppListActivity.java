/*
 * Lists, by app name and in the order returned, the results that ScanController.getSafeApps()
 * gives, using the same layout as the protection list. The list is built once in onCreate from the
 * controller's state at that moment.
 */
package ks.cm.antivirus.scan.result;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsecurity.lite.R;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.neweng.ApkScanResult;
import ks.cm.antivirus.scan.ScanController;

/**
 * The apps the last scan found safe, by name.
 */
public class SafeAppListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_list);
		((TextView) findViewById(R.id.safe_list_title)).setText(R.string.result_safe_virus_scan_title);
		List<String> names = new ArrayList<String>();
		// Only the name is kept from each result, so two apps with the same name show as two
		// identical lines.
		for (ApkScanResult r : ScanController.getInstance().getSafeApps()) {
			names.add(r.getAppName());
		}
		((ListView) findViewById(R.id.safe_list)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
