/*
 * Shows the member's push messages one page at a time. onRefresh resets the request to page 1,
 * requestMessages sends getPushMessages, and the handler passes each loaded page to showMessages,
 * which replaces or appends rows depending on the page number. requestNextPage advances the page
 * while the last response reported next_page. Each row shows an icon chosen by message type, the
 * title or a fallback, the content and the creation time.
 */
package com.syvenex.message;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privino.cake.R;
import com.module.baselist.PagedListFragment;
import com.module.baselist.BaseListItemHolder;
import com.syvenex.common.PageLayout;
import com.syvenex.push.MessageItemData;
import com.syvenex.push.MessageListData;
import com.ralririo.base.BaseItemData;
import com.fenvatix.net.request.BaseNetRequest;
import com.fenvatix.net.request.MemberRequests;

public class MyMessageFragment extends PagedListFragment{
	
	public final String tag = "com.syvenex.message.MyMessageFragment";

	public static MyMessageFragment newInstance() {
		MyMessageFragment fragment = new MyMessageFragment();
		return fragment;
	}

	private PageLayout pageContent;
	private MemberRequests loader;

	private BaseNetRequest.PageParams request;

	private MessageListData messages;

	private boolean hasNextPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = new MemberRequests(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pageContent = PageLayout.create(activity, inflater, container);

		View view = super.onCreateView(inflater, pageContent.getContentContainer(), savedInstanceState);
		pageContent.setContentView(view);
		return pageContent.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		pageContent.showBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		pageContent.setTitle(R.string.wode_message_title);

		onRefresh();

		setBackgroundResource(R.color.fh_fffcf7_color);
		getCurrListView().setDivider(new ColorDrawable(0xffeaeaea));
		// A height of zero means no line is drawn between rows, despite the drawable set above.
		getCurrListView().setDividerHeight(0);

	}

	private class MessageHolder extends BaseListItemHolder {

		private ImageView iconView;
		private TextView titleView;
		private TextView contentView;
		private TextView timeView;

		@Override
		public void setHolderWithDataAndEvent(BaseItemData object, int position,
				View convertView) {
			MessageItemData data = (MessageItemData) object;
			bindMessage(data, position, convertView);
		}

		public void bindMessage(MessageItemData data, int position, View convertView) {
			
			// TextUtils.equals handles null, so any other type, including null, gets the invite
			// icon.
			if (TextUtils.equals(data.type, "birthday_notice")) {
				iconView.setImageResource(R.drawable.message_birthday_notice_icon);
			}else {
				iconView.setImageResource(R.drawable.message_invite_icon);
			}
			
			// A null or empty title falls back to the stock string.
			if (TextUtils.isEmpty(data.title)) {
				titleView.setText(R.string.wode_message_custom_content);
			}else {
				titleView.setText(data.title);
			}
			
			contentView.setText(data.content);
			
			timeView.setText(data.created_at);
		}

		@Override
		public View getHolderView(ViewGroup rootView, int position) {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.wode_message_item, rootView, false);
			initViews(view);
			return view;
		}

		private void initViews(View view) {

			iconView = (ImageView) view.findViewById(R.id.message_img);
			titleView = (TextView) view.findViewById(R.id.message_name);
			contentView = (TextView) view.findViewById(R.id.message_content);
			timeView = (TextView) view.findViewById(R.id.message_time);
		}

	}

	private void showMessages(MessageListData list) {
		hideOtherPage();
		onRefreshComplete();

		// A null list or null listData shows the empty page and leaves hasNextPage at its previous
		// value.
		if (list == null || list.listData == null) {
			showNoContent();

		} else {
			// requestNextPage reads this flag to decide whether to fetch again.
			hasNextPage = list.next_page;
			// first page replaces the list, later pages are appended
			if (messages == null || request.page == 1) {
				messages = null;
				messages = list;
				// On the first page the footer is cleared, so an end-of-list footer from earlier
				// paging does not stay after a refresh.
				this.clearFooterView();
			} else {
				// Appends in place to the first page's listData, which is the list passed to
				// setListData.
				messages.listData.addAll(list.listData);
			}
			setListData(messages.listData);
		}
	}

	@Override
	public void onItemClick(View parent, View view, int position, long id) {

	}

	private void requestMessages() {

		if (!haveData()) {
			showContentLoadingPage();
		}

		loader.getPushMessages(handler, null, request);
	}

	@Override
	public void onRefresh() {
		if (!haveData()) {
			showContentLoadingPage();
		}

		// Created once and reused; only its page changes after that.
		if (request == null) {
			request = new BaseNetRequest.PageParams();
		}
		request.page = 1;

		requestMessages();
	}

	@Override
	public boolean requestNextPage() {
		boolean noMore = false;

		// Pages only when a request exists and rows are shown; returns true when a next-page
		// request was sent.
		if (request != null && haveData()) {
			if (!hasNextPage) {
				showNoMoreFooter();
			} else {
				// Raising the page before the request makes showMessages see a page above 1 and
				// append the rows.
				request.page++;
				requestMessages();
				noMore = true;
			}
		}

		return noMore;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			onRefreshComplete();
			BaseNetRequest.NetResponse result = (BaseNetRequest.NetResponse) msg.obj;

			// 997 and 999 carry an error message, 998 the loaded list
			switch (msg.arg2) {

			case 997:
			case 999:
				String errorMsg = (String) (result.data);
				showNullContentPage(errorMsg);
				break;
			case 998:
				showMessages((MessageListData) result.data);
				break;

			}
		}
	};

	@Override
	public BaseListItemHolder createNewHolder() {
		return new MessageHolder();
	}

}
