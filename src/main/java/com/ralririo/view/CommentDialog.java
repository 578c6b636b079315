/*
 * Shows a bottom-anchored, full-width input dialog for typing a comment and hands the text to an
 * OnSendClickListener. attachTo must run first: it inflates the layout, builds the dialog and
 * wires its listeners, and until then show and dismiss do nothing because dialog is null. show
 * fills the field and raises the keyboard. The dialog closes on send, on cancel, or when the
 * watched layout shows the keyboard has gone.
 */
package com.ralririo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.utils.KeyboardUtils;

public class CommentDialog {
	private InputDialog dialog;
	private OnSendClickListener sendClickListener;
	private Context context;
	/**
	 * Keyboard height from the last layout pass; 0 or less means no keyboard was seen.
	 */
	private int lastScreenHeight;
	EditText editText;
	Button sendButton;
	private Display display;

	public CommentDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService
				(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public interface OnSendClickListener {
		void onSendClick(String content);
	}

	/**
	 * contentView must contain layoutId, and context must be an Activity, because the layout
	 * listener casts it to read the window frame.
	 */
	public CommentDialog attachTo(View contentView, int layoutId) {
		View view = View.inflate(context, R.layout.dialog_comment, null);
		editText = (EditText) view.findViewById(R.id.et_send_text);
		sendButton = (Button) view.findViewById(R.id.tv_send_text);
		dialog = new InputDialog(context, R.style.NoBackGroundDialog);
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				KeyboardUtils.hideSoftInput(editText, context);
			}
		});
		// Dismiss the dialog once the soft keyboard has been closed
		contentView.findViewById(layoutId).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				((Activity) CommentDialog.this.context)
						.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				int screenHeight = ((Activity) CommentDialog.this.context)
						.getWindow().getDecorView().getRootView().getHeight();
				// Root height minus the visible frame's bottom is the height the keyboard covers:
				// a 1920 root with a frame ending at 1100 gives 820, and a later reading of 0
				// after 820 dismisses the dialog.
				int heightDifference = screenHeight - r.bottom;
				if (heightDifference <= 0 && CommentDialog.this.lastScreenHeight > 0) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				CommentDialog.this.lastScreenHeight = heightDifference;
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, tapping send neither clears the field nor closes the
				// dialog.
				if (sendClickListener != null) {
					sendClickListener.onSendClick(editText.getText().toString());
					editText.setText("");
					dismiss();
				}
			}
		});
		// 设置宽度为全屏
		android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Width in pixels of the default display.
		lp.width = display.getWidth();
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		dialogWindow.setAttributes(lp);
		return this;
	}

	class InputDialog extends Dialog {
		public InputDialog(@NonNull Context context, int themeResId) {
			super(context, themeResId);
		}

		@Override
		public void dismiss() {

			// Hides the keyboard from the focused text field before closing, on every path that
			// dismisses the dialog.
			View view = getCurrentFocus();
			if (view instanceof TextView) {
				InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			super.dismiss();
		}
	}

	public CommentDialog show(String text) {
		// Ignored while already showing, so text being typed is not overwritten.
		if (dialog != null && !dialog.isShowing()) {
			// Text equal to the hint counts as empty, leaving the field blank so the hint shows.
			if (TextUtils.isEmpty(text) || text.equals(editText.getHint().toString())) {
				editText.setText("");
			} else {
				editText.setText(text);
			}
			dialog.show();
			KeyboardUtils.showSoftInput(editText, context);
		}
		return this;
	}

	public CommentDialog dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
		return this;
	}

	public void setOnSendClickListener(OnSendClickListener setOnSendButtonClickListener) {
		this.sendClickListener = setOnSendButtonClickListener;
	}
}
