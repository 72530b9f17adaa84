package ks.cm.antivirus.view;

/** A drawable resource to decode at width x height pixels. */
class BitmapSpec {
    /**
     * -1 means no resource, and BitmapCache then returns null for the key.
     */
    final int resId;
    final int width;
    final int height;

    BitmapSpec(int resId, int width, int height) {
        this.resId = resId;
        this.width = width;
        this.height = height;
    }
}
