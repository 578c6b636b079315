package android.mysupport.v4.app;

import com.lanrilix.app.baseActivity.MonitoredActivity;

/**
 * Host of the MyFragment screens: a support FragmentActivity (through MyBaseActivity) with the
 * lifecycle bus, toasts, image controller and bitmap cache of MonitoredActivity.
 */
public abstract class MyFragmentActivity extends MonitoredActivity {
}
