/*
 * Turns points log JSON into rows for a month-grouped list. parse takes the "logs" object, whose
 * keys are month titles and whose values are arrays of entries, and hands it to LogShowItem.parse.
 * That method sorts the months newest first and emits a title row per month, followed by one row
 * per entry. Each entry is read into a LogItem, and its points, time, text and income are copied
 * into a WalletLog inside a WalletLogItem, the type the result list holds. The static getUser
 * separately reads the "user" object into a UserBean.
 */
package com.ralririo.ui.memorial.bean;

import android.util.Log;

import com.ralririo.data.WalletLog;
import com.ralririo.data.WalletLogItem;
import com.ralririo.data.WalletLogs;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointBean implements Serializable{
    private UserBean user;
    /**
     * Set only by parse, and stays null if any log entry fails to parse.
     */
    public ArrayList<WalletLogItem> pointsLogList;
    public WalletLogs balanceLogs = new WalletLogs();
    /**
     * Static, unlike the instance getUser below: it reads id and points from the nested "user"
     * object. If that object or either key is missing, the JSONException is caught and the
     * returned bean keeps null in the fields not yet set.
     */
    public static UserBean getUser(JSONObject obj) {
        UserBean bean = new UserBean();
        try {
            bean.id =  obj.getJSONObject("user").getString("id");
            bean.points =  obj.getJSONObject("user").getString("points");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static class UserBean implements Serializable{
        private String id;
        private String points;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPoints() {
            return points;
        }

        public void setPoints(String points) {
            this.points = points;
        }
    }

    /**
     * json must be non-null, since optJSONObject is called on it directly; the user field is not
     * set here. A missing or non-object "logs" value becomes null, which LogShowItem.parse turns
     * into an empty list. A malformed entry anywhere makes LogShowItem.parse throw; the exception
     * is then logged and pointsLogList stays null, so callers get either the full list or none.
     */
    public static PointBean parse(JSONObject json) {
        PointBean logs = new PointBean();
        JSONObject cJson = json.optJSONObject("logs");
        try {
            logs.pointsLogList = LogShowItem.parse(cJson);
        } catch (JSONException e) {
            Log.e(WalletLogs.class.getSimpleName(), Log.getStackTraceString(e));
        }
        return logs;
    }
    /**
     * One points log entry as read from JSON. points and remain_points are kept as strings, and
     * income as an int that the list conversion counts as income only when it equals 1.
     */
    public static class LogItem {
        private  String id;
        private  String user_id;
        private  String type;
        private  String order_id;
        private  String product_id;
        private  String user_coupon_id;
        private  String points;
        private  String remain_points;
        private  String msg;
        private  String created_at;
        private  String text;
        private  int income;

        /**
         * Every key is required except order_id and product_id, which optString turns into an
         * empty string when absent. Any other missing key, or a non-integer income, throws
         * JSONException, so this either returns a filled entry or throws.
         */
        public static  LogItem parse(JSONObject json)throws JSONException{
            PointBean.LogItem log = new PointBean.LogItem();
            log.id = json.getString("id");
            log.user_id = json.getString("user_id");
            log.type = json.getString("type");
            log.order_id = json.optString("order_id");
            log.product_id = json.optString("product_id");
            log.user_coupon_id = json.getString("user_coupon_id");
            log.points = json.getString("points");
            log.remain_points = json.getString("remain_points");
            log.msg = json.getString("msg");
            log.created_at = json.getString("created_at");
            log.text = json.getString("text");
            log.income = json.getInt("income");
            return log;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getUser_coupon_id() {
            return user_coupon_id;
        }

        public void setUser_coupon_id(String user_coupon_id) {
            this.user_coupon_id = user_coupon_id;
        }

        public String getPoints() {
            return points;
        }

        public void setPoints(String points) {
            this.points = points;
        }

        public Object getRemain_points() {
            return remain_points;
        }

        public void setRemain_points(String remain_points) {
            this.remain_points = remain_points;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getIncome() {
            return income;
        }

        public void setIncome(int income) {
            this.income = income;
        }
    }

    /**
     * 日志界面显示的日志项
     */
    public static class LogShowItem implements Serializable{
        /**
         * 是否是title
         */
        public boolean isTitleItem;
        /**
         * 月份，如：2017年02月
         */
        public String monthTitle;
        /**
         * 钱包日志
         */
        public PointBean.LogItem balanceLog;

        private LogShowItem() {

        }

        /**
         * A null or empty object gives an empty list. Example: {"2017年01月":[a], "2017年02月":[b, c]}
         * becomes [title 2017年02月, b, c, title 2017年01月, a], since months sort newest first and
         * each month's entries keep their array order.
         */
        public static ArrayList<WalletLogItem> parse(JSONObject json) throws JSONException {
            ArrayList<LogShowItem> list = new ArrayList<>();
            ArrayList<WalletLogItem> newlist = new ArrayList<>();
            if (json != null && json.length() > 0) {
                Iterator<?> keys = json.keys();
                ArrayList<String> keyList = new ArrayList<>();
                while (keys.hasNext()) {
                    String key = (String)keys.next();
                    keyList.add(key);
                }
                // Keys are parsed as year-month dates in the yyyy年MM月 pattern. When lhs is earlier
                // the comparator returns 1, which places it later, so the newest month comes
                // first; comparing 2017年01月 with 2017年02月 returns 1, putting 02 ahead. If either
                // key fails to parse, the pair compares as 0.
                Collections.sort(keyList, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
                        try {
                            Date lDate = dateFormat.parse(lhs);
                            Date rDate = dateFormat.parse(rhs);
                            return lDate.before(rDate) ? 1 : -1;
                        } catch (ParseException e) {
                            return 0;
                        }
                    }
                });
                for (int i = 0; i < keyList.size(); i++) {
                    String key = keyList.get(i);
                    // getJSONArray throws when a month's value is not an array, which aborts the
                    // whole parse.
                    JSONArray array = json.getJSONArray(key);
                    // A month with an empty array gets no title row at all.
                    if (array != null && array.length() > 0) {
                        LogShowItem item = new LogShowItem();
                        item.isTitleItem = true;
                        item.monthTitle = key;
                        list.add(item);

                        // The title row carries only the month key; its log is not assigned.
                        WalletLogItem newitem = new WalletLogItem();
                        newitem.titleFlag = true;
                        newitem.title = key;

                        newlist.add(newitem);

                        int n = array.length();
                        for (int j = 0; j < n; j ++) {
                            // Any entry that is not an object, or that LogItem.parse rejects,
                            // throws out of this method, so one bad entry discards every month.
                            JSONObject obj = array.getJSONObject(j);
                            LogShowItem showItem = new LogShowItem();
                            showItem.isTitleItem = false;
                            showItem.balanceLog = LogItem.parse(obj);
                            list.add(showItem);
                            //重组数据 titleFlag 是否为Title，title 是MonthTitle，log 是WalletLog
                            WalletLogItem newitems = new WalletLogItem();
                            newitems.titleFlag = false;
                            // points, created_at, text and income are carried over, and points
                            // becomes the row's amount.
                            WalletLog newitemit = new WalletLog();
                            // LogItem.parse either returns an entry or throws, so whenever control
                            // reaches the check below, newItem is non-null.
                            LogItem newItem = LogItem.parse(obj);
                            if(newItem!=null){
                                newitemit.amount = newItem.points;
                                newitemit.createdAt = newItem.created_at;
                                newitemit.text = newItem.text;
                                // Only the value 1 maps to true; 0, 2 or any other number maps to
                                // false.
                                newitemit.income = newItem.income == 1;
                            }
                            newitems.log = newitemit;
                            newlist.add(newitems);
                        }
                    }
                }
                return newlist;
            }
            return newlist;
        }

        public boolean isTitleItem() {
            return isTitleItem;
        }

        public String getMonthTitle() {
            return monthTitle;
        }
        public  LogItem getBalanceLog(){
            return balanceLog;
        }
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }
}
