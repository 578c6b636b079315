package com.ralririo.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.main.CartFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Opens the order confirmation the way a user reaches it: logged in, cart filled, all checked out from the cart page. */
@Config(qualifiers = "w360dp-h4000dp")
public abstract class OrderFormTestBase extends ShopTestBase {

	final Application app = RuntimeEnvironment.getApplication();
	Activity form;

	static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in as the login screen leaves it, fills the cart, checks all out from the cart page and waits for the form. */
	void openForm(String... specQty) throws Exception {
		JsonObject u = server.getStore().users.get(0);
		server.getStore().tokens.put("order-token", u);
		AppPrefs prefs = AppPrefs.getInstance(app);
		prefs.setToken("order-token");
		prefs.setUid("1");
		prefs.setUserName("13800000001");
		for (int k = 0; k < specQty.length; k += 2) {
			server.getStore().cart("1").put(specQty[k], Integer.valueOf(specQty[k + 1]));
		}
		CommFragmentActivity.start(app, CartFragment.newInstance(1));
		final Activity cart = Robolectric.buildActivity(CommFragmentActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		waitUntil(() -> ((android.widget.ListView) cart.findViewById(R.id.lv_cart)).getChildCount() > 0);
		click(cart.findViewById(R.id.tv_cart_selector_all));
		click(cart.findViewById(R.id.btn_cart_jiesuan));
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		form = Robolectric.buildActivity(CommFragmentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		waitUntil(() -> form.findViewById(R.id.pb_order).getVisibility() == View.GONE);
	}

	View group(int i, int id) {
		return ((ViewGroup) form.findViewById(R.id.ll_order_content)).getChildAt(i).findViewById(id);
	}

	String total() {
		return ((TextView) form.findViewById(R.id.tv_all_price)).getText().toString();
	}

	/** Opens the day/time wheels of a group and confirms what they show. */
	void chooseTime(View row) {
		click(row);
		click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm));
	}

	/** Delivery with a time for group i. */
	void deliver(int i) {
		click(group(i, R.id.choose_order_send_style));
		chooseTime(group(i, R.id.ll_delivery_time));
	}

	JsonObject lastOrder() {
		return server.getStore().orders.get(server.getStore().orders.size() - 1);
	}

	/** Waits until the form starts this screen for a result (skipping what else it started) and gives its intent. */
	Intent started(Class<? extends Activity> screen) throws Exception {
		final Intent[] found = new Intent[1];
		waitUntil(() -> {
			org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
			found[0] = next != null && next.intent.getComponent().getClassName().equals(screen.getName()) ? next.intent : null;
			return found[0] != null;
		});
		return found[0];
	}

	/** Runs the screen the form starts for a result and hands its answer back to the form. */
	void answer(Class<? extends Activity> screen) throws Exception {
		Intent started = started(screen);
		Activity a = Robolectric.buildActivity(screen, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(form).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static android.widget.ListView findList(View v) {
		if (v instanceof android.widget.ListView) {
			return (android.widget.ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				android.widget.ListView l = findList(((ViewGroup) v).getChildAt(k));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
