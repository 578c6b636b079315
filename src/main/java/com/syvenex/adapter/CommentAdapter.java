/*
 * Shows product comments in recycled rows. Each row has the user, spec, date, text, the raw score
 * and a rating bar fed the rounded score clamped to 0..5. A reply block appears only when a reply
 * exists, and up to five square thumbnails are sized from the screen width. Tapping the thumbnail
 * strip builds a new ImageView for each image URL, with one character of the URL changed, and
 * opens a CommentPictureWindow centred over the activity's content view. The click path casts the
 * context to Activity, so the adapter must be built with one.
 */
package com.syvenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privino.cake.R;
import com.syvenex.main.CommentPictureWindow;
import com.ralririo.productCommon.CommontItemData;
import com.ralririo.utils.AsyncImageLoader;
import com.fenvatix.util.DensityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private List<CommontItemData> items;
    private Context context;
    AsyncImageLoader imageHelper;
    private int itemWidth;
    /**
     * Memory and disk caching and corners rounded with radius 5; no placeholder images are set for
     * the thumbnails.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory().cacheOnDisc()
            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5)).build();


    public CommentAdapter(List<CommontItemData> list, Context context) {
        this.items = list;
        this.context = context;
        int pading = DensityUtils.dpToPxFromContext(15.0F, context);
        int pading3 = DensityUtils.dpToPxFromContext(3.0F, context);
        // Five square thumbnails share the width left after 15dp padding on each side and four 3dp
        // gaps. For example, with screen width 1080, pading 45 and pading3 9: (1080 - 90 - 36) / 5 =
        // 190, since integer division drops the .8.
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - pading * 2 - pading3 * 4) / 5;
        imageHelper = AsyncImageLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Same holder pattern as the other list rows: views are looked up once per inflated row,
        // and every field below is reset for each position.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.commoncake_item, null);
            holder = new ViewHolder();

            holder.allView = convertView.findViewById(R.id.quanbu);
            holder.userNameView = (TextView) convertView
                    .findViewById(R.id.username);
            holder.specView = (TextView) convertView.findViewById(R.id.spec);
            holder.createdAtView = (TextView) convertView
                    .findViewById(R.id.created_at);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.content);
            holder.commentLayout = (RelativeLayout) convertView
                    .findViewById(R.id.ll_comment);
            holder.replyView = (TextView) convertView
                    .findViewById(R.id.tv_comment_reply);
            /* 图片布局 */
            holder.imagesLayout = convertView.findViewById(R.id.content_imgs);
            holder.photo1View = (ImageView) convertView
                    .findViewById(R.id.content_imgs1);
            holder.photo2View = (ImageView) convertView
                    .findViewById(R.id.content_imgs2);
            holder.photo3View = (ImageView) convertView
                    .findViewById(R.id.content_imgs3);
            holder.photo4View = (ImageView) convertView
                    .findViewById(R.id.content_imgs4);
            holder.photo5View = (ImageView) convertView
                    .findViewById(R.id.content_imgs5);

            holder.gradeView = (TextView) convertView.findViewById(R.id.grade);
            holder.ratingBar = (RatingBar) convertView
                    .findViewById(R.id.rating_bar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For example, "4.6" rounds to 5, "7" is clamped to 5 and "-1" becomes 0. An empty or null
        // score gives a rating of 0, and a score that is not a number makes parseFloat throw
        // NumberFormatException.
        int star = 0;
        if (!TextUtils.isEmpty(items.get(position).score)) {
            float star_ft = Float.parseFloat(items.get(position).score);
            star = Math.round(star_ft);
            if (star > 5) {
                star = 5;
            } else if (star < 0) {
                star = 0;
            }
            holder.ratingBar.setRating(star);
        } else {
            holder.ratingBar.setRating(0f);
        }
        holder.userNameView.setText(items.get(position).username);
        holder.specView.setText(items.get(position).spec);
        holder.createdAtView.setText(items.get(position).created_at);
        holder.contentView.setText(items.get(position).content);
        // The grade text shows the score string as given, without rounding or clamping.
        holder.gradeView.setText(items.get(position).score);
        // The reply block is shown only for a non-empty reply and hidden otherwise, so a recycled
        // row cannot keep an old reply.
        if (!TextUtils.isEmpty(items.get(position).reply)) {
            holder.commentLayout.setVisibility(View.VISIBLE);
            holder.replyView.setText(items.get(position).reply);
        } else {
            holder.commentLayout.setVisibility(View.GONE);
        }
        // The layout params object of each thumbnail is changed in place, making every thumbnail
        // an itemWidth-by-itemWidth square.
        ViewGroup.LayoutParams params = holder.photo1View.getLayoutParams();
        params.width = itemWidth;
        params.height = itemWidth;
        params = holder.photo2View.getLayoutParams();
        params.width = itemWidth;
        params.height = itemWidth;
        params = holder.photo3View.getLayoutParams();
        params.width = itemWidth;
        params.height = itemWidth;
        params = holder.photo4View.getLayoutParams();
        params.width = itemWidth;
        params.height = itemWidth;
        params = holder.photo5View.getLayoutParams();
        params.width = itemWidth;
        params.height = itemWidth;
        // All five thumbnails are hidden first, so a recycled row shows only as many as the
        // current comment has.
        holder.photo1View.setVisibility(View.GONE);
        holder.photo2View.setVisibility(View.GONE);
        holder.photo3View.setVisibility(View.GONE);
        holder.photo4View.setVisibility(View.GONE);
        holder.photo5View.setVisibility(View.GONE);
		/* 图片 */
        if (items.get(position).image_ids != null) {
            for (int i = 0; i < items.get(position).arrayList.size(); i++) {
                if (i == 0) {
                    ImageLoader.getInstance().displayImage(items.get(position).arrayList.get(i), holder.photo1View, displayOptions);
                    holder.photo1View.setVisibility(View.VISIBLE);
                } else if (1 == i) {
                    ImageLoader.getInstance().displayImage(items.get(position).arrayList.get(i), holder.photo2View, displayOptions);
                    holder.photo2View.setVisibility(View.VISIBLE);
                } else if (2 == i) {
                    ImageLoader.getInstance().displayImage(items.get(position).arrayList.get(i), holder.photo3View, displayOptions);
                    holder.photo3View.setVisibility(View.VISIBLE);
                } else if (3 == i) {
                    ImageLoader.getInstance().displayImage(items.get(position).arrayList.get(i), holder.photo4View, displayOptions);
                    holder.photo4View.setVisibility(View.VISIBLE);
                } else if (4 == i) {
                    ImageLoader.getInstance().displayImage(items.get(position).arrayList.get(i), holder.photo5View, displayOptions);
                    holder.photo5View.setVisibility(View.VISIBLE);
                }
            }
            // The comment is stored as the strip's tag, so the listener reads the data from the
            // clicked view rather than from a captured position.
            holder.imagesLayout.setTag(items.get(position));
            holder.imagesLayout.setOnClickListener(new 	android.view.View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    CommontItemData data = (CommontItemData) v.getTag();
                    ArrayList<String> imgurs = data.arrayList;
                    // A null or empty URL list returns without opening the window.
                    if (imgurs != null && imgurs.size() > 0) {
                        // photoViews is replaced on each click, so it holds only the views for the
                        // latest window.
                        photoViews = new ArrayList<ImageView>();
                        for (int i = 0; i < imgurs.size(); i++) {

                            String photoUrl = imgurs.get(i);
                            // Entries that are exactly one space are skipped.
                            if (!" ".equals(photoUrl)) {
                                ImageView imageView = new ImageView(context);
                                // The character five places from the end is replaced with 'm'; for
                                // example "photo_s.jpg" (11 characters) changes index 6 and
                                // becomes "photo_m.jpg". A URL shorter than five characters throws
                                // ArrayIndexOutOfBoundsException.
                                char[] ch = photoUrl.toCharArray();
                                ch[photoUrl.length() - 5] = 'm';
                                String valueOf = String.valueOf(ch);
                                ImageLoader.getInstance().displayImage(valueOf, imageView);
                                photoViews.add(imageView);
                            }
                        }
                    } else {
                        return;
                    }
                    // The window is anchored on the activity's android.R.id.content view, centred
                    // with no offset; a context that is not an Activity throws ClassCastException
                    // here.
                    CommentPictureWindow commentWindow = new CommentPictureWindow((Activity) context, null, photoViews);

                    LayoutInflater systemService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    commentWindow.showAtLocation((View) ((Activity) context).findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

                }
            });

        } else {
            // With no images, the tag and listener are cleared, so a recycled row cannot open the
            // previous comment's pictures.
            holder.imagesLayout.setTag(null);
            holder.imagesLayout.setOnClickListener(null);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView userNameView;
        public TextView specView;
        public TextView createdAtView;
        public TextView contentView;
        public TextView gradeView;
        public ImageView photo1View;
        public ImageView photo2View;
        public ImageView photo3View;
        public ImageView photo4View;
        public ImageView photo5View;
        public RatingBar ratingBar;
        public RelativeLayout commentLayout;
        public TextView replyView;
        public View imagesLayout;
        public View allView;
    }

    /**
     * Written by each click on a thumbnail strip and handed to the window it opens.
     */
    private List<ImageView> photoViews;

}
