/*
 * Turns a list of ContactEntity objects into RecyclerView rows, one row per entity, each showing
 * the contact's photo and name. onCreateViewHolder inflates item_find_new through
 * createFriendHolder. onBindViewHolder casts every holder to FindNewFriendHolder before filling
 * it, so it only works with holders this adapter created. Tapping a row's add button passes that
 * contact's name and space-free number to AddBirthdayActivity.startWithNewFriend. The list given
 * to the constructor is kept as the same object, so later changes to it change both the count and
 * what gets bound.
 */
package com.ralririo.ui.memorial.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.ui.memorial.AddBirthdayActivity;
import com.ralririo.ui.memorial.ContactEntity;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FindNewFriendAdapter extends RecyclerView.Adapter {

	private Context context;
	/**
	 * The empty list is only a default; the constructor replaces it with the caller's list.
	 */
	List<ContactEntity> entities = new ArrayList<>();
	public FindNewFriendAdapter(Context context,List<ContactEntity> entities) {
		this.context = context;
		this.entities = entities;
	}

	@Override
	public int getItemCount() {
		return entities.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {

		bindFriendItem((FindNewFriendHolder) viewholder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int position) {
		return createFriendHolder(viewgroup, position);
	}

	public void bindFriendItem(FindNewFriendHolder holder, int position) {
		// position must lie between 0 and size minus 1, as getItemCount reports.
		final ContactEntity entity = entities.get(position);
		// A null photo shows the default icon, so a reused holder never keeps another contact's
		// bitmap.
		if (entity.getPhoto() == null) {
			holder.avatar.setImageResource(R.drawable.default_m_icon);
		} else {
			holder.avatar.setImageBitmap(entity.getPhoto());
		}
		holder.nameText.setText(entity.getName());
		// The listener is set again on every bind, so a recycled holder always adds the contact
		// now at this position, which the final entity captures.
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddBirthdayActivity.startWithNewFriend(context, entity.getName(), entity.getNumberNoSpace());
			}
		});
			
		
	}

	public FindNewFriendHolder createFriendHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself; parent is passed
		// only so layout params resolve.
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.item_find_new, parent, false);
		FindNewFriendHolder holder = new FindNewFriendHolder(view);
		return holder;
	}

	class FindNewFriendHolder extends RecyclerView.ViewHolder {

		CircleImageView avatar;
		ImageView addButton;
		TextView nameText;
		TextView birthdayText;
	

		public FindNewFriendHolder(View view) {
			super(view);
			avatar = (CircleImageView) view.findViewById(R.id.iv_new_f_pic);
			addButton = (ImageView) view.findViewById(R.id.iv_new_f_add);
			nameText = (TextView) view.findViewById(R.id.tv_new_f_name);
			birthdayText = (TextView) view.findViewById(R.id.tv_new_f_birthday);
			
		}

	}
	

}
