/*
 * Photo record in which flag decides both which URL is shown and whether the photo counts as
 * deleted.
 */
package com.milera.huawo.ext.api.entity;

import java.util.Date;

public class Photo {

    public String url;
    public boolean flag;
    public boolean locked;
    public int bus_type;
    public int UserId;
    public int id;
    public int rank;
    public int dCount;
    public User User;
    public Date createdAt;
    public Date updatedAt;

    /**
     * Returns url only while flag is true, else a fixed placeholder image address.
     */
    public String getUrl() {
        return flag ? url : "http://pic.example/place_holder/photo_deleted_holder.png";
    }

    /**
     * Clears flag and returns true only if it was set, so repeated calls return false.
     */
    public boolean deletePhoto() {
        boolean deleted;
        if (flag) {
            flag = false;
            deleted = true;
        } else {
            deleted = false;
        }
        return deleted;
    }
}
