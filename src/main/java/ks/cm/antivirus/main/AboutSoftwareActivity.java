/*
 * Shows the about layout with the version name filled into about_text_version; the name is empty
 * when the package lookup fails.
 */
package ks.cm.antivirus.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cmsecurity.lite.R;

import ks.cm.antivirus.common.util.AppVersion;

/** The app's name and version. */
public class AboutSoftwareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById can find about_version.
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.about_version)).setText(
				getString(R.string.about_text_version, AppVersion.getVersionName(this)));
	}
}
