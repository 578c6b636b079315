/*
 * Binds cackeItemData entries from the inherited list into recycled product rows. Each row shows
 * the title, brand, price, market price and a description made from the brand and the
 * recommendation reason, plus an optional flag badge. Images are loaded through Universal Image
 * Loader: a main image, the badge icon and an optional tag image. ViewHolder keeps a row's child
 * views and is stored as the row's tag, so every field must be set on each call.
 */
package com.syvenex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.product.cackeItemData;
import com.ralririo.utils.AsyncImageLoader;
import com.fenvatix.ui.MyView.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CakeItemAdapter extends BaseListAdapter<cackeItemData, ListView> {

    AsyncImageLoader imageHelper;
    /**
     * Shared by the main image and the flag icon: a placeholder drawable while loading, for an
     * empty URI and on failure, memory and disk caching, corners rounded with radius 5, and
     * RGB_565 bitmaps (two bytes per pixel).
     */
    DisplayImageOptions displayOptions =  new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultplace)
            .showImageForEmptyUri(R.drawable.defaultplace)
            .showImageOnFail(R.drawable.defaultplace).cacheInMemory().cacheOnDisc()
            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5)).bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * The list and context go to BaseListAdapter; getView reads them back through the inherited
     * list and context fields.
     */
    public CakeItemAdapter(List<cackeItemData> list, Context context) {
        super(context, list);
        imageHelper = AsyncImageLoader.getInstance(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when a row is first inflated. A recycled row reuses its
        // holder, so every view below is overwritten or hidden, or it would still show an earlier
        // item's data.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_home1, null);
            holder = new ViewHolder();
            holder.productNameView = (TextView) convertView
                    .findViewById(R.id.tv_item_home_pname);
            holder.brandView = (TextView) convertView
                    .findViewById(R.id.tv_item_home_brand);
            holder.priceView = (TextView) convertView
                    .findViewById(R.id.tv_item_home_price);
            holder.marketPriceView = (TextView) convertView.findViewById(R.id.tv_item_price_m);
            holder.descView = (TextView) convertView
                    .findViewById(R.id.tv_item_home_desc);
            holder.imageView = (MyImageView) convertView
                    .findViewById(R.id.iv_item_home_img);
            holder.tagImageView = (MyImageView) convertView
                    .findViewById(R.id.iv_item_home_tag);

            holder.flagLayout = convertView.findViewById(R.id.flag_rl);
            holder.flagImageView = (ImageView) convertView.findViewById(R.id.flag_iv);
            holder.flagTextView = (TextView) convertView.findViewById(R.id.flag_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.productNameView.setText(list.get(position).title);
        holder.brandView.setText(list.get(position).brand_name);
        holder.priceView.setText(list.get(position).price);
        holder.marketPriceView.setText(list.get(position).market_price);
        String name = list.get(position).brand_name;
        // An empty or null reason clears the text. Otherwise brand "A" with reason "fresh" gives
        // "A | fresh".
        if (TextUtils.isEmpty(list.get(position).recommend_reason)) {
            holder.descView.setText("");
        } else {
            holder.descView.setText((name + " " + "|" + " "
                    + list.get(position).recommend_reason));
        }
        // The badge layout appears only when flagdata is present; otherwise the whole layout is
        // hidden, so a recycled row loses the previous badge.
        if (null != (list.get(position).flagdata)) {
            holder.flagTextView.setText(list.get(position).flagdata.list_flag);
            ImageLoader.getInstance().displayImage(list.get(position).flagdata.small_image_path, holder.flagImageView, displayOptions);
            holder.flagLayout.setVisibility(View.VISIBLE);
        } else {
            holder.flagLayout.setVisibility(View.GONE);
        }
        // This call uses displayOptions, so the placeholder stands in while the new image loads.
        ImageLoader.getInstance().displayImage(list.get(position).image_path, holder.imageView, displayOptions);
        // tagImageView is cleared when flag_path is null, so a recycled row does not keep the previous tag.
        if (list.get(position).flag_path != null) {
            // No options are passed, so the tag image loads with the loader's default settings and
            // no placeholder.
            ImageLoader.getInstance().displayImage(list.get(position).flag_path, holder.tagImageView);
        } else {
            // The pending load is cancelled before clearing, so an earlier item's request cannot
            // fill the view after it has been emptied.
            ImageLoader.getInstance().cancelDisplayTask(holder.tagImageView);
            holder.tagImageView.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Holds one row's child views, looked up once when the row is inflated.
     */
    public class ViewHolder {
        public TextView productNameView;
        public TextView brandView;
        public TextView priceView;
        public TextView marketPriceView;
        public TextView descView;
        public MyImageView imageView;
        public MyImageView tagImageView;

        public View flagLayout;
        public ImageView flagImageView;
        public TextView flagTextView;

    }

}
