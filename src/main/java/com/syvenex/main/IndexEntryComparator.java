/*
 * Orders BrandSortModel entries by sort key, putting "@" keys first, "#" keys last and all other
 * keys in string order.
 */
package com.syvenex.main;

import java.util.Comparator;

public class IndexEntryComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		return compareEntries((BrandSortModel) o1, (BrandSortModel) o2);
	}

	//对索引进行必要的调整
	public int compareEntries(BrandSortModel o1, BrandSortModel o2) {
		if (o1.getSortKey().equals(o2.getSortKey())) {
			return 0;
		}
		// 将默认的索引放到最后
		if (!o1.getSortKey().equals("@") && !o2.getSortKey().equals("#")) {
			if (!o1.getSortKey().equals("#") && !o2.getSortKey().equals("@")) {
				return o1.getSortKey().compareTo(o2.getSortKey());
			} else {
				return 1;
			}
		} else {
			return -1;
		}
	}

}
