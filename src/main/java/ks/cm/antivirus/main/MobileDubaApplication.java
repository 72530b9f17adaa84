/*
 * Sets up every process of the app. onCreate first requires the installed version code to equal
 * NEW_BUILD_NUM and kills the process otherwise. It then finds which process it runs in by
 * matching its pid against the running process list. The main process starts DefendService and an
 * async version check, whose callbacks (onFirstInstall, onUpdate, onRollback) adjust GlobalPref
 * flags. The DefendService process copies assets, sends a report and starts the monitors. The
 * static instance and the two process flags are shared through getInstance, IsMainProcess and
 * IsDefendService.
 */
package ks.cm.antivirus.main;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.drarivik.common.kinfoc.AssetCopier;
import com.drarivik.common.kinfoc.KInfocClient;
import com.drarivik.utils.log.DebugMode;

import java.util.List;
import java.util.Locale;

import ks.cm.antivirus.AppInitializer;
import ks.cm.antivirus.common.util.ActivityNavigator;
import ks.cm.antivirus.defend.DefendService;
import ks.cm.antivirus.language.LanguageItem;
import ks.cm.antivirus.monitor.ProcessMonitor;
import ks.cm.antivirus.monitor.ScanTaskManager;
import ks.cm.antivirus.utils.PackageVersionUtils;

/**
 * MobileDuba Application class.
 */
public class MobileDubaApplication extends Application implements OnVersionChangedListener{
	/**
	 * Kept as a string and parsed in onCreate; if it differs from the installed package's version
	 * code, every process exits at start.
	 */
	public static String NEW_BUILD_NUM = String.valueOf(10021021);
	private static MobileDubaApplication theApp;
	/**
	 * Intro page flag written on first install, on rollback and on qualifying upgrades; onUpdate
	 * compares the stored flag against it.
	 */
	private final int mIntroPageFlag = 2;
	/**
	 * Set by onCreate from the pid match; both flags stay false in the ScanService process or when
	 * no entry matches.
	 */
	private boolean 	mbMainProcess = false;
	private boolean 	mbDefendService = false;
	private final Locale mPhoneLocale = null;
	private long mlStartTimeMS = 0;
	
	/**
	 * The instance is published in the constructor, before onCreate runs, so getInstance already
	 * works inside onCreate and in the helpers it calls.
	 */
	public MobileDubaApplication() { setTheApp(this); }
	public static MobileDubaApplication getTheApp() { return theApp; }
	public Locale GetPhoneLocale() 
	{
		// The field is final and null, so this always falls back to the current configuration's
		// locale.
		if(mPhoneLocale == null)
			return getResources().getConfiguration().locale;
		else
			return mPhoneLocale; 
	}
	public static void setTheApp(MobileDubaApplication app) {	theApp = app; }

	public static MobileDubaApplication getInstance() { return getTheApp(); }
	
    @Override
    public void onCreate() {
        super.onCreate();
        mlStartTimeMS = System.currentTimeMillis();
        
        long versionLongLocal = PackageVersionUtils.getVersionCode(getApplicationContext());
        final long version = Long.valueOf (NEW_BUILD_NUM);
        
        // All start-up work runs only when the versions match; otherwise both values are logged
        // and the process exits with -1 before anything else is initialised.
        if (version == versionLongLocal )
        {
			MyCrashHandler.getInstance().init(this);
	        ProcessMonitor.getInstance().attach(this);
	        ActivityNavigator.resetLanguage();
			int  curProcessID = android.os.Process.myPid();
			String mainProcessName = PackageVersionUtils.getMainProcessName();
			String defendServiceProcessName = mainProcessName + ":DefendService";
			String scanServiceProcessName = mainProcessName + ":ScanService";
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
			// Only the entry with this pid is examined; a ScanService match just ends the loop and
			// leaves both flags false.
			for (RunningAppProcessInfo rai : list)
				if (curProcessID == rai.pid) {
					if (rai.processName.equalsIgnoreCase(mainProcessName)) {
						mbMainProcess = true;
						break;
					} else if (rai.processName.equalsIgnoreCase(defendServiceProcessName)) {
						mbDefendService = true;
						break;
					} else if (rai.processName.equalsIgnoreCase(scanServiceProcessName)) {
						break;
					}
				}
			// Every process except the main one flushes pending reports here; the main process
			// flushes later, from the thread in startDefendService.
			if(!mbMainProcess){
				KInfocClient.flushPending();
			}
			
			AssetCopier.copied = false;
			
			if(mbMainProcess){
				startDefendService();
			}else if(mbDefendService){
				GlobalPref.getInstance().importCmsPrefs();
				AssetCopier.copyAssets(MobileDubaApplication.getInstance().getApplicationContext());
				ProcessMonitor.getInstance().start();
				
			    // Report type 14 is sent only from the DefendService process.
			    KInfocClient client = KInfocClient.getInstance(this);
		    	client.setReportType(14L);
		    	client.report();
			    // An exception from starting the scan task manager is caught so it cannot stop
			    // AppInitializer from running below.
			    try {
			    	ScanTaskManager.getInstance().start();
			    } catch(Exception ex) {}	        
			}
			
			if(mbMainProcess){
				// The listener is registered before the async check starts so the check's
				// callbacks reach this object.
				GlobalPref.getInstance().setVersionChangedListener(this);
				GlobalPref.getInstance().checkVersionAsync(this);
			}
			
		    AppInitializer.getInstance().start();
        }
        else
        {
        	Log.e("Exit", "CRITICAL " + version + " " + versionLongLocal  );
        	System.exit(-1);
        }
    }
    public boolean IsMainProcess() {
		return mbMainProcess;
	}

