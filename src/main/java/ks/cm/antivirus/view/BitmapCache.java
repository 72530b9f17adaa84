package ks.cm.antivirus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/** Bitmaps by key, decoded from their spec on first use and again once recycled. */
class BitmapCache {
    private static BitmapCache instance;

    private final Context context;
    private final HashMap<String, BitmapSpec> specs = new HashMap<String, BitmapSpec>();
    private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    private BitmapCache(Context context) {
        this.context = context;
    }

    static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity.
            instance = new BitmapCache(context.getApplicationContext());
        }
        return instance;
    }

    synchronized void register(String key, BitmapSpec spec) {
        specs.put(key, spec);
        // Dropping the cached bitmap makes the next getBitmap decode with the new spec.
        bitmaps.remove(key);
    }

    /** Null when the key is unknown or its spec has no resource (id -1). */
    synchronized Bitmap getBitmap(String key) {
        Bitmap bitmap = bitmaps.get(key);
        BitmapSpec spec = specs.get(key);
        // Entries exist only for specs with a resource, so a recycled bitmap is always decoded
        // again.
        if ((bitmap == null || bitmap.isRecycled()) && spec != null && spec.resId != -1) {
            Bitmap raw = BitmapFactory.decodeResource(context.getResources(), spec.resId);
            bitmap = Bitmap.createScaledBitmap(raw, spec.width, spec.height, true);
            bitmaps.put(key, bitmap);
        }
        return bitmap;
    }
}
