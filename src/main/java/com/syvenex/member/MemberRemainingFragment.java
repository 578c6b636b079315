/*
 * Shows the member's wallet: a total, separate balance and red-packet amounts, and a log list held
 * in the paged list from PagedListFragment. onRefresh asks MemberRequests for member info, and the
 * reply comes back through the Handler, whose msg.arg2 picks between an error toast, an empty page
 * or showRemainingData. showRemainingData passes the data to bindMoney, which formats the three
 * amounts and rebinds the two log buttons to that data, then gives listData to the base list,
 * whose rows RemainingLogHolder builds. onResume refreshes every time, and requestNextPage
 * returning false keeps the list to one page.
 */
package com.syvenex.member;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.ralririo.base.BaseItemData;
import com.ralririo.member.RemainingData;
import com.ralririo.member.RemainingLogItemDta;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.other.BalanceLogFragment;
import com.fenvatix.util.DensityUtils;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.MemberRequests;
import com.module.baselist.BaseListItemHolder;
import com.module.baselist.PagedListFragment;
import com.umeng.analytics.MobclickAgent;

public class MemberRemainingFragment extends PagedListFragment {

	public static MemberRemainingFragment newInstance() {
		MemberRemainingFragment fragment = new MemberRemainingFragment();
		return fragment;
	}

	private View rootView;

