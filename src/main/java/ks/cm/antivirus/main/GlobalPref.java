/*
 * Keeps app settings as strings in a config content provider: readConfig fetches a value through
 * the provider's getType on a per-key URI, writeConfig inserts a key/value row, and the typed
 * get/put helpers convert text, using defaults when a value is missing or unparsable. One lazily
 * created instance holds the resolver. Per-app flags live in one '&&'-separated list of
 * 'package||flags' entries, cached in memory with category counts until the list's save time
 * changes. checkVersion records install status from the stored and installed version codes, and
 * the cms preferences file is copied to and from an XOR-encoded file.
 */
package ks.cm.antivirus.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.drarivik.utils.log.DebugMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ks.cm.antivirus.defend.DefendService;
import ks.cm.antivirus.provider.DubaConfigProvider;

public class GlobalPref {
	/**
	 * Lazily created single instance, guarded by the synchronized getInstance.
	 */
	private static GlobalPref instance;
	
	//中间过程变量
	private ContentResolver contentResolver = null;

	//功能变量
	private HashMap<String,Integer> appFlagsCache = null;
	/**
	 * Per-category counts at keys 0 to 7, refilled each time getAppFlagsMap rebuilds
	 * appFlagsCache.
	 */
	private SparseIntArray appFlagCounts = null;
	/**
	 * Save time of the stored app list that appFlagsCache was built from; a different stored value
	 * forces a rebuild.
	 */
	private long appListSaveTime = 0;
	private OnVersionChangedListener versionChangedListener = null;
	/**
	 * Static and held only in memory, so every instance shares it and it is not persisted.
	 */
	private static long timestamp = 0L;
	/**
	 * Number of copy attempts importCmsPrefs makes, fixed at 10.
	 */
	private final int maxRetries;
	
	
	protected GlobalPref()
	{			
		this.maxRetries = 10;
		// The resolver comes from the application object, so MobileDubaApplication.getInstance()
		// must already return the application when the first instance is built.
		this.contentResolver = MobileDubaApplication.getInstance().getContentResolver();
		
	}	

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized GlobalPref getInstance() {
		if (instance == null)
			instance = new GlobalPref();
		return instance;
	}
    
	/**
	 * A missing or empty value gives defValue; any other text goes through Boolean.parseBoolean,
	 * so e.g. 'yes' yields false rather than the default.
	 */
	public boolean getBoolean(String key, boolean defValue)
	{
		String sval = readConfig(key);
		if(!TextUtils.isEmpty(sval))
		{
			return Boolean.parseBoolean(sval);
		}
		else
		{
			return defValue;
		}
	}
	/**
	 * An empty stored string cannot be told apart from a missing one and yields defValue.
	 */
	public String getString(String key, String defValue)
	{
		String sval = readConfig(key);
		if(!TextUtils.isEmpty(sval))
		{
			return sval;
		}
		else
		{
			return defValue;
		}
	}
	/**
	 * Unparsable text such as 'abc' leaves defValue unchanged because the parse exception is
	 * swallowed.
	 */
	public int getInt(String key, int defValue)
	{
		String sval = readConfig(key);
		if(!TextUtils.isEmpty(sval))
		{
			try
			{
				defValue = Integer.parseInt(sval);
			}
			catch(Exception ex)
			{
				
			}
		}
		return defValue;
	}
	
	public long getLong(String key, long defValue)
	{
		String sval = readConfig(key);
		if(!TextUtils.isEmpty(sval))
		{
			try
			{
				defValue = Long.parseLong(sval);
			}
			catch(Exception ex)
			{
				
			}
		}
		return defValue;
	}	
	
	public void putString(String key, String value)
	{
		writeConfig(key,value);
	}
	
	public void putInt(String key, int value)
	{	
		// Numbers and booleans are stored as their text form, which getInt, getLong and getBoolean
		// parse back.
		writeConfig(key, value + "");
	}
	
	public void putLong(String key, long value)
	{	
		writeConfig(key, value + "");
	}
	
	public void putBoolean(String key, boolean value)
	{	
		writeConfig(key, value + "");
	}
	
	/**
	 * The value arrives as the type string the provider's getType returns for URI_CONFIG/key; any
	 * exception becomes null, which the getters treat as missing.
	 */
	private String readConfig(String key)
	{
		Uri configUri = Uri.parse(DubaConfigProvider.URI_CONFIG+"/" + key);
		String value = null;
		try
		{
			value = this.contentResolver.getType(configUri);
		}
		catch(Exception ex){
			
		}
		return value;
	}
	/**
	 * Inserts a row with config_key and config_value; unlike readConfig, exceptions from the
	 * provider are not caught here.
	 */
	private void writeConfig(String key, String value)
	{
		ContentValues values = new ContentValues();
		values.put("config_key", key);
		values.put("config_value", value);	
		this.contentResolver.insert(DubaConfigProvider.URI_CONFIG, values);
	}
	
	
	public boolean isSendMessEnabled() {
		return getBoolean("enable_send_mess",true);		
	}
	
