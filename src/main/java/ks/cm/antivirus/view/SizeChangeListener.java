/*
 * Callback for a view's new size, given height first and then width.
 */
package ks.cm.antivirus.view;

public interface SizeChangeListener {
    void onSizeChanged(int height, int width);
}
