/*
 * Shows a two-button dialog from the delete_birthday layout and forwards taps: btOK calls
 * onConfirm and btCancel calls onCancel. The constructor only stores the callback, and onCreate
 * wires it to the buttons; neither tap dismisses the dialog here.
 */
package com.syvenex.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privino.cake.R;

public class DeleteBirthdayDialog extends Dialog {
	private Context context;
	
	private TextView okView;
	private TextView cancelView;
	
	private DeleteBirthdayCallback callback;
	
	/**
	 * The callback must not be null, since both click listeners call it directly with no check.
	 */
	public DeleteBirthdayDialog(Context context, int theme,DeleteBirthdayCallback dialogcallback) {
		super(context,theme);
		this.context = context;
		this.callback = dialogcallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content view is set before the lookups below, which would otherwise find no buttons.
		setContentView(R.layout.delete_birthday);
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
	
	public interface DeleteBirthdayCallback{
		public void onConfirm();
		public void onCancel();
	}

}
