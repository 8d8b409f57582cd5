/*
 * Wraps the single comment in a server reply, next to any error carried by ResponseBase.
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

public class CommentResponse extends ResponseBase {
    @SerializedName("comment")
    Comment comment;

    public Comment getComment() {
        return comment;
    }
}
