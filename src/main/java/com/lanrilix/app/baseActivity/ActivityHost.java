package com.lanrilix.app.baseActivity;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;

public interface ActivityHost { 

	/**
	 * The host must be a MonitoredActivity; LifeCycleAdapter casts to it.
	 */
	public abstract MonitoredActivity getMyContext();

	/**
	 * Adds an {@link LifeCycleListener}.
	 */
	public void addLifeCycleListener(LifeCycleListener listener);

	/**
	 * Removes an {@link LifeCycleListener} that was previously added.
	 */
	public void removeLifeCycleListener(LifeCycleListener listener);

	public abstract LayoutInflater getLayoutInflater();

	public abstract boolean isDestroy();
	
	public abstract boolean isResume();

	interface LifeCycleListener {
		public void onActivityCreated(ActivityHost m);

		public void onActivityStarted(ActivityHost m);

		public void onActivityResumed(ActivityHost m);

		public void onActivityPaused(ActivityHost m);

		public void onActivityStopped(ActivityHost m);

		public void onReleaseSource();

		public void onNewIntent(Intent intent);

		public void onLowMemory(ActivityHost m);

		public boolean onBackPressed();
		
		public void onActivityResult(ActivityHost m, int requestCode, int resultCode, Intent data);
		
		public Dialog onCreateDialog(int id);
	}

	/**
	 * Base listener with empty defaults; subclasses override only the callbacks they need.
	 */
	abstract class LifeCycleAdapter implements LifeCycleListener {
		protected MonitoredActivity mActivity;

		/**
		 * Creates the adapter and registers it to the given activity.
		 */
		public LifeCycleAdapter(ActivityHost m) {
			// Throws ClassCastException for a host that is not a MonitoredActivity. Registration
			// happens here, before a subclass constructor body runs, so callbacks may reach fields
			// it has not yet set.
			mActivity = (MonitoredActivity) m;
			m.addLifeCycleListener(this);
		}

		@Override
		public void onActivityCreated(ActivityHost A) {
		}

		/**
		 * {@inheritDoc}
		 * 
		 * The default implementation does nothing.
		 */
		@Override
		public void onActivityStarted(ActivityHost A) {
		}

		/**
		 * {@inheritDoc}
		 * 
		 * The default implementation does nothing.
		 */
		@Override
		public void onActivityResumed(ActivityHost A) {
		}

		/**
		 * {@inheritDoc}
		 * 
		 * The default implementation does nothing.
		 */
		@Override
		public void onActivityPaused(ActivityHost A) {
		}

		/**
		 * {@inheritDoc}
		 * 
		 * The default implementation does nothing.
		 */
		@Override
		public void onActivityStopped(ActivityHost A) {
		}
		
		@Override
		public boolean onBackPressed(){
			// False leaves the back press to the next handler.
			return false;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * The default implementation does nothing.
		 */
		@Override
		public void onLowMemory(ActivityHost A) {
		}

		@Override
		public void onActivityResult(ActivityHost A, int requestCode, int resultCode, Intent data) {

		}
		
		@Override
		public Dialog onCreateDialog(int id){
			// Null means this listener supplies no dialog for the id.
			return null;
		}

		public final void runOnUiThread(Runnable r) {
			mActivity.runOnUiThread(r);
		}
		private boolean isDestroy;
		/**
		 * Detaches this adapter only; the activity itself keeps running.
		 */
		public void finish(){
			isDestroy = true;
			mActivity.removeLifeCycleListener(this);
		}
		public boolean isDestroy() {
			return isDestroy;
		}
		@Override
		public void onNewIntent(Intent intent) {
		}
	}
}
