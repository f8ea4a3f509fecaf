/*
 * Parses one order record from a JSON object into string fields read through getters. Only pic and
 * renshu can be changed afterwards, and state is never filled from the JSON.
 */
package com.jalralix.huiyoudan.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class JzOrder {
    private String id,title, amount, type = "0", address, time,renshu;
    private String state = "";
    private  String pic="";
    private  String col="";
    /**
     * id, title and amount are required. If one is missing, the stack trace is printed and every
     * later field keeps its initial value, so type stays "0" and pic and col stay empty. When the
     * keys are present, optString gives an empty string for any absent optional key, which
     * replaces those initial values.
     */
    public JzOrder(JSONObject obj) {
        try {
            this.id = obj.getString("id");
            this.title = obj.getString("title");
            this.amount = obj.getString("amount");
            this.type = obj.optString("type");
            this.address = obj.optString("address");
            this.time = obj.optString("fabu_time");
            this.renshu=obj.optString("renshu");
            this.pic= obj.optString("headimgurl");
            this.col= obj.optString("cat_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public  String getCol(){
        return  col;
    }
    public  void setPic(String pic) {
         this.pic=pic;
     }

    public  String getPic(){
        return  pic;
     }

    public  String getRenshu(){
        return  renshu;
    }
    public   void   setRenshu(String  renshu){
        this.renshu=renshu;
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
