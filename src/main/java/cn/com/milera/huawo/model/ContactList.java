package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The phone book sent to find the users among its numbers.
 */
public class ContactList extends RequestBaseObj {
    @SerializedName("contacts")
    ArrayList<Contact> contacts;

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }
}
