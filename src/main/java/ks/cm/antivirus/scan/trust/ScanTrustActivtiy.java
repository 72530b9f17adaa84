/*
 * Binds to the scan service and, once connected, asks the engine for its trust list and adds one
 * row per package. A row's remove button asks the engine to drop the package, then removes the
 * row, and the empty hint follows the list's child count. engine is set only in the connection
 * callback, which is the only place rows are added, so a remove button always finds it set.
 * Unbinding happens in onDestroy.
 */
package ks.cm.antivirus.scan.trust;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmsecurity.lite.R;

import ks.cm.antivirus.neweng.service.ScanEngine;
import ks.cm.antivirus.neweng.service.ScanEngineStub;
import ks.cm.antivirus.neweng.service.ScanServiceBindHelper;
import ks.cm.antivirus.neweng.service.ScanServiceCallback;

/**
 * The apps the scan engine trusts, each with a button that takes it off the list.
 */
public class ScanTrustActivtiy extends Activity {
	private final ScanServiceBindHelper bindHelper = new ScanServiceBindHelper("ScanTrustActivtiy");
	private ScanEngine engine;
	private ViewGroup listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_trust);
		listView = (ViewGroup) findViewById(R.id.trust_list);
		bindHelper.bind(this, new ScanServiceCallback() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				engine = ScanEngineStub.asInterface(service);
				try {
					// A RemoteException stops adding further rows, but rows already added stay and
					// the empty hint below is still updated.
					for (String pkg : engine.getTrustList()) addRow(pkg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				updateEmpty();
			}
		});
	}

	private void addRow(final String pkg) {
		// With attachToRoot false the row takes the list's layout params, and addRow then appends
		// it itself.
		final View row = getLayoutInflater().inflate(R.layout.item_scan_trust, listView, false);
		CharSequence label = pkg;
		try {
			PackageManager pm = getPackageManager();
			label = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0));
		} catch (PackageManager.NameNotFoundException e) {
			// not installed any more: the package name stands in
		}
		((TextView) row.findViewById(R.id.trust_app_name)).setText(label);
		row.findViewById(R.id.trust_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The row leaves the screen only after the remote call returns; on a
					// RemoteException it stays.
					engine.removeFromTrustList(pkg);
					listView.removeView(row);
					updateEmpty();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		listView.addView(row);
	}

	private void updateEmpty() {
		findViewById(R.id.trust_empty).setVisibility(listView.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		bindHelper.unbind();
		super.onDestroy();
	}
}
