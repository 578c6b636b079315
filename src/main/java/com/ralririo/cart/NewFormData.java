/*
 * Holds the parsed order form as plain fields, with no logic beyond get and set. Gson fills the
 * private fields directly, so the setters serve code that changes the form after parsing. The top
 * level carries amounts as strings, the address, coupons split into two lists, per-group products
 * and delivery options, and the payment channels. GroupsBean and all its nested beans implement
 * Serializable, so a group can be written with Java serialization; NewFormData, DefaultAddrBean,
 * CouponsBean and CouponData do not implement it.
 */
package com.ralririo.cart;

import com.fenvatix.common.json.ApiResponse;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * The order-confirmation form of cart.checkout / cart.direct_checkout. The nested beans are read
 * with Gson, so their field names are the reply's JSON keys.
 */
public class NewFormData {

    private String cart_id;
    private DefaultAddrBean default_addr;
    /**
     * Money values stay strings exactly as sent; any arithmetic needs parsing first, and a missing
     * key leaves the field null.
     */
    private String user_money;
    private String money;
    private String cake_money;
    private String life_money;
    private String complex_money;
    private String red_packet;
    private String points;
    /**
     * Null when the reply has no coupons object; the split into valid and invalid lists comes from
     * the reply, not from this class.
     */
    private CouponsBean coupons;
    private String final_amount;
    private String discount_amount;
    /**
     * These three values are kept as single strings; nothing here splits or parses them.
     */
    private String brand_ids;
    private String product_amounts;
    private String addr_spec_ids;
    /**
     * Being a primitive, this is 0 when the key is missing, unlike the String fields, which stay
     * null.
     */
    private int zhongan_insurance;
    /**
     * Gson leaves a missing list null rather than empty, so callers must check before iterating.
     */
    private List<GroupsBean> groups;
    private List<PayWaysBean> pay_ways;

    public void setCart_id(String cart_id) { this.cart_id = cart_id; }

    /**
     * Null when the reply's default_addr is missing or null.
     */
    public DefaultAddrBean getDefault_addr() { return default_addr; }

    public void setDefault_addr(DefaultAddrBean default_addr) { this.default_addr = default_addr; }

    public String getUser_money() { return user_money; }

    public void setUser_money(String user_money) { this.user_money = user_money; }

    public void setMoney(String money) { this.money = money; }

    public void setCake_money(String cake_money) { this.cake_money = cake_money; }

    public void setLife_money(String life_money) { this.life_money = life_money; }

    public void setComplex_money(String complex_money) { this.complex_money = complex_money; }

    public void setRed_packet(String red_packet) { this.red_packet = red_packet; }

    public String getPoints() { return points; }

    public void setPoints(String points) { this.points = points; }

    public CouponsBean getCoupons() { return coupons; }

    public void setCoupons(CouponsBean coupons) { this.coupons = coupons; }

    public String getFinal_amount() { return final_amount; }

    public void setFinal_amount(String final_amount) { this.final_amount = final_amount; }

    public String getDiscount_amount() { return discount_amount; }

    public void setDiscount_amount(String discount_amount) { this.discount_amount = discount_amount; }

    public String getBrand_ids() { return brand_ids; }

    public void setBrand_ids(String brand_ids) { this.brand_ids = brand_ids; }

    public String getProduct_amounts() { return product_amounts; }

    public void setProduct_amounts(String product_amounts) { this.product_amounts = product_amounts; }

    public String getAddr_spec_ids() { return addr_spec_ids; }

    public void setAddr_spec_ids(String addr_spec_ids) { this.addr_spec_ids = addr_spec_ids; }

    public int getZhongan_insurance() { return zhongan_insurance; }

    public void setZhongan_insurance(int zhongan_insurance) { this.zhongan_insurance = zhongan_insurance; }

    public List<GroupsBean> getGroups() { return groups; }

    public void setGroups(List<GroupsBean> groups) { this.groups = groups; }

    public List<PayWaysBean> getPay_ways() { return pay_ways; }

    public void setPay_ways(List<PayWaysBean> pay_ways) { this.pay_ways = pay_ways; }

