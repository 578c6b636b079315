/*
 * Plain holder that Gson fills by matching field names to the brand list's JSON keys; its fields
 * are private with getters and no setters, so their values are set by Gson's reflection rather
 * than by code.
 */
package com.ralririo.ui.memorial.bean;

import java.util.List;

/**
 * Gson model of brand.lst: brands[] {id, name, cat_id, image_path, short_description} and
 * hots[] {id, name, cat_id, rec_image_path, short_description}.
 */
public class BrandBean {

    private List<BrandsBean> brands;
    /**
     * The hot brands are a separate list; unlike brands, each one carries rec_image_path in place
     * of image_path.
     */
    private List<HotsBean> hots;

    public List<BrandsBean> getBrands() {
        return brands;
    }

    public List<HotsBean> getHots() {
        return hots;
    }

    /**
     * A field renamed here stops matching its key and stays null after parsing, as does any field
     * whose key the reply omits.
     */
    public static class BrandsBean {
        private String id;
        private String name;
        private String cat_id;
        private String image_path;
        private String short_description;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCat_id() {
            return cat_id;
        }

        public String getImage_path() {
            return image_path;
        }

        public String getShort_description() {
            return short_description;
        }
    }

    public static class HotsBean {
        private String id;
        private String name;
        private String cat_id;
        private String rec_image_path;
        private String short_description;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCat_id() {
            return cat_id;
        }

        public String getRec_image_path() {
            return rec_image_path;
        }

        public String getShort_description() {
            return short_description;
        }
    }
}
