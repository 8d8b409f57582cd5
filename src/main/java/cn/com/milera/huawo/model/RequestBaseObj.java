/*
 * Gives every request model a toString() that serializes the object to JSON with the shared Gson.
 */
package cn.com.milera.huawo.model;

import com.milera.huawo.ext.SimpleGson;

public class RequestBaseObj {
    @Override
    public String toString() {
        return SimpleGson.getSimpleGson().toJson(this);
    }
}
