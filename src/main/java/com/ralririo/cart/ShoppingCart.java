/*
 * Keeps a process-wide cart of BuyItemData lines and reports each change to registered listeners
 * with the total unit count and price string. add merges a repeated item into its line, matched by
 * commodity id and, for items with specs, by spec id. remove lowers matching lines by one, and a
 * line reaching zero calls back onItemDataNone, which drops it. Every change ends in
 * notifyCartDataChanged, which recomputes both totals before calling listeners.
 */
package com.ralririo.cart;

import com.ralririo.data.Product;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 购物车
 * 
 */
public class ShoppingCart<T extends Commodity> implements
		BuyItemData.OnItemDataNoneListener<T> {
	/**
	 * The single instance is created eagerly and typed to Product. The private constructor keeps
	 * other code from making more.
	 */
	private static ShoppingCart<Product> instance = new ShoppingCart<Product>();
	private ArrayList<BuyItemData<T>> list;

	private ArrayList<OnCartDataChangedLister> mCartDataChangedListers;

	private ShoppingCart() {
		list = new ArrayList<BuyItemData<T>>();
	}

	public static ShoppingCart<Product> getInstance() {
		return instance;
	}

	public void registerOnCartDataChangedLister(OnCartDataChangedLister lister) {
		if (mCartDataChangedListers == null)
			mCartDataChangedListers = new ArrayList<OnCartDataChangedLister>();
		// Duplicates are allowed, and a listener added twice is called twice per change.
		mCartDataChangedListers.add(lister);
	}

	/**
	 * Removes every registration equal to the listener, not just the first.
	 */
	public void unregisterOnCartDataChangedLister(OnCartDataChangedLister lister) {
		if (mCartDataChangedListers == null) {
			return;
		}
		int n = mCartDataChangedListers.size();
		for (int i = 0; i < n; i++) {
			OnCartDataChangedLister item = mCartDataChangedListers.get(i);
			if (item != null && item.equals(lister)) {
				mCartDataChangedListers.remove(item);
				// the list shrank, so stay on the same index
				i--;
				n--;
			}
		}
	}

	/**
	 * A num of one or less adds one unit, whether it merges into a line or creates one. For a spec
	 * item, adding spec "a" twice with num 2 gives one line of 4 units, while a different spec
	 * gets its own line.
	 */
	public void add(T item, String specId, int num) {
		if (list.size() != 0) {
			boolean isNew = true;
			for (int i = 0; i < list.size(); i++) {
				BuyItemData<T> data = list.get(i);
				if (data.getItem().getCommodityId()
						.equals(item.getCommodityId())) {
					if (!data.getItem().hasSpec()) {
						if (num > 1) {
							data.plus(num);
						} else {
							data.plusOne();
						}
						isNew = false;
						break;
					} else {
						if (data.getSpecId().equals(specId)) {
							if (num > 1) {
								data.plus(num);
							} else {
								data.plusOne();
							}
							isNew = false;
							break;
						}
					}
				}
			}
			if (isNew) {
				BuyItemData<T> newData = new BuyItemData<T>(item, specId, num,
						this);
				list.add(newData);
			}
		} else {
			BuyItemData<T> data = new BuyItemData<T>(item, specId, num, this);
			list.add(data);
		}
		notifyCartDataChanged();
	}

	/**
	 * Each matching line loses one unit. At one unit, minusOne calls onItemDataNone, which takes
	 * the line out of list.
	 */
	public void remove(T item, String specId) {
		for (int i = 0; i < list.size(); i++) {
			BuyItemData<T> data = list.get(i);
			if (data.getItem().getCommodityId().equals(item.getCommodityId())) {
				if (data.getItem().hasSpec()) {
					if (data.getSpecId().equals(specId)) {
						data.minusOne();
					}
				} else {
					data.minusOne();
				}

			}
		}
		notifyCartDataChanged();
	}

	/**
	 * Sums units over matching lines. For a spec item only the given spec counts; for an item
	 * without specs, specId is ignored. An item not in the cart gives 0.
	 */
	public int getNums(T item, String specId) {
		int nums = 0;
		for (int i = 0; i < list.size(); i++) {
			BuyItemData<T> data = list.get(i);
			if (data.getItem().getCommodityId().equals(item.getCommodityId())) {
				if (data.getItem().hasSpec()) {
					if (data.getSpecId().equals(specId)) {
						nums += data.getNums();
					}
				} else {
					nums += data.getNums();
				}
			}
		}

		return nums;
	}

	public void clear() {
		// Passing the list to its own removeAll empties it.
		list.removeAll(list);
		notifyCartDataChanged();
	}

	public T getItem(int index) {
		T item = null;
		// An index at or past the size gives null.
		if (list.size() > 0 && index < list.size()) {
			item = list.get(index).getItem();
		}
		return item;
	}

	public String getItemSpecId(int index) {
		String specId = null;
		if (list.size() > 0 && index < list.size()) {
			specId = list.get(index).getSpecId();
		}
		return specId;
	}

	public int getItemCounts() {
		return list.size();
	}

	public int getTotalCounts() {
		return computeTotalCounts();
	}

	public String getTotalPrices() {
		return computeTotalPrices();
	}

	public void notifyCartDataChanged() {
		// Totals are computed before the listener check, so a price string that fails to parse
		// throws even when no one is listening.
		int counts = computeTotalCounts();
		String prices = computeTotalPrices();
		if (mCartDataChangedListers == null) {
			return;
		}
		int n = mCartDataChangedListers.size();
		for (int i = 0; i < n; i++) {
			OnCartDataChangedLister item = mCartDataChangedListers.get(i);
			if (item != null) {
				item.onCartDataChanged(counts, prices);
			}
		}
	}

	@Override
	public void onItemDataNone(T item, String specId) {
		for (int i = 0; i < list.size(); i++) {
			BuyItemData<T> data = list.get(i);
			if (data.getItem().getCommodityId().equals(item.getCommodityId())) {
				if (data.getItem().hasSpec()) {
					if (data.getSpecId().equals(specId)) {
						list.remove(i);
					}
				} else {
					list.remove(i);
				}
			}
		}
		notifyCartDataChanged();
	}

	/**
	 * Prices are summed as decimals, then rounded half-up to two places. For example, 3 units at
	 * "1.10" give "3.30". A price string that is not a number throws.
	 */
	private String computeTotalPrices() {
		BigDecimal totalPrices = BigDecimal.ZERO;
		for (int i = 0; i < list.size(); i++) {
			BuyItemData<T> itemData = list.get(i);
			// The price goes through float and Float.toString before becoming a BigDecimal, so it
			// carries float precision. It is then multiplied exactly by the unit count.
			float price = Float.valueOf(itemData.getItem()
					.getPriceBySpecId(itemData.getSpecId()));
			BigDecimal prices = new BigDecimal(Float.toString(price))
					.multiply(BigDecimal.valueOf(itemData.getNums()));
			totalPrices = totalPrices.add(prices);
		}
		// With scale 2, an empty cart yields "0.00".
		String money = totalPrices.setScale(2,
				BigDecimal.ROUND_HALF_UP).toEngineeringString();
		return money;
	}

	/**
	 * Counts units across all lines, unlike getItemCounts, which counts lines. Two lines of 3 and
	 * 2 units give 5 here and 2 there.
	 */
	private int computeTotalCounts() {
		int nums = 0;
		for (int i = 0; i < list.size(); i++) {
			BuyItemData<T> itemData = list.get(i);
			nums += itemData.getNums();
		}
		return nums;
	}

	/**
	 * Receives the total units and the two-decimal price string after each change.
	 */
	public interface OnCartDataChangedLister {
		public void onCartDataChanged(int counts, String prices);
	}

}