    /** default_addr: the address the form was computed for. */
    public static class DefaultAddrBean {
        private String id;
        private String name;
        private String phone;
        private String city;
        private String area;
        private String addr;
        /**
         * Only the keys named by these fields are mapped; Gson skips any other key in the address
         * object.
         */
        private String lat;

        public String getId() { return id; }

        public String getName() { return name; }

        public String getPhone() { return phone; }

        public String getCity() { return city; }

        public String getArea() { return area; }

        public String getAddr() { return addr; }

        public String getLat() { return lat; }
    }

    /** coupons: the vouchers usable on this order and those that are not. */
    public static class CouponsBean {
        /**
         * Both lists are null when their key is absent.
         */
        private List<CouponData> valid_ucs;
        private List<CouponData> invalid_ucs;

        public List<CouponData> getValid_ucs() { return valid_ucs; }

        public List<CouponData> getInvalid_ucs() { return invalid_ucs; }
    }

    /** One voucher; the same keys as {@link com.ralririo.cart.CouponData}. */
    public static class CouponData {
        /**
         * Every server value here is a string, including amounts, dates and is_valid; comparing or
         * adding them needs parsing. Fields without accessors are still filled by Gson.
         */
        private String id, buyer_id, owner_id, coupon_order_id, coupon_id, coupon_no, coupon_name,
                image_path, amount, market_price, price, type, min_order_amount, valid_from,
                valid_to, order_id, status, msg, created_at, used_at, is_valid, rule;
        /**
         * Both can be set after parsing; when the reply lacks them Gson leaves false and 0.
         */
        private boolean defaultSelect;
        private int item_type;

        /** Returns null for null input. */
        public static CouponData parser(ApiResponse object) {
            // Null input returns null before any JSON is built.
            if (object == null) {
                return null;
            }
            // Round-trips through JSON text: the response is turned into a string by toJsonString
            // and read again with a new Gson instance on each call.
            return new Gson().fromJson(object.toJsonString(), CouponData.class);
        }

        public String getId() { return id; }

        public String getCoupon_no() { return coupon_no; }

        public String getCoupon_name() { return coupon_name; }

        public void setCoupon_name(String coupon_name) { this.coupon_name = coupon_name; }

        public String getAmount() { return amount; }

        public String getValid_to() { return valid_to; }

        public String getIs_valid() { return is_valid; }

        public void setIs_valid(String is_valid) { this.is_valid = is_valid; }

        public boolean isDefaultSelect() { return defaultSelect; }

        public void setDefaultSelect(boolean defaultSelect) { this.defaultSelect = defaultSelect; }

        public int getItem_type() { return item_type; }

        public void setItem_type(int item_type) { this.item_type = item_type; }
    }

    /** pay_ways: one payment channel with its offer (pay_equity 1 minus, 2 discount, 3 full-reduce). */
    public static class PayWaysBean extends PayWay {

        /**
         * These getters read fields inherited from PayWay; Gson fills superclass fields too, so
         * each pay_ways item maps onto them.
         */
        public String getPay_type() { return pay_type; }

        public void setPay_type(String pay_type) { this.pay_type = pay_type; }

        public String getIs_default() { return is_default; }

        public String getPay_equity() { return pay_equity; }

        public String getAmount() { return amount; }

        public String getDiscount() { return discount; }

        public String getFull() { return full; }

        public String getReduct() { return reduct; }
    }

    /** One group of groups (keyed by rule id): products, paid charges and how it is delivered. */
    public static class GroupsBean implements Serializable {
        private RuleBean rule;
        private BrandBean brand;
        /**
         * Counts and amounts of the group stay strings, as sent.
         */
        private String total_num;
        private String product_amount;
        /**
         * Either list is null when its key is absent from the group.
         */
        private List<ProductsBean> products;
        private List<ChargesBean> charges;
        /**
         * Null when the group has no distribution object; it holds the delivery and pickup choices
         * of that group.
         */
        private DistributionBean distribution;
        /** Local: delivery (true) rather than pickup was chosen for the group. */
        public boolean isShip;

        public RuleBean getRule() { return rule; }

        public BrandBean getBrand() { return brand; }

        public String getTotal_num() { return total_num; }

        public String getProduct_amount() { return product_amount; }