	public int getLastBugFeedCount() {
		return getInt("last_bug_feed_count",0);
	}	
	public void setLastBugFeedCount(int count) {
		putInt("last_bug_feed_count",count);
	}	
	
	public long getLastBugFeedTime() {
		return getLong("last_bug_feed_time",0L);
	}	
	public void setLastBugFeedTime(long time) {
		putLong("last_bug_feed_time",time);
	}
	
	public void setLastBugCrashTime(long time) {
		putLong("last_bug_carsh_time",time);
	}	
	
	/**
	 * Zeroes the scan time and stores level -1 through saveLastLevel.
	 */
	void resetAntiScanTime() {
		putLong("anti_scan_time",0L);
		saveLastLevel(-1);
	}
	
	public boolean isAutoCloudScan(){
		return getBoolean("auto_cloud_scan",true);
	}
	
	public boolean isPostUsage(){
		return getBoolean("is_post_usage",true);
	}
	
	public String getVersionData() {
		return getString("version_data", null);
	}
	
	public void setVersionData(String value) {
		putString("version_data", value);
	}
	public void setVersionDataNewest(String value) {
		putString("version_data_newest", value);
	}
	
	public void setUpdateTimeChecked(String type){
		//format: type_true
		putString("update_time_checked", type+"_true");
	}
	
