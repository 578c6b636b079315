/*
 * Holds one product image with its large and small paths and sizes, parsed from a response item
 * and carried through a Parcel inside ProductInfo's image lists.
 */
package com.ralririo.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class ProductInfoImage extends BaseItemData implements Parcelable {
	public final String TAG=ProductInfoImage.class.getName();
	public String id, m_path, s_path;
	/**
	 * parser never sets show_width and show_height, so they stay 0 unless assigned elsewhere, yet
	 * they are still parcelled.
	 */
	public int m_width, m_height,show_width,show_height;

	@Override
	public String getPhotoUrl() {
		return this.m_path;
	}
	/**
	 * Calls methods on object without a null check, so a null item throws NullPointerException; it
	 * never returns null. Both widths are narrowed from long with an int cast.
	 */
	public static ProductInfoImage parser(ApiResponse object) {
		ProductInfoImage data=new ProductInfoImage();
		data.id=object.getString("id");// 产品ID
		data.m_path=object.getString("m_path");// 大图
		data.s_path=object.getString("s_path");// 小图
		
		data.m_width=(int) object.getLong("m_width");
		data.m_height=(int) object.getLong("m_height");

		return data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.m_path);
		dest.writeString(this.s_path);
		dest.writeInt(this.m_width);
		dest.writeInt(this.m_height);
		dest.writeInt(this.show_width);
		dest.writeInt(this.show_height);
	}

	public ProductInfoImage() {
	}

	public static final Creator<ProductInfoImage> CREATOR = new Creator<ProductInfoImage>() {
		@Override
		public ProductInfoImage createFromParcel(Parcel source) {
			ProductInfoImage data=new ProductInfoImage();
			data.id=source.readString();// 产品ID
			data.m_path=source.readString();// 大图
			data.s_path=source.readString();// 小图
			
			data.m_width=source.readInt();
			data.m_height=source.readInt();
			data.show_width=source.readInt();
			data.show_height=source.readInt();
			return data;
		}

		@Override
		public ProductInfoImage[] newArray(int size) {
			return new ProductInfoImage[size];
		}
	};
}
