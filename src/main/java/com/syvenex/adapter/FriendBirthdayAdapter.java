/*
 * Lists friends' birthdays and anniversaries in recycled rows. Each row shows the name, a message,
 * the days left, a today or not-today hint, an age or anniversary label, and a photo. When the
 * photo path is empty, a fallback drawable is chosen by gender. Each of these views is set on
 * every call, so a reused row shows only the current friend.
 */
package com.syvenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.birthdy.CustomImageView;
import com.ralririo.friend.FriendItemData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FriendBirthdayAdapter extends BaseAdapter {
    private List<FriendItemData> friends = null;
    private Context context = null;

    public FriendBirthdayAdapter(Context mContext, List<FriendItemData> list) {
        this.friends = list;
        context = mContext;
    }

    @Override
    public int getCount() {
        return this.friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.friend_item,
                    null);
            viewHolder.userNameView = (TextView) view.findViewById(R.id.user_name);
            viewHolder.birthMessageView = (TextView) view.findViewById(R.id.birth_message);
            viewHolder.birthdayImageView = (CustomImageView) view.findViewById(R.id.birthday_img);
            viewHolder.dayLeftView = (TextView) view.findViewById(R.id.day_left);
            viewHolder.yearNumView = (TextView) view.findViewById(R.id.year_num);
            viewHolder.todayHintView = (TextView) view.findViewById(R.id.today_hint);
            viewHolder.noTodayHintView = view.findViewById(R.id.notoday_hint);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.userNameView.setText(friends.get(position).name);
        viewHolder.birthMessageView.setText(friends.get(position).birth_text);
        // Appending "" turns the number into a String, so setText shows the count itself.
        viewHolder.dayLeftView.setText(friends.get(position).day_left + "");
        // Any day_left above 0 shows the not-today hint; 0 or below shows the today hint. For
        // example, 3 gives not-today and 0 gives today.
        if (friends.get(position).day_left > 0) {
            viewHolder.noTodayHintView.setVisibility(View.VISIBLE);
            viewHolder.todayHintView.setVisibility(View.GONE);
        } else {
            viewHolder.todayHintView.setVisibility(View.VISIBLE);
            viewHolder.noTodayHintView.setVisibility(View.GONE);
        }
        // An anniversary_type of "1" is shown as a birthday, for example age 30 gives "30岁生日". The
        // hint text is set for gender "1" or "2", and any other gender clears the hint text
        // this row last held.
        if ("1".equals(friends.get(position).anniversary_type)) {
            viewHolder.yearNumView.setText(friends.get(position).age + "岁生日");
            if ("1".equals(friends.get(position).gender)) {
                viewHolder.todayHintView.setText("今天是他的生日");
            } else if ("2".equals(friends.get(position).gender)) {
                viewHolder.todayHintView.setText("今天是她的生日");
            } else {
                viewHolder.todayHintView.setText("");
            }
        } else {
            // For other types, the label comes from anniversary_age and the hint is "今天是" followed
            // by anniversary_name.
            viewHolder.yearNumView.setText(friends.get(position).anniversary_age);
            viewHolder.todayHintView.setText("今天是" + friends.get(position).anniversary_name);
        }

        // Only an empty string takes the fallback branch; a null path is not equal to "" and goes
        // to the loader.
        if (!"".equals(friends.get(position).fphoto_path)) {
            ImageLoader.getInstance().displayImage(friends.get(position).fphoto_path, viewHolder.birthdayImageView);
        } else {
            // A gender of 0 picks the memorial drawable and any other number picks the birthday
            // drawable. A null or non-numeric gender makes parseInt throw NumberFormatException.
            switch (Integer.parseInt(friends.get(position).gender)) {
                case 0:
                    viewHolder.birthdayImageView
                            .setImageResource(R.drawable.memorial_iv);
                    break;
                default:
                    viewHolder.birthdayImageView
                            .setImageResource(R.drawable.birthday_iv);
                    break;
            }
        }
        return view;
    }

    /**
     * Caches one row's child views so that recycled rows skip findViewById.
     */
    static final class ViewHolder {
        TextView userNameView;
        TextView birthMessageView;
        CustomImageView birthdayImageView;
        TextView dayLeftView;
        TextView yearNumView;
        TextView todayHintView;
        View noTodayHintView;
    }
}
