/*
 * Builds preset dialogs for callers to show. It offers alert dialogs with buttons labelled by
 * R.string.yes and R.string.no, taking a message from a resource id or a String, and a themed
 * waiting dialog inflated from a layout. Each method returns the created dialog without showing
 * it.
 */
package com.taltetro.colorkeepr.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.taltetro.colorkeepr.R;

public class NormalDialogUtil {
	
	/**
	 * Passing this to createWaitDialog fails its msg > 0 check, so no message text is set.
	 */
	public static final int NO_MSG = -1;
	
	/**
	 * 修改对话框
	 * @param context
	 * @param msg
	 * @param listener
	 * @param listener1
	 * @return
	 */
	public static AlertDialog createAlertDialog(Context context, int msg, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listener1){
		AlertDialog.Builder buider = new AlertDialog.Builder(context);
		buider.setMessage(msg);
		buider.setPositiveButton(R.string.yes, listener);
		buider.setNegativeButton(R.string.no, listener1);
		// This resource-message version lets the back key dismiss the dialog, unlike the String
		// version below.
		buider.setCancelable(true);
		return buider.create();
	}
	
	public static AlertDialog createAlertDialog(Context context, String msg, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listener1){
		AlertDialog.Builder buider = new AlertDialog.Builder(context);
		buider.setMessage(msg);
		buider.setPositiveButton(R.string.yes, listener);
		buider.setNegativeButton(R.string.no, listener1);
		buider.setCancelable(false);
		return buider.create();
	}
	
	/**
	 * Only a positive button is added and the dialog cannot be cancelled, so that button is the
	 * one way to close it.
	 */
	public static AlertDialog createConfirmtDialog(Context context, String msg, DialogInterface.OnClickListener listener){
		AlertDialog.Builder buider = new AlertDialog.Builder(context);
		buider.setMessage(msg);
		buider.setPositiveButton(R.string.yes, listener);
		buider.setCancelable(false);
		return buider.create();
	}
	
	/**
	 * 等待对话框
	 * @param context
	 * @param msg
	 * @return
	 */
	public static Dialog createWaitDialog(Context context, int msg){
		Dialog waitDialog = new Dialog(context, R.style.theme_dialog_alert);
		View view = View.inflate(context, R.layout.waiting, null);
		// Zero and negative ids such as NO_MSG skip this, which leaves the text view as the layout
		// defines it.
		if(msg > 0){
			TextView textview = (TextView)view.findViewById(R.id.textview);
			textview.setText(msg);
			textview.setVisibility(View.VISIBLE);
		}
		waitDialog.setContentView(view);
		waitDialog.setCancelable(true);
		// The back key can cancel the waiting dialog, but a touch outside it does not close it.
		waitDialog.setCanceledOnTouchOutside(false);
		return waitDialog;
	}
	
}