	/**
	 * Only one type is remembered at a time: setting 'b' overwrites 'a_true' with 'b_true', so
	 * isUpdateTimeChecked("a") then returns false.
	 */
	public boolean isUpdateTimeChecked(String type){
		//format: type_true
		String timeString = getString("update_time_checked",type+"_false");
		if (timeString.equalsIgnoreCase(type+"_true")){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns the digits after the last underscore when the stored 'type_time' text starts with
	 * type, else 0; e.g. 'full_1700' with type 'full' gives 1700. The type check is a prefix
	 * match.
	 */
	public long getUpdateInstallTime(String type){
		//format: type_time
		long result = 0;
		String timeString = getString("update_install_time", null);
		if (timeString != null && timeString.startsWith(type)){
			result = Long.parseLong(timeString.substring(timeString.lastIndexOf("_")+1, timeString.length()));
		}
		return result;
	}
	
	public void setUpdateInstallType(String type, String source){
		//format: type_source
		putString("update_install_type", type + "_" + source);
	}
	
	public void setUpdateInstallTime(String type){
		//format: type_time
		putString("update_install_time", type + "_" + System.currentTimeMillis());
	}
	
	public void setUpdateCheckTime(){
		putLong("update_check_time",System.currentTimeMillis());
	}
	
	public long getUpdateCheckTime(){
		return getLong("update_check_time", 0L);
	}
	
	public int getUpdateCheckIntervalIn2g3g(){
		return getInt("update_check_interval_in_2g3g", 3);
	}
	
	public void setPrivacyScanState(boolean checked){
		putBoolean("privacy_scan_state", checked);
	}
	
	public String getUnhandledInstApps(){
		return getString("unhandled_inst_apps", "");
	}
	
	public void setUnhandledInstApps(String packages){
		putString("unhandled_inst_apps", packages);
	}
	
	public void addUnhandledInstApp(String packageName){
		String appsString = getUnhandledInstApps();
		// Prefixing '&&' lets every entry be matched as '&&name&&', so 'com.a' is not found inside
		// 'xcom.a&&'; the stored form is 'p1&&p2&&'.
		if (!("&&"+appsString).contains("&&"+packageName+"&&")){
			setUnhandledInstApps(appsString+packageName+"&&");
		}
	}
	
	public void removeUnhandledInstApp(String packageName){
		String appsString = getUnhandledInstApps();
		// Replaces '&&name&&' with '&&' on the prefixed string and strips the prefix: removing 'a'
		// from 'a&&b&&' gives '&&b&&', then 'b&&'.
		appsString = ("&&"+appsString).replace("&&"+packageName+"&&", "&&").substring(2);
		setUnhandledInstApps(appsString);
	}
	
	/**
	 * Writing the time along with the list is what invalidates the cached map in getAppFlagsMap.
	 */
	private void saveUnhandledAppList(String s) {
		putString("unhandled_app_list",s);
		putLong("unhandled_app_list_save_time",System.currentTimeMillis());
	}
	
	/**
	 * Flag 0 removes the app's entry; otherwise action 2 clears the given bits and action 1 sets
	 * them, and any other action changes nothing. E.g. old 5 with flag 4: action 2 stores 1,
	 * action 1 stores 5.
	 */
	public synchronized void updateAppFlags(String app, int flag, int action) {
		int oldFlag = getAppFlags(app);
		if (flag == 0){
			setAppFlags(app,0);
		}else{
			if (action == 2)
				setAppFlags(app,oldFlag&~flag);
			else if (action == 1)
				setAppFlags(app,oldFlag|flag);
		}
	}
	
	/**
	 * 去掉没用的记录
	 */
	void cleanUninstalledApps(Context ctx) {
		String[] all = getString("unhandled_app_list", "").split("&&");
		for(String entry : all) {
			if(entry.equals("")) {continue;}
			// Each entry has the form 'package||flags', so the package name is the text before the
			// first '||'.
			String key = entry.substring(0,entry.indexOf("||"));
			try {
				PackageManager pm = ctx.getPackageManager();
				// Any exception here, such as NameNotFoundException for a package no longer
				// installed, removes the entry through setAppFlags(key, 0).
				pm.getPackageGids(key);
			} catch (Exception e) {
				//取不到，说明卸载了
				setAppFlags(key,0);	
			}
		}
	}
	
	/**
	 * Apps without an entry report 0, the same value that removes an entry.
	 */
	private int getAppFlags(String app) {
		Map<String,Integer> map = getAppFlagsMap();
		if(map.containsKey(app))
			return map.get(app);
		else
			return 0;
	}	
	

	
	/**
	 * Rebuilds only when the stored save time differs from appListSaveTime, so every write through
	 * saveUnhandledAppList invalidates the cache; each rebuild also recounts appFlagCounts.
	 * updateAppFlags holds the instance lock while reaching this through getAppFlags.
	 */
	private Map<String,Integer> getAppFlagsMap() {
		if(appFlagsCache != null) {
			long stime = getLong("unhandled_app_list_save_time",0);
			if(appListSaveTime == stime)
				return appFlagsCache;
		}
		String[] all = getString("unhandled_app_list", "").split("&&");
		appListSaveTime = getLong("unhandled_app_list_save_time", 0);
		int len = all.length;

		appFlagsCache = new HashMap<String,Integer>();
		//每个个数
		int iopencount = 0;
		int popencount = 0;
		int uoopencount = 0;
		int uopencount = 0;
		int uccount = 0;
		int mcount = 0;
		int scrcount = 0;
		int allcount = 0;
		// Bit 0x10 excludes an entry from most counts. Categories are tiered: an entry with bit 1
		// counts under index 1, one with 8 but not 1 under 2, one with 4 but neither under 3. The
		// 0x2, 0x20, 0x100 and 0x40 counts need none of 1, 8 and 4; the 0x100 count ignores 0x10,
		// and the 0x40 count is excluded by 0x80 instead.
		for(int i=0;i<len;i++) {
			if(all[i].equals("")) {continue;}
			String key = all[i].substring(0,all[i].indexOf("||"));
			// Flags are the decimal digits after the last '||'; e.g. 'com.x||37' gives 37, bits 1,
			// 4 and 32.
			int flag = Integer.parseInt(all[i].substring(all[i].lastIndexOf("||")+2,all[i].length()));
			appFlagsCache.put(key, flag);
			//所有不排除忽略的项
			if( ( (flag & 1) == 1 || 
					(flag & 8) == 8 || 
					(flag & 4) == 4 )&&
							((flag & 0x10) != 16) ) {
				// E.g. flag 37 has bit 1 and no 0x10, so it counts here and under index 1 only.
				allcount ++;
			}
			if( ( (flag & 1) == 1 )&&
					((flag & 0x10) != 16) ) {
				iopencount ++;
			}
			if( ( (flag & 1) != 1 &&
					(flag & 8) == 8 )&&
					((flag & 0x10) != 16) ) {
				uopencount ++;
			}
			if( ( (flag & 1) != 1 &&	
					(flag & 8) != 8 &&
					(flag & 4) == 4 )&&
					((flag & 0x10) != 16) ) {
				popencount ++;
			}	
			if( ( (flag & 1) != 1 &&	
					(flag & 8) != 8 &&
					(flag & 4) != 4 && 
					(flag & 2) == 2 )&&
					((flag & 0x10) != 16) ) {
				uoopencount ++;
			}
			if( ( (flag & 1) != 1 &&	
					(flag & 8) != 8 &&
					(flag & 4) != 4 && 
					(flag & 0x20) == 32 )&&
					((flag & 0x10) != 16) ) {
				mcount ++;
			}
			if( (flag & 1) != 1 &&	
					(flag & 8) != 8 &&
					(flag & 4) != 4 &&
					(flag & 0x100) == 256 ) {
				scrcount ++;
			}
			if( ( (flag & 1) != 1 &&	
					(flag & 8) != 8 &&
					(flag & 4) != 4 &&
					(flag & 0x40) == 64 )&&
					((flag & 0x80) != 128) ) {
				uccount ++;
			}
		}	
		//更新数据
		appFlagCounts = new SparseIntArray(7);
		appFlagCounts.put(0, allcount);
		appFlagCounts.put(1, iopencount);
		appFlagCounts.put(2, uopencount);
		appFlagCounts.put(3, popencount);
		appFlagCounts.put(4, uoopencount);
		appFlagCounts.put(5, mcount);
		appFlagCounts.put(6, scrcount);
		appFlagCounts.put(7, uccount);
		
		return appFlagsCache;
	}		
	
	
	/**
	 * Rewrites the whole list: flags 0 drops every entry for app; any other value replaces each
	 * entry for app with 'app||flags', or appends one if none exists. Empty pieces from split are
	 * skipped, and every kept entry ends with '&&'.
	 */
	private void setAppFlags(String app, int flags) {
		
		if(flags == 0) {
			String[] old = getString("unhandled_app_list", "").split("&&");
			int len = old.length;
	
			StringBuilder stb = new StringBuilder();
			for(int i=0;i<len;i++) {
				if(old[i].equals("")) {continue;}
				String key = old[i].substring(0,old[i].indexOf("||"));
				if(!key.equals(app))
					stb.append(old[i]).append("&&");	
			}
			saveUnhandledAppList(stb.toString());
		} else {
			String[] old = getString("unhandled_app_list", "").split("&&");
			int len = old.length;
			
			boolean found = false;
			StringBuilder stb = new StringBuilder();
			for(int i=0;i<len;i++) {
				if(old[i].equals("")) {continue;}
				String key = old[i].substring(0,old[i].indexOf("||"));
				if(key.equals(app)) {
					old[i] = app + "||" + flags;
					found = true;
				}
				stb.append(old[i]).append("&&");
			}
			if(found == false) {
				stb.append(app).append("||").append(flags).append("&&");
			}
	
			saveUnhandledAppList(stb.toString());
		}
	}
	
	private void saveLastLevel(int level) {
		DebugMode.log("last_level", "set level to "+ level);
		putInt("last_level",level);
	}
	
	/**
	 * 今天是否已上报过AC
	 */
	public boolean isAcReportedToday() {
		// Counts as today only when day, month and year match in local time and less than
		// 43,200,000 ms, that is 12 hours, have passed.
		long reportTime = getLong("ac_report_time",0);
		long now = System.currentTimeMillis();
	
		Date nowDate = new Date(now);
		Date reportDate = new Date(reportTime);
		boolean isToday = nowDate.getDate() == reportDate.getDate()
				&& nowDate.getMonth() == reportDate.getMonth()
				&& nowDate.getYear() == reportDate.getYear()
				&& (now - reportTime) < 43200000;
		return isToday;
	}

	public boolean shouldReportGpChannel() {
		String gpchannel = getGpChannel();
		long reportTime = getLong("gpchannel_report_dtime", 0);
		long now = System.currentTimeMillis();
		// True whenever the channel is known; with the default 'UNKONW' it is true only once more
		// than 30,000 ms have passed since the stored report time.
		return  !"UNKONW".equals(gpchannel)
				||(now - reportTime)>30000;
				
	}
	public void setAcReportTime() {
		putLong("ac_report_time",System.currentTimeMillis());
	}
	public void setGpChannelReportTime() {
		putLong("gpchannel_report_dtime",System.currentTimeMillis());
	}
	
	public void setPackageInfoReportTime() {
		putLong("packageinfo_report_time", System.currentTimeMillis());
	}
	public Long getPackageInfoReportTime() {
		return getLong("packageinfo_report_time",0L);
	}

	
	void setIntroPageFlag(int value) {
		putInt("IntroPageFlag",value);
	}
	public int getIntroPageFlag() {
		return getInt("IntroPageFlag",-1);
	}
	
	void setIntroPageShowed(boolean value) {
		putBoolean("IntroPageShowed",value);
	}
	
	public void setAboutWechatIsNew(boolean flag) {
		putBoolean("about_wechat_is_new", flag);
	}
	public void setHaveShortcut(boolean flag) {
		putBoolean("is_have_shortcut", flag);
	}
	public boolean isHaveShortcut() {
		return getBoolean("is_have_shortcut", false);
	}
	public boolean isSelfProtect() {
		return getBoolean("SelfProtect", true);
	}

	
	public void clearNewInstall() {
		putBoolean("duba_new_install", false);
	}
	
	public boolean isDubaNewInstall() {
		return getBoolean("duba_new_install",true);
	}
	
	public void setSoVersion(String value) {
		putString("so_version",value);
	}
	
	public String getSoVersion() {
		return getString("so_version","");
	}
	
	public void setLong(String key, long time){
		putLong(key, time);
	}
	
	public long getRawLong(String key)
	{
		// -1 comes back for a missing or unparsable value.
		return getLong(key,-1l);
	}
	
	public boolean isFixed()
	{
		// Without a stored value, the default is true only on SDK levels above KITKAT, read by
		// parsing the string VERSION.SDK.
		return getBoolean("isfixed",Integer.parseInt(android.os.Build.VERSION.SDK)>Build.VERSION_CODES.KITKAT);
	}
	
	public void setFixed()
	{
		// Written through putCmsBoolean, so it also goes into the cms SharedPreferences and is
		// exported by shareCmsPrefs.
		putCmsBoolean("isfixed",true);
	}
	/**
	 * 获取阻止访问url的次数
	 * @return url被阻止的次数
	 */
	public int getUrlDenyCount(){
		return getInt("url_deny_count",0);
	}
	
	/**
	 * 增加阻止访问url的次数
	 */
	public void incrementUrlDenyCount(){
		// Starts from 0 when nothing is stored.
		int count = getUrlDenyCount();
		count = count+1;
		putInt("url_deny_count",count);
	}
	
	public void setVersionChangedListener(OnVersionChangedListener listener) {
		 this.versionChangedListener = listener;
	}

	/**
	 * A null context does nothing; otherwise each call starts a new thread, so the listener
	 * callbacks run on that thread.
	 */
	void checkVersionAsync(Context ctx) {
		if(ctx != null) {
			new CheckVersionThread(this,ctx).start();
		}
	}
	
	/**
	 * A stored -1 means no record: status 0, current code saved, onFirstInstall. A different code
	 * saves the old one as the previous version, then status 1 with onUpdate for an upgrade, or
	 * status 2 with no callback for a downgrade. An equal code only stores status 3. E.g. saved
	 * 10, installed 12: previous 10, status 1, onUpdate(10, 12).
	 */
	void checkVersion(Context ctx) {
		int versionCodeSaved = getVersionCode();
	
		int versionCodeCurrent = 0;
		try {
			versionCodeCurrent= ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the app's own package cannot be found, nothing is recorded.
			return;
		}
		
		if(versionCodeSaved == -1) {
			//空值
			setInstallStatusCode(0);
			setVersionCode(versionCodeCurrent);
			if(versionChangedListener != null)
				versionChangedListener.onFirstInstall();
			getInstance().setAppPreVersion(versionCodeCurrent);
		} else if(versionCodeSaved != versionCodeCurrent ) {
			getInstance().setAppPreVersion(versionCodeSaved);
			if(versionCodeSaved < versionCodeCurrent) {
				//升级包
				setInstallStatusCode(1);
				setVersionCode(versionCodeCurrent);
				if(versionChangedListener != null)
					versionChangedListener.onUpdate(versionCodeSaved, versionCodeCurrent);
			} else {
				//降级包
				setInstallStatusCode(2);
				setVersionCode(versionCodeCurrent);
			}
		} else {
			//重复启动
			setInstallStatusCode(3);
		}
	}	

	public int getVersionCode() {
		return getInt("version_code", -1);
	}

	public void setVersionCode(int versionCode) {
		putInt("version_code",versionCode);
	}
	
	private void setInstallStatusCode(int status) {
		putInt("install_status_code",status);
	}	
	
	public long getTimestamp(){
		return timestamp;
	}
	
	/**
	 * Affects every instance because the field is static.
	 */
	public void setTimestampNow(){
		timestamp = System.currentTimeMillis();
	}

	private void setAppPreVersion(int pre) {
		putInt("app_pre_version", pre);
	}
	
	public void setGpChannel(String channel) {
		putString("gp_channel", channel);
	}

	public String getGpChannel() {		
		return getString("gp_channel", "UNKONW");
	}
	
	public boolean isSpecialChannel()
	{
		return getGpChannel().equals("80021211");
	}
	
	//ROOT状态
	private boolean getRootStateNewValue() {
		return getBoolean("root_state_new_value", false);
	}
	
	/**
	 * Clearing the block copies the value stored under root_state_new_value into root_state;
	 * setting it only records the block.
	 */
	public void setRootStateBlock(boolean block) {
		putBoolean("root_state_block", block);
		if(!block) {
			boolean newVal = getRootStateNewValue();
			putBoolean("root_state", newVal);
		}
	}

	
	public void setLastAutoUpdateTime(long time){
		putLong("last_auto_update_time", time);
	}
	
	public long getLastAutoUpdateTime(){
		return getLong("last_auto_update_time", 0);
	}
	
	public void setLastScheduledTaskTime(long time){
		putLong("last_scheduled_task_time", time);
	}
	
	public long getLastScheduledTaskTime(){
		return getLong("last_scheduled_task_time", 0);
	}
	public void setLastDsTriggerScanTime(long time) {
		putLong("last_ds_trigger_scan_time", time);
	}
	
	public long getLastDsTriggerScanTime() {
		return getLong("last_ds_trigger_scan_time", 0);
	}
	
	public void setScheduledTaskType(int type){
		putInt("scheduled_task_type", type);
	}
	
	public int getScheduledTaskType(){
		return getInt("scheduled_task_type", 0);
	}
	
	public long getCommonSelfCrashVersion() {
		return getLong("common_self_crash_version", 0l);
	}
	
	public void setCommonSelfCrashVersion(long version) {
		putLong("common_self_crash_version", version);	
	}
	
	public boolean isIntlInspireSwitch(){
		return getBoolean("intl_setting_inspire_switch", false);
	}
	
	public boolean isIntlProtectionAnyTime(){
		return getBoolean("intl_setting_protection_any_time", true);
	}
	
	public void setIntlProtectionAnyTime(boolean value){
		putBoolean("intl_setting_protection_any_time", value);
	}
	
	public boolean isIntlSafeBrowsing(){
		return getBoolean("intl_setting_safe_browsing", android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	}
	
	public void setIntlSafeBrowsing(boolean value){
		putBoolean("intl_setting_safe_browsing", value);
		try {
			// The preference is written first; a RemoteException from the service is printed and
			// not rethrown.
			DefendService.getInstance().getSafeBrowsing().setSafeBrowsingEnabled(value);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void setIntlIgnoreSafeBrowsing(boolean value){
		putBoolean("intl_setting_ignore_safe_browsing", value);
		// Only setting the ignore flag turns safe browsing off in the service; clearing it does
		// not turn it back on.
		if (value) {
			try {
				DefendService.getInstance().getSafeBrowsing().setSafeBrowsingEnabled(false);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isIntlIgnoreSafeBrowsing(){
		return getBoolean("intl_setting_ignore_safe_browsing", false);
	}
	
	public void setUpdateAutoCheck(boolean bAuto){
		putBoolean("update_auto_check", bAuto);
	}
	
	public void setLastReportStatusTime(long time){
		putLong("last_report_status_time", time);
	}
	
	public long getLastReportStatusTime(){
		return getLong("last_report_status_time", 0);
	}
	
	public boolean isUpdateAutoCheck(){
		return getBoolean("update_auto_check", true);
	}
	
	public void setIntlFirstEnterApp(boolean value){
		putBoolean("intl_firs_enter_app", value);
	}
	
	public boolean isIntlFirstEnterApp(){
		return getBoolean("intl_firs_enter_app", true);
	}
	
	public void setIntlFirstEnterDate(long value){
		putLong("intl_first_enter_date", value);
	}
	
	public long getIntlFirstEnterDate(){
		return getLong("intl_first_enter_date", 0);
	}
	
	public void setIntlLastScanDate(long value){
		putLong("intl_last_scan_date", value);
	}
	
	public long getIntlLastScanDate(){
		return getLong("intl_last_scan_date", 0);
	}
	
	public void setIntlLastScanFinishTime(long value){
		putLong("intl_last_scan_finish_time", value);
	}
	
	public long getIntlLastScanFinishTime(){
		return getLong("intl_last_scan_finish_time", 0);
	}
	
	public void setIntlFirstInScanFinish(boolean value){
		putBoolean("intl_first_in_scan_finish", value);
	}
	
	public boolean isIntlFirstInScanFinish(){
		return getBoolean("intl_first_in_scan_finish", false);
	}
	
	public void setIntlFirstSdScan(boolean value){
		putBoolean("intl_first_sd_scan", value);
	}
	
	public boolean isIntlFirstSdScan(){
		return getBoolean("intl_first_sd_scan", true);
	}
	
	public void setApkScanResultVirus(String value){
		putString("apk_scan_result_virus", value);
	}
	
	public String getApkScanResultVirus(){
		return getString("apk_scan_result_virus", "");
	}
	
	public void setApkScanResultAdware(String value){
		putString("apk_scan_result_adware", value);
	}
	
	public String getApkScanResultAdware(){
		return getString("apk_scan_result_adware", "");
	}
	
	public void setLanguageSelected(String value){
		putString("language_selected", value);
	}
	
	public String getLanguageSelected(){
		return getString("language_selected", "language_default");
	}
	
	public void setCountrySelected(String value){
		putString("country_selected", value);
	}
	
	public String getCountrySelected(){
		return getString("country_selected", "country_default");
	}
	
	public boolean isAutoSetLanguage(){
		return getBoolean("is_auto_set_language", true);
	}
	
	public void setAutoSetLanguage(boolean value){
		putBoolean("is_auto_set_language", value);
	}
	
	public void setPopRateDialogNumber(int value){
		putInt("is_pop_rate_dialog_number", value);
	}
	
	public int getPopRateDialogNumber() {
		return getInt("is_pop_rate_dialog_number", 0);
	}
	
	public void setVirusDataDameDay(boolean value){
		putBoolean("virusdata_dame_day", value);
	}
	
	public boolean isVirusDataDameDay(){
		return getBoolean("virusdata_dame_day", false);
	}
	
	public void setAppSessionStopped(boolean value){
		putBoolean("app_session_stopped", value);
	}
	
	public boolean isAppSessionStopped(){
		return getBoolean("app_session_stopped", true);
	}
	
	public long getFeatureCountFromCloud() {
		return getLong("feature_count_from_cloud", 0);
	}

	public void setFeatureCountFromCloud(long value) {
		putLong("feature_count_from_cloud", value);
	}

	public long getFeatureCountFromCurrent() {
		return getLong("feature_count_from_current", 0);
	}
	public void setFeatureCountFromCurrent(long value) {
		putLong("feature_count_from_current", value);
	}

	public long getFeatureCountDifference() {
		return getLong("feature_count_difference", 0);
	}
	public void setFeatureCountDifference(long value) {
		putLong("feature_count_difference", value);
	}
	public long getCurrentTimeYmd() {
		return getLong("get_current_time_ymd", 0);
	}
	
	public void setCurrentTimeYmd(long value) {
		putLong("get_current_time_ymd", value);
	}
	
	public String getScanAppHoleWhite()
	{
		return getString("scan_app_hole_white", "");
	}
	
	public void addScanAppHoleWhite(String pkg)
	{
		String whitelist = getScanAppHoleWhite();
		// Matches whole names between ';', so 'a' is not found in 'ab;c'.
		List<String> packagelist = Arrays.asList(whitelist.split(";"));
		if(packagelist == null || !packagelist.contains(pkg))//添加之前检查是否存在
		{
			// The first entry is stored bare and later ones follow a ';', e.g. 'a' then 'a;b'.
			if(!whitelist.equals(""))
				pkg = whitelist +";" + pkg;
			putString("scan_app_hole_white", pkg);
		}
	}
	public void removeScanAppHoleWhite(String pkg)
	{
		String whitelist = getScanAppHoleWhite();
		List<String> packagelist = Arrays.asList(whitelist.split(";"));
		if(packagelist != null && packagelist.contains(pkg))//删除之前检查是否存在
		{
			int count = packagelist.size();
			
			if(count == 0)
			{
				putString("scan_app_hole_white", "");
			}
			else
			{
				// Keeps each other entry followed by ';', so removing 'b' from 'a;b;c' stores
				// 'a;c;', and every copy of pkg is dropped.
				StringBuilder builder = new StringBuilder();
				for(int i=0;i<count;i++)
				{
					if(!pkg.equals(packagelist.get(i)))
					{
						builder.append(packagelist.get(i)).append(";");
					}
				}
				putString("scan_app_hole_white",builder.toString());
			}	
		}
	}
	
	public void setReportAppTime(long time) {
		putLong("report_app_time", time);
	}
	
	public long getReportAppTime() {
		return getLong("report_app_time", 0);
	}
	
	public void setWidgetState(int value) {
		putInt("widget_sate", value);
	}
	
	public int getWidgetState() {
		return getInt("widget_sate", 1);
	}
	
	public void setWidgetStateProblems(int value) {
		putInt("widget_sate_problems", value);
	}
	
	public int getWidgetStateProblems() {
		return getInt("widget_sate_problems", 0);
	}
	
	public void setSysHoleRepairOp(boolean value) {
		putBoolean("sys_hole_repair_op", value);
	}
	
	public boolean isSysHoleRepairOp() {
		return getBoolean("sys_hole_repair_op", false);
	}
	
	public void setOneKeyOperateInProcess(boolean value) {
		putBoolean("oneKeyOperateInProcess", value);
	}
	
	public boolean isOneKeyOperateInProcess() {
		return getBoolean("oneKeyOperateInProcess", false);
	}
	
	public void setIgnoreRecommendCleanMasterPkgName(String pkgName) {
		putString("ignoreRecommendCleanMasterPkgName", pkgName);
	}
	
	public boolean isHasWidgetOnLauncher() {
		return getBoolean("is_has_widget_on_launcher", false);
	}
	
	public void setHasWidgetOnLauncher(boolean value) {
		putBoolean("is_has_widget_on_launcher", value);
	}
	
    /**
     * Copies the cms preferences XML from the app's shared_prefs folder to '.cms' in the files
     * directory, XOR-encoded by copyFile, then broadcasts an update intent naming this package as
     * sender. On IOException the trace is printed and no broadcast is sent.
     */
    public void shareCmsPrefs()
    {
    	try
    	{
    		String commonPrefs = MobileDubaApplication.getInstance().getFilesDir()+"/.cms";
    		
    		String impEncPrefsFile = "/data/data/PACKAGE_NAME/shared_prefs/cms.xml".replace("PACKAGE_NAME",MobileDubaApplication.getInstance().getPackageName());
    		copyFile(impEncPrefsFile, commonPrefs);
    		Intent intent = new Intent("com.cmsecurity.action.SHARED_PERSISTENT_PREF_UPDATE");
    		intent.putExtra("sender",MobileDubaApplication.getInstance().getPackageName());
    		MobileDubaApplication.getInstance().sendBroadcast(intent);
    	}
    	catch(IOException ex)
    	{
    		ex.printStackTrace();
    	}
    }
    /**
     * XORs obj in place from index off up to len, an end index and not a count, cycling through
     * the key's bytes, so applying it twice restores the data. A null obj, or off greater than
     * len, returns obj untouched.
     */
    public static  byte[] xorBytes(byte[] obj,int off, int len, String preKey)
	{
		if(obj != null && off <= len)
		{
			byte[] keys = preKey.getBytes();
			for(int i=off, j=0;i<len; ++i, ++j)
			{
				if(j==preKey.length())j=0;
				obj[i] ^= keys[j];
			}
		}
		return obj;
	}
    
	/**
	 * Reads 1024-byte chunks, XORs the bytes read with the fixed key and writes them, so copying
	 * an encoded file back decodes it; try-with-resources closes both streams.
	 */
	private static void copyFile(String source, String dest) throws IOException {
		try (InputStream is= new FileInputStream(source);//这个路径可以变化，通过外部传参
			OutputStream os = new FileOutputStream(dest)) {//这个路径可以变化，通过外部传参
			byte[] datas = new byte[1024];

			int len = 0;
			while ((len = is.read(datas)) > 0) {
				xorBytes(datas,0,len,"zcEYMOoLdikaB4qr");
				os.write(datas, 0, len);
			}
		}
	}
	
	/**
	 * Runs only if '.cms' exists: decodes it back over cms.xml, creating shared_prefs first, then
	 * copies each Boolean, String, Integer or Long entry of the cms SharedPreferences into the
	 * config provider; other types, such as Float, are skipped.
	 */
	public void importCmsPrefs()
	{
		try
		{
    		String commonPrefs = MobileDubaApplication.getInstance().getFilesDir()+"/.cms";
    	    
    		String impEncPrefsFile = "/data/data/PACKAGE_NAME/shared_prefs/cms.xml".replace("PACKAGE_NAME",MobileDubaApplication.getInstance().getPackageName());
    		
    		File f1 = new File(commonPrefs);
    		if(f1.exists())
    		{
    			int i=0;
    			// Up to maxRetries attempts, retried only on FileNotFoundException; any other
    			// IOException goes to the outer catch, and nothing is imported.
    			while(i < maxRetries)
    			{
	    			try
	    			{
	    				new File("/data/data/PACKAGE_NAME/shared_prefs".replace("PACKAGE_NAME",MobileDubaApplication.getInstance().getPackageName())).mkdirs();	
	    				copyFile(commonPrefs, impEncPrefsFile);
	    				break;
	    			}
	    			catch(FileNotFoundException fex)
	    			{
	    				fex.printStackTrace();
	    			}
	    			++i;
    			}
	    		// MODE_MULTI_PROCESS asks Android to re-check the file on disk, so the file just
	    		// copied is read instead of an earlier in-memory copy.
	    		SharedPreferences subPrefs = MobileDubaApplication.getInstance().getSharedPreferences("cms", Context.MODE_MULTI_PROCESS);
	    		Map<String,?> mapPrefs = subPrefs.getAll();
	    		for(String pk : mapPrefs.keySet())
	    		{					
	    			
	    			Object v = mapPrefs.get(pk);
	    			if(v.getClass().equals(Boolean.class))
	    				putBoolean(pk, (Boolean)v);
	    			else if(v.getClass().equals(String.class))
	    				putString(pk, (String)v);
	    			else if(v.getClass().equals(Integer.class))
	    				putInt(pk, (Integer)v);
	    			else if(v.getClass().equals(Long.class))
	    				putLong(pk, (Long)v);
	    		}
    		}
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void putCmsBoolean(String key, boolean value)
	{	
		// Writes to the provider, then to the cms SharedPreferences with a synchronous commit,
		// then exports the encoded copy; a failure in the SharedPreferences step is printed, and
		// the export still runs.
		writeConfig(key, value + "");
    	try
    	{
			SharedPreferences pref=MobileDubaApplication.getInstance().getSharedPreferences("cms", Context.MODE_PRIVATE);
	     	SharedPreferences.Editor edit = pref.edit();
	     	edit.putBoolean(key, value);
	     	edit.commit();
    	}
    	catch(Exception ex)
    	{		
    		ex.printStackTrace();
    	}
    	shareCmsPrefs();
	}	
	
	//是否为第一次启动Cm applock
	public boolean isCmapplockGuided()
	{
		return getBoolean("pref_cmapplock_guided",false);
	}
	
	public void setCmapplockGuided()
	{
		putBoolean("pref_cmapplock_guided", true);
	}

	public void setCmwhatscallGuided()
	{
		putBoolean("pref_cmwhatscall_guided", true);
	}
	
	
	//是否为第一次启动Cm vpn
	public boolean isCmvpnGuided()
	{
		return getBoolean("pref_cmvpn_guided",false);
	}
	
	public void setCmvpnGuided()
	{
		putBoolean("pref_cmvpn_guided", true);
	}
	public void setReferralCmsTime(long time){
		putLong("referral_cms_time", time);	
	}
	
	public long getReferralCmsTime(){
		return getLong("referral_cms_time", 0);	
	}
	
	public void setReferralCmsReportAction(int action){
		putInt("referral_cms_report_action", action);	
	}
	
	public int getReferralCmsReportAction(){
		return getInt("referral_cms_report_action", 0);	
	}
	
}
