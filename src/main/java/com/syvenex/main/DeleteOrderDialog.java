/*
 * Shows the delete_order layout as a dialog and routes its two buttons to the callback: btOK to
 * onConfirm and btCancel to onCancel. Neither tap closes the dialog, so the callback decides what
 * happens next.
 */
package com.syvenex.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privino.cake.R;

public class DeleteOrderDialog extends Dialog {
	
	private Context context;
	
	private TextView okView;
	private TextView cancelView;
	
	private DeleteOrderCallback callback;
	
	/**
	 * Both click listeners call the stored callback directly, so it must be non-null when a button
	 * is tapped.
	 */
	public DeleteOrderDialog(Context context, int theme,DeleteOrderCallback dialogcallback) {
		super(context,theme);
		this.context = context;
		this.callback = dialogcallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout has to be set before findViewById, which searches the dialog's content view.
		setContentView(R.layout.delete_order);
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
	
	public interface DeleteOrderCallback{
		public void onConfirm();
		public void onCancel();
	}
}
