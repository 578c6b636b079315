package com.fenvatix.util.dialog;

import android.content.DialogInterface;

import com.fenvatix.app.baseStruct.MyBaseUtils;
import com.lanrilix.app.baseActivity.ActivityHost;

/**
 * Runs a screen's request job on a worker thread under a progress dialog (MyBaseUtils
 * background job) until dismissProgress is called or the user cancels the dialog.
 */
public class OrderDateUtils {
	private final ActivityHost activity;
	private MyBaseUtils.StopBackgroundJob backgroundJob;

	private OrderDateUtils(ActivityHost activity) {
		this.activity = activity;
	}

	public static OrderDateUtils getInstance(ActivityHost activity) {
		return new OrderDateUtils(activity);
	}

	/** Only one job runs at a time; a running one is stopped first. */
	public void runWithProgress(final Runnable run, final String message) {
		if (backgroundJob != null) {
			backgroundJob.stop();
		}
		backgroundJob = MyBaseUtils.startBackgroundJob(activity, new MyBaseUtils.backgroundJobInterface() {

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public DialogInterface.OnCancelListener getOnCancelListener() {
				return new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dismissProgress();
					}
				};
			}

			@Override
			public String getMessage() {
				return message != null ? message : "正在获取数据...";
			}

			@Override
			public Runnable getJob() {
				return run;
			}
		});
	}

	public void dismissProgress() {
		if (backgroundJob != null) {
			backgroundJob.stop();
			backgroundJob = null;
		}
	}
}
