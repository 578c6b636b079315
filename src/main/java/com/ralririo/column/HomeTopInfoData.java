/*
 * Turns a home-page response into three pieces of display data: the slider images, the
 * second-floor images and a list title. parserData walks the response's "columns" array and picks
 * each column by its "code" string. It sends the "home_slider" and "floor2" children through
 * parserList, which builds one HomeTopImage per child, and hands a "list_title" column to
 * HomeCenterTitleInfo.parserData. The results sit in private fields that only the getters expose,
 * and nothing but parserData ever sets them.
 */
package com.ralririo.column;

import com.fenvatix.json.wrapper.ApiResponse;
import com.fenvatix.json.wrapper.JsonArrayWrapper;

import java.util.ArrayList;

// 存储响应的数据
public class HomeTopInfoData {
	/**
	 * Computed per instance from the runtime class, so a subclass would report its own name here.
	 */
	protected final String TAG = getClass().getName(); 
	private ArrayList<HomeTopImage> homeTopImgList;
	private ArrayList<HomeTopImage> homeCenterImgList;
	private HomeCenterTitleInfo homeCenterTitleInfo;
	
	/**
	 * Always returns a new object, even when no column matches; a section whose code never appears
	 * keeps its getter returning null. If the same code appears twice, the later column overwrites
	 * the earlier one.
	 */
	public static HomeTopInfoData parserData(ApiResponse object){
		HomeTopInfoData data = new HomeTopInfoData();
	    JsonArrayWrapper jsonArray = object.getArray("columns");
	    for(int m =0, n = jsonArray.size(); m<n; m++){
	        ApiResponse json =  (ApiResponse)jsonArray.get(m);
	        String code = json.getString("code");
			// Columns with any other code are skipped; a null code makes this String switch throw
			// NullPointerException, as the Java language requires.
			switch (code) {
		    	case "home_slider":
		        	data.homeTopImgList = parserList(json.getArray("children"));
		        	break;
		    	case "floor2":
		        	data.homeCenterImgList = parserList(json.getArray("children"));
		        	break;
				case "list_title":
					data.homeCenterTitleInfo = HomeCenterTitleInfo.parserData(json);
					break;
		    	default:
		        	break;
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
	 * Keeps the array order and adds every parsed item without filtering, so an empty children
	 * array yields an empty, non-null list.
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
            // The long values are cast to int, which keeps only the low 32 bits of an out-of-range
            // size.
            img.imgWidth = (int)object.getLong("image_width");
            img.imgHeight = (int)object.getLong("image_height");
			return img;
		}
	}
}
