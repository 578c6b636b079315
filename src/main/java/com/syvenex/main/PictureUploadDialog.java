/*
 * Shows a hint message with three action buttons whose texts are passed in, and forwards each tap
 * to its own PictureUploadCallback method. The constructor only stores the strings; onCreate reads
 * the display width, sets the layout, sizes the hint to that width, fills in the texts and wires
 * the listeners. Closing the dialog after a tap is left to the callback.
 */
package com.syvenex.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.privino.cake.R;

public class PictureUploadDialog extends Dialog {
	
	private TextView hintView;
	private TextView continueView;
	private TextView changePictureView;
	private TextView deletePictureView;
	
	private PictureUploadCallback callback;
	private Context context;
	private String hintMessage;
	private String continueText;
	private String changePictureText;
	private String deletePictureText;
	
	public PictureUploadDialog(Context context, int theme,PictureUploadCallback dialogcallback,String hint_message,
			String continue_uploading_st,String change_picture_st,String delete_picture_st) {
		super(context, theme);
		this.context = context;
		this.callback = dialogcallback;
		this.hintMessage = hint_message;
		this.continueText = continue_uploading_st;
		this.changePictureText = change_picture_st;
		this.deletePictureText = delete_picture_st;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Width of the default display in pixels; only the hint view's width depends on it.
		int width = wm.getDefaultDisplay().getWidth();
		setContentView(R.layout.hintdialog_hint);
		
		hintView = (TextView)findViewById(R.id.hint_message);
		// The hint gets the display width minus a tenth of it, with integer division: 1080 px
		// gives 1080 - 108 = 972, and 1085 gives 1085 - 108 = 977.
		hintView.setWidth(width-width/10);
		hintView.setText(hintMessage);
		
		// Each button's text is set from the strings stored by the constructor, so a null string
		// shows an empty button.
		continueView = (TextView)findViewById(R.id.continue_uploading);
		continueView.setText(continueText);
		
		changePictureView = (TextView)findViewById(R.id.change_picture);
		changePictureView.setText(changePictureText);
		
		deletePictureView = (TextView)findViewById(R.id.delete_picture);
		deletePictureView.setText(deletePictureText);
		
		// continue_uploading maps to ContinueUploadingDown, change_picture to ChangePictureDown
		// and delete_picture to DeletePictureDown; none of the listeners closes the dialog.
		continueView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.ContinueUploadingDown();
			}
		});
		
		changePictureView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.ChangePictureDown();
			}
		});
		
		deletePictureView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.DeletePictureDown();
			}
		});
	}
	
	public interface PictureUploadCallback{
		public void ContinueUploadingDown();
		public void ChangePictureDown();
		public void DeletePictureDown();
	}

}
