package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

/**
 * type 0 and 1 are text only (1 opens the sender's profile); 2, 3, 5 and 6 come with a drawing,
 * and 3 and 6 with a comment too.
 */
public class Notification extends RequestBaseObj {
    @SerializedName("type")
    int type;

    @SerializedName("title")
    String title;

    @SerializedName("From")
    User from;

    @SerializedName("Drawing")
    Drawing drawing;

    @SerializedName("Comment")
    Comment comment;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public User getFrom() {
        return from;
    }

    public Drawing getDrawing() {
        return drawing;
    }

    public Comment getComment() {
        return comment;
    }
}
