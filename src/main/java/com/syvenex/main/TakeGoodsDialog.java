/*
 * Two-button dialog on the takegoods layout that passes OK and Cancel taps to a ConfirmCallback.
 */
package com.syvenex.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privino.cake.R;

public class TakeGoodsDialog extends Dialog {
	private Context context;
	private TextView okButton;
	private TextView cancelButton;
	private ConfirmCallback callback;

	/**
	 * theme is the style resource passed on to Dialog.
	 */
	public TakeGoodsDialog(Context context, int theme, 
			ConfirmCallback dialogcallback) {
		super(context, theme);
		this.context = context;
		this.callback = dialogcallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.takegoods);		
		okButton = (TextView) findViewById(R.id.btOK);
		cancelButton = (TextView) findViewById(R.id.btCancel);
		// Neither button dismisses the dialog in this code; any closing is left to the callback.
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.onConfirm();
				
			}		
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.onCancel();
				
			}		
		});
	}
	/**
	 * Implemented by the caller to react to OK or Cancel.
	 */
	public interface ConfirmCallback {
		public void onConfirm();
		public void onCancel();
	}


}
