/*
 * Holds one topic record parsed from an API response and lets it pass between Android components
 * as a Parcelable. parser copies each JSON field into the public fields. getPhotoUrl feeds
 * image_path to the image-list logic in BaseItemData. writeToParcel and CREATOR.readItem must
 * handle the same fields in the same order, or a parcelled item reads back scrambled.
 */
package com.ralririo.Topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class TopicItemData extends BaseItemData implements Parcelable {
    public final String TAG = TopicItemData.class.getName();
    public String id;// 	"24",
    public String title;
    public String description;
    public String image_id;// 1",
    public int image_width;// 	120,
    public int image_height;// 	120,
    public String image_path;// 	"xxx.jpg",
    public int head_image_width;// 	120,
    public int head_image_height;// 	120,
    public String head_image_path;// "xxx1.jpg",
    public String sort_num;// 	"24", 排序号
    public String status;// 	"enable" 状态: enable. disable

    /**
     * Builds a new item from one topic object; widths and heights are read as long and cast to
     * int, so a value beyond int range keeps only its low 32 bits.
     */
    public static TopicItemData parser(ApiResponse object) {
        TopicItemData ret = new TopicItemData();
        ret.id = object.getString("id");
        ret.title = object.getString("title");
        ret.description = object.getString("description");
        ret.image_id = object.getString("image_id");
        ret.image_width = (int) object.getLong("image_width");
        ret.image_height = (int) object.getLong("image_height");
        ret.image_path = object.getString("image_path");
        ret.head_image_width = (int) object.getLong("head_image_width");
        ret.head_image_height = (int) object.getLong("head_image_height");
        ret.head_image_path = object.getString("head_image_path");
        ret.sort_num = object.getString("sort_num");
        ret.status = object.getString("status");
        return ret;
    }

    /**
     * Supplies image_path as the main photo, so BaseItemData.getImages starts its list with it
     * whenever it is non-empty.
     */
    @Override
    public String getPhotoUrl() {
        return image_path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that readItem mirrors one for one; changing a field here
     * without the same change there shifts every later value. The BaseItemData image list is not
     * written, so a read copy rebuilds it from image_path.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image_id);
        dest.writeInt(image_width);
        dest.writeInt(image_height);
        dest.writeString(image_path);
        dest.writeInt(head_image_width);
        dest.writeInt(head_image_height);
        dest.writeString(head_image_path);
        dest.writeString(sort_num);
        dest.writeString(status);
    }

    public static final Creator<TopicItemData> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return readItem(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        // Reads fields back in exactly the order writeToParcel wrote them; a string written as
        // null reads back as null.
        public TopicItemData readItem(Parcel in) {
            TopicItemData data = new TopicItemData();
            data.id = in.readString();
            data.title = in.readString();
            data.description = in.readString();
            data.image_id = in.readString();
            data.image_width = in.readInt();
            data.image_height = in.readInt();
            data.image_path = in.readString();
            data.head_image_width = in.readInt();
            data.head_image_height = in.readInt();
            data.head_image_path = in.readString();
            data.sort_num = in.readString();
            data.status = in.readString();
            return data;
        }

        public TopicItemData[] createArray(int size) {
            return new TopicItemData[size];
        }
    };

}
