/*
 * Holds a payment account description read from JSON with Gson, whose field names map directly to
 * the capitalized JSON keys. fromJson deserializes the object and then calls parsePayExtends. That
 * method turns the PayExtends string, itself JSON array text, into a list of titled groups of
 * key/value pairs. getPayExtends returns that parsed list rather than the raw string, so the list
 * exists only after parsePayExtends has run.
 */
package com.renvovan.rainbowchat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class ParseAccoutInfo {
    private String Tips;
    /**
     * Raw JSON array text as received; only parsePayExtends reads it.
     */
    private String PayExtends;
    /**
     * Filled by parsePayExtends, which replaces it with a new list on each call; it is null until
     * the first call.
     */
    private ArrayList<inline_PayExtendsItem> PayExtendList;
    private String PayQRCodeTitle;
    private String PayColor;
    private String ID;
    private inline_PayAccountInfo PayAccountInfo;
    private String PayQRCode;
    private String PayType;
    private boolean HasPayAccount;

    public String getTips() {
        return Tips;
    }
    public void setTips(String value) {
        this.Tips = value;
    }

    /**
     * Returns the parsed list, not the string stored by setPayExtends. A newly set string takes
     * effect only after parsePayExtends runs again.
     */
    public ArrayList<inline_PayExtendsItem> getPayExtends() {
        return PayExtendList;
    }

    public void setPayExtends(String value) {
        this.PayExtends = value;
    }

    public String getPayQRCodeTitle() {
        return PayQRCodeTitle;
    }
    public void setPayQRCodeTitle(String value) {
        this.PayQRCodeTitle = value;
    }

    public String getPayColor() {
        return PayColor;
    }
    public void setPayColor(String value) {
        this.PayColor = value;
    }

    public String getID() {
        return ID;
    }
    public void setID(String value) {this.ID = value; }

    public inline_PayAccountInfo getPayAccountInfo() {
        return PayAccountInfo;
    }

    public void setPayAccountInfo(inline_PayAccountInfo value) {
        this.PayAccountInfo = value;
    }

    public String getPayQRCode() {
        return PayQRCode;
    }
    public void setPayQRCode(String value) {
        this.PayQRCode = value;
    }

    public String getPayType() {
        return PayType;
    }
    public void setPayType(String value) {
        this.PayType = value;
    }

    public boolean isHasPayAccount() {
        return HasPayAccount;
    }
    public void setHasPayAccount(boolean value) {this.HasPayAccount = value; }


    public void parsePayExtends() {
        PayExtendList = new ArrayList<inline_PayExtendsItem>();

        // Throws if the text is not a JSON array, since getAsJsonArray rejects other elements. For
        // example, [{"title":"t","data":[{"Key":"k","Value":"v"}]}] yields one item titled t with
        // a single data entry k/v.
        JsonArray array = new JsonParser().parse(this.PayExtends).getAsJsonArray();
        Gson gson = new Gson();

        for (JsonElement elm : array) {
            inline_PayExtendsItem bean = gson.fromJson(elm, inline_PayExtendsItem.class);
            PayExtendList.add(bean);
        }
    }

    public static ParseAccoutInfo fromJson(String content){
        Gson gson=new Gson();
        ParseAccoutInfo result = gson.fromJson(content, ParseAccoutInfo.class);
        // Runs right after deserialization so that getPayExtends is usable on the returned object.
        result.parsePayExtends();
        return result;
    }

    /**
     * Nested payer details read from the PayAccountInfo key.
     */
    public class inline_PayAccountInfo{
        private String Account;
        private String FirstName;
        private String LastName;

        public String getAccount() {
            return Account;
        }
        public void setAccount(String value ) {this.Account = value; }

        public String getFirstName() {
            return FirstName;
        }
        public void setFirstName(String value ) {this.FirstName = value; }

        public String getLastName() {
            return LastName;
        }
        public void setLastName(String value ) {this.LastName = value; }

    }

    /**
     * One element of the PayExtends array: a lowercase title key and a data array of key/value
     * entries.
     */
    public class inline_PayExtendsItem {
        private String title;
        private ArrayList<inline_PayExtendsDataItem> data;

        public String getTitle() {
            return title;
        }
        public void setTitle(String value ) {this.title = value; }

        public ArrayList<inline_PayExtendsDataItem> getData() {
            return data;
        }
        public void setData(ArrayList<inline_PayExtendsDataItem> value ) {this.data = value; }
    }

    /**
     * A single string pair whose JSON keys must be spelled Key and Value to match these fields.
     */
    public class inline_PayExtendsDataItem {
        private String Key;
        private String Value;

        public String getKey() {
            return Key;
        }
        public void setKey(String value ) {this.Key = value; }

        public String getValue() {
            return Value;
        }
        public void setValue(String value ) {this.Value = value; }
    }
}
