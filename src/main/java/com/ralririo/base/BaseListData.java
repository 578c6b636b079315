/*
 * Generic container for parsed list responses, with paging fields and three lazily created lists.
 * Each add method ignores null and creates its list on first use, so a list stays null until
 * something is added.
 */
package com.ralririo.base;

import com.ralririo.friend.FriendMemorialData;

import java.util.ArrayList;
import java.util.List;

public class BaseListData<T> {

    public final String TAG = "com.fenvatix.baseData.baseListData.BaseListdata";

    public int total;
    public List<FriendMemorialData> fmList;
    public boolean next_page;

    public ArrayList<T> listData;
    public String avg_score;

    public ArrayList<T> listSubject;

    /**
     * Callers must treat a null listData as empty, since parsers that find no items never call
     * this.
     */
    public void addItem(T data) {
        if (data == null) {
            return;
        }
        if (listData == null) {
            listData = new ArrayList<T>();
        }
        listData.add(data);
    }

    public void addSubject(T data) {
        if (data == null) {
            return;
        }
        if (listSubject == null) {
            listSubject = new ArrayList<T>();
        }
        listSubject.add(data);
    }

    public void addMemorialData(FriendMemorialData data) {
        if (data == null) {
            return;
        }
        if (fmList == null) {
            fmList = new ArrayList<FriendMemorialData>();
        }
        fmList.add(data);
    }
}
