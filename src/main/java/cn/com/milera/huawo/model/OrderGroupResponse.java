package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Order counts: orders in progress and unread order notifications.
 */
public class OrderGroupResponse extends ResponseBase {
    @SerializedName("orderingNum")
    int orderingNum;

    @SerializedName("unreadNum")
    int unreadNum;

    public int getOrderingNum() {
        return orderingNum;
    }

    public int getUnreadNum() {
        return unreadNum;
    }
}
