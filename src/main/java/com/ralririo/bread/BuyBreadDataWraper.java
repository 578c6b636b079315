/*
 * Bundles a brand with a list of cakes so both can travel as one Parcelable between Android
 * components.
 */
package com.ralririo.bread;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralririo.brand.BrandItemData;
import com.ralririo.product.cackeItemData;

import java.util.ArrayList;

public class BuyBreadDataWraper
        implements Parcelable {



    public ArrayList<cackeItemData> cakes;
    private BrandItemData brand;
    public final String TAG = "com.ralririo.bread.BuyBreadDataWraper";

    public static final Parcelable.Creator<BuyBreadDataWraper> CREATOR =
            new Parcelable.Creator() {
                @Override
                public Object createFromParcel(Parcel objParcel) {
                    return readBuyBreadDataWraper(objParcel);
                }

                @Override
                public Object[] newArray(int size) {
                    return newBuyBreadDataWraperArray(size);
                }

                public BuyBreadDataWraper readBuyBreadDataWraper(Parcel parcel) {

                    BuyBreadDataWraper wraper = new BuyBreadDataWraper();
                    // The brand is read before the cake list because writeToParcel writes it
                    // first; both sides must keep this order.
                    wraper.brand = (BrandItemData) parcel.readParcelable(BrandItemData.class.getClassLoader());
                    // The cackeItemData class loader lets the list elements be rebuilt as that
                    // type; readArrayList returns an untyped ArrayList that is assigned unchecked.
                    wraper.cakes = parcel.readArrayList(cackeItemData.class.getClassLoader());

                    return wraper;
                }

                public BuyBreadDataWraper[] newBuyBreadDataWraperArray(int size) {
                    return new BuyBreadDataWraper[size];
                }

            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the brand's class name so readParcelable can find
        // BrandItemData.CREATOR; a null brand is written as null and read back as null.
        dest.writeParcelable(brand, 0);
        dest.writeList(cakes);
    }
}
