/*
 * Handles a font-size pick. It saves fontSizes[which] as "UI_FONT_SIZE" and reads it back for the
 * label (default "16"). It then turns on MyTextView auto font size and closes the dialog.
 */
package com.garvario.about;

import android.content.DialogInterface;

import com.garvario.base.MyTextView;

class FontSizeDialogListener implements DialogInterface.OnClickListener {
	final ConfActivity activity;

	FontSizeDialogListener(ConfActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.putStringPref("UI_FONT_SIZE", activity.fontSizes[which]);
		activity.fontSizeValue.setText("当前评论字体"+activity.getStringPref("UI_FONT_SIZE", "16")+"号");
		MyTextView.setAutoFontSize(true);
		dialog.cancel();
	}
}
