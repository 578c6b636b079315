/*
 * Base for list items that keeps a lazily built list of image URLs seeded from getPhotoUrl;
 * subclasses override getPhotoUrl, which here returns null.
 */
package com.ralririo.base;

import android.text.TextUtils;

import java.util.ArrayList;

public class BaseItemData {

    public final String TAG = "com.fenvatix.baseData.data.BaseListItemData";
    private ArrayList<String> imgurls;

    public String getPhotoUrl() {
        return null;
    }

    /**
     * Example: with photo a.jpg, addPhotoUrl(b.jpg) first lets getImages create [a.jpg] and then
     * appends, giving [a.jpg, b.jpg]; empty urls are ignored.
     */
    public void addPhotoUrl(String url) {
        if (TextUtils.isEmpty(url))
            return;
        ArrayList<String> urls = getImages();
        if (urls == null) {
            urls = new ArrayList<String>();
            String photo = getPhotoUrl();
            if (!TextUtils.isEmpty(photo)) {
                urls.add(photo);
            }
            imgurls = urls;

        }
        urls.add(url);
    }

    /**
     * After clearing, the next getImages rebuilds the list from getPhotoUrl alone.
     */
    public void clearUrl() {
        imgurls = null;
    }

    public ArrayList<String> getImages() {
        if (imgurls != null) {
            return imgurls;
        } else {
            String url = getPhotoUrl();
            if (TextUtils.isEmpty(url))
                return null;
            imgurls = new ArrayList<String>();
            imgurls.add(url);
            return imgurls;
        }
    }

}
