/*
 * Wraps a ShowDialog around the dialog_progress layout to show a centred, non-cancelable progress
 * bar with a title, a message, a cancel button and, unless details are turned off, a current/total
 * readout. Callers build it, set the max, title and text, then call showDialog. They push values
 * through updateProgress and close it with dismissDialog.
 */
package ks.cm.antivirus.main;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmsecurity.lite.R;

import ks.cm.antivirus.common.utils.SizeFormatter;

public class MyProgressDialog {
	private Context context;
	private ShowDialog dialog = null;	

	private ProgressBar progressBar = null ;
	private TextView titleView = null ;
	private TextView messageView = null ;
	private TextView percentView = null ;
	private TextView totalMessageView = null ;
	private Button cancelButton = null ;
	
	/**
	 * This constructor leaves showDetails at its initial value true, so the percent and total
	 * views are shown and updated.
	 */
	public MyProgressDialog(Context con){
		this.context = con;
		//加载页面
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		titleView = (TextView) view.findViewById(R.id.dialogTitle);
		progressBar = (ProgressBar)view.findViewById(R.id.dialog_progress_bar);
		messageView = (TextView) view.findViewById(R.id.dialog_progress_message);
		percentView = (TextView) view.findViewById(R.id.dialog_progress_percent);
		totalMessageView = (TextView) view.findViewById(R.id.dialog_total_message);
		cancelButton = (Button) view.findViewById(R.id.dialog_btn_cancel);
		//加载Dialog
		dialog = new ShowDialog(con,R.style.dialog,view,false);
		//设置起始点
		dialog.setPosition(Gravity.CENTER, 0, 0);
		
	}

	/**
	 * Read by updateProgress and setMaxProgress; only the two-argument constructor can set it
	 * false, and nothing changes it afterwards.
	 */
	private boolean showDetails = true;
	
	public MyProgressDialog(Context con, boolean showDetails) {
		this.context = con;
		this.showDetails = showDetails;
		//加载页面
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		titleView = (TextView) view.findViewById(R.id.dialogTitle);
		progressBar = (ProgressBar)view.findViewById(R.id.dialog_progress_bar);
		messageView = (TextView) view.findViewById(R.id.dialog_progress_message);
		percentView = (TextView) view.findViewById(R.id.dialog_progress_percent);
		totalMessageView = (TextView) view.findViewById(R.id.dialog_total_message);
		cancelButton = (Button) view.findViewById(R.id.dialog_btn_cancel);

		// Hidden views are also never updated, since updateProgress and setMaxProgress check the same flag.
		if (!this.showDetails) {
			percentView.setVisibility(View.GONE);
			totalMessageView.setVisibility(View.GONE);
		}
		
		//加载Dialog
		dialog = new ShowDialog(con,R.style.dialog,view,false);
		
		//设置起始点
		dialog.setPosition(Gravity.CENTER, 0, 0);
	}
	/**
	 * 监听对话框关闭
	 * @param listener
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener){
		dialog.setOnDismissListener(listener);
	}
	
	/**
	 * 设置进度条位置
	 */
	public void updateProgress(int pro){
		// The bar always moves; only the text depends on showDetails.
		progressBar.setProgress(pro);
		if (showDetails) {
			// The trailing " / " joins this text with the total set by setMaxProgress.
			percentView.setText(SizeFormatter.formatProgress(pro) + " / ");
		}
	}
	
	public void setOnCancelClickListener(View.OnClickListener listener){
		// Until this is called, this class sets no click listener on the button.
		cancelButton.setOnClickListener(listener);
	}
	
	/**
	 * 设置进度条最大值
	 * @param max
	 */
	public void setMaxProgress(int max){
		progressBar.setMax(max);
		if (showDetails) {
			// The total is shown in megabytes through SizeFormatter while the bar keeps the raw
			// max, so values passed to updateProgress must use the same unit as max.
			totalMessageView.setText(SizeFormatter.toMegabytes(max)+"MB");
		}
	}
	
	/**
	 * 设置进度条提示信息
	 */
	public void setContentText(String message){
		messageView.setText(message);
	}
	
	/**
	 * 设置 Title
	 */
	public void setTitleText(String title){
		titleView.setText(title);
	}
	
	/**
	 * 弹出对话框
	 */
	public void showDialog(){
		// Marked non-cancelable right before showing, so the back key does not close it; closing
		// goes through dismissDialog.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 关闭对话框
	 */
	public void dismissDialog(){
		// Any listener set through setOnDismissListener is called when this closes the dialog.
		dialog.dismiss();
	}
}
