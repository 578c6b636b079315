/*
 * Shows the member's red packets in a list, fetched through the "member.red_packet" API call, and
 * switches a CommonPageView between loading, error and content states. onCreate starts the request
 * and onCreateView builds the views in the loading state. The ApiInvokeListener callbacks then
 * pick the list, the empty layout, an error text or a login dialog. One onClick serves the
 * title-bar back, error-layout retry, right-icon explanation page and empty-state buy button. The
 * inner adapter renders rows and opens a SharePopupWindow when a row's send button is tapped.
 */
package com.ralririo.ui.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.DeviceInfo;
import com.privino.cake.R;
import com.ralririo.api.ApiClient2;
import com.ralririo.api.ApiError2;
import com.ralririo.api.ApiInvokeListener;
import com.ralririo.api.ApiNetException;
import com.ralririo.data.RedPacket;
import com.ralririo.data.RedPacketList;
import com.ralririo.data.ShareData;
import com.ralririo.ui.base.BaseActivity;
import com.ralririo.ui.base.BaseFragment;
import com.ralririo.ui.common.CommFragmentActivity;
import com.ralririo.ui.common.CommWebFragment;
import com.ralririo.ui.common.CommonPageView;
import com.ralririo.ui.login.LoginActivity;
import com.ralririo.ui.main.MainActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own view-click, dialog-button and API listener, so each callback switches on a view
 * id, dialog button constant or API name to tell its sources apart.
 */
public class RedPacketFragment extends BaseFragment implements DialogInterface.OnClickListener, OnClickListener, ApiInvokeListener {

	static final String tag = RedPacketFragment.class.getSimpleName();
	
	public static RedPacketFragment newInstance() {
		RedPacketFragment fragment = new RedPacketFragment();

		return fragment;
	}

	private BaseActivity activity;
	private CommonPageView pageFrame;
	private View contentView;
	private View emptyView;
	private ListView redPacketList;
	private RedPacketAdapter adapter;
	private Button buyButton;

