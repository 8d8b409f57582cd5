/*
 * A server reply that carries one photo; the photo field has no getter.
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

public class PhotoResponse extends ResponseBase {
    @SerializedName("photo")
    Photo photo;
}
