/*
 * Shows a titled page with a back button and two header tabs, each switching between two
 * containers that each hold an OrderListFragment. The left list (built with 20) is added as soon
 * as the activity is created, and the right list (built with 10) is added only the first time its
 * tab is chosen. Both first look for a fragment already in their container, so a restored one is
 * reused rather than stacked. The static shouldRefresh flag, when set, makes the next onResume
 * store order status 1 and close the page.
 */
package com.syvenex.orderInfo;

import android.mysupport.v4.app.MyFragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.common.PageLayout;
import com.fenvatix.app.baseFragment.MyFragment;
import com.privino.cake.AppPrefs;

public class OrderInfoFragment2 extends MyFragment {

    /**
     * Captured in onCreate. It must be set before onCreateView, which passes it to
     * PageLayout.create. It is also used for resource colours and for finish() from the back
     * button.
     */
    private MyFragmentActivity hostActivity;
    private PageLayout titleBar;
    private View rootView;

    /**
     * Held only long enough to add and commit one fragment each.
     */
    FragmentTransaction tab1Transaction, tab2Transaction;
    /**
     * Left list uses page type 20 and right list uses 10. Each stays null until it is found in its
     * container or created.
     */
    OrderListFragment tab1Fragment, tab2Fragment;

    public static OrderInfoFragment2 newInstance() {
        OrderInfoFragment2 fragment = new OrderInfoFragment2();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostActivity = (MyFragmentActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The PageLayout wraps the order layout. Tab views are looked up in the content view kept
        // as rootView, while the wrapper's root is what the framework receives.
        titleBar = PageLayout.create(hostActivity, inflater, container);
        titleBar.setContentLayout(R.layout.order_list_info_fragment);
        rootView = titleBar.getContentView();
        return titleBar.getRootView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.showBackButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hostActivity.finish();
            }
        });
        titleBar.setTitle(R.string.wode_order_title);
        final TextView order_states_1 = (TextView) rootView.findViewById(R.id.order_states_1);
        final TextView order_states_2 = (TextView) rootView.findViewById(R.id.order_states_2);

        // The listener is shared by both headers. Any view other than the first header selects the
        // right tab, which works because only the two headers use it.
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == order_states_1) {
                    selectTab(true);
                } else
                    selectTab(false);
            }
        };

        order_states_1.setOnClickListener(click);
        order_states_2.setOnClickListener(click);

        // The left tab's list is created only once, and a restored copy is reused, so returning
        // here does not add a second copy.
        if (tab1Fragment == null) {
            tab1Fragment = (OrderListFragment) getFragmentManager().findFragmentById(R.id.order_tab1_group);
        }
        if (tab1Fragment == null) {
            tab1Transaction = getFragmentManager().beginTransaction();
            tab1Fragment = OrderListFragment.newInstance(20);
            tab1Transaction.add(R.id.order_tab1_group, tab1Fragment);
            tab1Transaction.commit();
        }

        // The screen always opens on the left tab, even after a restore.
        selectTab(true);
    }

    /**
     * Clears both headers and hides both containers first, then highlights one header and shows
     * its container. For example, selectTab(false) leaves header 1 with the default colour and a
     * GONE container, and paints header 2 white with the selected colour.
     */
    private void selectTab(boolean left) {
        TextView order_states_1 = (TextView) rootView.findViewById(R.id.order_states_1);
        TextView order_states_2 = (TextView) rootView.findViewById(R.id.order_states_2);

        View order_tab1_group = rootView.findViewById(R.id.order_tab1_group);
        View order_tab2_group = rootView.findViewById(R.id.order_tab2_group);

        order_states_1.setBackgroundDrawable(null);
        order_states_2.setBackgroundDrawable(null);

        order_states_1.setTextColor(hostActivity.getResources().getColor(R.color.ui_tab_main_default));
        order_states_2.setTextColor(hostActivity.getResources().getColor(R.color.ui_tab_main_default));

        order_tab1_group.setVisibility(View.GONE);
        order_tab2_group.setVisibility(View.GONE);

        if (left) {
            order_states_1.setBackgroundColor(0xFFFFFFFF);
            order_states_1.setTextColor(hostActivity.getResources().getColor(R.color.ui_tab_main_selected));
            order_tab1_group.setVisibility(View.VISIBLE);
        } else {
            // The right list is created lazily here, so its orders are not requested until the tab
            // is opened once.
            if (tab2Fragment == null) {
                tab2Fragment = (OrderListFragment) getFragmentManager().findFragmentById(R.id.order_tab2_group);
            }
            if (tab2Fragment == null) {
                tab2Transaction = getFragmentManager().beginTransaction();
                tab2Fragment = OrderListFragment.newInstance(10);
                tab2Transaction.add(R.id.order_tab2_group, tab2Fragment);
                tab2Transaction.commit();
            }
            order_states_2.setBackgroundColor(0xFFFFFFFF);
            order_states_2.setTextColor(hostActivity.getResources().getColor(R.color.ui_tab_main_selected));
            order_tab2_group.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReleaseSource() {
    }

    /**
     * Static, so it is shared by every instance and can be set from another screen.
     */
    public static boolean shouldRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRefresh) {
            // Cleared before finishing so the refresh runs once per setting.
            shouldRefresh = false;
            AppPrefs.getInstance(hostActivity).setOrderStatus(1);
            finish();
        }
    }

}
