/*
 * Parses one order record from JSON into string fields read only through getters; its date comes
 * from the "time" key and state is always the empty string.
 */
package com.jalralix.huiyoudan.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrder {
    private String id,title, amount, type = "0", address, time;
    private String state = "";
    /**
     * If id, title or amount is absent, the exception is only printed, leaving the later fields
     * null and type at "0".
     */
    public MyOrder(JSONObject obj) {
        try {
            this.id = obj.getString("id");
            this.title = obj.getString("title");
            this.amount = obj.getString("amount");
            this.type = obj.optString("type");
            this.address = obj.optString("address");
            this.time = obj.optString("time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public String getAmount() {
        return amount;
    }

    public String getState() {
        return state;
    }
}