	/**
	 * A network that is still connecting counts as available; the result only chooses between the
	 * two failure toasts.
	 */
	private boolean isNetworkAvailable(Context mContext) {
		// 获取网络连接管理对象
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// 判断当前网络是否已经连接
		return info != null && info.isConnectedOrConnecting();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class's list view is created inside lay_balance_log_group and added there, so
		// hiding that group hides the whole log list.
		rootView = inflater.inflate(R.layout.fragment_balance, container,
				false);
		ViewGroup container1 = (ViewGroup) rootView
				.findViewById(R.id.lay_balance_log_group);
		View contentView = super.onCreateView(inflater, container1,
				savedInstanceState);

		container1.addView(contentView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The divider is 1 dp tall, converted to pixels for the activity's screen.
		int diverh = DensityUtils.dpToPxFromContext(1.0F, activity);
		setBackgroundResource(R.color.fh_fffcf7_color);
		this.getCurrListView().setDivider(new ColorDrawable(0xffeaeaea));
		this.getCurrListView().setDividerHeight(diverh);
		stopRefreshListener();
		final View recharge_group = rootView
				.findViewById(R.id.clay_balance_top_up);// 点击充值现金券
		final View bind_rechargeable_card = rootView
				.findViewById(R.id.clay_balance_bind);//点击绑定红包卡
		// One listener serves both buttons: any view other than recharge_group is treated as the
		// bind button.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == recharge_group) {//如果点击的是充值
					CommFragmentActivityOld.startCouponInfo(activity,
							0);//跳转到充值现金券页面
					/**
					 * 友盟统计的钱包中点击充值现金券
					 */
					MobclickAgent.a(getActivity(), "click_wallet_top_up");

				} else {//如果点击的是绑定红包卡
					CommFragmentActivityOld.startWodeBindPage(activity,
							20);//跳转到绑定红包卡的页面，参数20为绑定类型
					/**
					 * 友盟统计的钱包中点击绑定现金卡按钮
					 */
					MobclickAgent.a(getActivity(),
							"click_wallet_bind");
				}
			}
		};
		recharge_group.setOnClickListener(click);
		bind_rechargeable_card.setOnClickListener(click);
		// Until data arrives, all three amounts show 0.00 and the two log buttons do nothing
		// because their data is null.
		bindMoney(null, "0.00");
	}

	/**
	 * 使用余额数据显示到界面
	 */
	private void showRemainingData(RemainingData data) {
		hideOtherPage();
		// A null reply hides the log group but leaves the amounts as last set.
		if (data == null) {
			rootView.findViewById(R.id.lay_balance_log_group).setVisibility(
					View.GONE);
		} else {
			bindMoney(data, null);
			
			// The log group is shown only when listData is non-null.
			if (data.listData == null) {
				rootView.findViewById(R.id.lay_balance_log_group)
						.setVisibility(View.GONE);
			} else {
				setListData(data.listData);
				rootView.findViewById(R.id.lay_balance_log_group)
						.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The total comes from money when data is null and from data.money otherwise, while balance
	 * and red fall back to 0.00 when missing or empty. Example: data with money "12.00", balance
	 * "" and red "3.00" shows 12.00, 0.00 and 3.00 through the protect_price format.
	 */
	private void bindMoney(final RemainingData data, String money) {
		TextView remaining_money = (TextView) rootView
				.findViewById(R.id.tv_balance_total_money);
		final View clickBalance = rootView.findViewById(R.id.clay_balance_top_up_money);//点击充值现金券
		final View clickRed = rootView.findViewById(R.id.clay_balance_red_packet_money);//点击充值红包卡
		final TextView tvBalance = (TextView) clickBalance.findViewById(R.id.tv_balance_top_up_money);
		final TextView tvRed = (TextView) clickRed.findViewById(R.id.tv_balance_red_packet_money);
		String args = activity.getString(R.string.protect_price);
		remaining_money.setText(String.format(args,
				data == null ? money : data.money));
		tvBalance.setText(String.format(args, data != null&&!TextUtils.isEmpty(data.balance) ? data.balance : "0.00"));
		tvRed.setText(String.format(args, data != null&&!TextUtils.isEmpty(data.red) ? data.red : "0.00"));

		// Each call replaces both listeners, so they always use the data from the latest bindMoney
		// call.
		clickBalance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data != null) {
					if (data.balanceLogs != null) {//如果有日志
						// Both buttons open the same balanceLogs; only the code passed differs,
						// 1201 here and 1202 for the red-packet button.
						CommFragmentActivity.start(activity, BalanceLogFragment
								.newInstance(data.balanceLogs,
										1201));//跳转到日志页面
						/**
						 * 友盟统计钱包-充值现金券日志
						 */
						MobclickAgent.a(getActivity(),
								"click_wallet_log_top_up");
					}
				}
			}
		});
		clickRed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data != null) {
					if (data.balanceLogs != null) {
						CommFragmentActivity.start(activity, BalanceLogFragment
								.newInstance(data.balanceLogs,
										1202));
						/**
						 * 友盟统计钱包-充值红包卡日志
						 */
						MobclickAgent.a(getActivity(),
								"click_wallet_log_red_packet");
					}
				}
			}
		});
	}


	@Override
	public void onReleaseSource() {

	}

	@Override
	public void onItemClick(View parent, View view, int position, long id) {

	}

	@Override
	public void onRefresh() {
		// The request helper is created on the first refresh and reused after that.
		if (this.dataLoader == null) {
			dataLoader = new MemberRequests(activity);
		}
		// The reply arrives on handler, which ends the refresh state and dispatches on msg.arg2.
		this.dataLoader.getMemberInfo(handler, null);
		showContentLoadingPage();
	}

	@Override
	public boolean requestNextPage() {
		// No further pages are requested; every log entry comes from the single member info reply.
		return false;
	}

	@Override
	public BaseListItemHolder<?> createNewHolder() {
		return new RemainingLogHolder();
	}

	private MemberRequests dataLoader;
	public final String tag = "com.syvenex.member.MemberRemainingFragment";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The refresh indicator ends for every outcome before the reply is inspected.
			onRefreshComplete();
			BaseNetRequest.NetResponse response = (BaseNetRequest.NetResponse) msg.obj;

			// 999 is a failed request and falls into 997, so response.data must be a String
			// message there too. 998 carries RemainingData, and showRemainingData also handles
			// null. The log group is shown only when 998 carries a log list.
			switch (msg.arg2) {
			case 999:
				if (isNetworkAvailable(getActivity())) {
					activity.showToast("网络不给力，加载失败！请重试");
				} else {
					activity.showToast("当前网络无法连接！请重试");
				}
				rootView.findViewById(R.id.lay_balance_log_group).setVisibility(
						View.GONE);
				// 继续显示空内容页
			case 997:
				showNullContentPage((String) response.data);
				rootView.findViewById(R.id.lay_balance_log_group).setVisibility(
						View.GONE);
				break;
			case 998:
				// The log group is hidden first; showRemainingData shows it again only when the
				// data has a list.
				rootView.findViewById(R.id.lay_balance_log_group).setVisibility(View.GONE);
				showRemainingData((RemainingData) response.data);
				break;
			}
		}
	};

	private class RemainingLogHolder
			extends
			BaseListItemHolder {
		private TextView msgText;
		private TextView amountText;
		private TextView timeText;

		@Override
		public void setHolderWithDataAndEvent(BaseItemData item, int position, View convertView) {
			bindItem((RemainingLogItemDta) item, position, convertView);
		}

		public void bindItem(RemainingLogItemDta data,
				final int position, View convertView) {
			msgText.setText(data.msg);
			String args;
			// Amounts above -1 use the rechargeable format and the rest the expense format: 20 and
			// -0.5 take the first, -1 and -8 the second.
			if (data.amount > -1.0F) {
				args = activity
						.getString(R.string.remaining_rechargeable_value);
			} else {
				args = activity.getString(R.string.remaining_expend_value);
			}
			// The float becomes text by concatenation, so an amount of 20 shows as "20.0".
			args = String.format(args, data.amount + "");
			amountText.setText(args);
			timeText.setText(data.created_at);
		}

		@Override
		public View getHolderView(ViewGroup rootView, int positon) {
			// Each holder inflates its own row and caches its three TextViews through findViews,
			// so bindItem works only after getHolderView has run.
			rootView = (ViewGroup) LayoutInflater.from(activity).inflate(
					R.layout.member_remaining_log_item, rootView, false);
			findViews(rootView);
			return rootView;
		}

		private void findViews(View view) {
			msgText = (TextView) view.findViewById(R.id.member_remaining_msg);
			amountText = (TextView) view
					.findViewById(R.id.member_remaining_amount);
			timeText = (TextView) view
					.findViewById(R.id.member_remaining_created_at);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume reloads the amounts when the user comes back from the top-up
		// or bind pages.
		onRefresh();
	}
}
