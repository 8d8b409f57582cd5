/*
 * A photo with its id, url, owner and a flag that shows whether it still exists; no setters, so
 * every field comes from JSON.
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

/**
 * flag is false once the photo is deleted.
 */
public class Photo extends RequestBaseObj {
    @SerializedName("id")
    int id;

    @SerializedName("url")
    String url;

    @SerializedName("flag")
    boolean flag;

    @SerializedName("User")
    User user;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFlag() {
        return flag;
    }

    public User getUser() {
        return user;
    }
}
