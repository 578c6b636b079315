/*
 * Builds a product option popup: the constructor inflates the cakepop layout, binds its child
 * views to public fields, fills name, size, price, quantity, promotion and flag text from the
 * passed strings or, when a string is empty, from the ProductInfo, and loads the first product
 * image. The window is set up as a full-width, content-high, focusable popup with a translucent
 * background. Within this class only the cancel icon gets a listener, and nothing here shows the
 * window.
 */
package com.syvenex.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privino.cake.R;
import com.ralririo.product.ProductInfo;
import com.ralririo.product.ProductInfoImage;
import com.ralririo.product.ProductInfoSpecsItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CakePopupWindow extends PopupWindow {
    private View contentView;
    
    /**
     * One placeholder drawable stands in while loading, for an empty URI and on failure. Bitmaps
     * are cached in memory and on disk and drawn with rounded corners of radius 5.
     */
    DisplayImageOptions  displayOptions=new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.defaultplace)
	.showImageForEmptyUri(R.drawable.defaultplace)
	.showImageOnFail(R.drawable.defaultplace)
	.cacheInMemory()
	.cacheOnDisc()
	.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(5))
	.build();

    
    /**
     * Views are assigned once in the constructor and kept in public fields, so code outside this
     * class can change their content and attach listeners.
     */
    public GridView gridView;
    public ImageView cakeSubtractAddButton;
    public ImageView productSubtractButton;
    public TextView buyNumsView;
    public TextView priceView;
    public TextView descriptionView;
    public TextView nameView;
    public TextView extraTextView;
    public ImageView cakeImage;
    public TextView seckillView;
    public RelativeLayout promptlyBuyLayout;
    public RelativeLayout addShopCartLayout;
    public LinearLayout buyShopCartLayout;
    public RelativeLayout scpPromptlyBuyLayout;
    public RelativeLayout scpAddShopCartLayout;
	public View confirmButton;
    public TextView flagView;

    /**
     * Empty strings mean "no value" for the record strings: each is compared with "" before any
     * fallback. record_postition is an index into data.specs, or -1 for none.
     */
    public CakePopupWindow(Activity context, View.OnClickListener itemsOnClick,
                           List<ProductInfoImage> images, ProductInfo data, int record_postition, String recordCakeSumPrice,
                           String number, String name_st, String recordCakeSize) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.cakepop_layout, null);
        gridView = (GridView) contentView.findViewById(R.id.mygridview);
        ImageView cancel = (ImageView) contentView.findViewById(R.id.imageView1);
        cakeSubtractAddButton = (ImageView) contentView.findViewById(R.id.cake_subtract_add);
        productSubtractButton = (ImageView) contentView.findViewById(R.id.product_subtract_button);
        buyNumsView = (TextView) contentView.findViewById(R.id.cake_buynums);
        priceView = (TextView) contentView.findViewById(R.id.cakeprice);
        descriptionView = (TextView) contentView.findViewById(R.id.description);
        nameView = (TextView) contentView.findViewById(R.id.name);
        extraTextView = (TextView)contentView.findViewById(R.id.textView4);
        cakeImage = (ImageView) contentView.findViewById(R.id.imageCake);
        seckillView = (TextView) contentView.findViewById(R.id.seckill);
        promptlyBuyLayout = (RelativeLayout) contentView.findViewById(R.id.promptlybuy);
        addShopCartLayout = (RelativeLayout) contentView.findViewById(R.id.addshopcart);  
    	buyShopCartLayout = (LinearLayout) contentView.findViewById(R.id.buy_shopcart);
        scpPromptlyBuyLayout = (RelativeLayout) contentView.findViewById(R.id.scp_promptlybuy);
        scpAddShopCartLayout = (RelativeLayout) contentView.findViewById(R.id.scp_addshopcart);
        flagView = (TextView) contentView.findViewById(R.id.flag_tv);
        
        
        // -1 hides the promotion label. Any other value must be a valid index into data.specs, and
        // the label is shown only when that spec's promotion_tag is non-empty; otherwise its
        // visibility stays as the layout sets it.
        if(-1 == record_postition){
        	seckillView.setVisibility(View.GONE);
        }else{
        	ProductInfoSpecsItem productInfoSpecsItem = data.specs.get(record_postition);
        	if(!"".equals(productInfoSpecsItem.promotion_tag)){
        		seckillView.setText(productInfoSpecsItem.promotion_tag);
        		seckillView.setVisibility(View.VISIBLE);
        	}
        }
        if(null!=data.product.flagdata){
        	flagView.setText(data.product.flagdata.productFlag);
        	flagView.setVisibility(View.VISIBLE);
        }

        if(!"".equals(name_st)){
        	 nameView.setText(name_st);
        }else{
        	nameView.setText(data.product.title);
        }
        if(!"".equals(recordCakeSize)){
        	 descriptionView.setText(recordCakeSize);
        }else{
            descriptionView.setText("");
        }
        if(!"".equals(recordCakeSumPrice)){
        	priceView.setText(recordCakeSumPrice);
        }else{
        	priceView.setText(data.product.sale_price);
        }
        // The quantity text is set only for a non-empty number. Any value other than "1", e.g.
        // "3", switches the minus button to the subtracts drawable, while "1" keeps the layout's
        // image.
        if(!"".equals(number)){
        	buyNumsView.setText(number);
        	if(!"1".equals(number)){
        		productSubtractButton.setImageResource(R.drawable.subtracts);
        	}
        }
        confirmButton = contentView.findViewById(R.id.confirm);
        
        // With no images the cake image keeps its layout content; otherwise only the first image's
        // s_path is loaded.
        if(images.size() != 0 ){
        	 ImageLoader.getInstance().displayImage(images.get(0).s_path,cakeImage,displayOptions);
        }
        
        // The cancel icon dismisses the window and also hides the three buy/cart layouts, so they
        // are hidden if the same instance is shown again.
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				promptlyBuyLayout.setVisibility(View.GONE);
                addShopCartLayout.setVisibility(View.GONE);
                buyShopCartLayout.setVisibility(View.GONE);
			}
		});
        
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // getBackground returns this ColorDrawable, whose alpha is then set to 200 of 255.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        getBackground().setAlpha(200);

    }

}
