package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

/**
 * To is the user replied to, null for a plain comment.
 */
public class Comment extends RequestBaseObj {
    @SerializedName("content")
    String content;

    @SerializedName("User")
    User user;

    @SerializedName("To")
    User to;

    public String getContent() {
        return content;
    }

    public User getUser() {
        return user;
    }

    public User getTo() {
        return to;
    }
}
