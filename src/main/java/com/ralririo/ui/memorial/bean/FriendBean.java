/*
 * Holds one contact's record as string fields and builds it from JSON. parser copies each key of a
 * JSON object into the matching field. parserList runs parser over every object of an array and
 * stamps each result with the same letter through setFirst. Neither method throws: bad input is
 * reported with a printed stack trace and yields a partly filled bean or a skipped entry.
 */
package com.ralririo.ui.memorial.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendBean {
    private   String id;
    private String anniversary_type;
    private String anniversary_tag;
    private   String user_id;
    private   String phone;
    private   String name;
    private   String gender;
    private   String relation;
    private   String remarks;
    private   String anniversary_tid;
    private   String birthday_type;
    private   String next_birthday;
    private   String birthday;
    private   String fphoto_path;
    private   String birth_text;
    /**
     * Public fields that parser writes directly rather than through setters; like the private
     * fields, they stay null when parsing stops before their key.
     */
    public String notify, notify_1, notify_3, notify_5, address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Not read from JSON; only parserList sets it, to the letter passed in, so a bean built by
     * parser alone has it null.
     */
    private String first;

    public String getAnniversary_type() {
        return anniversary_type;
    }

    public void setAnniversary_type(String anniversary_type) {
        this.anniversary_type = anniversary_type;
    }

    public String getAnniversary_tag() {
        return anniversary_tag;
    }

    public void setAnniversary_tag(String anniversary_tag) {
        this.anniversary_tag = anniversary_tag;
    }

    /**
     * Reads the keys in the order below with getString, which throws on a missing key. The catch
     * stops at the first failure, so fields read before it keep their values and later ones stay
     * null. For example, an object lacking "relation" yields a bean with id through gender set and
     * relation onward null. Because the catch takes any Exception, a null obj also ends as an
     * all-null bean rather than an exception.
     */
    public static FriendBean parser(JSONObject obj) {
        FriendBean bean = new FriendBean();
        try {
            bean.setId(obj.getString("id"));
            bean.setAnniversary_type(obj.getString("anniversary_type"));
            bean.setAnniversary_tag(obj.getString("anniversary_tag"));
            bean.setUser_id(obj.getString("user_id"));
            bean.setPhone(obj.getString("phone"));
            bean.setName(obj.getString("name"));
            bean.setGender(obj.getString("gender"));
            bean.setRelation(obj.getString("relation"));
            bean.setRemarks(obj.getString("remarks"));
            bean.setAnniversary_tid(obj.getString("anniversary_tid"));
            bean.setBirthday_type(obj.getString("birthday_type"));
            bean.setNext_birthday(obj.getString("next_birthday"));
            bean.setBirthday(obj.getString("birthday"));
            bean.setFphoto_path(obj.getString("fphoto_path"));
            bean.setBirth_text(obj.getString("birth_text"));
            bean.notify = obj.getString("notify");
            bean.notify_1 = obj.getString("notify_1");
            bean.notify_3 = obj.getString("notify_3");
            bean.notify_5 = obj.getString("notify_5");
            bean.address = obj.getString("address");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAnniversary_tid() {
        return anniversary_tid;
    }

    public void setAnniversary_tid(String anniversary_tid) {
        this.anniversary_tid = anniversary_tid;
    }

    /**
     * 联系人列表解析
     */
    public static List<FriendBean> parserList(String letter, JSONArray array) {
        List<FriendBean> arrayList = new ArrayList<>();
        // A null array yields an empty list, never null.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // getJSONObject throws when element i is not an object; that entry is skipped
                    // and the loop goes on, so the list can be shorter than the array.
                    FriendBean bean = parser(array.getJSONObject(i));
                    // Every bean from this array gets the same letter, whatever its name starts
                    // with.
                    bean.setFirst(letter);
                    arrayList.add(bean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return arrayList;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday_type() {
        return birthday_type;
    }

    public void setBirthday_type(String birthday_type) {
        this.birthday_type = birthday_type;
    }

    public String getNext_birthday() {
        return next_birthday;
    }

    public void setNext_birthday(String next_birthday) {
        this.next_birthday = next_birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getFphoto_path() {
        return fphoto_path;
    }

    public void setFphoto_path(String fphoto_path) {
        this.fphoto_path = fphoto_path;
    }

    public String getBirth_text() {
        return birth_text;
    }

    public void setBirth_text(String birth_text) {
        this.birth_text = birth_text;
    }

}
