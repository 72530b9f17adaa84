package ks.cm.antivirus.neweng.service;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import ks.cm.antivirus.callback.AdSdkQueryCallback;
import ks.cm.antivirus.callback.ScanUICallback;
import ks.cm.antivirus.neweng.ApkScanResult;

/**
 * The scan engine bound through ScanService.
 */
public interface ScanEngine extends IInterface {
	/** Scans the APK files under external storage on a background thread, reporting to the callback. */
	void startScan() throws RemoteException;

	/**
	 * The running scan ends after its current file, and its callback then gets onScanStopped.
	 */
	void stopScan() throws RemoteException;

	/**
	 * null puts back a callback that does nothing. A scan keeps the callback that was set when it
	 * started.
	 */
	void setScanCallback(ScanUICallback callback) throws RemoteException;

	/** Classifies an installed package; invalid when unknown or unreadable, clean when trusted. */
	ApkScanResult getScanResult(String pkg) throws RemoteException;

	/**
	 * A trusted package comes back from getScanResult with no virus or adware.
	 */
	void addToTrustList(String pkg) throws RemoteException;

	List<String> getTrustList() throws RemoteException;

	void removeFromTrustList(String pkg) throws RemoteException;

	/**
	 * The callback gets null when the package has no adware record.
	 */
	void queryAdSdk(String pkg, AdSdkQueryCallback callback, int code) throws RemoteException;
}
