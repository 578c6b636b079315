/*
 * Sends the product requests: home list, share data, like toggle, filter options, search, category
 * and topic lists, detail, and review submission. Query-style requests encode parameters into a
 * UTF-8 body and post with a token; the review goes as a multipart upload with image files. Each
 * request carries a PadMessage id that the base class's onMessage passes back to parseResponse,
 * which turns the reply "data" object into the model for that id. Several list requests share one
 * parser; the review reply (209) has no case and delivers null data.
 */
package com.fenvatix.net.request;

import android.os.Handler;

import com.ralririo.product.ProductFilterParams;
import com.ralririo.product.ProductInfo;
import com.ralririo.product.cakeListData;
import com.ralririo.productCommon.CommonItemListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.net.http.HttpTask;
import com.fenvatix.net.http.MultipartBody;
import com.fenvatix.net.callback_interface.PadMessage;
import com.fenvatix.net.login.RequestUtils;
import com.fenvatix.net.url.ProductApi;
import com.lanrilix.app.baseActivity.ActivityHost;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 商品信息
 */
public class ProductRequests extends BaseNetRequest {

	/**
	 * Holds a class-name string.
	 */
	public final String helperName = "com.fenvatix.net.NetResponseHelp.ProductNetResponseHelp";;

	public ProductRequests(ActivityHost myactivity) {
		super(myactivity);
	}	
	/**
	 * 首页蛋糕大惠
	 * @param handler
	 * @param tag
	 */
	public HttpTask getProductList(Handler handler, Object tag, PageParams requst) {
		byte[] body = null;
		try {
			// With the default PageParams this sends page=1; the reply goes through
			// cakeListData.parser like the other list ids.
			body = RequestUtils.buildQuery(context,new String[]{"page"}, new String[]{ requst.page + ""}).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		PadMessage imessage = new PadMessage(201);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(ProductApi.homePageProductsUrl(context), this, body, imessage);
	}
	
	/**
	 * 商品分享
	 * @param handler
	 * @param tag
	 * @param product_id
	 * @param type
	 */
	public HttpTask getProductSpecs(Handler handler, Object tag, String product_id,String type) {
		byte[] body = null;
		try {
			// The caller's type is passed through as the "type" field; the empty catch leaves body
			// null, though UTF-8 is always available in Java.
			body = RequestUtils.buildQuery(context, new String[]{"id","type"}, new String[]{ product_id,type}).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {}
		// Id 211 makes parseResponse return the raw ApiResponse instead of a model, so the caller
		// reads the fields itself.
		PadMessage imessage = new PadMessage(211);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(ProductApi.productShareUrl(context), this, body, imessage);
	}
	/**
	 * 喜欢商品
	 */
	public HttpTask getProductLiked(Handler handler, Object tag, String product_id) {
		byte[] body = null;
		try {
			body = RequestUtils.buildQuery(context, new String[]{"product_id"}, new String[]{ product_id}).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Id 202 is parsed by parseLikedResult into a Boolean for the state after the toggle.
		PadMessage imessage = new PadMessage(202);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(ProductApi.likeToggleUrl(context), this, body, imessage);
	}
	/**
	 * 商品搜索参数
	 * @param handler
	 * @param tag
	 */
	public HttpTask getProductFilters(Handler handler, Object tag) {
		byte[] body = null;
		try {
			// Only the common parameters from buildQuery are sent; the reply is read with
			// ProductFilterParams.parser2.
			body = RequestUtils.buildQuery(context, null, null).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		PadMessage imessage = new PadMessage(203);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(ProductApi.productFilterParamsUrl(context), this, body, imessage);
	}
	/**
	 * 商品搜索
	 * @param handler
	 * @param tag
	 */
	public HttpTask searchProducts(Handler handler, Object tag, ProductSearchParams requst) {
		byte[] body = null;
		try {
			// Names and values are matched by position; ProductSearchParams fields with no value
			// are passed as null.
			body = RequestUtils.buildQuery(context, new String[]{"page","keyword","brand_id","tag_ids"}, new String[]{
					requst.page + "",
					requst.keyword,
					requst.brandId,
					requst.tagIds
			}).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		PadMessage imessage = new PadMessage(204);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(ProductApi.productSearchUrl(context), this, body, imessage);
	}

	/**
	 * 蛋糕列表
	 * @param handler
	 * @param tag
	 * @param requst
	 */
	public HttpTask getCakesByCategory(Handler handler, Object tag, CakeListParams requst) {
		byte[] body = null;
		try {
			body = RequestUtils.buildQuery(context, new String[]{"page","cat_id","brand_id","cake_type"}, new String[]{
					requst.page + "",
					requst.catId,
					requst.brandId,
					requst.cakeType
			}).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Ids 201, 204, 205 and 206 all share cakeListData.parser, so every list screen gets the
		// same model type.
		PadMessage imessage = new PadMessage(205);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(ProductApi.productListUrl(context), this, body, imessage);
	}
	/**
	 * 专题列表
	 * @param handler
	 * @param tag
	 * @param requst
	 */
	public HttpTask getTopicProducts(Handler handler, Object tag, TopicParams requst) {
		byte[] body = null;
		try {
			body = RequestUtils.buildQuery(context, new String[]{"page","topic_id"}, new String[]{
					requst.page + "",
					requst.topicId
			}).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		PadMessage imessage = new PadMessage(206);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(ProductApi.topicProductListUrl(context), this, body, imessage);
	}

	/**
	 * 商品详情
	 * @param handler
	 * @param tag
	 * @param product_id
	 */
	public HttpTask getProductInfo(Handler handler, Object tag, String product_id) {
		byte[] body = null;
		try {
			body = RequestUtils.buildQuery(context, new String[]{"id"}, new String[]{product_id}).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		PadMessage imessage = new PadMessage(207);
		RequestTag tagData = new RequestTag();
		tagData.handler = handler;
		tagData.tag = tag;
		imessage.requestTag = tagData;
		return netControl.postWithToken(ProductApi.productInfoUrl(context), this, body, imessage);
	}
	/**
	 * 提交评论 
	 */
	public HttpTask submitReview(Handler handler, Object tag,ReviewParams info,List<String> product_id_sum) {
		int total;// 图片总数量
		// A null image list counts as no images, so the file loop below does not run.
		if (info.imagePaths == null) {
			total = 0;
		} else
			total = info.imagePaths.size();
		// The ten field names line up with the ten values below; image_count and
		// uploaded_image_ids come as given in ReviewParams and are not computed from imagePaths.
		String[] props = new String[] { "order_id", "product_id", "content", "taste_score", "ontime_score",	"detailed_score", 
				"service_score","image_count","spec_id","uploaded_image_ids"};
		String[] values = new String[]{ 
				info.orderId, 
				info.productId,
				info.content,
				info.tasteScore,
				info.ontimeScore,
				info.detailedScore,
				info.serviceScore,
				info.imageCount,
				info.specId,
				info.uploadedImageIds
		};
		
		ArrayList<String> propslist = new ArrayList<String>();// 请求参数放于此列表中
		propslist.addAll(Arrays.asList(props));
		ArrayList<String> valueslist = new ArrayList<String>();// 参数值
		valueslist.addAll(Arrays.asList(values));
		
		// addCommonParams appends to both lists together, which keeps index i of propslist matched
		// with index i of valueslist in the loop.
		RequestUtils.addCommonParams(context,propslist,valueslist);
		MultipartBody multipar = MultipartBody.create("UTF-8",activity.getMyContext());
		for (int i = 0; i < propslist.size(); i++) {
			multipar.addField(propslist.get(i), valueslist.get(i));
		}
		/***
		 * 添加图文
		 */
		for (int i = 0; i < total; i++) {
			String path = info.imagePaths.get(i);
			String fileData = product_id_sum.get(i);
			multipar.addFile(fileData, path, "image/jpg", null);
		}
		multipar.build();
		
			multipar.build();
			// Id 209 is not handled in parseResponse, so a successful review reply delivers data
			// null and arg2 998.
			PadMessage imessage = new PadMessage(209);
			RequestTag tagData = new RequestTag();
			tagData.handler = handler;
			tagData.tag = tag;
			imessage.requestTag = tagData;
			return netControl.upload(ProductApi.commentAddUrl(context),this,multipar,imessage);
		
	}
	/**
	 * 专题列表
	 */
	public static class TopicParams extends PageParams{
		public String topicId;
	}
	/**
	 * 蛋糕列表
	 */
	public static class CakeListParams extends PageParams{
		public String catId;
		/**
		 * 品牌ID
		 */
		public String brandId;
		/**
		 * 蛋糕类型
		 */
		public String cakeType;
	}
	/**
	 * 搜索商品
	 */
	public static class ProductSearchParams extends PageParams{
		public String keyword;
		/**
		 * 品牌ID
		 */
		public String brandId;
		/**
		 * 标签ID
		 */
		public String tagIds;
	}	
	/** 商品评价 */
	public static class ReviewParams {

		/**
		 * 订单ID
		 */
		public String orderId;
		/**
		 *评论商品的ID
		 */
		public String productId = "";		
		/**
		 * 规格ID
		 */
		public String specId;
		/**
		 *内容
		 */
		public String content;
		/**
		 * 味道满意度
		 */
		public String tasteScore;
		/**
		 * 配送时效满意度
		 */
		public String ontimeScore;
		/**
		 * 商品描述满意度
		 */
		public String detailedScore;
		/**
		 * 服务态度满意度
		 */
		public String serviceScore;
		
		/**
		 * 已经上传的图片ID
		 */
		public String uploadedImageIds;
		
		/**
		 * 本地已经上传的图片路径列表
		 */
		public ArrayList<String> imagePaths = new ArrayList<String>();
		
		/**
		 * Sent as-is in the image_count field.
		 */
		public String imageCount;
	}
	
	@Override
	protected void parseResponse(ApiResponse json,NetResponse response,int requestType){
		// Groups the request ids by the model they produce; 208 and 210 are handled here although
		// no method in this class sends them.
		switch (requestType) {
		case 201:
		case 204:
		case 205:
		case 206:
		case 210:{
			response.data = cakeListData.parser(json);
			break;
		}
		case 202:{
			parseLikedResult(json, response);
			break;
		}
		case 203:{
			response.data = ProductFilterParams.parser2(json);
			break;
		}
		case 207:{
			response.data = ProductInfo.parser(json);
			
			break;
		}
		case 208:{
			response.data = CommonItemListData.parser(json);
			break;
		}
		case 211:{
			response.data =json;
			break;
		}

		default:			
			break;
		}
	}
	
	private void parseLikedResult(ApiResponse json,NetResponse response){
		// Only a "liked" value of exactly 1 gives true; 0, any other number, or a missing value
		// counted as 0 gives false.
		if(json.getLong("liked")==1){
			response.data = true;
		}else{
			response.data = false;
		}
	}
}
