/*
 * Holds one record read from an API response, copying three integer fields and ten text fields by
 * key, and passes that record between Android components as a Parcelable. The static parser builds
 * an instance from the response. writeToParcel and the CREATOR's readFromParcel must handle the
 * fields in the same order, because a Parcel stores only values and no field names. getPhotoUrl,
 * required by the base item type, returns null here.
 */
package com.ralririo.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;

public class ProductInfoSecondImage extends BaseItemData implements Parcelable
{
	public final String TAG = "com.ralririo.product.ProductInfoSpecs";

	public int id;
	public int status;
	public int is_price;
	public String name;
	public String type;
	public String description;
	public String step;
	public String params;
	public String start_at;
	public String end_at;
	public String created_at;
	public String published_at;
	public String tag;

	public ProductInfoSecondImage()
	{

	}

	/**
	 * Returns null for a null response and a filled instance otherwise. Integer fields arrive as
	 * long and are narrowed with an int cast, which keeps only the low 32 bits, so 4294967297
	 * would become 1.
	 */
	public static ProductInfoSecondImage parser(ApiResponse object)
	{
		if (object == null)
		{
			return null;
		}

		ProductInfoSecondImage data = new ProductInfoSecondImage();
		data.id = (int) object.getLong("id");
		data.status = (int) object.getLong("status");
		data.is_price = (int) object.getLong("is_price");
		data.name = object.getString("name");
		data.type = object.getString("type");
		data.description = object.getString("description");
		data.step = object.getString("step");
		data.params = object.getString("params");
		data.start_at = object.getString("start_at");
		data.end_at = object.getString("end_at");
		data.created_at = object.getString("created_at");
		data.published_at = object.getString("published_at");
		data.tag = object.getString("tag");
		return data;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{

		// This sequence is the parcel format: three ints, then ten strings, matched one for one by
		// readFromParcel below. A new field must go at the same position on both sides.
		dest.writeInt(id);
		dest.writeInt(status);
		dest.writeInt(is_price);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(description);
		dest.writeString(step);
		dest.writeString(params);
		dest.writeString(start_at);
		dest.writeString(end_at);
		dest.writeString(created_at);
		dest.writeString(published_at);
		dest.writeString(tag);
	}

	public static final Parcelable.Creator<ProductInfoSecondImage> CREATOR = new Parcelable.Creator<ProductInfoSecondImage>()
	{
		@Override
		public ProductInfoSecondImage createFromParcel(Parcel in)
		{
			// Delegates to the private reader so that the field order lives in one place on the
			// reading side.
			return readFromParcel(in);

		}

		@Override
		public ProductInfoSecondImage[] newArray(int size)
		{
			return allocateArray(size);
		}

		private ProductInfoSecondImage readFromParcel(Parcel source)
		{

			// Reads in exactly the order writeToParcel wrote. Any mismatch would shift every later
			// value into the wrong field, for example a name landing in type.
			ProductInfoSecondImage data = new ProductInfoSecondImage();
			data.id = source.readInt();
			data.status = source.readInt();
			data.is_price = source.readInt();
			data.name = source.readString();
			data.type = source.readString();
			data.description = source.readString();
			data.step = source.readString();
			data.params = source.readString();
			data.start_at = source.readString();
			data.end_at = source.readString();
			data.created_at = source.readString();
			data.published_at = source.readString();
			data.tag = source.readString();
			return data;
		}

		private ProductInfoSecondImage[] allocateArray(int size)
		{
			return new ProductInfoSecondImage[size];
		}

	};

	@Override
	public String getPhotoUrl()
	{

		return null;
	}
}
