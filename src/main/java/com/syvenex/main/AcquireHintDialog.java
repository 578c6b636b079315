/*
 * Shows a two-button dialog from the acquire_hint layout and passes each tap to the caller: btOK
 * calls onConfirm and btCancel calls onCancel. Neither listener closes the dialog, so the callback
 * must dismiss it if that is wanted.
 */
package com.syvenex.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privino.cake.R;

public class AcquireHintDialog extends Dialog {
	private Context context;
	
	private TextView okView;
	private TextView cancelView;
	
	private AcquireHintCallback callback;
	
	/**
	 * The callback has to be non-null before the dialog is shown, because both click listeners
	 * call it without checking.
	 */
	public AcquireHintDialog(Context context, int theme,AcquireHintCallback dialogcallback) {
		super(context,theme);
		this.context = context;
		this.callback = dialogcallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is set first because findViewById only finds the buttons after the content
		// view exists.
		setContentView(R.layout.acquire_hint);
		okView = (TextView)findViewById(R.id.btOK);	
		cancelView = (TextView)findViewById(R.id.btCancel);
		
		okView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.onConfirm();
			}
		});
		
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.onCancel();
			}
		});
	}
	
	public interface AcquireHintCallback{
		public void onConfirm();
		public void onCancel();
	}
}
