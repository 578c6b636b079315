/*
 * Holds one order group's shipping and pickup choices for the submit request; since Gson uses the
 * field names as JSON keys, renaming a field changes what the server receives.
 */
package com.ralririo.ui.order;

/**
 * One group's choices in order.submit's "group" object: Gson writes the field names as keys.
 */
public class OrderGroupBean {

    private String ship_type;
    private String ship_date;
    private String ship_time_text;
    private String buyer_msg;
    private ShopBean shop;

    public String getShip_type() { return ship_type; }

    public void setShip_type(String ship_type) { this.ship_type = ship_type; }

    public String getShip_date() { return ship_date; }

    public void setShip_date(String ship_date) { this.ship_date = ship_date; }

    /**
     * ship_time_text and buyer_msg have setters but no getters; they reach the request through
     * Gson's serialization.
     */
    public void setShip_time_text(String ship_time_text) { this.ship_time_text = ship_time_text; }

    public void setBuyer_msg(String buyer_msg) { this.buyer_msg = buyer_msg; }

    public ShopBean getShop() { return shop; }

    public void setShop(ShopBean shop) { this.shop = shop; }

    /** The pickup shop: id, name and address. */
    public static class ShopBean {
        /**
         * These fields have setters only, so they serve as output to the request rather than as
         * parsed input.
         */
        private String id;
        private String name;
        private String detail;

        public void setId(String id) { this.id = id; }

        public void setName(String name) { this.name = name; }

        public void setDetail(String detail) { this.detail = detail; }
    }
}
