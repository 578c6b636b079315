/*
 * Builds a memorial list with up to three row kinds. Row 0 is one "big" section holding every
 * friend whose can_buy is true. Row 1 is a "find new friends" section holding a nested horizontal
 * list of non-cloud contacts. After those come one row for each remaining friend. Which leading
 * rows exist depends on showBigSection, showFindNewSection and the shared MyApplication.isActive
 * flag, and getItemCount, getItemViewType and onBindViewHolder must all read them the same way.
 * Data arrives through setFriends and setMemorialEntities. Clicks go to the FriendClickListener or
 * AuthorizeClickListener that the owner registers.
 */
package com.ralririo.ui.memorial.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privino.cake.MyApplication;
import com.privino.cake.R;
import com.ralririo.friend.FriendItemData;
import com.ralririo.ui.memorial.ContactEntity;
import com.ralririo.utils.SharedPrefs;
import com.ralririo.view.BetterRecyclerView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MemorialFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Holds friends with can_buy true; all of them are drawn inside the single row at position 0.
	 */
	private List<FriendItemData> bigFriends = new ArrayList<FriendItemData>();
	/**
	 * Holds friends with can_buy false; each one gets its own row after the section rows.
	 */
	private List<FriendItemData> smallFriends = new ArrayList<FriendItemData>();
	/**
	 * Holds non-cloud contacts; this same list object is handed to every nested
	 * FindNewFriendAdapter.
	 */
	private List<ContactEntity> memorialEntities = new ArrayList<ContactEntity>();

	private Context context;

	private FriendClickListener friendClickListener;
	private AuthorizeClickListener authorizeClickListener;

	/**
	 * A copy of the "hasAuthorize" preference, updated only when the find-new row binds;
	 * setMemorialEntities reads it to decide whether an empty list hides the section.
	 */
	private boolean hasAuthorized;

	boolean showBigSection = true;//是否显示大的礼包模块
	boolean showFindNewSection = true;//是否显示新朋友模块

	/**
	 * Set after the first bind. Each bind refills its row, clearing the reused container first
	 * so views are not appended twice.
	 */
	boolean bigSectionBound = false;//大部分是否被填充
	boolean findNewSectionBound = false;//新朋友部分是否被填充

	public MemorialFriendAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// Example: 5 small friends, both sections shown and isActive true give 5 + 1 + 1 = 7 rows.
		int count = smallFriends.size();
		if (showBigSection) {
			count++;
		}
		if (showFindNewSection && MyApplication.isActive) {
			count++;
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// Type codes 1, 2 and 3 must match the branches in onCreateViewHolder.
		if (showBigSection && (position == 0)) {
			return 1;
		} else if (showFindNewSection && (position == 1) && MyApplication.isActive) {
			return 2;
		}
		return 3;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The reused container is cleared, then one child view is inflated and appended for each
		// big friend, so the whole big section stays a single adapter row.
		if (showBigSection && (position == 0)) {
			((BigMemorialHolder) holder).container.removeAllViews();
			for (int i = 0; i < bigFriends.size(); i++) {
				final FriendItemData friendBean = bigFriends.get(i);
				// Inflated with no parent, so the content's layout params are built by hand below.
				View child = View.inflate(context, R.layout.item_big_memorial,
						null);
				final ImageView iv_gift_pic = (ImageView) child
						.findViewById(R.id.iv_gift_pic);
				final LinearLayout ll_big_content = (LinearLayout) child
						.findViewById(R.id.ll_big_content);
				// The height (dp_190) and top margin (dp_20) are read in pixels and cast to int,
				// which drops any fraction.
				LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) context
								.getResources().getDimension(R.dimen.dp_190));
				pm.topMargin = (int) context.getResources().getDimension(
						R.dimen.dp_20);

				final CircleImageView iv_friend_pic = (CircleImageView) child
						.findViewById(R.id.iv_friend_pic);
				TextView tv_friend_name = (TextView) child
						.findViewById(R.id.tv_friend_name);
				TextView tv_friend_birthday = (TextView) child
						.findViewById(R.id.tv_friend_birthday);
				// A null or empty path shows the logo at once. Otherwise ImageLoader loads the
				// URL, and the listener falls back to the logo on failure or on a null bitmap.
				if (!TextUtils.isEmpty(bigFriends.get(i).fphoto_path))
					ImageLoader.getInstance().displayImage(bigFriends.get(i).fphoto_path,
							iv_friend_pic, new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									iv_friend_pic.setImageResource(R.drawable.logo);
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									if(TextUtils.isEmpty(imageUri)||loadedImage==null){
										iv_friend_pic.setImageResource(R.drawable.logo);
									}
									
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									
								}
							});
				else
					iv_friend_pic.setImageResource(R.drawable.logo);
				tv_friend_name.setText(bigFriends.get(i).name);
				// Example: birth_text "05-01" with day_left 3 shows "05-01|3天后"; with day_left 0
				// the second part becomes "今天".
				tv_friend_birthday.setText(bigFriends.get(i).birth_text + "|"
						+ (bigFriends.get(i).day_left == 0 ? "今天" : bigFriends.get(i).day_left + "天后"));
				// Gender "2" gets background 2; "1", null or any other value gets background 1.
				if ("1".equals(bigFriends.get(i).gender)) {
					ll_big_content
							.setBackgroundResource(R.drawable.corner_color_bg_1);
				} else if ("2".equals(bigFriends.get(i).gender)) {
					ll_big_content
							.setBackgroundResource(R.drawable.corner_color_bg_2);
				} else {
					ll_big_content
							.setBackgroundResource(R.drawable.corner_color_bg_1);
				}
				ll_big_content.setLayoutParams(pm);
				// Tapping the card reports its friend, while the gift icon reports onGiftClick
				// with no friend. The listener is checked at click time, so it may be registered
				// after binding.
				child.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (friendClickListener != null) {
							friendClickListener.onFriendClick(friendBean);
						}
					}
				});
				iv_gift_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (friendClickListener != null) {
							friendClickListener.onGiftClick();
						}
					}
				});
				BigMemorialHolder bigMemorialHolder = (BigMemorialHolder) holder;
				bigMemorialHolder.container.addView(child);
			}
			bigSectionBound = true;
			// Returns so that the big row never falls through to the other branches.
			return;
		} else if (showFindNewSection && (position == 1) && MyApplication.isActive) {
			// Marked before binding; the decoration set inside is attached only once per holder.
			findNewSectionBound = true;
			bindFindNewSection((FindNewSectionHolder) holder);
		} else if (holder instanceof SmallMemorialHolder) {
			// tab counts the section rows ahead of the small friends. Example: both sections shown
			// and active give tab 2, so position 2 maps to smallFriends index 0.
			int tab = 0;
			if (showBigSection) {
				tab++;
			}
			if (showFindNewSection && MyApplication.isActive) {
				tab++;
			}
			int index = position - tab;
			final FriendItemData friendBean = smallFriends.get(index);
			// Only the first small row shows the header; the others hide it, because recycled
			// holders keep their earlier visibility.
			if (position == tab) {
				((SmallMemorialHolder) holder).headLayout.setVisibility(View.VISIBLE);
				((SmallMemorialHolder) holder).daysLaterText.setText("10天后");
			} else {
				((SmallMemorialHolder) holder).headLayout.setVisibility(View.GONE);
			}
			// Small rows fall back to default_m_icon, not the logo the big section uses.
			if (TextUtils.isEmpty(friendBean.fphoto_path)) {
				((SmallMemorialHolder) holder).avatar.setImageResource(R.drawable.default_m_icon);
			} else {
				ImageLoader.getInstance().displayImage(friendBean.fphoto_path, ((SmallMemorialHolder) holder).avatar);
			}
			((SmallMemorialHolder) holder).nameText.setText(friendBean.name);
			((SmallMemorialHolder) holder).birthdayText.setText(friendBean.birth_text);
			((SmallMemorialHolder) holder).dayLeftText.setText(friendBean.day_left + "天");
			((SmallMemorialHolder) holder).packageLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (friendClickListener != null) {
						friendClickListener.onFriendClick(friendBean);
					}
				}
			});
		}
	}

	public void setOnFriendClickListener(
			FriendClickListener onFriendClickListener) {
		this.friendClickListener = onFriendClickListener;
	}

	private void bindFindNewSection(final FindNewSectionHolder holder) {
		// The preference is cached here so that setMemorialEntities can see the last known
		// authorization state.
		hasAuthorized = SharedPrefs.getBoolean("hasAuthorize");
		if (SharedPrefs.getBoolean("hasAuthorize")) {
			// The nested list is shown only while the row is still active and enabled; otherwise
			// only the header is hidden.
			if (MyApplication.isActive && showFindNewSection) {
				holder.headLayout.setVisibility(View.VISIBLE);
				holder.authorizeButton.setVisibility(View.GONE);
				// Each bind creates a fresh horizontal layout manager and a fresh
				// FindNewFriendAdapter over the shared memorialEntities.
				LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
				holder.friendList.setLayoutManager(manager);
				// Decorations accumulate on each call, so each holder gets one only once.
				if (!holder.spacingAdded) {
					holder.friendList.addItemDecoration(new SpacingDecoration());
					holder.spacingAdded = true;
				}
				holder.friendList.setAdapter(new FindNewFriendAdapter(context,memorialEntities));
				holder.closeLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clears the global isActive flag as well as the local flag, so every
						// check in this adapter that reads isActive now leaves out the find-new
						// row. notifyDataSetChanged then rebuilds the list without it.
						MyApplication.isActive = false;
						showFindNewSection = false;
						MemorialFriendAdapter.this.notifyDataSetChanged();
					}
				});
			} else {
				holder.headLayout.setVisibility(View.GONE);
			}

			
		} else {
			// When not authorized, only the authorize button is shown; headLayout keeps whatever
			// visibility the layout or an earlier bind gave it.
			holder.authorizeButton.setVisibility(View.VISIBLE);
			holder.authorizeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (authorizeClickListener != null) {
						authorizeClickListener.onAuthorizeClick();
					}
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		View v;
		// Type 1 uses the big-section layout, type 2 the find-new layout, and any other value the
		// small-friend layout.
		if (viewType == 1) {
			v = LayoutInflater.from(context).inflate(R.layout.item_dynamic_big_memorial, parent, false);
			viewHolder = new BigMemorialHolder(v);
		} else if (viewType == 2) {
			v = LayoutInflater.from(context).inflate(R.layout.item_dynamic_find_new, parent, false);
			viewHolder = new FindNewSectionHolder(v);
		} else {
			v = LayoutInflater.from(context).inflate(R.layout.item_dynamic_small_memorial, parent, false);
			viewHolder = new SmallMemorialHolder(v);
		}
		return viewHolder;
	}

	/**
	 * Replaces both lists and splits them on can_buy. Because the row count changes, it refreshes
	 * the whole list.
	 */
	public void setFriends(List<FriendItemData> friends) {
		bigFriends.clear();
		smallFriends.clear();
		for (FriendItemData bean : friends) {
			if (bean.can_buy) {
				bigFriends.add(bean);
			} else {
				smallFriends.add(bean);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Cloud contacts are left out; the rest fill the list the nested adapter reads.
	 */
	public void setMemorialEntities(List<ContactEntity> entities){
		memorialEntities.clear();
		for(ContactEntity entity:entities){
			if(!entity.isCloud()) memorialEntities.add(entity);
		}
		//空集合 隐藏模块
		if((memorialEntities == null || memorialEntities.size() == 0) && hasAuthorized){
			showFindNewSection = false;
		}
		notifyDataSetChanged();
		
	}

	/**
	 * Callbacks for taps on a friend (big card or small package area) and on a big card's gift
	 * icon.
	 */
	public static interface FriendClickListener {
		public void onFriendClick(FriendItemData friend);
		public void onGiftClick();
	}

	public void setAuthorizeClickListener(AuthorizeClickListener authorizeClick) {
		this.authorizeClickListener = authorizeClick;
	}

	/**
	 * Called when the find-new row's authorize button is tapped.
	 */
	public static interface AuthorizeClickListener {
		public void onAuthorizeClick();
	}

	class FindNewSectionHolder extends RecyclerView.ViewHolder {
		LinearLayout headLayout;
		FrameLayout closeLayout;
		BetterRecyclerView friendList;
		TextView authorizeButton;
		/**
		 * Set once SpacingDecoration has been added to friendList, so rebinding does not stack
		 * more spacing.
		 */
		boolean spacingAdded;

		public FindNewSectionHolder(View itemView) {
			super(itemView);
			headLayout = (LinearLayout) itemView.findViewById(R.id.ll_find_new_friend);
			closeLayout = (FrameLayout)itemView.findViewById(R.id.fl_close_find);
			friendList = (BetterRecyclerView) itemView.findViewById(R.id.rv_find_new_friend);
			authorizeButton = (TextView) itemView.findViewById(R.id.tv_btn_authorize);
		}

	}

	class BigMemorialHolder extends RecyclerView.ViewHolder {
		LinearLayout container;

		public BigMemorialHolder(View itemView) {
			super(itemView);
			container = (LinearLayout) itemView.findViewById(R.id.ll_big_memorial);
		}

	}

	class SmallMemorialHolder extends RecyclerView.ViewHolder {
		LinearLayout headLayout;
		TextView daysLaterText;
		ImageView avatar;
		TextView nameText;
		TextView birthdayText;
		TextView dayLeftText;
		LinearLayout packageLayout;

		public SmallMemorialHolder(View itemView) {
			super(itemView);
			headLayout = (LinearLayout) itemView.findViewById(R.id.ll_small_head);
			daysLaterText = (TextView) itemView.findViewById(R.id.tv_days_later);
			avatar = (ImageView) itemView.findViewById(R.id.iv_friend_pic);
			nameText = (TextView) itemView.findViewById(R.id.tv_friend_name);
			birthdayText = (TextView) itemView.findViewById(R.id.tv_friend_birthday);
			dayLeftText = (TextView) itemView.findViewById(R.id.tv_friend_day_left);
			packageLayout = (LinearLayout) itemView.findViewById(R.id.ll_friend_package);
		}

	}
	
	/**
	 * Gives every item in the nested list fixed spacing: 18dp on the left and right, 40dp on top
	 * and 36dp at the bottom, read from resources on each call.
	 */
	class SpacingDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);

			outRect.left = (int) context.getResources().getDimension(R.dimen.dp_18);
			outRect.right = (int) context.getResources().getDimension(R.dimen.dp_18);
			outRect.top = (int) context.getResources().getDimension(R.dimen.dp_40);
			outRect.bottom = (int) context.getResources().getDimension(R.dimen.dp_36);
		}
	}
}
