/*
 * Abstract list whose subclasses turn a JSONObject into items of type T.
 */
package com.ralririo.data;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseListData<T extends BaseItemData> {

	public abstract List<T> parse(JSONObject json);
}
