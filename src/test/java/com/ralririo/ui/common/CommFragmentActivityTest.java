/*
 * Checks that CommFragmentActivity.start records an intent for CommFragmentActivity, and that an
 * activity built from that intent shows the given fragment's view. TitleFragment is a minimal
 * fragment. Its single TextView, with id android.R.id.title and the app name as its text, is what
 * the assertion looks up.
 */
package com.ralririo.ui.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommFragmentActivityTest {

	/**
	 * It is public and static with an implicit no-argument constructor, which the fragment
	 * framework needs to recreate it.
	 */
	public static class TitleFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			TextView view = new TextView(getActivity());
			view.setId(android.R.id.title);
			view.setText(R.string.app_name);
			return view;
		}
	}

	@Test
	public void startHostsTheFragmentInTheDeclaredActivity() {
		Application app = RuntimeEnvironment.getApplication();
		CommFragmentActivity.start(app, new TitleFragment());

		Intent intent = shadowOf(app).getNextStartedActivity();
		// Robolectric records the start without launching it, so the activity is built from that
		// intent.
		CommFragmentActivity activity = Robolectric
				.buildActivity(CommFragmentActivity.class, intent).setup().get();

		TextView title = activity.findViewById(android.R.id.title);
		assertEquals(app.getString(R.string.app_name), title.getText().toString());
	}
}
