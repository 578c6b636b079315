package com.ralririo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.privino.cake.ShopTestBase;
import com.ralririo.ui.common.CommFragmentActivity;
import com.syvenex.productInfo.ProductInfoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Opens the cart as a user does, logged in as the login screen leaves the session. */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class CartTestBase extends ShopTestBase {

	Activity activity;

	/** Leaves the session as the login screen does (token, uid, user name). */
	static void login(com.privino.server.ShopServer server) {
		JsonObject u = server.getStore().users.get(0);
		server.getStore().tokens.put("cart-token", u);
		AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
		prefs.setToken("cart-token");
		prefs.setUid("1");
		prefs.setUserName("13800000001");
	}

	/** Opens the main screen on its cart tab and waits for cart.cart_info. */
	ListView openCartTab() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mineset", "mineset");
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return waitForCart();
	}

	/** Opens the cart the way product pages do (CommFragmentActivity, back button shown). */
	ListView openCartPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CommFragmentActivity.start(app, CartFragment.newInstance(1));
		activity = Robolectric.buildActivity(CommFragmentActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		return waitForCart();
	}

	private ListView waitForCart() throws Exception {
		final ListView list = activity.findViewById(R.id.lv_cart);
		waitUntil(() -> list.getChildCount() > 0 || activity.findViewById(R.id.lay_cart_empty).isShown()
				|| activity.findViewById(R.id.lay_error_main) != null && activity.findViewById(R.id.lay_error_main).isShown());
		return list;
	}

	/** Clicks as a user does: the click, then the main looper runs (layout, posted work). */
	static void click(View v) {
		v.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The view with this id in product row `row` of group row `group`. */
	static View item(ListView list, int group, int row, int id) {
		ListView items = list.getChildAt(group).findViewById(R.id.lv_item_cart);
		return items.getChildAt(row).findViewById(id);
	}

}
