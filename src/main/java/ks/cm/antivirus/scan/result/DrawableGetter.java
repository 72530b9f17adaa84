/*
 * Resolves img sources in Html.fromHtml text as decimal drawable resource ids, and sets each
 * drawable's bounds to its intrinsic size so the image span has a size to draw at.
 */
package ks.cm.antivirus.scan.result;

import android.graphics.drawable.Drawable;
import android.text.Html;

class DrawableGetter implements Html.ImageGetter {
    final SafeResultAdapter adapter;

    DrawableGetter(SafeResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Drawable getDrawable(String source) {
        // get drawable through resource ID
        int id = Integer.parseInt(source);
        // A source that is not a number makes parseInt throw out of fromHtml, which the caller in
        // showReportDialog catches.
        Drawable d = adapter.context.getResources().getDrawable(id);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }
}
