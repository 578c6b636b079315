/*
 * Reads an account's id, money and red_packet strings from JSON into a UserMoney.
 */
package com.ralririo.ui.memorial.bean;

import org.json.JSONObject;

public class UserMoney {

    public String id;
    public String money;
    public String red_packet;

    /**
     * Writes this object's own fields, then copies them into a new instance. Null json or a
     * missing key returns null, possibly after some fields here have changed.
     */
    public UserMoney getUserMoney(JSONObject json){
        UserMoney userMoney=null;
        if (json!=null){

            try {
                id=json.getString("id");
                money=json.getString("money");
                red_packet=json.getString("red_packet");
                userMoney=new UserMoney();
                userMoney.id=id;
                userMoney.money=money;
                userMoney.red_packet=red_packet;
            }catch (Exception e){

                e.printStackTrace();
            }

        }

       return userMoney;

    }
}
