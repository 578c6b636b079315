/*
 * Models one product entry from a list response, along with nested records for its specs, its flag
 * badge and a shop. The static parser copies many keyed values from an API response, builds the
 * optional flag object and a list of Specs from the "specs" array, and applies defaults such as
 * can_buy. Instances travel between Android components as a Parcelable whose writer and reader
 * share one fixed field order. Equality and hashing use id alone, so collections treat two entries
 * with the same id as one product. shopData is a separate parser for a store record holding
 * location and distance text.
 */
package com.ralririo.product;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;

public class cackeItemData extends BaseItemData implements Parcelable
{
	public final String TAG = "com.ralririo.product.cackeItemData";
	/**
	 * The parser never reads this field. It starts at 0 and changes only through other code or a
	 * parcel restore.
	 */
	public int buyNums;
	public String id;
	public String brand_id;
	public String cat_id;
	public String cake_type;
	public String image_id;
	public String image_path;
	/**
	 * Width and height stay as long and travel with writeLong/readLong, unlike the counters below,
	 * which are narrowed to int.
	 */
	public long image_width;
	public long image_height;
	public String title;
	public int view_count;
	public int comment_count;
	public int fav_count;
	public int like_count;
	public int share_count;
	public int buy_count;
	public int avg_score;
	public String top;
	public int recommend;
	public int type;
	public int status;
	public String created_at;
	public String updated_at;
	public String published_at;
	public String description;
	public String can_delivery;
	public String can_ship;
	public String ship_info;
	public String stock;
	public String market_price;
	public String price;
	public String price_status;
	public String deleted;
	public String comment_score1;
	public String comment_score3;
	public String comment_score5;
	public String promotion_buy_count;
	public String np_recommend_num;
	public String extra_data;
	public String exchange_coupon_ids;
	public String pay_way;
	public String recommend_reason;
	public String brand_name;
	/**
	 * True for any non-zero "liked" value, so 1 and 5 both give true.
	 */
	public boolean liked;
	// true when "can_buy" is missing or non-zero
	public boolean can_buy;

	public String flag_path;
	public String flag_id;
	public flag flagdata;

	/**
	 * Stays null when the response has no "specs" array, while an empty array gives an empty list.
	 * Callers must therefore check for null before reading the size.
	 */
	public ArrayList<Specs> specList;

	public cackeItemData()
	{

	}

