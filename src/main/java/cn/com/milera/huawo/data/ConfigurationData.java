/*
 * Holds app-wide configuration read from JSON, plus two order counters, with each field mapped to
 * its JSON key by a Gson SerializedName annotation. Every field except the two counters has a
 * default in its initializer. Gson builds the object through the public no-argument constructor,
 * so those defaults stay in effect for any key the JSON leaves out.
 */
package cn.com.milera.huawo.data;

import cn.com.milera.huawo.model.RequestBaseObj;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfigurationData extends RequestBaseObj {
    /**
     * Filled from the JSON key unreadNum, not from a key named after the field.
     */
    @SerializedName("unreadNum")
    int orderUnReadNum;
    @SerializedName("orderingNum")
    int orderingNum;

    @SerializedName("paymentRules")
    String paymentRules;

    @SerializedName("shareTemplate")

    String shareTemplate = "站酷画我";
    @SerializedName("ossResizeParam")
    String ossResizeParam = "_1c_1e_2o";
    @SerializedName("enableOss")
    boolean enableOss = true;
    /**
     * Defaults to a four-element list built in the instance initializer of an anonymous ArrayList
     * subclass; setPrices replaces the list object rather than copying into it.
     */
    @SerializedName("prices")
    ArrayList<Integer> prices = new ArrayList<Integer>() {
        {
            add(2000);
            add(5000);
            add(10000);
            add(20000);
        }
    };


    /**
     * Between sentences, the default holds the two characters backslash and n rather than newline
     * characters.
     */
    @SerializedName("cashOutMessage")
    String cashOutMessage= "你实际可提取金额已扣除平台提成(20%)\\n每月10~30日(北京时间)为可申请提现日\\n本月产生收入,次月才可以提现\\n提现后,将于10个工作日内汇入你的收款账号";

    public int getOrderingNum() {
        return orderingNum;
    }

    public int getOrderUnReadNum() {
        return orderUnReadNum;
    }

    public void setOrderingNum(int orderingNum) {
        this.orderingNum = orderingNum;
    }

    public void setOrderUnReadNum(int orderUnReadNum) {
        this.orderUnReadNum = orderUnReadNum;
    }


    public ConfigurationData() {

    }


    public String getShareTemplate() {
        return shareTemplate;
    }

    public void setShareTemplate(String shareTemplate) {
        this.shareTemplate = shareTemplate;
    }

    public String getOssResizeParam() {
        return ossResizeParam;
    }

    public void setOssResizeParam(String ossResizeParam) {
        this.ossResizeParam = ossResizeParam;
    }

    public boolean isEnableOss() {
        return enableOss;
    }

    public void setEnableOss(boolean enableOss) {
        this.enableOss = enableOss;
    }

    public ArrayList<Integer> getPrices() {
        return prices;
    }

    public void setPrices(ArrayList<Integer> prices) {
        this.prices = prices;
    }

    public String getCashOutMessage() {
        return cashOutMessage;
    }

    public void setCashOutMessage(String cashOutMessage) {
        this.cashOutMessage = cashOutMessage;
    }
}
