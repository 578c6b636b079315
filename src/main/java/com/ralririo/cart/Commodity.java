/*
 * Gives the cart an item's id, per-spec price and whether specs apply.
 */
package com.ralririo.cart;

public interface Commodity {

    public String getCommodityId();

    public String getPriceBySpecId(String id);

    public String getPrices();

    public boolean hasSpec();
}
