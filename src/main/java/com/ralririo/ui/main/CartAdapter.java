/*
 * Drives the cart's outer list, where each row is one CartGroup: a rule header with a select-all
 * toggle, an embedded product list, the group total and a checkout button. getView builds a new
 * CartProductAdapter for the group on every bind and gives it the rule id, the items and the edit
 * flag. It then walks that adapter's products to sum the checked ones and to build comma-joined
 * spec, product and rule id strings. Those strings ride on the selector as tags, so onClick can
 * split them back into aligned arrays and add or remove each spec through the fragment. Checked
 * state lives in the fragment and is only read here through isSpecChecked.
 */
package com.ralririo.ui.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.data.CartGroup;
import com.ralririo.data.CartItem;
import com.ralririo.view.ListView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CartAdapter extends BaseAdapter implements android.view.View.OnClickListener
{
    private Activity activity;
    private CartFragment fragment;
	private LayoutInflater inflater;
    /**
     * Null until setItems is called, and getCount reports zero rows while it is null.
     */
    private ArrayList<CartGroup> items;
    /**
     * Copied into each child adapter on bind; when true it also disables checkout and hides the
     * group total.
     */
    private boolean editMode = false;
    
    /**
     * Takes the activity and inflater from the fragment at once, so the fragment must already be
     * attached; a null getActivity here would throw on getLayoutInflater.
     */
    public CartAdapter(CartFragment act)
    {
        this.fragment = act;
        this.activity = fragment.getActivity();
        this.inflater = activity.getLayoutInflater();
    }
    
    /**
     * Keeps the list by reference; the list only redraws after notifyDataSetChanged.
     */
    public void setItems(ArrayList<CartGroup> items)
    {
        this.items = items;
    }
    /**
     * Takes effect on the next bind, when the flag is copied into each new child adapter.
     */
    public void setEditMode(boolean b)
    {
    	this.editMode = b;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Views are looked up once per inflated row; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_cart, null);
            holder.selector = (ImageView)convertView.findViewById(R.id.iv_item_cart_selector_rule);
            holder.title = (TextView)convertView.findViewById(R.id.tv_item_cart_title);
            holder.ship = (TextView)convertView.findViewById(R.id.tv_item_cart_ship);
            holder.amount = (TextView)convertView.findViewById(R.id.tv_item_cart_amount);
            holder.moneySymbol = (TextView)convertView.findViewById(R.id.tv_item_cart_money_symbol);
            holder.submit = (Button)convertView.findViewById(R.id.btn_item_cart_submit);
            holder.list = (ListView)convertView.findViewById(R.id.lv_item_cart);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        CartGroup it = getCartItem(position);
        // A new child adapter per bind means nothing the child holds survives past this row's
        // rendering.
        CartProductAdapter adapter = new CartProductAdapter(fragment);
        adapter.setData(it.getRule().getRuleId(), it.getItems());
        adapter.setEditMode(editMode);
        //每组的总价格
        BigDecimal amount = new BigDecimal(0).setScale(2);
        // The three lists stay index-aligned, one entry per product: two products of rule r give
        // specs "s1,s2", ids "p1,p2" and rules "r,r".
        String specs = "", ids = "", rules = "";
        int checkCount = 0;
        int p_Count = adapter.getCount();
        if (p_Count > 0)
        {
            // Suppresses the separator before the first entry only.
            boolean isNeed = false;
            for (int i=0; i<p_Count; i++)
            {
                if(isNeed)
                {
                    specs += ",";
                    ids += ",";
                    rules += ",";
                }
                isNeed = true;
                CartItem p = adapter.getCartProduct(i);
                // setScale(2) without a rounding mode throws ArithmeticException for a price that
                // needs more than two decimals.
                BigDecimal price = new BigDecimal(p.getPrice()).setScale(2);
                rules += it.getRule().getRuleId();
                specs += p.getSpecId();
                ids += p.getProductId();
                // Only checked specs count: price 12.50 with quantity 3 adds 37.50, and the amount
                // starts at 0.00.
                if (fragment.isSpecChecked(p.getSpecId()))
                {
                    amount = amount.add(price.multiply(new BigDecimal(p.getQuantity())));
                    checkCount ++;
                    // Each checked product's id is also passed to the fragment with rule index -1,
                    // on every bind of this row.
                    fragment.addFavoriteProductId(-1, p.getProductId());
                }
            }
        }
        holder.title.setText(it.getRule().getCartTitle());
        holder.ship.setText(it.getRule().getRuleMsg()); 
        holder.amount.setText(amount.toString());
        holder.list.setAdapter(adapter);
        // Specs are set after the adapter is attached, then the child list is told to redraw.
        adapter.setSpecs(specs);
        adapter.notifyDataSetChanged();
        // Selected only when every product is checked; checkCount > 0 keeps an empty group
        // unselected.
        if (checkCount > 0 && checkCount == p_Count)
        {
            holder.selector.setSelected(true);
        }
        else
        {
            holder.selector.setSelected(false);
        }
        if (editMode){
        	//编辑状态该按钮不能使用
        	holder.submit.setEnabled(false);
        	holder.amount.setVisibility(View.GONE);
            holder.moneySymbol.setVisibility(View.GONE);
        }else{
        	 // Outside edit mode, checkout and the total appear only once at least one product is
        	 // checked.
        	 if (checkCount > 0)
             {
                 holder.submit.setEnabled(true);
                 holder.amount.setVisibility(TextView.VISIBLE);
                 holder.moneySymbol.setVisibility(View.VISIBLE);
             }
             else
             {
                 holder.submit.setEnabled(false);
                 holder.amount.setVisibility(TextView.GONE);
                 holder.moneySymbol.setVisibility(View.GONE);
             }
        }
       
        // Tags carry the joined lists to onClick, and the submit button carries the cart id to
        // check out.
        holder.selector.setTag(R.id.item_tag_a, specs);
        holder.selector.setTag(R.id.item_tag_b, ids);
        holder.selector.setTag(R.id.item_tag_c, rules);
        holder.submit.setTag(it.getCartId());
        holder.selector.setOnClickListener(this);
        holder.submit.setOnClickListener(this);
        return convertView;
    }
    
    /**
     * Caches a group row's child views so recycling skips findViewById.
     */
    class ViewHolder
    {
        ImageView selector;
        TextView title;
        TextView ship;
        TextView amount;
        TextView moneySymbol;
        Button submit;
        ListView list;
    }
    
    /**
     * No bounds check; the index must be below getCount.
     */
    public CartGroup getCartItem(int index)
    {
        return items.get(index);
    }
    @Override
    public Object getItem(int position)
    {
        return getCartItem(position);
    }
    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }
    @Override
    public int getCount()
    {
        // Zero for a null or empty list, otherwise the list size.
        int count = 0;
        if (items != null)
        {
            int size = items.size();
            if (size > 0)
            {
                count = size;
            }
        }
        return count;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_item_cart_selector_rule:
            {
                String specs = (String)v.getTag(R.id.item_tag_a);
                String ids = (String)v.getTag(R.id.item_tag_b);
                String rules = (String)v.getTag(R.id.item_tag_c);
                // The arrays have equal length because getView appends one entry per product to
                // each string; a group with no products splits into one empty entry each.
                String[] rule_arr = rules.split(",");
                String[] spec_arr = specs.split(",");
                String[] id_arr = ids.split(",");
                // Selecting adds only specs not already checked, while deselecting removes every
                // spec, product id and rule entry of the group.
                if (!v.isSelected())
                {
                	v.setSelected(v.isSelected() ? false : true);
                    for (int i=0; i<spec_arr.length; i++)
                    {
                        // addRuleId returns the int rule id that the two following calls need, so
                        // it must run first. Removal runs in the opposite order, clearing specs
                        // and product ids before the rule. A spec already checked keeps its one
                        // rule entry, so ruleIds stays index-aligned with checkedSpecIds.
                        if (fragment.isSpecChecked(spec_arr[i])) continue;
                        int ruleId = fragment.addRuleId(rule_arr[i]);
                        fragment.addCheckedSpecId(ruleId, spec_arr[i]);
                        fragment.addFavoriteProductId(ruleId, id_arr[i]);
                    }
                }
                else
                {
                	// Reached only when the view was selected, so this clears it.
                	v.setSelected(v.isSelected() ? false : true);
                    for (int i=0; i<spec_arr.length; i++)
                    {
                        fragment.removeCheckedSpecId(spec_arr[i]);
                        fragment.removeFavoriteProductId(id_arr[i]);
                        fragment.removeRuleId(rule_arr[i]);
                    }
                }
                // After either branch the fragment recomputes the total and the list rebinds, so
                // group totals and child selectors follow the new checked set.
                fragment.updateTotalPrice();
                notifyDataSetChanged();
                break;
            }
            case R.id.btn_item_cart_submit:
            {
                fragment.checkout((String)v.getTag());
                // Sends an analytics event after the checkout call.
                MobclickAgent.onEvent(activity, "click_cart_submit");
                break;
            }
        }
    }
}
