/*
 * One phone-book entry, made up of an id, a display name and its phone numbers, which Gson turns
 * into JSON inside a ContactList.
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Contact {
    @SerializedName("id")
    String id;

    @SerializedName("userName")
    String userName;

    @SerializedName("phones")
    ArrayList<String> phones;

    public void setId(String id) {
        this.id = id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it changes this contact too.
     */
    public ArrayList<String> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<String> phones) {
        this.phones = phones;
    }
}
