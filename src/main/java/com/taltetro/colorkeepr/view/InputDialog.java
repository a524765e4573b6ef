/*
 * Creates a dialog with the dim theme and the input_dialog layout without showing it. The back key
 * can close it, but a touch outside cannot.
 */
package com.taltetro.colorkeepr.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.taltetro.colorkeepr.R;

public class InputDialog {
	
	public static Dialog createInputDialog(Context context){
		Dialog inputDialog = new Dialog(context, R.style.theme_dialog_dim);
		View view = View.inflate(context, R.layout.input_dialog, null);
		inputDialog.setContentView(view);
		inputDialog.setCancelable(true);
		inputDialog.setCanceledOnTouchOutside(false);
		return inputDialog;
	}
}
