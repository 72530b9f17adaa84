/*
 * Settings button of the network-error dialog: it dismisses that dialog, then opens the system
 * network settings through NetworkHelper using the adapter's context.
 */
package ks.cm.antivirus.scan.result;

import android.view.View;

import ks.cm.antivirus.common.ui.CommonDialog;
import ks.cm.antivirus.utils.NetworkHelper;

class SettingsClickListener implements View.OnClickListener {
    final CommonDialog dialog;
    final SafeResultAdapter adapter;

    SettingsClickListener(SafeResultAdapter adapter,CommonDialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        NetworkHelper.openNetworkSettings(adapter.context);
    }
}
