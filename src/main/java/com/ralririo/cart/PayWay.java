/*
 * Describes the payment options offered at checkout. Each option is read from one API object, and
 * every value, including is_default and the full-reduction pair, is kept as a string.
 */
package com.ralririo.cart;

import com.ralririo.base.BaseItemData;
import com.fenvatix.common.json.ApiResponse;
import com.fenvatix.common.json.JsonArrayWrapper;

import java.util.ArrayList;

/*
 * 支付方式
 */
public class PayWay extends BaseItemData {

    public String pay_type;
    public String pay_text;
    public String is_default;
    public String pay_equity;
    public String amount;
    public String discount;
    // 满减 满
    public String full;
    // 满减 减
    public String reduct;

    /**
     * Returns null for a null object. Keys map one to one onto fields, and no value is checked or
     * converted here.
     */
    public static PayWay parser(ApiResponse object) {
        if (object == null) {
            return null;
        }
        PayWay data = new PayWay();
        data.pay_type = object.getString("pay_type");
        data.pay_text = object.getString("pay_text");
        data.is_default = object.getString("is_default");
        data.pay_equity = object.getString("pay_equity");
        data.amount = object.getString("amount");
        data.discount = object.getString("discount");
        data.full = object.getString("full");
        data.reduct = object.getString("reduct");
        return data;
    }

    /**
     * Returns null, not an empty list, for a missing or empty array. Entries that parse to null
     * are dropped.
     */
    public static ArrayList<PayWay> parserArray(JsonArrayWrapper array) {
        if (array == null || array.size() < 1) {
            return null;
        }
        ArrayList<PayWay> list = new ArrayList<PayWay>();
        for (int i = 0; i < array.size(); i++) {
            final PayWay data = parser((ApiResponse) array.get(i));
            if (data != null) {
                list.add(data);
            }
        }
        return list;
    }
}
