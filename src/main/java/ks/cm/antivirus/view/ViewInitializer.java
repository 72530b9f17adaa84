package ks.cm.antivirus.view;

import android.view.View;

public class ViewInitializer {
    /** Software drawing, so clipPath and the plain Canvas the views expect are used. */
    public static void apply(View view) {
        // A null paint keeps the layer's default compositing.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
