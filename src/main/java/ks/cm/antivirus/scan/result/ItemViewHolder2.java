package ks.cm.antivirus.scan.result;

import android.view.View;

import ks.cm.antivirus.scan.ScanResultItem;

/**
 * Holds one scan item together with its icon, name and button views.
 */
class ItemViewHolder2 {
    ScanResultItem scanItem;
    View iconView;
    View nameView;
    View buttonView;

    ItemViewHolder2(ScanResultItem scanItem, View iconView, View nameView, View buttonView) {
        this.scanItem = scanItem;
        this.nameView = nameView;
        this.iconView = iconView;
        this.buttonView = buttonView;
    }
}
