/*
 * Lazily creates one component through the shared singleton from a(): the string from a_2.f names
 * the class to instantiate, and the instance is kept only if it can be initialized with a
 * non-empty key and secret.
 */
package org.android.agoo.b;

import android.content.Context;
import android.text.TextUtils;

/**
 * 加载组件功能类
 * 
 */
public class d {

	private volatile c b = null;

	private static final d a = new d();

	private d() {
	}

	public static d a() {
		return a;
	}

	/**
	 * 获取组件服务
	 * 
	 * @param context
	 * @return 组件实例，未配置或缺少参数时为 null
	 * @throws Throwable
	 */
	public c a(Context context) throws Throwable {

		try {

			if (b == null) {
				String componentClassName = org.android.agoo.a.a_2.f(context);
				if (!TextUtils.isEmpty(componentClassName)) {
					b = (c) Class.forName(componentClassName).newInstance();
					final String appKey = org.android.agoo.a.a_2.k(context);
					final String appSecret = org.android.agoo.a.a_2.l(context);
					if (!TextUtils.isEmpty(appKey)
							&& !TextUtils.isEmpty(appSecret)) {
						String authCode = org.android.agoo.a.a_2.m(context);
						b.a(context, appKey, authCode, appSecret);
					} else {
						// When the key or secret is empty, the field is cleared, so this call
						// returns null and the next call repeats the whole load.
						b = null;
					}
				}
			}
		} catch (final Throwable e) {
			throw e;
		}

		return b;
	}

}
