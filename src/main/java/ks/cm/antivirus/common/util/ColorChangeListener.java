/*
 * Receives each ARGB background colour that BgColorGradual sets.
 */
package ks.cm.antivirus.common.util;

public interface ColorChangeListener {
    void onColorChanged(int color);
}
