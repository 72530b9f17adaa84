/*
 * Shows the title and summary of the hole named by the launch intent and returns whether the user
 * repaired it. onCreate sets a cancelled result first, so any exit except the repair button
 * answers false. Subclasses can change what is shown or done through showHole and repair.
 */
package ks.cm.antivirus.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmsecurity.lite.R;
import com.cmsecurity.lite.engine.hole.defense.HoleDefenses;

/**
 * Detail screen of a system hole with a repair button. The result's "hole_repair" extra says
 * whether the user repaired it (leaving any other way answers false).
 */
public class BaseSysHoleDetailActivity extends Activity implements View.OnClickListener {
	private static final String EXTRA_HOLE_ID = "hole_id";

	public static Intent getLaunchIntentForHoleId(Context context, int holeId) {
		return new Intent(context, BaseSysHoleDetailActivity.class).putExtra(EXTRA_HOLE_ID, holeId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hole_detail);
		// Set up front so leaving by the back button reports false without further code.
		setResult(RESULT_CANCELED, new Intent().putExtra("hole_repair", false));
		showHole((TextView) findViewById(R.id.hole_detail_title), (TextView) findViewById(R.id.hole_detail_summary));
		findViewById(R.id.btnRepair).setOnClickListener(this);
	}

	protected void showHole(TextView title, TextView summary) {
		// A launch intent without the extra reads hole id 0.
		int holeId = getIntent().getIntExtra(EXTRA_HOLE_ID, 0);
		title.setText(HoleDefenses.getHole(holeId).getTitle());
		summary.setText(HoleDefenses.getHole(holeId).getSummary());
	}

	protected void repair() {
		setResult(RESULT_OK, new Intent().putExtra("hole_repair", true));
		finish();
	}

	@Override
	public void onClick(View v) {
		repair();
	}
}