        public List<ProductsBean> getProducts() { return products; }

        public List<ChargesBean> getCharges() { return charges; }

        public DistributionBean getDistribution() { return distribution; }

        /**
         * Identifies the group; only rule_id and rule_name are mapped.
         */
        public static class RuleBean implements Serializable {
            private String rule_id;
            private String rule_name;

            public String getRule_id() { return rule_id; }

            public String getRule_name() { return rule_name; }
        }

        /**
         * Only the brand's id is mapped.
         */
        public static class BrandBean implements Serializable {
            private String id;

            public String getId() { return id; }
        }

        public static class ProductsBean implements Serializable {
            private String id;
            private String title;
            private String image_path;
            /**
             * quantity is a string; nothing here multiplies it by the spec price.
             */
            private String quantity;
            private SpecBean spec;

            public String getId() { return id; }

            public String getTitle() { return title; }

            public String getImage_path() { return image_path; }

            public String getQuantity() { return quantity; }

            public SpecBean getSpec() { return spec; }

            /**
             * The chosen spec of a product, with price and gift kept as strings.
             */
            public static class SpecBean implements Serializable {
                private String name;
                private String price;
                private String gift;

                public String getName() { return name; }

                public String getPrice() { return price; }

                public String getGift() { return gift; }
            }
        }

        /**
         * One paid extra of the group; price, unity and limit are strings, and this class neither
         * totals charges nor applies limit.
         */
        public static class ChargesBean implements Serializable {
            private String id;
            private String name;
            private String price;
            private String unity;
            private String limit;

            public String getId() { return id; }

            public String getName() { return name; }

            public String getPrice() { return price; }

            public String getUnity() { return unity; }

            public String getLimit() { return limit; }
        }

        public static class DistributionBean implements Serializable {
            /**
             * can_same is an int (0 when missing) while the other three flags are strings (null
             * when missing), so each needs its own test.
             */
            private int can_same;
            private String can_stable;
            private String can_ship;
            private String can_take;
            /**
             * delivery_amount is a string, as sent; delivery_text is kept for display.
             */
            private String delivery_amount;
            private String delivery_text;
            /**
             * Dates and times come as separate lists, for delivery and for pickup alike; this
             * class does not pair a date with a time.
             */
            private List<ValidateDeliveryDatesBean> validate_delivery_dates;
            private List<ValidateDeliveryTimesBean> validate_delivery_times;
            private List<ValidateTakeDatesBean> validate_take_dates;
            private List<ValidateTakeTimesBean> validate_take_times;

            public int getCan_same() { return can_same; }

            public String getCan_stable() { return can_stable; }

            public String getCan_ship() { return can_ship; }

            public String getCan_take() { return can_take; }

            public String getDelivery_amount() { return delivery_amount; }

            public String getDelivery_text() { return delivery_text; }

            public List<ValidateDeliveryDatesBean> getValidate_delivery_dates() { return validate_delivery_dates; }

            public List<ValidateDeliveryTimesBean> getValidate_delivery_times() { return validate_delivery_times; }

            public List<ValidateTakeDatesBean> getValidate_take_dates() { return validate_take_dates; }

            public List<ValidateTakeTimesBean> getValidate_take_times() { return validate_take_times; }

            public static class ValidateDeliveryDatesBean implements Serializable {
                private String date_text;

                /**
                 * Only date_text is mapped for a date entry.
                 */
                public String getDate_text() { return date_text; }
            }

            public static class ValidateDeliveryTimesBean implements Serializable {
                private String text;
                /**
                 * An int, so 0 when the key is absent.
                 */
                private int first_day_invalid;

                public String getText() { return text; }

                public int getFirst_day_invalid() { return first_day_invalid; }
            }

            public static class ValidateTakeDatesBean implements Serializable {
                private String date_text;

                public String getDate_text() { return date_text; }
            }

            public static class ValidateTakeTimesBean implements Serializable {
                private String text;
                /**
                 * Same shape as ValidateDeliveryTimesBean: first_day_invalid is 0 when absent.
                 */
                private int first_day_invalid;

                public String getText() { return text; }

                public int getFirst_day_invalid() { return first_day_invalid; }
            }
        }
    }
}
