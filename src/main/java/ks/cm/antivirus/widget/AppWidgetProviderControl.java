/*
 * Draws the home-screen security widget from a stored widget state and problem count, and reports
 * add and delete events to an analytics channel. Each broadcast first goes through the framework's
 * dispatch. Then, if at least one instance of this widget is placed, setRemoteViewContent picks a
 * layout and text from the intent action and the stored state. setIntent attaches a click that
 * opens ScanMainActivity with that state, and the RemoteViews overload of updateWidget pushes the
 * views to every instance. onEnabled and onDisabled keep a preference flag in step with whether
 * any instance exists.
 */
package ks.cm.antivirus.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.cmsecurity.lite.R;
import com.drarivik.common.kinfoc.KInfocClient;
import com.drarivik.utils.log.DebugMode;

import ks.cm.antivirus.common.util.ActivityNavigator;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.scan.ScanMainActivity;

public class AppWidgetProviderControl extends AppWidgetProvider {
        
    /**
     * setIntent writes this key as the literal "extra_action_widget", with the value
     * "from_widget", on the click intent.
     */
    public static final String EXTRA_FROM_WIDGET = "extra_action_widget";
    
    /**
     * These actions force the safe, risk or danger look without reading the stored state. Any
     * action other than these and the two update actions leaves the widget unchanged.
     */
    public static final String ACTION_STATE_SAFE = "com.cmsecurity.lite.action.WIDGET_SAFE";
    public static final String ACTION_STATE_RISK = "com.cmsecurity.lite.action.WIDGET_RISK";
    public static final String ACTION_STATE_DANGER = "com.cmsecurity.lite.action.WIDGET_DANGER";
    
    public static final String EXTRA_STATE = "extra_state";
    public static final String EXTRA_TO_PROBLEMS = "extra_to_problems";
    public static final String EXTRA_PROBLEMS = "extra_problems";
    
    public static final String EXTRA_OPERATE = "extra_operate";
    /**
     * Operation codes sent as the operation field of the analytics line. Add and delete are
     * reported from onUpdate and onDeleted, while click only travels as an intent extra.
     */
    public static final int OPERATE_ADD_WIDGET = 0;
    public static final int OPERATE_CLICK_WIDGET = 1;
    public static final int OPERATE_DELETE_WIDGET = 2;
    
    private static final String TAG = "AppWidgetProviderControl";
    