	/**
	 * Expects a non-null response, because the first getString call is made on it directly.
	 * Counters are read as long and cut down with an int cast, so only their low 32 bits survive.
	 */
	public static cackeItemData parser(ApiResponse object)
	{

		cackeItemData data = new cackeItemData();
		data.id = object.getString("id");
		data.brand_id = object.getString("brand_id");
		data.brand_name = object.getString("brand_name");
		data.cat_id = object.getString("cat_id");
		data.cake_type = object.getString("cake_type");
		data.flag_id = object.getString("flag_id");
		data.flag_path = object.getString("flag_path");
		data.image_path = object.getString("image_path");
		data.image_width = object.getLong("image_width");
		data.image_height = object.getLong("image_height");
		data.title = object.getString("title");
		data.view_count = (int) object.getLong("view_count");
		data.comment_count = (int) object.getLong("comment_count");
		data.fav_count = (int) object.getLong("fav_count");
		data.like_count = (int) object.getLong("like_count");
		data.share_count = (int) object.getLong("share_count");
		data.buy_count = (int) object.getLong("buy_count");
		data.avg_score = (int) object.getLong("avg_score");
		data.top = object.getString("top");
		data.recommend = (int) object.getLong("recommend");
		data.type = (int) object.getLong("type");
		data.status = (int) object.getLong("status");
		data.created_at = object.getString("created_at");
		data.updated_at = object.getString("updated_at");
		data.published_at = object.getString("published_at");
		data.description = object.getString("description");
		data.can_delivery = object.getString("can_delivery");
		data.ship_info = object.getString("ship_info");
		data.stock = object.getString("stock");
		data.market_price = object.getString("market_price");
		data.price = object.getString("price");
		data.price_status = object.getString("price_status");
		data.deleted = object.getString("deleted");
		data.can_ship = object.getString("can_ship");
		data.comment_score1 = object.getString("comment_score1");
		data.comment_score3 = object.getString("comment_score3");
		data.comment_score5 = object.getString("comment_score5");
		data.promotion_buy_count = object.getString("promotion_buy_count");
		data.np_recommend_num = object.getString("np_recommend_num");
		data.extra_data = object.getString("extra_data");
		data.pay_way = object.getString("pay_way");
		data.recommend_reason = object.getString("recommend_reason");
		// flagdata is null whenever getObject yields null for "flag", because flag.parser returns
		// null for a null input.
		data.flagdata = flag.parser(object.getObject("flag"));
		data.exchange_coupon_ids = object.getString("exchange_coupon_ids");
		data.liked = object.getLong("liked") != 0;
		if (object.has("can_buy"))
		{
			// Any non-zero value counts as buyable here, so 2 gives true. Specs.parse treats the
			// same 2 as not buyable because it tests for exactly 1.
			data.can_buy = object.getLong("can_buy") == 0 ? false : true;
		}
		else
		{
			data.can_buy = true;
		}

		// Each element is cast to ApiResponse before Specs.parse, so the array must hold objects.
		// An element of another type would fail the cast and abort parsing.
		JsonArrayWrapper specArray = object.getArray("specs");
		if (specArray != null)
		{
			data.specList = new ArrayList<cackeItemData.Specs>();
			for (int i = 0; i < specArray.size(); i++)
			{
				ApiResponse tmpdata = (ApiResponse) specArray.get(i);
				Specs spec = Specs.parse(tmpdata);
				data.specList.add(spec);
			}
		}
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

		// This sequence is the parcel format that readFromParcel replays step for step. A field
		// added or moved on one side only would shift every later value. The two booleans at the
		// end go out as 1 or 0.
		dest.writeInt(buyNums);
		dest.writeString(id);
		dest.writeString(brand_id);
		dest.writeString(cat_id);
		dest.writeString(cake_type);
		dest.writeString(image_id);
		dest.writeString(image_path);
		dest.writeLong(image_width);
		dest.writeLong(image_height);
		dest.writeString(title);
		dest.writeInt(view_count);
		dest.writeInt(comment_count);
		dest.writeInt(fav_count);
		dest.writeInt(like_count);
		dest.writeInt(share_count);
		dest.writeInt(buy_count);
		dest.writeInt(avg_score);
		dest.writeString(top);
		dest.writeInt(recommend);
		dest.writeInt(type);
		dest.writeInt(status);
		dest.writeString(created_at);
		dest.writeString(updated_at);
		dest.writeString(published_at);
		dest.writeString(description);
		dest.writeString(can_delivery);
		dest.writeString(ship_info);
		dest.writeString(stock);
		dest.writeString(market_price);
		dest.writeString(price);
		dest.writeString(price_status);
		dest.writeString(deleted);
		dest.writeString(can_ship);
		dest.writeString(comment_score1);
		dest.writeString(comment_score3);
		dest.writeString(comment_score5);
		dest.writeString(promotion_buy_count);
		dest.writeString(np_recommend_num);
		dest.writeString(extra_data);
		dest.writeString(pay_way);
		dest.writeString(recommend_reason);
		dest.writeInt(liked ? 1 : 0);
		dest.writeInt(can_buy ? 1 : 0);
	}

