package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

/**
 * An order as one side of it sees it: Member is the other party, role 1 the one who ordered.
 * status 3 is new, 5 in progress and 8 complete, with the drawing.
 */
public class OrderNotification extends RequestBaseObj {
    @SerializedName("orderId")
    int orderId;

    @SerializedName("title")
    String title;

    @SerializedName("desc")
    String description;

    @SerializedName("status")
    int status;

    @SerializedName("role")
    int role;

    @SerializedName("Member")
    User user;

    @SerializedName("Photo")
    Photo photo;

    @SerializedName("Drawing")
    Drawing drawing;

    public int getOrderId() {
        return orderId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public int getRole() {
        return role;
    }

    public User getUser() {
        return user;
    }

    public Photo getPhoto() {
        return photo;
    }

    public Drawing getDrawing() {
        return drawing;
    }
}
