/*
 * Turns a product-detail API response into objects that can be passed between Android components
 * through a Parcel. ProductInfo.parser reads the top-level response and hands the nested product
 * object to productData.parser. productData.parser in turn sends its extra_data, flag and
 * promotion sub-objects to their own parsers. ProductInfo.parser also builds lists of images,
 * content images, recommendations and specs from arrays. Each class pairs writeToParcel with a
 * Parcel constructor or CREATOR that reads the values back in the same order they were written.
 * productData can also write itself back out as a JSON string, using fixed placeholder values for
 * many keys.
 */
package com.ralririo.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProductInfo implements Parcelable {
	public final String TAG=ProductInfo.class.getName();

	/**
	 * Raw cart_total text from the top level of the response; it is the last value written to and
	 * read from the parcel.
	 */
	public String cartTotal;
	public productData product;// 标题、描述、配送信息、价格
	/**
	 * Each of these lists stays null, not empty, when its array is missing or empty in the
	 * response.
	 */
	public ArrayList<ProductInfoImage> images;// 大图分享图
	public ArrayList<ProductInfoImage> contentImages;// 描述信息图片
	public ArrayList<ProductInfoSpecsItem> specs;// 规格、尺寸
	public ArrayList<ProductGuessLike> recommendList;// 猜你喜欢
	public CommitData comments;
	public ProductBrand brand;
	/**
	 * Holds the nested product object. Counts and prices stay as the strings the response gave.
	 * Image size, show_map, liked and can_buy are converted to primitives.
	 */
	public static class productData implements Parcelable{
		public String id,brand_id,//品牌 
		brand_name,//品牌name 
		cat_id,//分类
		flag_path,//标签背景图地址
		image_path,//商品分享小图地址
		top,
		title,
		description,//详细描述
		gift,//赠小礼
		ship_info,//运费文字描述
		comment_count,//评论总数
		comment_score1,//差评
		comment_score3,
		comment_score5,//好评
		like_count,//like总数
		buy_count,//购买总数
		published_at,
		status,

		market_price,//商品原价格
		sale_price,//商品售价
		sale_market_price,//商品售价原价
		discount_benifit,//优惠减免
		delivery_msg,//配送时间
		distribution_rule_id,//配送id
		
		price;
		
		public promotion_data promotion;
		public flag flagdata;
		public extra_data extra;

		public ArrayList<String> product_angle;// 产品展示的角度图
		/**
		 * Filled from getLong and narrowed with an int cast, so a value outside the int range
		 * keeps only its low 32 bits; for example 4294967297 becomes 1.
		 */
		public int image_width,image_height;
		public int show_map;
		public boolean liked,can_buy;
		
		/**
		 * Returns null for a null response. Otherwise it copies each field by key and passes the
		 * nested extra_data, flag and promotion objects to their own parsers, each of which
		 * returns null when given null.
		 */
		public static productData parser(ApiResponse object){
			if(object==null)return null;
			
			productData td=new productData();
			td.id=object.getString("id");// 产品ID
			td.brand_id=object.getString("brand_id");// 品牌ID
			td.brand_name=object.getString("brand_name");// 品牌name
			td.cat_id=object.getString("cat_id");// 分类ID
			td.flag_path=object.getString("flag_path");// 标签背景图地址
			td.image_path=object.getString("image_path");// 图片地址
			// The (int) cast narrows silently rather than throwing, so image_width, show_map and
			// image_height must fit in an int.
			td.image_width=(int)object.getLong("image_width");// 图片宽
			td.show_map=(int)object.getLong("show_map");
			td.image_height=(int)object.getLong("image_height");// 图片高
			td.top=object.getString("top");
			td.title=object.getString("title");// produce name
			td.description=object.getString("description");// 详细描述
			td.gift=object.getString("gift");// 赠小礼
			td.ship_info=object.getString("ship_info");// 运费文字描述
			td.comment_count=object.getString("comment_count");// 评论总数
			td.comment_score1=object.getString("comment_score1");// 差评
			td.comment_score3=object.getString("comment_score3");
			td.comment_score5=object.getString("comment_score5");// 好评

			td.like_count=object.getString("like_count");// like总数
			td.buy_count=object.getString("buy_count");// 购买总数
			td.published_at=object.getString("published_at");
			td.status=object.getString("status");
			
			td.market_price=object.getString("market_price");// 商品原价格
			td.delivery_msg=object.getString("delivery_msg");
			td.distribution_rule_id=object.getString("distribution_rule_id");
			
			td.sale_price=object.getString("sale_price");
			td.sale_market_price=object.getString("sale_market_price");
			td.discount_benifit=object.getString("discount_benifit");
			td.price=object.getString("price");
			
			// Any nonzero value counts as true; for example 2 gives true and 0 gives false.
			td.liked=object.getLong("liked")!=0;// 是否被收藏过
			td.can_buy=object.getLong("can_buy")!=0;// 是否能交易
			// The response key is extra_data, but the result is stored in the field named extra.
			td.extra=extra_data.parser(object.getObject("extra_data"));// 商品特征
			
			td.flagdata=flag.parser(object.getObject("flag"));
			td.promotion=promotion_data.parser(object.getObject("promotion"));
			
			// product_angle stays null when the array is missing or empty. Otherwise the toString
			// of each element is kept unless it equals the empty string, so an array holding only
			// empty strings leaves an empty but non-null list.
			JsonArrayWrapper array=object.getArray("product_angle");// 产品展示的角度图
			if(array!=null&&array.size()>0){
				td.product_angle=new ArrayList<String>();
				for(int i=0;i<array.size();i++){
					String str=array.get(i).toString();
					if(!"".equals(str)){
						td.product_angle.add(str);
					}
				}
			}
			
			return td;
		}
		/**
		 * Builds the JSON text by hand. Every value, including numbers and flags, is wrapped in
		 * quotes, and string fields go through esc so that quotes or backslashes inside them
		 * cannot break the structure.
		 */
		public String toJsonString(){
			StringBuilder sb = new StringBuilder();
			sb.append("{");
				// esc returns null for a null field, and StringBuilder appends that as the four
				// letters null, so a null id is written as "id":"null".
				sb.append("\"id\"").append(":").append("\"").append(esc(this.id)).append("\"").append(",");
				sb.append("\"title\"").append(":").append("\"").append(esc(this.title)).append("\"").append(",");
				sb.append("\"brand_id\"").append(":").append("\"").append(esc(this.brand_id)).append("\"").append(",");
				sb.append("\"brand_name\"").append(":").append("\"").append(esc(this.brand_name)).append("\"").append(",");
				sb.append("\"cat_id\"").append(":").append("\"").append(esc(this.cat_id)).append("\"").append(",");
				// cake_type, flag_id and similar keys have no backing field and are written with a
				// fixed empty string or 0.
				sb.append("\"cake_type\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"flag_id\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"flag_path\"").append(":").append("\"").append(esc(this.flag_path)).append("\"").append(",");
				sb.append("\"image_id\"").append(":").append("\"").append(0).append("\"").append(",");
				sb.append("\"image_path\"").append(":").append("\"").append(esc(this.image_path)).append("\"").append(",");
				sb.append("\"image_width\"").append(":").append("\"").append(this.image_width).append("\"").append(",");
				sb.append("\"image_height\"").append(":").append("\"").append(this.image_height).append("\"").append(",");
				sb.append("\"view_count\"").append(":").append("\"").append(0).append("\"").append(",");
				sb.append("\"comment_count\"").append(":").append("\"").append(esc(this.comment_count)).append("\"").append(",");
				sb.append("\"comment_score1\"").append(":").append("\"").append(esc(this.comment_score1)).append("\"").append(",");
				sb.append("\"comment_score3\"").append(":").append("\"").append(esc(this.comment_score3)).append("\"").append(",");
				sb.append("\"comment_score5\"").append(":").append("\"").append(esc(this.comment_score5)).append("\"").append(",");
				sb.append("\"fav_count\"").append(":").append("\"").append(0).append("\"").append(",");
				sb.append("\"like_count\"").append(":").append("\"").append(esc(this.like_count)).append("\"").append(",");
				sb.append("\"share_count\"").append(":").append("\"").append(0).append("\"").append(",");
				sb.append("\"buy_count\"").append(":").append("\"").append(esc(this.buy_count)).append("\"").append(",");
				sb.append("\"avg_score\"").append(":").append("\"").append(0).append("\"").append(",");
				// top is written as 0 when it is null or the literal text null; otherwise its
				// escaped value is written.
				sb.append("\"top\"").append(":").append("\"").append(top==null||top.equals("null")?0:esc(top)).append("\"").append(",");
				sb.append("\"recommend\"").append(":").append("\"").append(0).append("\"").append(",");
				sb.append("\"status\"").append(":").append("\"").append(esc(this.status)).append("\"").append(",");
				sb.append("\"created_at\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"updated_at\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"published_at\"").append(":").append("\"").append(esc(this.published_at)).append("\"").append(",");
				sb.append("\"description\"").append(":").append("\"").append(esc(this.description)).append("\"").append(",");
				sb.append("\"gift\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"ship_info\"").append(":").append("\"").append(esc(this.ship_info)).append("\"").append(",");
				sb.append("\"stock\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"market_price\"").append(":").append("\"").append(esc(this.market_price)).append("\"").append(",");
				sb.append("\"normal_price\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"price\"").append(":").append("\"").append(esc(this.price)).append("\"").append(",");
				sb.append("\"price_status\"").append(":").append("\"").append(0).append("\"").append(",");
				sb.append("\"extra_data\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"deleted\"").append(":").append("\"").append(0).append("\"").append(",");
				sb.append("\"set_ship_time\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"can_take\"").append(":").append("\"").append(0).append("\"").append(",");
				sb.append("\"open_from\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"open_to\"").append(":").append("\"").append("").append("\"").append(",");
				// can_ship is written as 1 whatever the product's state.
				sb.append("\"can_ship\"").append(":").append("\"").append(1).append("\"").append(",");
				sb.append("\"ship_from\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"ship_to\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"ahead_time\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"pay_way\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"latest_delivery\"").append(":").append("\"").append("").append("\"").append(",");
				sb.append("\"product_angle\"").append(":").append("\"").append("").append("\"").append(",");
				// liked is written as the quoted string 1 or 0, not as a JSON boolean.
				sb.append("\"liked\"").append(":").append("\"").append(liked?1:0).append("\"").append(",");
				// product_tags comes last with an unquoted empty array and no trailing comma, so
				// the closing brace that follows forms valid JSON.
				sb.append("\"product_tags\"").append(":").append("[]");
			
			sb.append("}");
			return sb.toString();
		}
		/**
		 * JSONObject.quote escapes the text and wraps it in double quotes; the substring drops
		 * those outer quotes. For example, a"b becomes "a\"b" and is returned as a\"b.
		 */
		private static String esc(String s){
			if(s==null)return null;
			String quoted=JSONObject.quote(s);
			return quoted.substring(1,quoted.length()-1);
		}
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.id);
			dest.writeString(this.brand_id);
			dest.writeString(this.brand_name);
			dest.writeString(this.cat_id);
			dest.writeString(this.flag_path);
			dest.writeString(this.image_path);
			dest.writeInt(this.image_width);
			dest.writeInt(this.image_height);
			dest.writeString(this.top);
			dest.writeString(this.title);
			dest.writeString(this.description);
			dest.writeString(this.gift);
			dest.writeString(this.ship_info);
			dest.writeString(this.comment_count);
			dest.writeString(this.comment_score1);
			dest.writeString(this.comment_score3);
			dest.writeString(this.comment_score5);
			dest.writeString(this.like_count);
			dest.writeString(this.buy_count);
			dest.writeString(this.published_at);
			dest.writeString(this.status);
			dest.writeString(this.market_price);
			dest.writeString(this.price);
			// The nested objects go through writeParcelable, which also records null, so a product
			// without extra, flag or promotion data reads back with those fields null.
			dest.writeParcelable(this.extra, flags);
			dest.writeParcelable(this.flagdata, flags);
			dest.writeParcelable(this.promotion, flags);
			// A null product_angle list is written as null, and createStringArrayList on the
			// reading side gives null back.
			dest.writeStringList(this.product_angle);
			dest.writeString(this.delivery_msg);
			dest.writeString(this.sale_price);
			dest.writeString(this.sale_market_price);
			dest.writeInt(this.show_map);
			dest.writeString(this.discount_benifit);
			dest.writeString(this.distribution_rule_id);
			// Booleans travel as a single byte, 1 or 0, and are turned back into booleans by
			// comparing with 0.
			dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
			dest.writeByte(this.can_buy ? (byte) 1 : (byte) 0);
		}

		public productData() {
		}

		/**
		 * Reads values in exactly the order writeToParcel wrote them.
		 */
		protected productData(Parcel in) {
			this.id = in.readString();
			this.brand_id = in.readString();
			this.brand_name = in.readString();
			this.cat_id = in.readString();
			this.flag_path = in.readString();
			this.image_path = in.readString();
			this.image_width = in.readInt();
			this.image_height = in.readInt();
			this.top = in.readString();
			this.title = in.readString();
			this.description = in.readString();
			this.gift = in.readString();
			this.ship_info = in.readString();
			this.comment_count = in.readString();
			this.comment_score1 = in.readString();
			this.comment_score3 = in.readString();
			this.comment_score5 = in.readString();
			this.like_count = in.readString();
			this.buy_count = in.readString();
			this.published_at = in.readString();
			this.status = in.readString();
			this.market_price = in.readString();
			this.price = in.readString();
			// Each nested Parcelable is read with its own class's loader so its CREATOR can be
			// found.
			this.extra = in.readParcelable(extra_data.class.getClassLoader());
			this.flagdata = in.readParcelable(flag.class.getClassLoader());
			this.promotion = in.readParcelable(promotion_data.class.getClassLoader());
			this.product_angle = in.createStringArrayList();
			this.delivery_msg = in.readString();
			this.sale_price = in.readString();
			this.sale_market_price = in.readString();
			this.show_map = in.readInt();
			this.discount_benifit = in.readString();
			this.distribution_rule_id = in.readString();
			this.liked = in.readByte() != 0;
			this.can_buy = in.readByte() != 0;
		}

		public static final Creator<productData> CREATOR = new Creator<productData>() {
			@Override
			public productData createFromParcel(Parcel source) {
				return new productData(source);
			}

			@Override
			public productData[] newArray(int size) {
				return new productData[size];
			}
		};
	}

	/**
	 * Descriptive product attributes, kept only as strings; every field may be null if its key is
	 * absent.
	 */
	public static class extra_data implements Parcelable{
		public String material,// 材料
		taste,// 口味
		sweetness,// 糖度
		storage,// 存储
		packaging,// 包装
		distribution,// 配送
		sweetnessText;

		public static extra_data parser(ApiResponse object) {
			if(object==null)return null;
			
			extra_data ed=new extra_data();
			ed.material=object.getString("material");
			ed.taste=object.getString("taste");
			ed.sweetness=object.getString("sweetness");
			ed.storage=object.getString("storage");
			// The response keys are package and distrubtion, spelled as they stand, and are stored
			// in packaging and distribution.
			ed.packaging=object.getString("package");
			ed.distribution=object.getString("distrubtion");
			ed.sweetnessText=object.getString("sweetness_text");
			return ed;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.material);
			dest.writeString(this.taste);
			dest.writeString(this.sweetness);
			dest.writeString(this.storage);
			dest.writeString(this.packaging);
			dest.writeString(this.distribution);
			dest.writeString(this.sweetnessText);
		}

		/**
		 * Has no Parcel constructor; this CREATOR reads the seven strings inline, in the same
		 * order writeToParcel writes them.
		 */
		public static final Creator<extra_data> CREATOR = new Creator<extra_data>() {
			@Override
			public extra_data createFromParcel(Parcel source) {
				extra_data ed=new extra_data();
				ed.material=source.readString();
				ed.taste=source.readString();
				ed.sweetness=source.readString();
				ed.storage=source.readString();
				ed.packaging=source.readString();
				ed.distribution=source.readString();
				ed.sweetnessText=source.readString();
				return ed;
			}

			@Override
			public extra_data[] newArray(int size) {
				return new extra_data[size];
			}
		};
	}
	
	/**
	 * Promotion attached to the product. Dates and params stay as raw strings, while id, isPrice
	 * and status are narrowed from long to int.
	 */
	public static class promotion_data implements Parcelable{
		public String createdAt,description,endAt,name,params,startAt,tag,type;
		public int id,isPrice,status;
		
		public static promotion_data parser(ApiResponse object) {
			if(object==null)return null;
			
			promotion_data ed=new promotion_data();
			ed.createdAt=object.getString("created_at");
			ed.description=object.getString("description");
			ed.endAt=object.getString("end_at");
			ed.name=object.getString("name");
			ed.params=object.getString("params");
			ed.startAt=object.getString("start_at");
			ed.tag=object.getString("tag");
			ed.type=object.getString("type");
			// The int cast truncates values beyond the int range instead of failing.
			ed.id=(int)object.getLong("id");
			ed.isPrice=(int)object.getLong("is_price");
			ed.status=(int)object.getLong("status");
			return ed;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.createdAt);
			dest.writeString(this.description);
			dest.writeString(this.endAt);
			dest.writeInt(this.id);
			dest.writeInt(this.isPrice);
			dest.writeString(this.name);
			dest.writeString(this.params);
			dest.writeString(this.startAt);
			dest.writeInt(this.status);
			dest.writeString(this.tag);
			dest.writeString(this.type);
		}

		public promotion_data() {
		}

		protected promotion_data(Parcel in) {
			this.createdAt = in.readString();
			this.description = in.readString();
			this.endAt = in.readString();
			this.id = in.readInt();
			this.isPrice = in.readInt();
			this.name = in.readString();
			this.params = in.readString();
			this.startAt = in.readString();
			this.status = in.readInt();
			this.tag = in.readString();
			this.type = in.readString();
		}

		public static final Creator<promotion_data> CREATOR = new Creator<promotion_data>() {
			@Override
			public promotion_data createFromParcel(Parcel source) {
				return new promotion_data(source);
			}

			@Override
			public promotion_data[] newArray(int size) {
				return new promotion_data[size];
			}
		};
	}

	/**
	 * 商品标签
	 */
	public static class flag implements Parcelable{
		/**
		 * Parsed from the flag object; all seven values are strings taken by key and parcelled in
		 * declaration order.
		 */
		public String id;
		public String productFlag;
		public String description,imageId,imagePath,smallImageId,smallImagePath;
		
		/**
		 * Returns null for a null response; otherwise it copies each key into its field without
		 * checking the values.
		 */
		public static flag parser(ApiResponse object) {
			if(object==null)return null;
			
			flag ed=new flag();
			ed.id=object.getString("id");
			ed.productFlag=object.getString("product_flag");
			ed.description=object.getString("description");
			ed.imageId=object.getString("image_id");
			ed.imagePath=object.getString("image_path");
			ed.smallImageId=object.getString("small_image_id");
			ed.smallImagePath=object.getString("small_image_path");
			return ed;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.id);
			dest.writeString(this.productFlag);
			dest.writeString(this.description);
			dest.writeString(this.imageId);
			dest.writeString(this.imagePath);
			dest.writeString(this.smallImageId);
			dest.writeString(this.smallImagePath);
		}

		public flag() {
		}

		protected flag(Parcel in) {
			this.id = in.readString();
			this.productFlag = in.readString();
			this.description = in.readString();
			this.imageId = in.readString();
			this.imagePath = in.readString();
			this.smallImageId = in.readString();
			this.smallImagePath = in.readString();
		}

		public static final Creator<flag> CREATOR = new Creator<flag>() {
			@Override
			public flag createFromParcel(Parcel source) {
				return new flag(source);
			}

			@Override
			public flag[] newArray(int size) {
				return new flag[size];
			}
		};
	}
	
	/**
	 * Returns null for a null response. Otherwise it fills cart_total and the product, then turns
	 * each non-empty array into a list, and finally parses brand and comments.
	 */
	public static ProductInfo parser(ApiResponse object) {
		if(object==null)return null;
		
		ProductInfo data=new ProductInfo();
		
		// The product object is passed to productData.parser even if absent; that parser returns
		// null for a null input, leaving product null.
		ApiResponse product=object.getObject("product");
		data.cartTotal=object.getString("cart_total");// 购物车中的数据
		data.product=productData.parser(product);// 标题、描述、配送信息、价格

		JsonArrayWrapper array=object.getArray("images");
		if(array!=null&&array.size()>0){
			data.images=new ArrayList<ProductInfoImage>();
			for(int i=0;i<array.size();i++){
				// Each array element is cast to ApiResponse, so an element of another type throws
				// ClassCastException and stops the whole parse.
				ApiResponse item=(ApiResponse)array.get(i);
				ProductInfoImage image=ProductInfoImage.parser(item);
				// Only non-null results from the item parser are added to the list.
				if(image!=null)data.images.add(image);
			}
			
		}

		array=object.getArray("content_images");
		if(array!=null&&array.size()>0){
			data.contentImages=new ArrayList<ProductInfoImage>();
			for(int i=0;i<array.size();i++){
				ApiResponse item=(ApiResponse)array.get(i);
				ProductInfoImage image=ProductInfoImage.parser(item);
				if(image!=null)data.contentImages.add(image);
			}
			
		}

		// The response key is recommend; the items are ProductGuessLike entries stored in
		// recommendList.
		array=object.getArray("recommend");
		if(array!=null&&array.size()>0){
			data.recommendList=new ArrayList<ProductGuessLike>();
			for(int i=0;i<array.size();i++){
				ApiResponse item=(ApiResponse)array.get(i);
				ProductGuessLike image=ProductGuessLike.parser(item);
				if(image!=null)data.recommendList.add(image);
			}
			
		}

		array=object.getArray("specs");
		if(array!=null&&array.size()>0){
			data.specs=new ArrayList<ProductInfoSpecsItem>();
			for(int i=0;i<array.size();i++){
				ApiResponse item=(ApiResponse)array.get(i);
				ProductInfoSpecsItem image=ProductInfoSpecsItem.parser(item);
				if(image!=null)data.specs.add(image);
			}
			
		}
		
		// The brand and comments objects are passed to their parsers as getObject returns them,
		// with no null check here.
		ApiResponse brand=object.getObject("brand");
		data.brand=ProductBrand.parser(brand);
		
		ApiResponse comments=object.getObject("comments");
		data.comments=CommitData.parser(comments);
		
		return data;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.product, flags);
		// writeTypedList records a null list with a marker that createTypedArrayList turns back
		// into null, so lists that were never filled stay null after unparcelling.
		dest.writeTypedList(this.images);
		dest.writeTypedList(this.contentImages);
		dest.writeTypedList(this.specs);
		dest.writeTypedList(this.recommendList);
		dest.writeParcelable(this.comments, flags);
		dest.writeParcelable(this.brand, flags);
		dest.writeString(this.cartTotal);
	}

	public ProductInfo() {
	}

	/**
	 * Each list is rebuilt with its element type's CREATOR, so those CREATOR fields must exist and
	 * read in step with their writeToParcel.
	 */
	protected ProductInfo(Parcel in) {
		this.product = in.readParcelable(productData.class.getClassLoader());
		this.images = in.createTypedArrayList(ProductInfoImage.CREATOR);
		this.contentImages = in.createTypedArrayList(ProductInfoImage.CREATOR);
		this.specs = in.createTypedArrayList(ProductInfoSpecsItem.CREATOR);
		this.recommendList = in.createTypedArrayList(ProductGuessLike.CREATOR);
		this.comments = in.readParcelable(CommitData.class.getClassLoader());
		this.brand = in.readParcelable(ProductBrand.class.getClassLoader());
		this.cartTotal = in.readString();
	}

	public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
		@Override
		public ProductInfo createFromParcel(Parcel source) {
			return new ProductInfo(source);
		}

		@Override
		public ProductInfo[] newArray(int size) {
			return new ProductInfo[size];
		}
	};
}
