/*
 * Exercises the order review page end to end. openReview logs in, opens the order list on the
 * to-review tab, taps the evaluate button of its single row and builds the started review
 * activity, then hands back the first review row. Tests drive that row's stars, text field and
 * photo picker. They check results on the test server's store: order "3"'s commented flag, the
 * last stored comment and the uploads map. The page field is filled by openReview, so it must run
 * before pickPhoto or any confirm click.
 */
package com.syvenex.orderInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.privino.cake.LoggedInTest;
import com.privino.cake.R;
import com.privino.server.Store;
import com.ralririo.ui.order.OrderListActivity;
import com.syvenex.common.CommFragmentActivityOld;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class AddOrderCommanFragmentTest extends LoggedInTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by openReview. pickPhoto and the tests read the submit and confirm buttons from it.
	 */
	private CommFragmentActivityOld page;

	/** Mine → "to review" tab → the finished order's "evaluate" button. */
	private View openReview() throws Exception {
		logIn();
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class,
				fromMine(R.id.lay_mine_order_uncomment)).setup().get();
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) orders
				.findViewById(R.id.lv_order_list_pr)).getRefreshableView();
		// The adapter count includes header views, so one order row means a count of one plus the
		// headers, and that row sits at position getHeaderViewsCount().
		waitUntil(() -> list.getAdapter().getCount() == 1 + list.getHeaderViewsCount());
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.lay_item_order_list_evaluate).performClick();
		// The evaluate click only records a start intent on the application's shadow; building the
		// activity from that intent is what actually shows the review page.
		page = Robolectric.buildActivity(CommFragmentActivityOld.class, shadowOf(app).getNextStartedActivity()).setup()
				.get();
		ListView rows = page.findViewById(R.id.evaluate_list);
		// Row 0 is drawn fresh from the adapter, and all of the test's clicks and text act on this
		// view.
		return rows.getAdapter().getView(0, null, rows);
	}

	@Test
	public void starsAndTextAreSentAndTheOrderCountsAsReviewed() throws Exception {
		View row = openReview();
		// Each id picks one star level per category: taste 5, punctuality 4, image and text 5,
		// service 3. The service pick is what the service_score of 3 later checks.
		for (int id : new int[] { R.id.start_taste5, R.id.start_punctuality4, R.id.start_image_text5, R.id.start_serve3 }) {
			row.findViewById(id).performClick();
		}
		((EditText) row.findViewById(R.id.fh20_input_nike)).setText("面包很新鲜");
		page.findViewById(R.id.confirmbutton).performClick();
		// Order "3" is the one row on the to-review tab.
		JsonObject order = Store.find(server.getStore().orders, "id", "3");
		// The submit is asynchronous, so the store is polled until the flag turns to "1".
		waitUntil(() -> Store.s(order, "commented").equals("1"));
		// The newest comment is the last entry in the store's list.
		JsonObject comment = server.getStore().comments.get(server.getStore().comments.size() - 1);
		assertEquals("面包很新鲜", Store.s(comment, "content"));
		assertEquals(3, Store.i(comment, "service_score"));
	}

	/** Add picture → album → the picked image on the edit page → confirm: the upload starts. */
	private void pickPhoto(View row, String name) throws Exception {
		row.findViewById(R.id.add_picture).performClick();
		// Item 1 of the source dialog is the album choice, as the check on ACTION_GET_CONTENT
		// below confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Idling the main looper runs the work posted by the click, so the activity-for-result
		// request is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File photo = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 40x30 JPEG is written, so the picked file can be decoded.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Returns the album result as a picker would, carrying the file's Uri as the data.
		shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		shadowOf(Looper.getMainLooper()).idle();
		// Submitting the edit page is what starts the upload.
		page.findViewById(R.id.fh20_quanzi_fatie_submit).performClick();
	}

	@Test
	public void photosAreUploadedDeletedAndSentWithTheReview() throws Exception {
		final View row = openReview();
		final Map<String, byte[]> uploads = server.getStore().uploads;
		// The keys are copied because uploads is the store's live map, and the later checks need
		// the set as it stood before the test.
		final Set<String> seeded = new HashSet<String>(uploads.keySet());
		final ViewGroup pictures = row.findViewById(R.id.custom_relation_rl);
		// An upload counts as done when the picture strip holds one child whose delete tag is
		// visible.
		final Callable<Boolean> uploaded = () -> pictures.getChildCount() == 1
				&& pictures.getChildAt(0).findViewById(R.id.delect_tags).getVisibility() == View.VISIBLE;
		pickPhoto(row, "a.jpg");
		waitUntil(uploaded);
		// Each picked photo adds exactly one entry to the uploads map.
		assertEquals(seeded.size() + 1, uploads.size());
		pictures.getChildAt(0).findViewById(R.id.delect_tags).performClick();
		waitUntil(() -> pictures.getChildCount() == 0);
		// Deleting the picture also removes its upload on the server, so the keys return to the
		// starting set.
		assertEquals(seeded, uploads.keySet());
		pickPhoto(row, "b.jpg");
		waitUntil(uploaded);
		for (int id : new int[] { R.id.start_taste5, R.id.start_punctuality5, R.id.start_image_text5, R.id.start_serve5 }) {
			row.findViewById(id).performClick();
		}
		((EditText) row.findViewById(R.id.fh20_input_nike)).setText("有图");
		page.findViewById(R.id.confirmbutton).performClick();
		waitUntil(() -> Store.s(Store.find(server.getStore().orders, "id", "3"), "commented").equals("1"));
		JsonObject comment = server.getStore().comments.get(server.getStore().comments.size() - 1);
		Set<String> kept = new HashSet<String>(uploads.keySet());
		kept.removeAll(seeded);
		// The one upload left must be the one the comment points at: its key is "u" plus the
		// comment's image_ids, so image_ids "5" would mean key "u5".
		assertEquals(kept, java.util.Collections.singleton("u" + Store.s(comment, "image_ids")));
	}

	@Test
	public void withoutStarsTheReviewIsRefused() throws Exception {
		View row = openReview();
		((EditText) row.findViewById(R.id.fh20_input_nike)).setText("好吃");
		page.findViewById(R.id.confirmbutton).performClick();
		// Validation happens before any request: the toast shows and the order's commented flag
		// stays "0".
		assertEquals("评价未填写完整!", ShadowToast.getTextOfLatestToast());
		assertEquals("0", Store.s(Store.find(server.getStore().orders, "id", "3"), "commented"));
	}
}
