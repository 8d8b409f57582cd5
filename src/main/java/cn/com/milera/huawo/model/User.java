package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the server sends it. Also the body of a profile update, which sets only the fields
 * to change: price and orderSwitch are left out of the JSON until set, so an update of the name
 * does not reset them.
 */
public class User extends RequestBaseObj {
    @SerializedName("id")
    int id;

    @SerializedName("cell")
    String cell;

    @SerializedName("username")
    String username;

    @SerializedName("avatar")
    String avatar;

    @SerializedName("location")
    String location;

    /**
     * In cents.
     */
    @SerializedName("price")
    Integer price;

    @SerializedName("orderSwitch")
    Boolean orderSwitch;

    @SerializedName("following")
    boolean following;

    @SerializedName("followersCount")
    int followersCount;

    @SerializedName("followingCount")
    int followingCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getPrice() {
        return price == null ? 0 : price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isOrderSwitch() {
        return orderSwitch != null && orderSwitch;
    }

    public void setOrderSwitch(boolean orderSwitch) {
        this.orderSwitch = orderSwitch;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }
}
