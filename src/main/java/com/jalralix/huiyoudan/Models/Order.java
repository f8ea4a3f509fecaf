/*
 * Parses an order record from JSON into string fields read through getters, with only gzTime
 * settable afterwards. qishidi, mudidi and gongli start as empty strings, so they read as empty
 * rather than null when parsing stops early.
 */
package com.jalralix.huiyoudan.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    private String id, title, colName = "", amount, type = "0", address, juli, gzTime, fabuTime, userPic, manhour, renshu;
    private String qishidi = "", mudidi = "",gongli="";

    /**
     * Required keys are read with getString in the order id, title, headimgurl, amount. If
     * headimgurl is missing, colName is already set but everything after it keeps its initial
     * value: type is "0", qishidi, mudidi and gongli are empty, and the rest are null.
     */
    public Order(JSONObject obj) {
        try {
            this.id = obj.getString("id");
            this.title = obj.getString("title");
            this.colName = obj.optString("cat_name");
            this.userPic = obj.getString("headimgurl");
            this.amount = obj.getString("amount");
            this.type = obj.optString("type");
            this.manhour = obj.optString("manhour");
            this.renshu = obj.optString("renshu");
            this.address = obj.optString("address");
            this.juli = obj.optString("juli");
            this.gzTime = obj.optString("gz_time");
            this.fabuTime = obj.optString("fabu_time");
            this.qishidi = obj.optString("qishidi");
            this.mudidi = obj.optString("mudidi");
            // gongli has no key of its own: it copies whatever manhour held, so getGongli and
            // getManhour return the same string.
            this.gongli=manhour;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getGongli() {
        return gongli;
    }

    public String getMudidi() {
        return mudidi;
    }

    public String getQishidi() {
        return qishidi;
    }

    public String getGzTime() {
        return gzTime;
    }

    public void setGzTime(String gzTime) {
        this.gzTime = gzTime;
    }

    public String getColName() {

        return colName;
    }

    public String getType() {
        return type;
    }

    public String getRenshu() {
        return renshu;
    }

    public String getId() {
        return id;
    }

    public String getManhour() {
        return manhour;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getAddress() {
        return address;
    }

    public String getJuli() {
        return juli;
    }

    public String getFabuTime() {
        return fabuTime;
    }
}
