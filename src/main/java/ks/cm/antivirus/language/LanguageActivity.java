/*
 * Row 0 of the list is the follow-system entry and row i+1 is LANGUAGES[i]; onCreate and
 * onItemClick both rely on this offset. onCreate checks the row that matches the stored choice. A
 * click saves the choice, applies it to the app resources and closes the screen.
 */
package ks.cm.antivirus.language;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cmsecurity.lite.R;

import ks.cm.antivirus.common.util.ActivityNavigator;
import ks.cm.antivirus.main.GlobalPref;

/**
 * Picks the app language: "follow the system" or one of the languages whose strings ship. The
 * choice is stored in GlobalPref and applied at once.
 */
public class LanguageActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Each pair is a language code and a country; each pair adds one row.
	 */
	private static final String[][] LANGUAGES = {
		{"en", "US"}, {"ru", "RU"}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		GlobalPref pref = GlobalPref.getInstance();
		String[] names = new String[LANGUAGES.length + 1];
		names[0] = getString(R.string.setting_set_language_default);
		// Stays 0 (follow system) when auto is on or when the stored pair is not listed.
		int checked = 0;
		for (int i = 0; i < LANGUAGES.length; i++) {
			names[i + 1] = new LanguageItem(this, LANGUAGES[i][0], LANGUAGES[i][1]).getName();
			if (!pref.isAutoSetLanguage() && LANGUAGES[i][0].equals(pref.getLanguageSelected())
					&& LANGUAGES[i][1].equals(pref.getCountrySelected())) {
				checked = i + 1;
			}
		}
		ListView list = (ListView) findViewById(R.id.language_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setItemChecked(checked, true);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GlobalPref pref = GlobalPref.getInstance();
		// Switching to auto leaves the stored language and country as they were, so they still
		// hold the last explicit choice.
		pref.setAutoSetLanguage(position == 0);
		if (position > 0) {
			pref.setLanguageSelected(LANGUAGES[position - 1][0]);
			pref.setCountrySelected(LANGUAGES[position - 1][1]);
		}
		// Reads the choice back, so auto uses the system locale; clicking row 2, for example,
		// stores ru and RU and applies them.
		ActivityNavigator.applyLanguage(ActivityNavigator.getSelectedLanguage(this), this);
		finish();
	}
}
