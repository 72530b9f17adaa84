package ks.cm.antivirus.scan.result;

import android.view.View;

import ks.cm.antivirus.scan.ScanResultItem;

/**
 * Holds one scan item together with its row (the view animated away), name and button views.
 */
class ItemActionHolder {
    ScanResultItem item;
    /**
     * targetView is the row that is animated away once the item is handled.
     */
    View targetView;
    View nameView;
    View buttonView;

    ItemActionHolder(ScanResultItem item, View targetView, View nameView, View buttonView) {
        this.item = item;
        this.nameView = nameView;
        this.targetView = targetView;
        this.buttonView = buttonView;
    }
}
