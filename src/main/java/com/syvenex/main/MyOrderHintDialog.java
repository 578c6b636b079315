/*
 * Shows a message with two buttons whose texts come from the caller, sizes both buttons to the
 * same width, and reports taps through OrderHintCallback: btOK calls OkDown and btCancel calls
 * CancleDown. The constructor only stores the three strings; onCreate applies them, measures the
 * buttons and wires the listeners.
 */
package com.syvenex.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privino.cake.R;

public class MyOrderHintDialog extends Dialog {
	
	private Context context;
	private TextView messageView;
	private TextView okView;
	private TextView cancelView;
	
	private OrderHintCallback callback;
	private String message;
	private String okText;
	private String cancelText;
	
	public MyOrderHintDialog(Context context, int theme,OrderHintCallback dialogcallback,String hint_message,
			String ok,String cancel) {
		super(context,theme);
		this.context = context;
		this.callback = dialogcallback;
		this.message = hint_message;
		this.okText=ok;
		this.cancelText = cancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.myorder_hint);
		messageView = (TextView)findViewById(R.id.hint_message);
		messageView.setText(message);
		
		okView = (TextView)findViewById(R.id.btOK);
		okView.setText(okText);
		cancelView = (TextView)findViewById(R.id.btCancel);
		cancelView.setText(cancelText);
		
		// An UNSPECIFIED spec with size 0 lets each button measure at the natural width of its
		// text, before any layout pass has run.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
		okView.measure(w, h);
		cancelView.measure(w, h);
		// both buttons get the width of the wider one
		int cancelwidth=cancelView.getMeasuredWidth();
		int okwidth = okView.getMeasuredWidth();
		// Example: ok measures 180 px and cancel 120 px, so both become 180; when cancel is wider
		// it keeps its width and ok is widened to it.
		if(cancelwidth<=okwidth){
			cancelwidth = okwidth;
		}
		okView.setWidth(cancelwidth);
		cancelView.setWidth(cancelwidth);
		// Neither tap dismisses the dialog here; the callback decides whether it closes.
		okView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.OkDown();
			}
		});
		
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.CancleDown();
			}
		});
	}
	
	public interface OrderHintCallback{
		public void OkDown();
		public void CancleDown();
	}
}
