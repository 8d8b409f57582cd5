/*
 * Login request body holding a phone number, a password and a fixed client id. Through
 * RequestBaseObj it serializes to JSON.
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

public class LoginInfo extends RequestBaseObj {
    @SerializedName("cell")
    String cell;

    @SerializedName("password")
    String password;

    /**
     * Set to "androidApp" by the field initializer whenever the constructor runs, so every login
     * serializes this client id.
     */
    @SerializedName("clientId")
    String clientId = "androidApp";

    public LoginInfo(String cell, String password) {
        this.cell = cell;
        this.password = password;
    }
}
