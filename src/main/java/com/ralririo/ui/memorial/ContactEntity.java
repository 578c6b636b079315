/*
 * Contact record holding a name, a number and a photo, plus a friend item and a cloud flag set
 * from outside. Its natural order compares the pinyin of each name's first character, so sorting a
 * list of them groups contacts by that pinyin.
 */
package com.ralririo.ui.memorial;

import android.graphics.Bitmap;

import com.ralririo.friend.FriendItemData;

import net.sourceforge.pinyin4j.PinyinHelper;

public class ContactEntity implements Comparable {
    private String name;
    private String number;
    private Bitmap photo;
    public FriendItemData friendItem;
    private String pinyin;

    private boolean cloud;

    public boolean isCloud() {
        return cloud;
    }

    public void setCloud(boolean isCloud) {
        this.cloud = isCloud;
    }

    public ContactEntity(String name, String number, Bitmap photo) {
        this.name = name;
        this.number = number;
        this.photo = photo;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String first) {
        this.pinyin = first;
    }

    public String getName() {
        return name;
    }

    /**
     * Removes only ASCII spaces, so "138 0000 1111" gives "13800001111". The number must be
     * non-null.
     */
    public String getNumberNoSpace() {
        return number.replace(" ", "");
    }

    public Bitmap getPhoto() {
        return photo;
    }

    @Override
    public String toString() {
        return "ContactEntity [name=" + name + ", number=" + number + "]";
    }

    /**
     * Both names must be non-empty because charAt(0) is read. Each reading in an array is appended
     * in order. A null array, which the helper returns for a character with no pinyin, becomes "",
     * so such names compare equal to each other and sort before any name with pinyin.
     */
    public int comparePinyin(ContactEntity another) {
        char c1 = this.getName().charAt(0);
        char c2 = another.getName().charAt(0);
        String[] py1 = PinyinHelper.toHanyuPinyinStringArray(c1);
        String[] py2 = PinyinHelper.toHanyuPinyinStringArray(c2);

        return joinPinyin(py1).compareTo(
                joinPinyin(py2));
    }

    @Override
    public int compareTo(Object another) {
        // Because of the cast, comparing with anything other than a ContactEntity throws
        // ClassCastException.
        return comparePinyin((ContactEntity) another);
    }

    private String joinPinyin(String[] pinyinArray) {
        StringBuffer pinyinSbf = new StringBuffer();
        if (pinyinArray != null && pinyinArray.length > 0) {
            for (int i = 0; i < pinyinArray.length; i++) {
                pinyinSbf.append(pinyinArray[i]);
            }
        }
        return pinyinSbf.toString();
    }
}
