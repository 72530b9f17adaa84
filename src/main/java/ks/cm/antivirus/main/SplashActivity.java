/*
 * Launch activity that runs the app's start-up steps, forwards to ScanMainActivity with the same
 * intent action, and finishes itself in onCreate.
 */
package ks.cm.antivirus.main;

import android.content.Intent;
import android.os.Bundle;

import ks.cm.antivirus.AppInitializer;
import ks.cm.antivirus.BaseActivity;
import ks.cm.antivirus.common.CommonBootstrap;
import ks.cm.antivirus.common.util.ActivityNavigator;
import ks.cm.antivirus.scan.ScanMainActivity;

public class SplashActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Register crash handler */
        MyCrashHandler.getInstance().register(this);
        
        // Failures in these two start-up steps are ignored, so the launch still goes ahead.
        try {
        	GlobalPref.getInstance().setGpChannelReportTime();
        } catch (final Exception e) {}
        
        try {
            AppInitializer.getInstance().start();
        } catch (Exception ignore) {            
        }
        
        CommonBootstrap.initialize(getApplicationContext());
        
        // Runs on a separate thread, so it may finish after this activity has already finished.
        new Thread(new Runnable() {
        	@Override
			public void run() {
        		GlobalPref.getInstance().setVersionChangedListener(SplashActivity.this);
			}
		}).start();
        
        Intent intent = new Intent(this, ScanMainActivity.class);
        // Keeps the launch intent's action on the forwarded intent.
        intent.setAction(getIntent().getAction());
        ActivityNavigator.startActivity(this, intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
