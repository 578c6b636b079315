/*
 * Turns the "apps" array of an ApiResponse into a list of AppItemInfo entries, each copying id,
 * code, title, description, image_path and url, and exposes them through getters and getPhotoUrl.
 */
package com.ralririo.appdown;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;

public class AppItemInfo
        extends BaseItemData
{
   private int id;
   private String code;
   private String name;
   private String desc;
   private String imgUrl;
   private String appUrl;

   public static ArrayList<AppItemInfo> parserData(ApiResponse object)
   {
       JsonArrayWrapper arrayWrapper = object.getArray("apps");
       // A missing or empty array yields null rather than an empty list, so callers must
       // null-check the result.
       if (arrayWrapper == null || arrayWrapper.size() <= 0)
           return null;
       ArrayList<AppItemInfo> result = new ArrayList();
       for(int i = 0, l = arrayWrapper.size(); i < l; i++)
       {
           AppItemInfo info = new AppItemInfo();
           ApiResponse object2 = (ApiResponse) arrayWrapper.get(i);
           // The long id is narrowed with an int cast, which keeps only the low 32 bits;
           // 4294967297 would become 1.
           info.id = (int)object2.getLong("id");
           info.code = object2.getString("code");
           info.name = object2.getString("title");
           info.desc = object2.getString("description");
           info.imgUrl = object2.getString("image_path");
           info.appUrl = object2.getString("url");
           result.add(info);
       }
       return result;
   }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    @Override
    public String getPhotoUrl() {
        return imgUrl;
    }
}