    /**
     * Both are filled on the first push and cached on this receiver instance, so later pushes from
     * the same instance skip the lookups.
     */
    private AppWidgetManager mWidgetMgr;
    private ComponentName mComponentName;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches update, enable, disable and delete broadcasts to the
        // callbacks below, so those run before the widget is redrawn.
        super.onReceive(context, intent); 
        // The redraw is skipped when no instance is placed, so no views are pushed for a widget
        // that is not on any home screen.
        if (context != null && intent != null && isSystemWidgetRunning(context)) {
            updateWidget(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        reportInfo(context, OPERATE_ADD_WIDGET);
    }    
    
    /**
     * For example, a delete with stored state 3 and 5 problems sends
     * "operation=2&status=3&problem_no=5" under the cmslite_widget event name.
     */
    private void reportInfo(Context context, int operate){
        int widgetState = GlobalPref
                .getInstance().getWidgetState();
        int problemNum = GlobalPref
                .getInstance().getWidgetStateProblems();
        String reportLine = String.format("operation=%d&status=%d&problem_no=%d", Integer.valueOf(operate),
                Integer.valueOf(widgetState), Integer.valueOf(problemNum));
        KInfocClient.getInstance(context).reportData("cmslite_widget", reportLine);
    }
        
    /**
     * update widget
     * @param context
     * @param mainIntent:cause to update widget actually
     */
    private void updateWidget(Context context, Intent mainIntent) {
        setRemoteViewContent(context, mainIntent);
    }
    
    private void setRemoteViewContent(Context context, Intent mainIntent) {
        if (context == null || mainIntent == null) {
            return;
        }
        String action = mainIntent.getAction();
        // The problem count is turned into text once, so 4 becomes "4", and the danger and risk
        // branches reuse it.
        String num = GlobalPref.getInstance().getWidgetStateProblems() + "";
        // The system update broadcast and the app's own update action both rebuild from the stored
        // state. The other branches take the look from the action itself.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) || "com.cmsecurity.lite.action.WIDGET_UPDATE".equals(action)) {
            int state = GlobalPref.getInstance().getWidgetState();
            DebugMode.log(TAG, "state:" + state);
            RemoteViews views = null;
            // State 3 shows the danger layout and 2 the risk layout with the count visible. 1
            // shows the safe layout, and any other value the risk layout with suspicious text and
            // the count hidden.
            if (state == 3) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_danger);
                // When this returns true, the default content is replaced by an inflated text
                // layout, so the text goes to R.id.text instead of R.id.widget_content_text.
                if(ActivityNavigator.useDangerTextLayout()){
                    views.removeAllViews(R.id.widget_content_layout);
                    views.addView(R.id.widget_content_layout, new RemoteViews(context.getPackageName(), R.layout.comp_widget_text_danger));
                    views.setTextViewText(R.id.text, context.getString(R.string.phone_security_danger));
                } else {
                    views.setTextViewText(R.id.widget_content_text, context.getString(R.string.phone_security_danger));
                }
                views.setTextViewText(R.id.widget_num, num);
            } else if (state == 2) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_risk);
                views.setTextViewText(R.id.widget_content_text, context.getString(R.string.phone_security_risky));
                views.setTextViewText(R.id.widget_num, num);
                views.setViewVisibility(R.id.widget_num, View.VISIBLE);
            } else if (state == 1) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_safe);
                views.setTextViewText(R.id.widget_content_text, context.getString(R.string.phone_security_safe));
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_risk);
                if (ActivityNavigator.hasWidgetTextQuirk() || ActivityNavigator.hasWidgetLayoutQuirk()
                        || ActivityNavigator.hasWidgetViewQuirk() || ActivityNavigator.hasWidgetContentQuirk()) {
                    views.removeAllViews(R.id.widget_content_layout);
                    views.addView(R.id.widget_content_layout, new RemoteViews(context.getPackageName(), R.layout.comp_widget_text));
                    views.setTextViewText(R.id.text, context.getString(R.string.phone_security_suspicious));
                } else {
                    views.setTextViewText(R.id.widget_content_text, context.getString(R.string.phone_security_suspicious));
                }
                // The count view that the risk layout carries is hidden, since this branch sets no
                // number on it.
                views.setViewVisibility(R.id.widget_num, View.GONE);
            }
            setIntent(context, views);
        } else if (ACTION_STATE_SAFE.equals(action)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_safe);
            views.setTextViewText(R.id.widget_content_text, context.getString(R.string.phone_security_safe));
            setIntent(context, views);
        } else if (ACTION_STATE_DANGER.equals(action)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_danger);
            if(ActivityNavigator.useDangerTextLayout()){
                views.removeAllViews(R.id.widget_content_layout);
                views.addView(R.id.widget_content_layout, new RemoteViews(context.getPackageName(), R.layout.comp_widget_text_danger));
                views.setTextViewText(R.id.text, context.getString(R.string.phone_security_danger));
            } else {
                views.setTextViewText(R.id.widget_content_text, context.getString(R.string.phone_security_danger));
            }
            views.setTextViewText(R.id.widget_num, num);
            setIntent(context, views);
        } else if (ACTION_STATE_RISK.equals(action)) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_risk);
            views.setTextViewText(R.id.widget_content_text, context.getString(R.string.phone_security_risky));
            views.setTextViewText(R.id.widget_num, num);
            views.setViewVisibility(R.id.widget_num, View.VISIBLE);
            setIntent(context, views);
        }
    }

    
    /**
     * attach the click intent to the remote views and push them to the widget
     * @param context
     * @param views
     */
    private void setIntent(Context context, RemoteViews views) {
        // The extra keys are written as literals equal to EXTRA_FROM_WIDGET, EXTRA_OPERATE,
        // EXTRA_STATE and EXTRA_PROBLEMS.
        Intent intent = new Intent(context, ScanMainActivity.class);
        intent.putExtra("extra_action_widget", "from_widget");
        intent.putExtra("extra_operate", OPERATE_CLICK_WIDGET);
        
        intent.putExtra("extra_state",  GlobalPref.getInstance().getWidgetState());
        intent.putExtra("extra_problems",  GlobalPref.getInstance().getWidgetStateProblems());
        
        intent.putExtra("enter_from", 3);
        
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every redraw and
        // replaces its extras, so a click carries the state read at the latest push.
        // FLAG_IMMUTABLE keeps the receiving side from changing that intent.
        PendingIntent pIntent = PendingIntent
                .getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The click is bound to the whole widget_layout view, not just the text or count.
        views.setOnClickPendingIntent(R.id.widget_layout, pIntent);
        updateWidget(context, views);
    }
    
    /**
     * update widget 
     * @param context
     * @param views
     */
    private void updateWidget(Context context, RemoteViews views) {
        if (context != null) {
            ActivityNavigator.dismissIfNeeded(ActivityNavigator.needToDismiss(context), context);
        }
        
        // Passing a ComponentName rather than widget ids applies the same views to every placed
        // instance of this provider.
        if (mComponentName == null) mComponentName = new ComponentName(context, AppWidgetProviderControl.class);
        try {
            if (mWidgetMgr == null) mWidgetMgr = AppWidgetManager.getInstance(context);
            mWidgetMgr.updateAppWidget(mComponentName, views);
        } catch (Exception e) {
            
        }
    }

    /**
     * Returns false if building the component or getting the manager throws. It returns true only
     * when at least one widget id is bound to this provider.
     */
    public static boolean isSystemWidgetRunning(Context context) {
        boolean isRunning = false;
        ComponentName provider;
        AppWidgetManager widgetManager;
        try{
            provider = new ComponentName(context,AppWidgetProviderControl.class);
            widgetManager = AppWidgetManager.getInstance(context);
        } catch (Throwable e) {
            return isRunning;
        }
        int[] ids = widgetManager.getAppWidgetIds(provider);
        isRunning = ids != null && ids.length > 0;  
        return isRunning;
      }
    
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // The framework calls this when the last instance is removed and onEnabled when the first
        // is added, so the flag tracks whether any instance remains.
        GlobalPref.getInstance().setHasWidgetOnLauncher(false);
    }
    
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        GlobalPref.getInstance().setHasWidgetOnLauncher(true);
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // A delete is reported once per broadcast, however many ids were removed, with the stored
        // state and count at that moment.
        reportInfo(context, OPERATE_DELETE_WIDGET);
    }
}
