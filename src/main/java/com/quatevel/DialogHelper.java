/*
 * Builds and shows simple alert dialogs: createDialog prepares a builder with a message and an
 * optional title, and Confirm adds buttons to that builder and shows the result.
 */
package com.quatevel;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.support.v7.app.AlertDialog;

import org.apache.commons.lang3.StringUtils;

public class DialogHelper {
	
	public static void Confirm(Context context, CharSequence title, CharSequence msg, CharSequence positiveBtn,
			OnClickListener positiveListener, CharSequence negativeBtn, OnClickListener negativeListener) {
		AlertDialog.Builder builder = createDialog(context, title, msg);
		builder.setPositiveButton(positiveBtn, positiveListener);
		// With a null label no negative button is added, which gives a one-button dialog.
		if (negativeBtn != null) {
			builder.setNegativeButton(negativeBtn, negativeListener);
		}
		AlertDialog dialog = builder.create();
		// Taps outside the dialog are ignored, but the back key can still cancel it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static AlertDialog.Builder createDialog(Context context, CharSequence title, CharSequence msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		// A null or empty title is skipped, so the dialog has no title.
		if (StringUtils.isEmpty(title) == false) {
			builder.setTitle(title);
		}
		return builder;
	}

	public static AlertDialog.Builder createDialog(Context context, int title, int msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle(title);
		return builder;
	}
}