	public boolean IsDefendService() {
		return mbDefendService;
	}
    
    public long getProcessStartTimeMS() {
    	return mlStartTimeMS;
    }
    
    /**
     * Any process that is neither main nor DefendService gets the ScanService suffix, including
     * one whose pid matched no entry.
     */
    public String getCurProcessName() {
		return MobileDubaApplication.getInstance().IsDefendService() ? 
				(PackageVersionUtils.getMainProcessName() + ":DefendService")
    		: (MobileDubaApplication.getInstance().IsMainProcess() ? 
		    		(PackageVersionUtils.getMainProcessName())
		    	: (PackageVersionUtils.getMainProcessName() + ":ScanService")); 
	
    }
    
    @Override
    public void onFirstInstall() {
    	GlobalPref.getInstance().setIntroPageFlag(mIntroPageFlag);
    }
    
	@Override
	public void onUpdate(int previousVerCode, int currentVerCode) {
		// Integer division drops the low digits: for 10021021 the minor code is 1002 and the major
		// code is 1. An upgrade from 10011021 compares 1002 > 1001, and since major 1 < 3 it also
		// resets the anti-scan time.
		int preVerCode = previousVerCode / 10000 ;
		int curVerCode = currentVerCode / 10000 ;
		int preMajorVerCode = previousVerCode / 10000000 ;
		
		// GlobalPref.checkVersion passes the saved code first, so previousVerCode holds the saved
		// one: the intro flag is reset on an upgrade when the stored flag is below 2.
		if ( (curVerCode > preVerCode) && mIntroPageFlag > GlobalPref.getInstance().getIntroPageFlag()) {
			GlobalPref.getInstance().setIntroPageFlag(mIntroPageFlag);
			GlobalPref.getInstance().setIntroPageShowed(false);
		} 
		//升级到3.0的时候重置清理防护弹出时间
		if(preMajorVerCode < 3){
			DebugMode.log("onUpdate", "clearScanAntivirusTime");
			//重置清理防护上次弹出的时间
			GlobalPref.getInstance().resetAntiScanTime();
		}
		
		//重置微信、特征库入口为非新标识
		GlobalPref.getInstance().setAboutWechatIsNew(false);
	}

	public void onRollback() {
    	GlobalPref.getInstance().setIntroPageFlag(mIntroPageFlag);		
	}
   
    public void setBlock(boolean isBlock) {
    	GlobalPref.getInstance().setRootStateBlock(isBlock);
    }
    

    public static void startDefendService() {
		DefendService.getInstance().start(MobileDubaApplication.getInstance().getApplicationContext());
		
		// Polls the service off the calling thread up to five times, 500 ms apart, about 2.5 s at
		// most. State 1 clears the task for the main package and stops, state 2 stops, and any
		// other state or a RemoteException retries.
		new Thread() {
	        public void run() {
				for (int ix = 0; ix < 5; ++ix) {
					try {
						String pkgName = PackageVersionUtils.getMainProcessName();
						int state = DefendService.getInstance().getRemote().getState(pkgName);
						if (1 == state) {
							DefendService.getInstance().getRemote().clearTask(pkgName);
							break;
						} else if (2 == state) {
							break;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					SystemClock.sleep(500);
				}
				// The flush waits until polling has ended, however it ended.
				if(MobileDubaApplication.getInstance().IsMainProcess()){
					KInfocClient.flushPending();
				}
	        }
		}.start();
		
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// With auto language on, the new system locale is applied; otherwise resetLanguage runs,
    	// as it does in onCreate.
    	if(newConfig != null && newConfig.locale != null){
    		if(GlobalPref.getInstance().isAutoSetLanguage()){
    			ActivityNavigator.applyLanguage(new LanguageItem(this, newConfig.locale.getLanguage(), newConfig.locale.getCountry()),this);
			}else{
				ActivityNavigator.resetLanguage();
			}
    	}
    }
}