	public static final Parcelable.Creator<cackeItemData> CREATOR = new Parcelable.Creator<cackeItemData>()
	{
		@Override
		public cackeItemData createFromParcel(Parcel in)
		{
			return readFromParcel(in);

		}

		@Override
		public cackeItemData[] newArray(int size)
		{
			return allocateArray(size);
		}

		private cackeItemData readFromParcel(Parcel source)
		{

			// Reads back in the write order. liked and can_buy become true only when the stored
			// int is 1, which matches the 1/0 encoding in writeToParcel.
			cackeItemData data = new cackeItemData();
			data.buyNums = source.readInt();
			data.id = source.readString();
			data.brand_id = source.readString();
			data.cat_id = source.readString();
			data.cake_type = source.readString();
			data.image_id = source.readString();
			data.image_path = source.readString();
			data.image_width = source.readLong();
			data.image_height = source.readLong();
			data.title = source.readString();
			data.view_count = source.readInt();
			data.comment_count = source.readInt();
			data.fav_count = source.readInt();
			data.like_count = source.readInt();
			data.share_count = source.readInt();
			data.buy_count = source.readInt();
			data.avg_score = source.readInt();
			data.top = source.readString();
			data.recommend = source.readInt();
			data.type = source.readInt();
			data.status = source.readInt();
			data.created_at = source.readString();
			data.updated_at = source.readString();
			data.published_at = source.readString();
			data.description = source.readString();
			data.can_delivery = source.readString();
			data.ship_info = source.readString();
			data.stock = source.readString();
			data.market_price = source.readString();
			data.price = source.readString();
			data.price_status = source.readString();
			data.deleted = source.readString();
			data.can_ship = source.readString();
			data.comment_score1 = source.readString();
			data.comment_score3 = source.readString();
			data.comment_score5 = source.readString();
			data.promotion_buy_count = source.readString();
			data.np_recommend_num = source.readString();
			data.extra_data = source.readString();
			data.pay_way = source.readString();
			data.recommend_reason = source.readString();
			data.liked = source.readInt() == 1;
			data.can_buy = source.readInt() == 1;
			return data;
		}

		private cackeItemData[] allocateArray(int size)
		{
			return new cackeItemData[size];
		}

	};

	@Override
	public boolean equals(Object o)
	{
		// A reference to the same object always matches before any field is compared.
		if (o == this)
		{
			return true;
		}
		if (o instanceof cackeItemData)
		{
			cackeItemData product = (cackeItemData) o;
			// Only id decides equality. TextUtils.equals also counts two null ids as equal, so an
			// item with id "12" and title A equals one with id "12" and title B.
			if (TextUtils.equals(product.id, this.id))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Derived from id alone to stay consistent with equals. A null id hashes to 0, which fits
		// the rule that two null ids are equal.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String getPhotoUrl()
	{
		return image_path;
	}

	/**
	 * Compact spec record built from each element of the product's "specs" array. It keeps text
	 * fields as received.
	 */
	public static class Specs
	{
		public String id;
		public String productId;
		public String name;
		public String desc;
		public String marketPrice;
		public String price;

		public boolean canBuy;

		public static Specs parse(ApiResponse json)
		{
			Specs specs = new Specs();

			specs.id = json.getString("id");

			specs.productId = json.getString("product_id");

			specs.name = json.getString("name");

			specs.desc = json.getString("description");

			specs.price = json.getString("price");

			specs.marketPrice = json.getString("market_price");

			// canBuy is true only when "can_buy" is exactly 1, which is stricter than the parent
			// item's non-zero rule.
			specs.canBuy = json.getLong("can_buy") == 1;

			return specs;

		}
	}

	public static class flag
	{
		public String id;
		public String image_path;
		public String list_flag;
		public String small_image_path;

		/**
		 * Returns null for a null object, which is how a product without a "flag" ends up with a
		 * null flagdata.
		 */
		public static flag parser(ApiResponse object)
		{

			if (object == null)
			{
				return null;
			}

			flag data = new flag();
			data.id = object.getString("id");
			data.image_path = object.getString("image_path");
			data.list_flag = object.getString("list_flag");
			data.small_image_path = object.getString("small_image_path");
			return data;
		}
	}

	/**
	 * Store record whose coordinates and distance are kept as text exactly as received. Nothing in
	 * this class converts them to numbers.
	 */
	public static class shopData
	{
		public String id;
		public String brand_id;
		public String name;
		public String lat;
		public String lng;
		public String distance;

		public static shopData parser(ApiResponse object)
		{
			// Returns null for a null object and otherwise copies six keyed strings.
			if (object == null)
			{
				return null;
			}
			shopData data = new shopData();

			data.id = object.getString("id");
			data.brand_id = object.getString("brand_id");
			data.name = object.getString("name");
			data.lat = object.getString("lat");
			data.lng = object.getString("lng");
			data.distance = object.getString("distance");

			return data;
		}
	}

}
