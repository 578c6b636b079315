/*
 * Helpers that show dialogs tied to an ActivityHost's lifecycle on the main thread while a worker
 * thread waits. startBackgroundJob posts to the main looper, builds a progress dialog and hands it
 * to a BackgroundJob thread. That thread runs the job, then blocks in the returned
 * StopBackgroundJob until stop() is called, and then posts cleanup. ShowAlertDialog builds a
 * up-to-three-button alert whose clicks or cancel count down a latch, and an alertDialogJob thread
 * waits on that latch and then dismisses it. Each job registers with the host as a lifecycle
 * listener so it hides or shows with the activity and unblocks on release. Static fields keep only
 * the latest job of each kind.
 */
package com.fenvatix.app.baseStruct;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.lanrilix.app.baseActivity.ActivityHost;

import java.util.concurrent.CountDownLatch;

public class MyBaseUtils {

    /**
     * 开启后台线程
     *
     * @param monitoredManager
     * @param backJobInterface
     * @return StopBackgroundJob 对象 线程中的任务开始 调用
     */
    public static StopBackgroundJob startBackgroundJob(
            final ActivityHost monitoredManager, final backgroundJobInterface backJobInterface) {

        // All dialog work is posted to the main looper, so the caller may be on any thread; the
        // returned handle exists before the dialog does.
        final Handler Mainhandler = new Handler(Looper.getMainLooper());
        final StopBackgroundJob stop = new StopBackgroundJob();
        Mainhandler.post(new Runnable() {
            @Override
            public void run() {
                // If the host is not resumed, stop() is called at once, so a later open() returns
                // immediately instead of blocking.
                if (!monitoredManager.isResume()) {
                    stop.stop();
                    return;
                }
                ProgressDialog dialog = new ProgressDialog(
                        monitoredManager.getMyContext());
                dialog.setTitle(backJobInterface.getTitle());
                dialog.setMessage(backJobInterface.getMessage());
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(backJobInterface.getOnCancelListener());
                // Only one background job is tracked: the previous one's lifecycle listener is
                // removed before it is replaced, though its thread keeps running.
                if (back != null) {
                    monitoredManager.removeLifeCycleListener(back);
                    back = null;
                }
                back = new BackgroundJob(monitoredManager,
                        backJobInterface.getJob(), dialog, Mainhandler, stop);
                new Thread(back).start();
            }
        });
        return stop;
    }

