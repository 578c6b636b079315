/*
 * Parses one page of a product list response into a list container. Paging fields are copied
 * first. Each element of "products" becomes an item through cackeItemData.parser and addItem. Each
 * element of "topics" is parsed the same way but stored with addSubject.
 */
package com.ralririo.product;

import com.ralririo.base.BaseListData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

public class cakeListData extends BaseListData<cackeItemData>
{

	public final String TAG = "com.ralririo.product.cakeListData";

	public String title;
	public long total;
	public long total_page;
	public long status;

	public cakeListData()
	{

	}

	public static cakeListData parser(ApiResponse object)
	{
		if (object == null)
		{
			return null;
		}

		cakeListData data = new cakeListData();
		data.title = object.getString("title");
		data.total = object.getLong("total");
		data.total_page = object.getLong("total_page");
		// next_page comes from the base list type and takes its value from the "has_next" key.
		data.next_page = object.getBoolean("has_next");
		data.status = object.getLong("status");
		JsonArrayWrapper cake = object.getArray("products");
		// Elements are cast to ApiResponse and passed straight to cackeItemData.parser, which
		// needs a non-null object. An absent or empty array adds nothing.
		if (cake != null && cake.size() >= 1)
			for (int i = 0; i < cake.size(); i++)
			{
				ApiResponse temobject = (ApiResponse)cake.get(i);
				cackeItemData tmpData = cackeItemData.parser(temobject);
				data.addItem(tmpData);
			}

		JsonArrayWrapper topics = object.getArray("topics");
		if (topics != null && topics.size() >= 1)
			for (int i = 0; i < topics.size(); i++)
			{
				ApiResponse temobject = (ApiResponse)topics.get(i);
				cackeItemData tmpData = cackeItemData.parser(temobject);
				data.addSubject(tmpData);
			}

		return data;
	}
}
