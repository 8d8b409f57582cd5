/*
 * An order as the server returns it, carrying nothing but its id.
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

public class Order extends RequestBaseObj {
    @SerializedName("id")
    int id;

    public int getId() {
        return id;
    }
}
