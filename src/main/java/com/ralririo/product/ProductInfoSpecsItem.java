/*
 * Represents one purchasable variant of a product, filled from an API response by the static
 * parser and passed between Android components as a Parcelable. The parser sets only the
 * server-side fields. buyNums, image_path, cakename, can_ship and can_take stay at their defaults
 * there and get their values from other code or from a parcel. toSpec converts the item into a
 * Product.ProductSpec, and getPhotoUrl exposes image_path to the base item type.
 */
package com.ralririo.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralririo.base.BaseItemData;
import com.ralririo.data.Product;
import com.fenvatix.common.json.ApiResponse;

public class ProductInfoSpecsItem extends BaseItemData implements Parcelable
{
	public final String TAG = "com.ralririo.product.ProductInfoSpecs";

	public String cakename;
	public int buyNums;
	public String id;
	public String product_id;
	public String name;
	public String description;
	public String market_price;// 市场价
	public String price;// 当前价格
	public String gift;// 赠品描述
	public String promotion_tag;
	public String promotion_start_at;
	public String promotion_end_at;
	public String promotion_params;
	public String promotion_type;
	public String promotion_id; // 促销活动 id
	public String stock_status; // 库存
	public String image_path;
	public int can_buy;// 是否支持购买 1=支持 0= 不支持

	/**
	 * Neither the parser nor readFromParcel assigns this field, so every new instance starts with
	 * false.
	 */
	public boolean isCheck;
	public boolean can_ship;
	public boolean can_take;

	public ProductInfoSpecsItem()
	{

	}

	/**
	 * Returns null for a null response. can_buy is read as a long and narrowed to int. toSpec
	 * treats only 1 as buyable, so 2 or -1 count as not buyable there.
	 */
	public static ProductInfoSpecsItem parser(ApiResponse object)
	{
		if (object == null)
		{
			return null;
		}

		ProductInfoSpecsItem data = new ProductInfoSpecsItem();
		data.id = object.getString("id");
		data.product_id = object.getString("product_id");
		data.name = object.getString("name");
		data.description = object.getString("description");
		data.market_price = object.getString("market_price");// 市场价
		data.price = object.getString("price");// 当前价格
		data.gift = object.getString("gift");// 赠品描述
		data.promotion_tag = object.getString("promotion_tag");
		data.promotion_start_at = object.getString("promotion_start_at");
		data.promotion_end_at = object.getString("promotion_end_at");
		data.promotion_params = object.getString("promotion_params");
		data.promotion_type = object.getString("promotion_type");
		data.promotion_id = object.getString("promotion_id");
		data.stock_status = object.getString("stock_status");
		data.can_buy = (int) object.getLong("can_buy");
		return data;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{

		// Parcel layout: two ints, seventeen strings, then two ints for the booleans.
		// promotion_tag fills both the eighth and the seventeenth string slot, and readFromParcel
		// reads both slots. Dropping either slot on only one side would shift every field after
		// it.
		dest.writeInt(buyNums);
		dest.writeInt(can_buy);
		dest.writeString(id);
		dest.writeString(product_id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(market_price);
		dest.writeString(price);
		dest.writeString(gift);
		dest.writeString(promotion_tag);
		dest.writeString(promotion_start_at);
		dest.writeString(promotion_end_at);
		dest.writeString(promotion_params);
		dest.writeString(promotion_type);
		dest.writeString(promotion_id);
		dest.writeString(stock_status);
		dest.writeString(image_path);
		dest.writeString(cakename);
		dest.writeString(promotion_tag);
		// Booleans travel as ints: true is written as 1 and false as 0, and the reader maps only 1
		// back to true.
		dest.writeInt(can_ship ? 1 : 0);
		dest.writeInt(can_take ? 1 : 0);
	}

	public static final Parcelable.Creator<ProductInfoSpecsItem> CREATOR = new Parcelable.Creator<ProductInfoSpecsItem>()
	{
		@Override
		public ProductInfoSpecsItem createFromParcel(Parcel in)
		{

			return readFromParcel(in);

		}

		@Override
		public ProductInfoSpecsItem[] newArray(int size)
		{

			return allocateArray(size);
		}

		private ProductInfoSpecsItem readFromParcel(Parcel source)
		{

			ProductInfoSpecsItem data = new ProductInfoSpecsItem();
			// Mirrors writeToParcel step for step, starting with the two leading ints, buyNums and
			// then can_buy.
			data.buyNums = source.readInt();
			data.can_buy = source.readInt();
			data.id = source.readString();
			data.product_id = source.readString();
			data.name = source.readString();
			data.description = source.readString();
			data.market_price = source.readString();// 市场价
			data.price = source.readString();// 当前价格
			data.gift = source.readString();// 赠品描述
			data.promotion_tag = source.readString();
			data.promotion_start_at = source.readString();
			data.promotion_end_at = source.readString();
			data.promotion_params = source.readString();
			data.promotion_type = source.readString();
			data.promotion_id = source.readString();
			data.stock_status = source.readString();
			data.image_path = source.readString();
			data.cakename = source.readString();
			// The second promotion_tag slot. Reading it keeps the cursor aligned so that can_ship
			// and can_take get their own ints. It overwrites the first read with the value stored
			// in this slot.
			data.promotion_tag = source.readString();
			data.can_ship = source.readInt() == 1;
			data.can_take = source.readInt() == 1;
			return data;
		}

		private ProductInfoSpecsItem[] allocateArray(int size)
		{
			return new ProductInfoSpecsItem[size];
		}

	};

	@Override
	public String getPhotoUrl()
	{
		return image_path;
	}

	/**
	 * Copies the id, name, product id, description and both prices into a Product.ProductSpec.
	 * can_buy becomes true only for 1, so 0 and every other number give false. Promotion, stock,
	 * gift and image fields are not carried over.
	 */
	public Product.ProductSpec toSpec()
	{
		Product.ProductSpec spec = new Product.ProductSpec();
		spec.setSpecId(id);
		spec.setName(name);
		spec.setProductId(product_id);
		spec.setDescription(description);
		spec.setPrice(price);
		spec.setMarketPrice(market_price);
		spec.setCanBuy(can_buy == 1);
		return spec;
	}
}
