/*
 * Builds the whole dialog in the constructor from one layout, showing or hiding its parts
 * according to the arguments. The title string decides which input boxes appear. The getters read
 * those boxes at any time, typically from inside the success listener before the screen dismisses
 * the dialog.
 */
package com.torvifen.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvifen.managerclient.R;

/**
 * The app's confirm dialog: title, message, the ok button and, when a cancel text is given, the
 * cancel button, which closes it. The ok button only calls the success listener; the screens
 * dismiss the dialog there themselves, so one that finds the input wrong can leave it open.
 * Two titles carry input boxes: "修改资料" (customer name and mobile, read by getNameContent and
 * getContent) and "联系客户提醒" (a number of days, read by getSetingDay).
 */
public class DialogTips extends Dialog {

	private static final String TITLE_EDIT = "修改资料";
	private static final String TITLE_REMIND = "联系客户提醒";

	private DialogInterface.OnClickListener onSuccessListener;
	private EditText nameEditText;
	private EditText contentEditText;
	private EditText dayEditText;

	public DialogTips(Context context, String message, String buttonText, String negativeText,
			String title, boolean isCancel) {
		super(context);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogtips_layout);
		// isCancel false keeps the back key and an outside touch from closing the dialog.
		setCancelable(isCancel);

		TextView titleTextView = (TextView) findViewById(R.id.dialogtips_title);
		TextView messageTextView = (TextView) findViewById(R.id.dialogtips_message);
		nameEditText = (EditText) findViewById(R.id.dialogtips_name);
		contentEditText = (EditText) findViewById(R.id.dialogtips_content);
		dayEditText = (EditText) findViewById(R.id.dialogtips_day);
		Button okButton = (Button) findViewById(R.id.dialogtips_ok);
		Button cancelButton = (Button) findViewById(R.id.dialogtips_cancel);

		titleTextView.setText(title);
		// A null or empty message hides the message line rather than leaving a blank gap.
		if (message == null || message.equals("")) {
			messageTextView.setVisibility(View.GONE);
		} else {
			messageTextView.setText(message);
		}
		// Any other title leaves the input boxes as the layout defines them.
		if (TITLE_EDIT.equals(title)) {
			nameEditText.setVisibility(View.VISIBLE);
			contentEditText.setVisibility(View.VISIBLE);
		} else if (TITLE_REMIND.equals(title)) {
			findViewById(R.id.dialogtips_day_ll).setVisibility(View.VISIBLE);
		}

		okButton.setText(buttonText);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no success listener set, ok simply closes the dialog.
				if (onSuccessListener != null) {
					onSuccessListener.onClick(DialogTips.this, DialogInterface.BUTTON_POSITIVE);
				} else {
					dismiss();
				}
			}
		});
		if (negativeText == null || negativeText.equals("")) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setText(negativeText);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cancel() also dismisses, so a listener set through SetOnDismissListener runs
					// on cancel as well as on dismiss.
					cancel();
				}
			});
		}
	}

	public void SetOnSuccessListener(DialogInterface.OnClickListener listener) {
		onSuccessListener = listener;
	}

	public void SetOnDismissListener(DialogInterface.OnDismissListener listener) {
		setOnDismissListener(listener);
	}

	/** The mobile number typed in the "修改资料" dialog. */
	public String getContent() {
		// Trimmed, so a box holding only spaces reads as "".
		return contentEditText.getText().toString().trim();
	}

	/** The customer name typed in the "修改资料" dialog. */
	public String getNameContent() {
		return nameEditText.getText().toString().trim();
	}

	/** The days typed in the "联系客户提醒" dialog; "" when none. */
	public String getSetingDay() {
		return dayEditText.getText().toString().trim();
	}
}
