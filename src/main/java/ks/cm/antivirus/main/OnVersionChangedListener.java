/*
 * Callbacks the version check fires on first install or upgrade.
 */
package ks.cm.antivirus.main;

public interface OnVersionChangedListener {
	public void onFirstInstall();
	public void onUpdate(int versionSaved, int versionCurrent);
}