	private AppPrefs userManager;
	private ApiClient2 apiClient;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The activity is kept only when it is a BaseActivity; otherwise the field stays null, and
		// that field is what the adapter built in onCreateView receives.
		if (activity instanceof BaseActivity) {
			this.activity = (BaseActivity)activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both helpers must exist before the request below, because its parameters come from
		// AppPrefs and the retry in onClick reuses the same client.
		userManager = AppPrefs.getInstance(getActivity());
		apiClient = ApiClient2.getInstance(getActivity());

		// get data
		apiClient.invoke("member.red_packet", userManager.buildRequestParams(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		pageFrame = CommonPageView.create(getActivity(), inflater, container);
		pageFrame.setContentLayout(R.layout.fragment_red_packet_list);
		pageFrame.setTitleRes(R.string.ui_redpacket_title);
		// The fragment is the listener for back, the right icon and retry alike; onClick below
		// separates them by view id.
		pageFrame.setBackClickListener(this);
		pageFrame.setRightIcon(getResources().getDrawable(R.drawable.explain), this);
		pageFrame.setRetryListener(this);

		contentView = pageFrame.getContentView();
		emptyView = contentView.findViewById(R.id.lay_red_packet_none_g);
		redPacketList = (ListView)contentView.findViewById(R.id.lv_red_packet);
		// The buy button lives inside the empty layout, so it can only be tapped while the empty
		// state is visible.
		buyButton = (Button)emptyView.findViewById(R.id.btn_red_packet_buy);

		adapter = new RedPacketAdapter(activity);

		// Start with the empty layout shown and the list hidden; onComplete swaps them only when
		// the response actually contains packets.
		redPacketList.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);

		redPacketList.setAdapter(adapter);

		buyButton.setOnClickListener(this);

		pageFrame.showLoading();

		return pageFrame.getRootView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lay_title_bar_back:
			finish();
			break;
		case R.id.lay_error_main:
			// Retry sends the same request again and returns the frame to its loading state until
			// one of the callbacks answers.
			apiClient.invoke("member.red_packet", userManager.buildRequestParams(), this);
			pageFrame.showLoading();
			break;
		case R.id.lay_title_bar_right:
			// The explanation page URL is the environment's base URL plus a fixed path, with the
			// request parameters appended by DeviceInfo.buildUrlWithParams, and it opens in a new
			// CommFragmentActivity.
			String uri = String.valueOf(apiClient.getEnv().getBaseUrl()) + "/apph5/redpacket/introduce";
			CommWebFragment fragment = CommWebFragment.newInstance(DeviceInfo.buildUrlWithParams(uri, userManager.buildRequestParams()), "红包介绍", "RedpacketIntroduce", false);
			CommFragmentActivity.start(getActivity(), fragment);
			MobclickAgent.onEvent(getActivity(), "click_redpacket_list_introduce");
			break;
		case R.id.btn_red_packet_buy:
			// jump to main
			MainActivity.launch(getActivity());
			MobclickAgent.onEvent(getActivity(), "click_redpacket_list_buy");
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(String api, JSONObject data) {
		// Only the red-packet call is handled; responses for any other API name are ignored.
		switch (api) {
		case "member.red_packet":
			try {
				// A parse failure throws JSONException, which is handed to onException so the
				// frame shows the data-error message instead of content.
				RedPacketList redPackets = RedPacketList.parse(data);

				pageFrame.showContent();
				
				if (redPackets.hasRedPackets()) {
					redPacketList.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					// The adapter's list is replaced as a whole and then redrawn; nothing is
					// merged with earlier data.
					adapter.setData(redPackets);
					adapter.notifyDataSetChanged();
				} else {
					redPacketList.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				onException(api, e);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressUpdate(String api, String progress, int percent) {
	}

	@Override
	public void onException(String api, Exception e) {
		// Three error texts are chosen by exception type: JSON errors get the data-error text,
		// ApiNetException gets the no-connection text, and anything else gets the generic
		// load-failed text; every case is logged with its stack trace.
		if (e instanceof JSONException) {
			pageFrame.showError("数据错误");
		} else if (e instanceof ApiNetException) {
			pageFrame.showError("当前网络无法连接\n请点击屏幕重新加载");
		} else {
			pageFrame.showError("网络不给力，加载失败\n请点击屏幕重新加载");
		}

		Log.e(tag, Log.getStackTraceString(e));
	}

	@Override
	public void onApiError(String api, ApiError2 error) {
		switch (error.getCode()) {
		// login required
		case 107:
		// Codes 107 and 108 show the server message and a non-cancelable dialog, so the user must
		// press a button, and both buttons land in onClick(DialogInterface, int).
		case 108:
			pageFrame.showError(error.getMessage());

			AlertDialog.Builder dlgLoginAuth = new AlertDialog.Builder(getActivity());
			dlgLoginAuth.setCancelable(false);
			dlgLoginAuth.setTitle("温馨提示");
			dlgLoginAuth.setMessage("您需要登录！");
			dlgLoginAuth.setNegativeButton(R.string.ui_common_cancel, this);
			dlgLoginAuth.setPositiveButton(R.string.ui_common_confirm, this);
			dlgLoginAuth.show();
			break;
		default:
			pageFrame.showError(error.getMessage());
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Confirm opens the login screen while this fragment stays open; cancel closes the
		// fragment.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			LoginActivity.launchLogin(getActivity());
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the parsed RedPacketList and renders one row per packet; the count is zero until
	 * setData is called, and each send button is tagged with its position so one shared listener
	 * can find the packet.
	 */
	private class RedPacketAdapter extends BaseAdapter implements OnClickListener {

		class ViewHolder {
			TextView createTime;
			TextView counts;
			Button sendButton;
		}

		private BaseActivity activity;
		private LayoutInflater inflater;
		private RedPacketList redPackets;

		public RedPacketAdapter(BaseActivity activity) {
			this.activity = activity;
			this.inflater = this.activity.getLayoutInflater();
		}

		public void setData(RedPacketList data) {
			this.redPackets = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// New rows are inflated once and their child views cached in a ViewHolder on the tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_red_packet, null);

				holder = new ViewHolder();
				holder.createTime = (TextView)convertView.findViewById(R.id.tv_item_red_p_create);
				holder.counts = (TextView)convertView.findViewById(R.id.tv_item_red_p_counts);
				holder.sendButton = (Button)convertView.findViewById(R.id.btn_item_red_p_send);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			RedPacket redPacket = getRedPacket(position);
			// getString here is the enclosing fragment's, formatting the creation time and the
			// total and remaining counts into string resources.
			String createdAt = getString(R.string.ui_redpacket_time, redPacket.getCreatedAt()); 

			holder.createTime.setText(createdAt);
			holder.counts.setText(getString(R.string.ui_redpacket_tips, redPacket.getTotalNum(), redPacket.getLeftNum()));

			// The enabled state is set in both branches because a recycled row may carry the state
			// of the packet it showed before.
			if (redPacket.isCanShare()) {
				holder.sendButton.setEnabled(true);
			} else {
				holder.sendButton.setEnabled(false);
			}

			// The position tag is rewritten on every bind, since a recycled button may now belong
			// to a different row.
			holder.sendButton.setTag(position);
			holder.sendButton.setOnClickListener(this);

			return convertView;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_item_red_p_send:
				// The tapped button's position selects the packet, whose ShareData supplies title,
				// content, timeline text, URL, image URL and channel list to the popup.
				int position = (Integer)view.getTag();
				RedPacket redPacket = getRedPacket(position);
				ShareData shareData = redPacket.getShareData();
				SharePopupWindow shareWindow = SharePopupWindow.create(activity, shareData.getShareTitle(), shareData.getShareContent(),
						shareData.getTimelineContent(), shareData.getShareUrl(), shareData.getImageUrl(), shareData.getChannel());
				shareWindow.show2(activity);

				MobclickAgent.onEvent(getActivity(), "click_redpacket_list_send");
				break;
			}
		}

		public RedPacket getRedPacket(int position) {
			return redPackets.getRedPacket(position);
		}

		@Override
		public Object getItem(int position) {
			return getRedPacket(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			// Before setData runs, the null list yields zero items so the ListView stays empty.
			int itemCount = 0;

			if (redPackets != null) {
				itemCount = redPackets.getRedPacketCount();
			}

			return itemCount;
		}
	}
}
