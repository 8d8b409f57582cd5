package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a new comment; "to" is the id of the user replied to and is left out when unset.
 */
public class CommentReply extends RequestBaseObj {
    @SerializedName("to")
    Integer to;

    @SerializedName("content")
    String content;

    public void setTo(int to) {
        this.to = to;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
