/*
 * Parses a product record from JSON and implements Commodity from the cart package. parse2 reads a
 * few required keys and many optional ones. It then builds three nested parts: ExtraData from a
 * PHP-serialized string, a list of ProductTag and a list of ProductSpec. Specs drive pricing:
 * getPriceBySpecId prefers a matching spec's price and falls back to the product price, and
 * hasSpec reports whether any specs exist. TagShowItem and SweetListData build their product lists
 * through parse2.
 */
package com.ralririo.data;

import com.ralririo.cart.Commodity;
import com.ralririo.utils.PhpDeserializer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Commodity {

    private String productId;
    private String title;
    private String brandId;
    private String brandName;
    private int catId;
    private String cakeType;
    private String flagId;
    private String flagPath;
    private int imageId;
    private String imagePath;
    private int imageWidth;
    private int imageHeight;
    private int viewCount;
    private int commentCount;
    private int commentScore1;
    private int commentScore3;
    private int commentScore5;
    private int favCount;
    private int likeCount;
    private int shareCount;
    private int buyCount;
    private int avgScore;
    /**
     * top, deleted, canTake, canShip and liked all come from integer keys. Only 1 means true, and
     * a missing key reads as 0, so it means false.
     */
    private boolean top;
    private int recommend;
    private int status;
    private String createdAt;
    private String updatedAt;
    private String publishedAt;
    private String description;
    private String gift;
    private String shipInfo;
    /**
     * Stock and all the price fields are kept as strings exactly as received; no numeric parsing
     * happens here.
     */
    private String stock;
    private String marketPrice;
    private String normalPrice;
    private String price;
    private int priceStatus;
    private boolean deleted;
    private String setShipTime;
    private boolean canTake;
    private String openFrom;
    private String openTo;
    private boolean canShip;
    private String shipFrom;
    private String shipTo;
    private String aheadTime;
    private String payWay;
    private String latestDelivery;
    private boolean liked;

    private ExtraData extraData;
    private ArrayList<ProductTag> productTags;
    private ArrayList<ProductSpec> specs;

    /**
     * Only "id", "title", "brand_id" and "image_path" are required; every other scalar falls back
     * to the opt* defaults when absent. The nested parsers can still throw, so one bad tag or an
     * incomplete extra-data map aborts the whole product.
     */
    public static Product parse2(JSONObject jsonData) throws JSONException {
        Product data = new Product();

        data.productId = jsonData.getString("id");
        data.title = jsonData.getString("title");
        data.brandId = jsonData.getString("brand_id");
        data.brandName = jsonData.optString("brand_name");
        data.catId = jsonData.optInt("cat_id");
        data.cakeType = jsonData.optString("cake_type");
        data.flagId = jsonData.optString("flag_id");
        data.flagPath = jsonData.optString("flag_path");
        data.imageId = jsonData.optInt("image_id");
        data.imagePath = jsonData.getString("image_path");
        data.imageWidth = jsonData.optInt("image_width");
        data.imageHeight = jsonData.optInt("image_height");
        data.viewCount = jsonData.optInt("view_count");
        data.commentCount = jsonData.optInt("comment_count");
        data.commentScore1 = jsonData.optInt("comment_score1");
        data.commentScore3 = jsonData.optInt("comment_score3");
        data.commentScore5 = jsonData.optInt("comment_score5");
        data.favCount = jsonData.optInt("fav_count");
        data.likeCount = jsonData.optInt("like_count");
        data.shareCount = jsonData.optInt("share_count");
        data.buyCount = jsonData.optInt("buy_count");
        data.avgScore = jsonData.optInt("avg_score");
        data.top = jsonData.optInt("top") == 1;
        data.recommend = jsonData.optInt("recommend");
        data.status = jsonData.optInt("status");
        data.createdAt = jsonData.optString("created_at");
        data.updatedAt = jsonData.optString("updated_at");
        data.publishedAt = jsonData.optString("published_at");
        data.description = jsonData.optString("description");
        data.gift = jsonData.optString("gift");
        data.shipInfo = jsonData.optString("ship_info");
        data.stock = jsonData.optString("stock");
        data.marketPrice = jsonData.optString("market_price");
        data.normalPrice = jsonData.optString("normal_price");
        data.price = jsonData.optString("price");
        data.priceStatus = jsonData.optInt("price_status");
        data.deleted = jsonData.optInt("deleted") == 1;
        data.setShipTime = jsonData.optString("set_ship_time");
        data.canTake = jsonData.optInt("can_take") == 1;
        data.openFrom = jsonData.optString("open_from");
        data.openTo = jsonData.optString("open_to");
        data.canShip = jsonData.optInt("can_ship") == 1;
        data.shipFrom = jsonData.optString("ship_from");
        data.shipTo = jsonData.optString("ship_to");
        data.aheadTime = jsonData.optString("ahead_time");
        data.payWay = jsonData.optString("pay_way");
        data.latestDelivery = jsonData.optString("latest_delivery");
        data.liked = jsonData.optInt("liked") == 1;

        // extra_data arrives as one PHP-serialized string and is deserialized into a map. Only a
        // non-empty result is turned into a JSONObject for ExtraData; otherwise extraData stays
        // null.
        String extraDataString = jsonData.optString("extra_data");
        PhpDeserializer phpDeserializer = PhpDeserializer.create();
        // The cast assumes every key and value in the decoded map is a String.
        HashMap<String, String> dataMap = (HashMap<String, String>) phpDeserializer.deserialize(extraDataString.getBytes(), HashMap.class);
        if (dataMap != null && dataMap.size() > 0) {
            JSONObject dataObject = new JSONObject(dataMap);
            // ExtraData.parse requires all six of its keys, so a map missing any one of them
            // throws out of parse2.
            data.extraData = ExtraData.parse(dataObject);
        }

        // productTags and specs stay null, not empty, when their arrays are absent. hasSpec and
        // getSpecCount handle that null; getProductTags returns it unchanged.
        JSONArray tagArray = jsonData.optJSONArray("product_tags");
        if (tagArray != null) {
            data.productTags = new ArrayList<ProductTag>();
            for (int i = 0; i < tagArray.length(); i++) {
                // Each tag needs an id, a name and a code; one incomplete tag throws and fails the
                // whole product.
                ProductTag tag = ProductTag.parse4(tagArray.getJSONObject(i));
                data.productTags.add(tag);
            }
        }

        JSONArray specArray = jsonData.optJSONArray("specs");
        if (specArray != null) {
            data.specs = new ArrayList<ProductSpec>();
            for (int i = 0, count = specArray.length(); i < count; i++) {
                // Specs keep their JSON order, so when ids repeat, getPriceBySpecId returns the
                // price of the first match.
                ProductSpec spec = ProductSpec.parse3(specArray.getJSONObject(i));
                data.specs.add(spec);
            }
        }

        return data;
    }

    /**
     * The commodity id is the product id, the same value that getProductId returns.
     */
    @Override
    public String getCommodityId() {
        return this.getProductId();
    }

    /**
     * Returns the product-level price and ignores specs; getPriceBySpecId is the spec-aware
     * lookup.
     */
    @Override
    public String getPrices() {
        return this.getPrice();
    }

    @Override
    public boolean hasSpec() {
        return this.specs != null && this.specs.size() > 0;
    }

    /**
     * Scans the specs linearly by id. With specs "7" and "9", the id "9" returns spec 9's price.
     * The id "5", a null id, or a product with no specs all return the product's own price.
     */
    @Override
    public String getPriceBySpecId(String id) {
        if (this.specs != null && this.specs.size() > 0) {
            for (int i = 0; i < this.specs.size(); i++) {
                ProductSpec spec = this.specs.get(i);
                String specId = spec.getSpecId();
                if (specId.equals(id)) {
                    return spec.getPrice();
                }
            }
        }

        return this.getPrice();
    }


    public String getProductId() {
        return this.productId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getBrandId() {
        return this.brandId;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPrice() {
        return this.price;
    }

    public ArrayList<ProductTag> getProductTags() {
        return this.productTags;
    }

    /**
     * Returns zero when specs is null or empty, and the list size otherwise.
     */
    public int getSpecCount() {
        return this.hasSpec() ? this.specs.size() : 0;
    }

    public ArrayList<ProductSpec> getSpecs() {
        return specs;
    }

    /**
     * One purchasable variant of a product. Its public fields and setters let callers build or
     * adjust a spec directly. parse3 never throws, because it reads every key with opt*.
     */
    public static class ProductSpec {

        public String specId;
        public String productId;
        public String name;
        public String description;
        public String price;
        public String marketPrice;
        public boolean canBuy;
        public String stockStatus;

        public static ProductSpec parse3(JSONObject jsonData) {
            ProductSpec spec = new ProductSpec();
            spec.specId = jsonData.optString("id");
            spec.productId = jsonData.optString("product_id");
            spec.name = jsonData.optString("name");
            spec.description = jsonData.optString("description");
            spec.price = jsonData.optString("price");
            spec.marketPrice = jsonData.optString("market_price");
            // Only a can_buy of 1 makes the spec buyable; a missing key leaves it false.
            spec.canBuy = jsonData.optInt("can_buy") == 1;
            spec.stockStatus = jsonData.optString("stock_status");
            return spec;
        }

        public String getSpecId() {
            return specId;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }

        public void setSpecId(String specId) {
            this.specId = specId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setMarketPrice(String marketPrice) {
            this.marketPrice = marketPrice;
        }

        public void setCanBuy(boolean canBuy) {
            this.canBuy = canBuy;
        }
    }

    /**
     * A product label. Two tags are equal when their ids match, and TagShowItem relies on this to
     * place products under tags.
     */
    public static class ProductTag {
        private String tagId;
        private String name;
        private String code;

        private ProductTag() {

        }

        public static ProductTag parse4(JSONObject jsonData) throws JSONException {
            ProductTag tag = new ProductTag();
            tag.tagId = jsonData.getString("id");
            tag.name = jsonData.getString("name");
            tag.code = jsonData.getString("code");
            return tag;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ProductTag) {
                ProductTag another = (ProductTag) o;
                return this.tagId.equals(another.tagId);
            }
            return super.equals(o);
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Descriptive attributes decoded from extra_data; all six are required strings.
     */
    public static class ExtraData {
        private String material;
        private String taste;
        private String sweetness;
        private String storage;
        private String packages;
        private String distrubtion;

        private ExtraData() {

        }

        public static ExtraData parse(JSONObject jsonData) throws JSONException {
            ExtraData extraData = new ExtraData();
            extraData.material = jsonData.getString("material");
            extraData.taste = jsonData.getString("taste");
            extraData.sweetness = jsonData.getString("sweetness");
            extraData.storage = jsonData.getString("storage");
            // The field is named packages, but it is read from the key "package".
            extraData.packages = jsonData.getString("package");
            extraData.distrubtion = jsonData.getString("distrubtion");
            return extraData;
        }

        public String getMaterial() {
            return material;
        }

        public String getTaste() {
            return taste;
        }

        public String getSweetness() {
            return sweetness;
        }

        public String getStorage() {
            return storage;
        }

        public String getPackages() {
            return packages;
        }

        public String getDistrubtion() {
            return distrubtion;
        }
    }
}
