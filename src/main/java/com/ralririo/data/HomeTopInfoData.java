/*
 * Parses a home-page response into the slider images, the second-floor images and a list title.
 * parserData reads the "columns" array and compares each column's "code" with TextUtils.equals.
 * The children of "home_slider" and "floor2" go through parserList, which makes one HomeTopImage
 * per child, and "list_title" goes to HomeCenterTitleInfo.parserData. Results live in private
 * fields reachable only through the getters, and parserData is the only place that sets them.
 */
package com.ralririo.data;

import android.text.TextUtils;

import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;

// 存储响应的数据
public class HomeTopInfoData {
	protected final String TAG = getClass().getName(); 
	private ArrayList<HomeTopImage> homeTopImgList;
	private ArrayList<HomeTopImage> homeCenterImgList;
	private HomeCenterTitleInfo homeCenterTitleInfo;
	
	/**
	 * Always returns a new object; a section with no matching column stays null in its getter, and
	 * a repeated code lets the last such column win.
	 */
	public static HomeTopInfoData parserData(ApiResponse object){
		HomeTopInfoData data = new HomeTopInfoData();
	    JsonArrayWrapper jsonArray = object.getArray("columns");
	    for(int m =0, n = jsonArray.size(); m<n; m++){
	        ApiResponse json =  (ApiResponse)jsonArray.get(m);
	        String code = json.getString("code");
	        // TextUtils.equals tolerates a null code, so a column without a code falls through
	        // every branch and is ignored, just like any unknown code.
	        if(TextUtils.equals("home_slider", code)){
	        	data.homeTopImgList = parserList(json.getArray("children"));
	        }else if(TextUtils.equals("floor2", code)){        	
	        	data.homeCenterImgList = parserList(json.getArray("children"));
	        }else if(TextUtils.equals("list_title", code)){
				data.homeCenterTitleInfo = HomeCenterTitleInfo.parserData(json);
			}
	    }
		return data;
	}
	
	public ArrayList<HomeTopImage> getHomeTopImgList(){
		return homeTopImgList;
	}
	
	public ArrayList<HomeTopImage> gethomeCenterImgList(){
		return homeCenterImgList;
	}

	public HomeCenterTitleInfo gethomeCenterTitleInfo(){
		return homeCenterTitleInfo;
	}
	/**
	 * Order follows the children array and every parsed item is added, so empty children give an
	 * empty list rather than null.
	 */
	private static ArrayList<HomeTopImage> parserList(JsonArrayWrapper array){
        ArrayList<HomeTopImage> list = new ArrayList<HomeTopImage>();
        for(int m =0, n = array.size(); m<n; m++){
        	ApiResponse json =  (ApiResponse)array.get(m);
        	HomeTopImage item = HomeTopImage.parserData(json);
        	list.add(item);
        }
        return list;
    }
	
	public static class HomeCenterTitleInfo{
		private String title;
		private String description;

		public String getTitle(){
			return title;
		}
		public String getDescription(){
			return description;
		}
		public static HomeCenterTitleInfo parserData(ApiResponse object){
			HomeCenterTitleInfo info = new HomeCenterTitleInfo();
			info.title =object.getString("title");
			info.description = object.getString("description");
			return info;
		}
	}
	
	public static class HomeTopImage{
		private String imgUrl;
		private String content;
		private String type;
        private String code;
        /**
         * Named type values for comparing with getType(); parserData stores the type string as
         * received without checking it against them.
         */
        public static final String TYPE_PRODUCT = "product";
        public static final String TYPE_TOPIC = "topic";
        public static final String TYPE_INT_URL = "int_url";
        public static final String TYPE_EXT_URL = "ext_url";
        public static final String TYPE_INDEX = "index";
        private String title;
        private String desc;
        private int imgWidth;
        private int imgHeight;


        public String getTitle(){
            return title;
        }

        public String getDesc(){
            return desc;
        }

        public String getCode(){
            return code;
        }

		public String getImgUrl(){
			return imgUrl;
		}

        public String getType(){
            return type;
        }

        public String getContent(){
            return content;
        }

        public int getImgWidth() {
            return imgWidth;
        }

        public int getImgHeight() {
        	return imgHeight;
        }


		public static HomeTopImage parserData(ApiResponse object){
			HomeTopImage img = new HomeTopImage();
            img.title = object.getString("title");
            img.desc = object.getString("description");
            img.code = object.getString("code");
			img.imgUrl = object.getString("image_path");
            img.type = object.getString("type");
            img.content = object.getString("item");
            // Sizes arrive as long and are narrowed to int, so values beyond the int range would
            // wrap.
            img.imgWidth = (int)object.getLong("image_width");
            img.imgHeight = (int)object.getLong("image_height");
			return img;
		}
	}
}
