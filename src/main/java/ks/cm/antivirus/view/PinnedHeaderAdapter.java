package ks.cm.antivirus.view;

import android.view.View;

/** Adapter side of PinnedHeaderListView. */
public interface PinnedHeaderAdapter {
    /** 0 hidden, 1 shown at the top, 2 pushed up by the first visible item. */
    int getPinnedHeaderState(int position);

    void configurePinnedHeader(View header, int position, int alpha);

    void onPinnedHeaderClick();
}
