/*
 * Builds an address from a JSON object that must contain eight string keys, with "zip" optional.
 * If any required key is missing, parse returns null instead of a partly filled object.
 */
package com.ralririo.data;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressData {
    public String addressId;
    public String name;
    public String province;
    public String city;
    public String area;
    public String address;
    public String zip;
    public String phone;
    public String landmark;

    public static AddressData parse(JSONObject jsonData) {
        AddressData address = new AddressData();

        try {
            address.addressId = jsonData.getString("id");
            address.name = jsonData.getString("name");
            address.province = jsonData.getString("province");
            address.city = jsonData.getString("city");
            address.area = jsonData.getString("area");
            // The street line comes from the "addr" key, not "address".
            address.address = jsonData.getString("addr");
            // optString lets parsing continue when "zip" is absent, unlike the other keys, which
            // all use getString.
            address.zip = jsonData.optString("zip");
            address.phone = jsonData.getString("phone");
            address.landmark = jsonData.getString("landmark");

            return address;
        } catch (JSONException e) {

        }

        return null;
    }
}
