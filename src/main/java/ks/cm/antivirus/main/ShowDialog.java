/*
 * Dialog that shows a supplied content view at almost the full screen width, placed through
 * setPosition. The constructors keep the host context and window, and onCreate sets the content
 * and the width. show and dismiss swallow exceptions, and show does nothing when the host is not a
 * live Activity.
 */
package ks.cm.antivirus.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ks.cm.antivirus.common.util.DisplayUtil;

/**
 * @description 自定义弹出悬浮Dialog
 * 
 */
public class ShowDialog extends Dialog {

	private Window window = null;
	private View contentView = null;
	/**
	 * Applied in onCreate only when false; true leaves the Dialog default in place.
	 */
	private boolean cancelOnTouchOutside = true;
	private Context context = null;
	
	public ShowDialog(Context context, int theme, View contentView) {
		super(context, theme);

		this.contentView = contentView;
		window = getWindow();
		this.context = context;
	}
	
	public ShowDialog(Context context, int theme, View contentView, boolean cancelOnTouchOutside) {
		super(context, theme);

		this.contentView = contentView;
		this.window = getWindow();
		this.context = context;
		this.cancelOnTouchOutside = cancelOnTouchOutside;
	}
	
	
	/**
	 * 设置Dialog的宽度; 高度仅在大于0时设置
	 * @param x 宽度
	 * @param y 高度
	 */
	public void resize(final int x, final int y) {
		// onCreate passes 0 as the height so that only the width changes.
		if (null != window) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.width = x;
			if (y > 0) layoutParams.height = y;
			window.setAttributes(layoutParams);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		try {
			// Width is the screen width minus a 10 dp margin on each side. For example, 1080 px at
			// 3x density gives 1080 - 30*2 = 1020 px. On any failure the theme's width stays.
			resize(DisplayUtil.getScreenWidth(context)
						-  DisplayUtil.dpToPx(context, 10.0F) * 2, 0);
		} catch (Exception e) {
			
		}
	
		if (cancelOnTouchOutside == false) setCanceledOnTouchOutside(cancelOnTouchOutside);
	}
	
	public void setPosition(int gravity, final int x, final int y) {
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.x = x;
		layoutParams.y = y;
		layoutParams.gravity = gravity;
		window.setAttributes(layoutParams);
	}
	
	@Override
	public void show() {
		if (isHostActive()) {
			try {
				super.show();
			} catch (Exception e) {
				
			}
		}
	}
	
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * A context that is not an Activity counts as inactive, so such a dialog is never shown.
	 */
	private boolean isHostActive() {
		if (null != context && context instanceof Activity) {
			if (((Activity) context).isFinishing())
				return false;
			else 
				return true;
		} else {
			return false;
		}
	}
	
}
