/*
 * Stores a district-search result listener and starts district searches. Each search call replaces
 * the handler in the inherited field with a new one set to the district search type, then submits
 * a request built from the option.
 */
package com.baidu.platform.core.a;

import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.baidu.platform.base.SearchType;

public class d extends com.baidu.platform.base.a_2 implements f {
    OnGetDistricSearchResultListener d;
    boolean b = true;
    DistrictResult c = null;

    @Override
    public void a(OnGetDistricSearchResultListener listener) {
        this.d = listener;
    }

    @Override
    public void a() {
        this.d = null;
    }

    @Override
    public boolean a(DistrictSearchOption option) {
        this.a = new b_2();
        this.a.a(SearchType.DISTRICT_SEARCH);
        this.a.a(new e(this));
        return a(new a_2(option));
    }

    private boolean a(String keyword) {
        ((b_2) this.a).b();
        return a(new c(keyword));
    }
}
