/*
 * The title and message of a server error, taken from the "err" field of a response; setMessage
 * lets a caller replace the message text.
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

public class Err {
    @SerializedName("title")
    String title;

    @SerializedName("message")
    String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
