/*
 * Builds one comment record from an API response object by copying its string fields and
 * collecting the s_path of each entry in its images array. Padding through addPhotoUrl runs only
 * when at least one image path was collected.
 */
package com.ralririo.productCommon;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;

public class CommontItemData extends BaseItemData {

	public final String TAG = "com.ralririo.productCommon.CommontItemData";

	public String id;
	public String product_id;
	public String order_id;
	public String user_id;
	public String image_ids;
	public String spec;
	public String created_at;
	public String score;
	public String content;
	public String deleted;
	public String username;
	public String reply;

	public ArrayList<String> arrayList = new ArrayList<String>();

	/**
	 * There is no null guard here, and CommonItemListData.parser passes each array element
	 * straight in.
	 */
	public static CommontItemData parser(ApiResponse result) {
		CommontItemData entity = new CommontItemData();
		entity.id = result.getString("id");
		entity.product_id = result.getString("product_id");
		entity.order_id = result.getString("order_id");
		entity.user_id = result.getString("user_id");
		entity.image_ids = result.getString("image_ids");
		entity.spec = result.getString("spec");
		entity.created_at = result.getString("created_at");
		entity.score = result.getString("score");
		entity.content = result.getString("content");
		entity.deleted = result.getString("deleted");
		entity.username = result.getString("username");
		entity.reply = result.getString("reply");
		JsonArrayWrapper imgs = result.getArray("images");
		if (imgs != null && imgs.size() > 0) {
			int length = imgs.size();
			for (int i = 0; i < length; i++) {
				// Each element is cast to ApiResponse, so an element of any other type throws
				// ClassCastException.
				ApiResponse img = (ApiResponse) imgs.get(i);
				String url = img.getString("s_path");
				entity.arrayList.add(url);
			}

			// pad the photo list up to 5 entries
			if (length < 5) {
				// With 2 images, j takes the values 2, 3 and 4, which adds three single-space
				// entries. With 5 or more images nothing is added, and an empty or absent images
				// array skips padding entirely.
				for (int j = length; j < 5; j++) {
					entity.addPhotoUrl(" ");
				}
			}
		}
		return entity;

	}

}
