/*
 * Binds the products of one cart group into the inner list of a CartAdapter row and turns taps on
 * them into cart actions on the owning CartFragment. The outer adapter supplies the rule id and
 * items through setData, the edit flag and the joined spec string before the list is drawn. Each
 * bind copies spec id, quantity, product id, title and category id onto the clickable views as
 * tags, and the shared onClick and onLongClick handlers read them back instead of using positions.
 * The selector's state comes from the fragment's isSpecChecked, and toggling it goes through
 * addRuleId and addCheckedSpecId or their remove counterparts, then a price update and a refresh.
 */
package com.ralririo.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privino.cake.AppPrefs;
import com.privino.cake.R;
import com.syvenex.common.CommFragmentActivityOld;
import com.syvenex.productInfo.ProductInfoActivity;
import com.ralririo.data.CartItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class CartProductAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener
{
    private Activity activity;
    private CartFragment fragment;
	private LayoutInflater inflater;
	/**
	 * ruleId is the group's rule id, tagged on every selector so toggling one spec can register it
	 * under that rule.
	 */
	private String specs, ruleId;
	private ArrayList<CartItem> products;
    private boolean editMode = false;
   
   
	/**
	 * Every product image shows one placeholder while loading, for an empty path and on failure,
	 * is cached in memory and on disk, and is drawn with corners rounded by 5 pixels.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.defaultplace)
    .showImageForEmptyUri(R.drawable.defaultplace)
    .showImageOnFail(R.drawable.defaultplace)
    .cacheInMemory().cacheOnDisc().displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5)).build();
	
	/**
	 * Needs an attached fragment, since the activity and inflater are taken from it immediately.
	 */
	public CartProductAdapter(CartFragment act)
    {
        this.fragment = act;
        this.activity = fragment.getActivity();
        this.inflater = activity.getLayoutInflater();
    }
	/**
	 * Keeps the list by reference; getCartProduct and getCount read it directly.
	 */
	public void setData(String ruleId, ArrayList<CartItem> items)
    {
        this.products = items;
        this.ruleId = ruleId;
    }
	/**
	 * Chooses, on the next bind, between the quantity stepper and the read-only count on each row.
	 */
	public void setEditMode(boolean b)
    {
    	this.editMode = b;
    }
	public void setSpecs(String specs)
    {
        this.specs = specs;
    }
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
	    ProductHolder holder;
        // Inflates and looks up views only for new rows; recycled rows reuse the holder kept in
        // the root tag.
        if (convertView == null)
        {
            holder = new ProductHolder();
            convertView = inflater.inflate(R.layout.item_cart_product, null);
            holder.selector = (ImageView)convertView.findViewById(R.id.iv_item_cart_selector_p);
            holder.image = (ImageView)convertView.findViewById(R.id.iv_item_cart_product);
            holder.name = (TextView)convertView.findViewById(R.id.tv_item_cart_pname);
            holder.spec = (TextView)convertView.findViewById(R.id.tv_item_cart_spec);
            holder.price = (TextView)convertView.findViewById(R.id.tv_item_cart_price);
            holder.quantity = (TextView)convertView.findViewById(R.id.tv_item_cart_quantity);
            holder.stock = (TextView)convertView.findViewById(R.id.tv_item_cart_stock);
            holder.promotion = (TextView)convertView.findViewById(R.id.tv_item_cart_promotion);
            holder.minus = (Button)convertView.findViewById(R.id.btn_item_cart_minus);
            holder.plus = (Button)convertView.findViewById(R.id.btn_item_cart_plus);
            holder.descGroup = convertView.findViewById(R.id.lay_item_cart_desc_group);
            holder.promotionLayout = convertView.findViewById(R.id.lay_item_cart_promotion);
            //添加编辑太时点击改变数量的页面
            holder.changeNumLayout = (RelativeLayout)convertView.findViewById(R.id.rl_change_food_num);
            holder.chooseNum = (TextView)convertView.findViewById(R.id.tv_choose_food_num);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ProductHolder)convertView.getTag();
        }
        CartItem p = getCartProduct(position);
        holder.name.setText(p.getProductTitle());
        holder.quantity.setText(p.getQuantity()+"");
        //编辑状态与不可编辑状态
        holder.chooseNum.setText("x" + p.getQuantity());
        if (editMode){
        	holder.changeNumLayout.setVisibility(View.VISIBLE);
        	holder.chooseNum.setVisibility(View.GONE);
        }else{
        	holder.changeNumLayout.setVisibility(View.GONE);
        	holder.chooseNum.setVisibility(View.VISIBLE);
        	
        }
        holder.stock.setText(p.getSpecStockStatus());
        holder.spec.setText(activity.getString(R.string.ui_cart_spec, p.getSpecName()));
        // Price goes through a string resource that adds the money symbol.
        holder.price.setText(activity.getString(R.string.ui_common_money_symbols, p.getPrice()));
        if (fragment.isSpecChecked(p.getSpecId()))
        {
            holder.selector.setSelected(true);
        }
        else
        {
            holder.selector.setSelected(false);
        }
        
        // Minus is disabled at quantity 1 or below, so an enabled minus never sends less than 1.
        if (p.getQuantity() <= 1)
        {
        	holder.minus.setEnabled(false);
        }
        else
        {
        	holder.minus.setEnabled(true);
        }

        // The promotion row shows only for a non-null flag with non-empty text, and is hidden
        // otherwise so recycled rows do not keep an old label.
        if (p.getFlag() != null && !TextUtils.isEmpty(p.getFlag().getProductFlag()))
        {
        	holder.promotionLayout.setVisibility(TextView.VISIBLE);
        	holder.promotion.setText(p.getFlag().getProductFlag());
        }
        else
        {
        	holder.promotionLayout.setVisibility(View.GONE);
        }
        // Tags are set again on every bind because a recycled row still holds the previous
        // product's values. Minus and plus carry the quantity shown now, so a shown 3 makes
        // onClick send 2 or 4.
        holder.selector.setTag(R.id.item_tag_a, p.getSpecId());
        holder.selector.setTag(R.id.item_tag_b, ruleId);
        holder.minus.setTag(R.id.item_tag_a, p.getSpecId());
        holder.minus.setTag(R.id.item_tag_b, p.getQuantity());
        holder.plus.setTag(R.id.item_tag_a, p.getSpecId());
        holder.plus.setTag(R.id.item_tag_b, p.getQuantity());
        
        // Image, name and description group carry the same three tags, so a tap on any of them
        // opens the same product page.
        holder.image.setTag(R.id.item_tag_b, p.getProductId());
        holder.image.setTag(R.id.item_tag_c, p.getProductTitle());
        holder.image.setTag(R.id.item_tag_d, p.getCatId());
        
        holder.name.setTag(R.id.item_tag_b, p.getProductId());
        holder.name.setTag(R.id.item_tag_c, p.getProductTitle());
        holder.name.setTag(R.id.item_tag_d, p.getCatId());
        
        holder.descGroup.setTag(R.id.item_tag_b, p.getProductId());
        holder.descGroup.setTag(R.id.item_tag_c, p.getProductTitle());
        holder.descGroup.setTag(R.id.item_tag_d, p.getCatId());
        
        // The spec id on the row root is what onLongClick reads to know which item to delete.
        convertView.setTag(R.id.item_tag_a, p.getSpecId());
        holder.selector.setOnClickListener(this);
        holder.minus.setOnClickListener(this);
        holder.plus.setOnClickListener(this);
        holder.image.setOnClickListener(this);
        holder.name.setOnClickListener(this);
        holder.descGroup.setOnClickListener(this);
        convertView.setOnLongClickListener(this);
        // The image is loaded asynchronously into the holder's view with the shared options above.
        ImageLoader.getInstance().displayImage(p.getImagePath(), holder.image, imageOptions);
        
        return convertView;
    }
	
	 /**
	  * Caches one product row's child views so recycled rows skip findViewById.
	  */
	 class ProductHolder
	 {
	    ImageView selector;
	    ImageView image;
	    TextView name;
	    TextView spec;
	    TextView price;
	    TextView quantity;
	    TextView stock;
	    TextView promotion;
	    Button minus;
	    Button plus;
	    View descGroup;
	    View promotionLayout;
	    RelativeLayout changeNumLayout;
	    TextView chooseNum;
    }
	
	/**
	 * No bounds check; the index must be below getCount.
	 */
	public CartItem getCartProduct(int index)
	{
		return products.get(index);
	}
	@Override
    public Object getItem(int position)
    {
        return getCartProduct(position);
    }
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    @Override
    public int getCount()
    {
        int count = 0;
        if (products != null)
        {
            count = products.size();
        }
        return count;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_item_cart_selector_p:
            {
                String meid = (String)v.getTag(R.id.item_tag_a);
                String ruid = (String)v.getTag(R.id.item_tag_b);
                // The branch follows the selector's state before the tap, and each branch then
                // flips it.
                if (!v.isSelected())
                {
                	v.setSelected(v.isSelected() ? false : true);
                    // addRuleId returns the int id that addCheckedSpecId needs, so it runs first;
                    // removal clears the spec before the rule.
                    int ruleId = fragment.addRuleId(ruid);
                    fragment.addCheckedSpecId(ruleId, meid);
                }
                else
                {
                	v.setSelected(v.isSelected() ? false : true);
                    fragment.removeCheckedSpecId(meid);
                    fragment.removeRuleId(ruid);
                }
                fragment.updateTotalPrice();
                 // The fragment is asked to refresh instead of notifying only this adapter,
                 // because CartAdapter.getView computes the group's total and select-all state
                 // from the checked set.
                 fragment.refreshAdapter();
                break;
            }
            case R.id.btn_item_cart_minus:
            {
                String meid = (String)v.getTag(R.id.item_tag_a);
                // The cast expects the Integer tag set in getView; the fragment receives the count
                // one below the one shown.
                int quantity = (Integer)v.getTag(R.id.item_tag_b);
                quantity--;
                fragment.updateQuantity(meid, quantity);
                MobclickAgent.onEvent(activity, "click_cart_minus");
                break;
            }
            case R.id.btn_item_cart_plus:
            {
                String meid = (String)v.getTag(R.id.item_tag_a);
                // Same as minus, one above the shown count; no upper limit is checked here.
                int quantity = (Integer)v.getTag(R.id.item_tag_b);
                quantity++;
                fragment.updateQuantity(meid, quantity);
                MobclickAgent.onEvent(activity, "click_cart_plus");
                break;
            }
            case R.id.iv_item_cart_product:
            case R.id.tv_item_cart_pname:
            case R.id.lay_item_cart_desc_group:
            {

                String pId = (String)v.getTag(R.id.item_tag_b);
                String pName = (String)v.getTag(R.id.item_tag_c);
                String pClassId = (String)v.getTag(R.id.item_tag_d);
                // Category id "2" launches one product screen, and any other value launches
                // ProductInfoActivity.
                if (pClassId.equals("2")) {
                    CommFragmentActivityOld.startProductInfoBread(activity, pId, pName,
                            null, 100, 500);
                } else {
                	ProductInfoActivity.launch(activity, pId, pName, "甜品");
                }
                try {

                    // The record holds a query-style string of URL-encoded product and user ids,
                    // the title and a timestamp in whole seconds, so 1234567890123 ms is stored as
                    // "1234567890".
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("event_id", "cart_product");
                    map.put("event_params",
                            "product_id=" + (TextUtils.isEmpty(pId) ? ""
                                    : URLEncoder.encode(pId, "UTF-8"))
                                    + "&user_id="
                                    + (TextUtils.isEmpty("AppConfig.getConfig(ct).getUid()") ? ""
                                    : URLEncoder.encode( AppPrefs.getInstance(activity).getUid(), "UTF-8")));
                    map.put("um_title", pName);
                    map.put("timestamp",
                            String.valueOf(System.currentTimeMillis() / 1000));
                    AppPrefs.addRecord(map);

                } catch (UnsupportedEncodingException e) {

                }
                break;
            }
        }
    }
    /**
     * Reads the spec id from the row root and asks for confirmation in a dialog that back or
     * outside taps cannot dismiss; only confirm calls deleteItem. Returning true consumes the long
     * press, so no click fires after it.
     */
    @Override
    public boolean onLongClick(View v) {
    	final String specId = (String)v.getTag(R.id.item_tag_a);
    	AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    	dialog.setTitle("温馨提示");
    	dialog.setMessage("您确定要删除吗？");
    	dialog.setCancelable(false);
    	dialog.setNegativeButton(R.string.ui_common_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
    	dialog.setPositiveButton(R.string.ui_common_confirm, new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fragment.deleteItem(specId);
			}

		});
    	dialog.show();
		return true;
    }
}
