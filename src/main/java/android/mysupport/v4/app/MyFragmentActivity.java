package android.mysupport.v4.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lanrilix.app.baseActivity.MonitoredActivity;

/**
 * Host of the MyFragment screens: a support FragmentActivity (through MyBaseActivity) with the
 * lifecycle bus, toasts, image controller and bitmap cache of MonitoredActivity.
 */
public abstract class MyFragmentActivity extends MonitoredActivity {

	/**
	 * The screens start others through the activity (activity.startActivityForResult) and read the
	 * answer in their own onActivityResult, so the hosted fragments hear it. Results of
	 * fragment.startActivityForResult (request code with the fragment index above 16 bits) are
	 * already sent on by the support library.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode & 0xffff0000) == 0) {
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (f != null) {
					f.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
}
