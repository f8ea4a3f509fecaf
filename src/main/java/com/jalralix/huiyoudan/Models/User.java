/*
 * Keeps the logged-in user's details in memory and mirrors part of them in the app's default
 * SharedPreferences. The constructor loads the stored values, and setVal copies a server JSON
 * object in and persists it through save. Several getters reread storage on each call, so they
 * reflect writes made by other User instances. logout wipes the whole preferences file.
 */
package com.jalralix.huiyoudan.Models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private int id,is_renzheng;
    private String name, pic, telphone, chengxin,amount;
    private String sfzZheng, sfzFan, realName, sfzPic, number;
    private boolean isShiming;
    private SharedPreferences settings;
    private Context context;

    /**
     * Missing keys give id 0, which isLogin treats as logged out, amount "0" and an empty phone
     * and picture.
     */
    public User( Context context) {
        this.context = context;
      settings= PreferenceManager.getDefaultSharedPreferences(context);
        this.id=settings.getInt("userid",0);
        this.is_renzheng=settings.getInt("is_renzheng",0);
        this.amount=settings.getString("amount","0");
        this.telphone=settings.getString("telphone","");
      this.pic=settings.getString("touxiangUrl","");
    }

    /**
     * headimgurl is read first with getString, so if it is absent the exception propagates before
     * any field changes. chengxin is set here but save does not store it, so new instances never
     * see it. Returns the commit result.
     */
    public boolean setVal(JSONObject obj) throws JSONException {
        this.pic = obj.getString("headimgurl");
        this.id=obj.optInt("id");
        this.telphone=obj.optString("telphone");
        this.amount=obj.optString("amount","0");
        this.is_renzheng=obj.optInt("is_renzheng",0);
        this.chengxin=obj.optString("chengxin","0");
        if ( this.save()  ) {
            return true;
        }
        else {
            return  false;
        }
    }

    /**
     * commit writes synchronously and reports whether the write succeeded; name, chengxin, number
     * and the sfz fields are never stored.
     */
    public   boolean save(){
        SharedPreferences.Editor editor=settings.edit();
        editor.putInt("userid",this.id );
        editor.putString("touxiangUrl",this.pic);
        editor.putString("telphone",this.telphone);
        editor.putInt("is_renzheng",this.is_renzheng );
        editor.putString("amount",this.amount);
        if(  editor.commit()) {
            return  true;
        }
        else  {
            return  false;
        }
    }

    public  boolean isLogin(){
        this.id=settings.getInt("userid",0);
        return  (this.id>0) ?true :false;
    }
    public  boolean logout(){
        SharedPreferences.Editor editor=settings.edit();
        // clear removes every key in the default preferences, not only those save writes, so any
        // other values kept in that file are erased too.
        editor.clear();
        if(  editor.commit()) {
            return  true;
        }
        else  {
            return  false;
        }
    }

    public   void setIs_renzheng(int  is_renzheng){
         this.is_renzheng=is_renzheng;
         SharedPreferences.Editor editor=settings.edit();
        editor.putInt("is_renzheng",this.is_renzheng );
        editor.commit();
    }

    public int getId() {
        return id;
    }

    public int getIs_renzheng() {
        this.is_renzheng=settings.getInt("is_renzheng",0);
        return is_renzheng;
    }

    public String getName() {
        return name;
    }

    /**
     * Rereads storage; the fallback image URL is used only when the key was never written, not
     * when it holds an empty string.
     */
    public String getPic() {
        this.pic=settings.getString("touxiangUrl","http://images.example/header.png");
        return pic;
    }

    public String getChengxin() {
        return chengxin;
    }

    public String getNumber() {
        return number;
    }

    public String getRealName() {
        return realName;
    }

    public String getSfzFan() {
        return sfzFan;
    }

    public String getSfzPic() {
        return sfzPic;
    }

    public String getSfzZheng() {
        return sfzZheng;
    }

    public String getTelphone() {
        // Always read from storage. A value longer than 11 characters is shown as its first four
        // characters, then "****", then everything from index 14 (nothing when it is shorter).
        telphone=settings.getString("telphone","");
        if(TextUtils.isEmpty(telphone)) return "";
        if(telphone.length()>11){
            return  telphone.substring(0, 4) + "****" + telphone.substring(Math.min(14, telphone.length()));
        }
        return telphone;
    }
}
