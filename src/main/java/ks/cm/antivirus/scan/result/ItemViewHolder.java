/*
 * Holds the views of one result row in four sections (app, app hole, hole and protection), each
 * with its own logo, texts, operator group and detail operator, so a row's views are looked up
 * once and reused. The constructor assigns nothing, so every field stays null until code outside
 * this class sets it.
 */
package ks.cm.antivirus.scan.result;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ks.cm.antivirus.common.ui.IconFontTextView;

/**
 * Views of one result row (activity_scanresult_item): the app, app-hole, hole and protect sections.
 */
class ItemViewHolder {
	View virusItem;
	ImageView logo;
	TextView name;
	TextView type;
	View operatorGroup;
	TextView operatorText;
	View detailOperator;
	ImageView operatorLogo;
	View appholeItem;
	ImageView appholeLogo;
	TextView appholeName;
	TextView appholeType;
	View appholeOperatorGroup;
	TextView appholeOperatorText;
	View appholeDetailOperator;
	ImageView appholeOperatorLogo;
	/**
	 * The hole and protect sections draw their logo with IconFontTextView, not an ImageView.
	 */
	View holeItem;
	IconFontTextView holeLogo;
	TextView holeName;
	TextView holeType;
	View holeOperatorGroup;
	ImageView holeOperatorLogo;
	TextView holeOperatorText;
	View holeDetailOperator;
	View protectItem;
	ImageView protectOperatorLogo;
	TextView protectOperatorText;
	IconFontTextView protectLogo;
	TextView protectType;
	TextView protectDetail;
	View protectOperatorGroup;
	TextView protectStatusText;
	View protectDetailOperator;

	ItemViewHolder(ScanResultAdapter adapter) {
	}
}