    /**
     * 显示对话框
     *
     * @param context
     * @param listener
     * @return Dialog对象
     */
    public static Dialog showSingleChoiceDialog(final Context context, final SingleChoiceDialogListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An icon id of 0 or below means no icon.
        if (listener.getIcon() > 0) {
            builder.setIcon(listener.getIcon());
        }
        if (listener.getTitle() != null) {
            builder.setTitle(listener.getTitle());
        }
        // Item 0 starts out checked.
        builder.setSingleChoiceItems(listener.getStrings(), 0, listener.getSingleChoiceListener());
        builder.setPositiveButton(listener.getPositiveButton(), listener.getPositiveButtonListener());
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 显示对话框
     *
     * @param monitoredManager
     * @param shoInterface
     */
    public static void ShowAlertDialog(final ActivityHost monitoredManager, final ShowAlertDialogInterface shoInterface) {

        if (monitoredManager == null) return;
        final Handler Mainhandler = new Handler(Looper.getMainLooper());
        Mainhandler.post(new Runnable() {
            @Override
            public void run() {
                // Re-checked on the main thread because the host may have paused between the call
                // and the posted run.
                if (!monitoredManager.isResume()) return;
                creatAlertDialog(monitoredManager, shoInterface, Mainhandler);
            }
        });
    }

    /**
     * Latest alert job; a new alert first finishes and unregisters the previous one.
     */
    private static alertDialogJob alertDialog;

    private static void creatAlertDialog(ActivityHost monitoredManager, final ShowAlertDialogInterface shoInterface, Handler Mainhandler) {
        if (alertDialog != null) {
            alertDialog.finish();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                monitoredManager.getMyContext());
        if (shoInterface.getTitle() != null)
            builder.setTitle(shoInterface.getTitle());
        if (shoInterface.getMessage() != null)
            builder.setMessage(shoInterface.getMessage());
        // One count shared by every button and the cancel callback, so the first of them releases
        // the waiting worker thread.
        final CountDownLatch count = new CountDownLatch(1);
        if (shoInterface.getLefText() != null) {
            builder.setPositiveButton(shoInterface.getLefText(), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    count.countDown();
                    if (shoInterface.getLeftJob() != null)
                        shoInterface.getLeftJob().run();
                }
            });
        }
        if (shoInterface.getCenterText() != null) {
            builder.setNeutralButton(shoInterface.getCenterText(), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    count.countDown();
                    if (shoInterface.getCenterJob() != null)
                        shoInterface.getCenterJob().run();
                }
            });
        }
        if (shoInterface.getRightText() != null) {
            builder.setNegativeButton(shoInterface.getRightText(), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    count.countDown();
                    if (shoInterface.getRightJob() != null)
                        shoInterface.getRightJob().run();
                }
            });
        }
        // Unregisters the previous job's lifecycle callbacks before the new one is created.
        if (alertDialog != null) {
            monitoredManager.removeLifeCycleListener(alertDialog);
            alertDialog = null;
        }
        // If the host stopped being resumed while buttons were built, no dialog is created.
        if (!monitoredManager.isResume()) return;
        View view = shoInterface.onCreateView(monitoredManager.getLayoutInflater());
        if (view != null) {
            builder.setView(view);
        }
        AlertDialog dialog = builder.create();
        // Without a cancel listener the dialog cannot be cancelled, so only a button press
        // releases the latch; with one, the caller's listener runs before the count drops.
        if (shoInterface.getOnCancelListener() == null) {
            dialog.setCancelable(false);
        } else {
            dialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    shoInterface.getOnCancelListener().onCancel(dialog);
                    count.countDown();
                }
            });
        }
        dialog.setCanceledOnTouchOutside(false);
        // The job's constructor shows the dialog if the host is resumed; its thread then waits for
        // an answer.
        alertDialog = new alertDialogJob(monitoredManager, dialog, Mainhandler, count);
        new Thread(alertDialog).start();
    }

    public static interface backgroundJobInterface {
        String getTitle();

        String getMessage();

        Runnable getJob();

        OnCancelListener getOnCancelListener();
    }

    public static interface SingleChoiceDialogListener {
        int getIcon();

        String getTitle();

        String[] getStrings();

        String getPositiveButton();

        OnClickListener getPositiveButtonListener();

        OnClickListener getSingleChoiceListener();
    }

    /**
     * Runs one job on its own thread while a progress dialog stays up; the dialog hides and shows
     * with the host activity.
     */
    static class BackgroundJob extends ActivityHost.LifeCycleAdapter implements Runnable {
        ProgressDialog mDialog;
        final ActivityHost mActivity;
        private final Handler mHandler;
        private final Runnable mJob;
        private final StopBackgroundJob stop;
        /**
         * Posted to the main thread; dismisses only a dialog whose window still exists, and drops
         * the lifecycle listener only while the dialog field is non-null.
         */
        private final Runnable mCleanupRunner = new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    if (mDialog != null && mDialog.getWindow() != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    mActivity.removeLifeCycleListener(BackgroundJob.this);
                }
            }
        };

        public BackgroundJob(ActivityHost activity,
                             Runnable job, ProgressDialog dialog,
                             Handler handler,
                             StopBackgroundJob stop) {
            super(activity);
            this.mActivity = activity;
            mDialog = dialog;
            this.mJob = job;
            this.stop = stop;
            mHandler = handler;
            // Shown only when resumed; otherwise onActivityStarted shows it later.
            if (activity.isResume()) {
                mDialog.show();
            }
        }

        @Override
        public void run() {
            // Runs in background thread, can do time-consuming stuff.
            if (mJob == null) {
                // A null job gets cleanup straight away, and stop() keeps any later open() from
                // blocking.
                mHandler.post(mCleanupRunner);
                stop.stop();
                return;
            }
            try {
                // The job is skipped if the host is no longer resumed; after running it, open()
                // blocks this thread until stop() is called, so the dialog stays up until then.
                if (mActivity.isResume()) {
                    mJob.run();
                    stop.open();
                }
            } finally {
                // Posted in finally, so a job that throws still gets its dialog dismissed.
                mHandler.post(mCleanupRunner);
            }
        }

        @Override
        public void onActivityStopped(ActivityHost activity) {
            if (mDialog != null)
                mDialog.hide();
        }

        @Override
        public void onActivityStarted(ActivityHost activity) {
            if (mDialog != null)
                mDialog.show();
        }

        /**
         * On host release: cancels any pending cleanup, dismisses the dialog, calls stop() to
         * unblock a waiting open(), and clears the static reference.
         */
        @Override
        public void onReleaseSource() {
            mHandler.removeCallbacks(mCleanupRunner);
            if (mDialog != null && mDialog.getWindow() != null) {
                mDialog.dismiss();
                mDialog = null;
            }

            if (stop != null)
                stop.stop();
            back = null;
        }
    }

    /**
     * Waits on a background thread for the alert's latch, then posts dismissal to the main thread.
     */
    static class alertDialogJob extends ActivityHost.LifeCycleAdapter implements Runnable {
        AlertDialog mDialog;
        final ActivityHost mActivity;
        private final Handler mHandler;
        private final CountDownLatch count;
        private final Runnable mCleanupRunner = new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mActivity.removeLifeCycleListener(alertDialogJob.this);
                    if (mDialog != null && mDialog.getWindow() != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            }
        };

        public alertDialogJob(ActivityHost activity, AlertDialog dialog,
                              Handler handler, CountDownLatch count) {
            super(activity);
            this.mActivity = activity;
            mDialog = dialog;
            mHandler = handler;
            this.count = count;
            if (activity.isResume()) {
                mDialog.show();
            }
        }

        @Override
        public void run() {
            // Runs in background thread, waits until the dialog is answered.
            try {
                // Blocks until a button, cancel or onReleaseSource counts the latch down, then
                // schedules dismissal.
                if (mActivity.isResume()) {
                    if (count != null) {
                        count.await();
                    }
                    mHandler.post(mCleanupRunner);
                    return;
                }
            } catch (InterruptedException e) {
            }
            // Reached when the host was not resumed or the wait was interrupted; cleanup is still
            // posted.
            mHandler.post(mCleanupRunner);
        }

        @Override
        public void onActivityStopped(ActivityHost activity) {
            if (mDialog != null)
                mDialog.hide();
        }

        @Override
        public void onActivityStarted(ActivityHost activity) {
            if (mDialog != null)
                mDialog.show();
        }

        @Override
        public void onReleaseSource() {
            mHandler.removeCallbacks(mCleanupRunner);
            if (mDialog != null && mDialog.getWindow() != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            if (count != null) {
                // Counting down here frees the thread blocked in run() when the host goes away
                // before an answer.
                count.countDown();
            }
            alertDialog = null;
        }
    }

    /**
     * One-shot gate: open() blocks until stop() is called, and returns at once if stop() came
     * first, because the count is already zero.
     */
    public static class StopBackgroundJob {
        private CountDownLatch latch = new CountDownLatch(1);

        void open() {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt while waiting is rethrown unchecked, so it escapes the job's
                // finally only after cleanup is posted.
                throw new RuntimeException(e);
            }
            // Clearing the latch makes later stop() calls no-ops.
            latch = null;
        }

        public void stop() {
            CountDownLatch current = latch;
            if (current != null)
                current.countDown();
        }
    }

    private static BackgroundJob back;

    /**
     * A null text leaves that button out; a null job makes the button only dismiss; a null view
     * keeps the plain message layout.
     */
    public static interface ShowAlertDialogInterface {//绘制对话框内容
        Runnable getLeftJob();

        String getLefText();

        Runnable getRightJob();

        String getRightText();

        Runnable getCenterJob();

        String getCenterText();

        String getTitle();

        String getMessage();

        View onCreateView(LayoutInflater layoutFacotry);

        OnCancelListener getOnCancelListener();
    }

}
