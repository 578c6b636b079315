/*
 * Flattens tags and products into one display list. Each tag becomes a header row, followed by a
 * row for every product that carries that tag. A row holds either a tag (productItem false) or a
 * product (productItem true), never both.
 */
package com.ralririo.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagShowItem {

    private boolean productItem;
    private Product.ProductTag tag;
    private Product product;

    public static ArrayList<TagShowItem> parseItems(JSONObject jsonData) throws JSONException {
        ArrayList<TagShowItem> showList = new ArrayList<TagShowItem>();
        ArrayList<Product.ProductTag> tags = new ArrayList<Product.ProductTag>();
        ArrayList<Product> breads = new ArrayList<Product>();

        JSONArray tagArray = jsonData.getJSONArray("tags");
        for (int i = 0; i < tagArray.length(); i++) {
            Product.ProductTag tag = Product.ProductTag.parse4(tagArray.getJSONObject(i));
            tags.add(tag);
        }

        JSONArray breadsArray = jsonData.getJSONArray("products");
        for (int i = 0; i < breadsArray.length(); i++) {
            Product bread = Product.parse2(breadsArray.getJSONObject(i));
            breads.add(bread);
        }

        // Example: tags A and B, with product P1 tagged A and product P2 tagged A and B, give the
        // list A, P1, P2, B, P2. A product repeats under each tag it matches, and a product with
        // none of the listed tags never appears.
        for (int i = 0; i < tags.size(); i++) {
            Product.ProductTag tag = tags.get(i);
            TagShowItem bsItemTag = new TagShowItem();
            bsItemTag.productItem = false;
            bsItemTag.tag = tag;
            bsItemTag.product = null;
            showList.add(bsItemTag);

            for (int j = 0; j < breads.size(); j++) {
                Product bread = breads.get(j);

                // Matching uses ProductTag.equals, which compares ids. Every product here needs a
                // product_tags array, because its size is read directly.
                for (int k = 0; k < bread.getProductTags().size(); k++) {
                    Product.ProductTag breadTag = bread.getProductTags().get(k);
                    if (tag.equals(breadTag)) {
                        TagShowItem bsItemBread = new TagShowItem();
                        bsItemBread.productItem = true;
                        bsItemBread.tag = null;
                        bsItemBread.product = bread;
                        showList.add(bsItemBread);
                        // Stops after the first match, so a product appears at most once under the
                        // same tag.
                        break;
                    }
                }
            }
        }

        return  showList;
    }

    public boolean isProductItem() {
        return productItem;
    }

    public Product.ProductTag getTag() {
        return tag;
    }

    public Product getProduct() {
        return product;
    }
}
