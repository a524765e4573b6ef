/*
 * Creates a dialog with the alert theme and the select_item layout without showing it. The back
 * key can close it, but a touch outside cannot.
 */
package com.taltetro.colorkeepr.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.taltetro.colorkeepr.R;

public class SelectDialog {
	
	public static Dialog createSelectDialog(Context context){
		Dialog selectDialog = new Dialog(context, R.style.theme_dialog_alert);
		View view = View.inflate(context, R.layout.select_item, null);
		selectDialog.setContentView(view);
		selectDialog.setCancelable(true);
		selectDialog.setCanceledOnTouchOutside(false);
		return selectDialog;
	}
}
