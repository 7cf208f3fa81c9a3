/*
 * Holds the fields of a new-payment message as strings and rebuilds them from JSON with Gson in
 * fromJSON. Gson maps fields by name by default, so these field names are the JSON keys and
 * renaming one changes the key read.
 */
package com.renvovan.rainbowchat.logic.chat_friend.meta;

import com.google.gson.Gson;

public class NewPayMsgMetaData {
    /**
     * Gson does not call the six-argument constructor when reading, so keys missing from the JSON
     * leave fields null instead of these empty defaults.
     */
    private String PayColor = "";
    private String PayTypeName = "";
    private String PayTypeLogo = "";
    private String ID = "";
    private String PayType = "";
    private String Remark = "";
    public NewPayMsgMetaData(String payColor, String payTypeName, String payTypeLogo, String id, String payType, String remark){
        PayColor = payColor;
        PayTypeName = payTypeName;
        PayTypeLogo = payTypeLogo;
        ID = id;
        PayType = payType;
        Remark = remark;
    }

    public String getPayColor() {
        return PayColor;
    }

    public void setPayColor(String payColor) {
        PayColor = payColor;
    }

    public String getPayTypeName() {
        return PayTypeName;
    }

    public void setPayTypeName(String payTypeName) {
        PayTypeName = payTypeName;
    }

    public String getPayTypeLogo() {
        return PayTypeLogo;
    }

    public void setPayTypeLogo(String payTypeLogo) {
        PayTypeLogo = payTypeLogo;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPayType() {
        return PayType;
    }

    public void setPayType(String payType) {
        PayType = payType;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public static NewPayMsgMetaData fromJSON(String json)
    {
        // A null json returns null, and malformed JSON makes Gson throw a JsonSyntaxException.
        return new Gson().fromJson(json, NewPayMsgMetaData.class);
    }
}
