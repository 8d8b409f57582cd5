/*
 * Holds one order notification with its counterpart Member, amount, status and the related Drawing
 * and Photo. Null-safe getters return null or -1 when a link is missing. Most image and id values
 * come from Drawing, while the photo owner id also checks Photo directly.
 */
package com.milera.huawo.ext.api.entity;

import java.util.Date;

public class OrderNotice {
    public int role;
    public float amount;
    public int orderId;
    public Date time;
    public String title;
    public CommentsStruct2 Comments;
    public int status;
    public Drawing Drawing;
    public Photo Photo;
    public Date expire;
    public String desc;
    public User Member;
    public String orderNo;

    public String getUserAvatar() {
        return Member != null ? Member.avatar : null;
    }

    /**
     * Only status 5 makes this true; no other status value is interpreted here.
     */
    public boolean isYuehuaIng() {
        return status == 5;
    }

    public String getUsername() {
        return Member != null ? Member.username : null;
    }

    public int getUserId() {
        return Member != null ? Member.id : -1;
    }

    public String getPhotoUrl() {
        return Drawing != null ? Drawing.getPhotoUrl() : null;
    }

    /**
     * Reads PhotoId from the Drawing, not from the Photo field, so it is -1 whenever Drawing is
     * null, even if Photo is set.
     */
    public int getPhotoId() {
        return Drawing != null ? Drawing.PhotoId : -1;
    }

    public String getDrawingUrl() {
        return Drawing != null ? Drawing.getDrawingUrl() : null;
    }

    public int getDrawingUserId() {
        return Drawing != null ? Drawing.UserId : -1;
    }

    public int getDrawingId() {
        return Drawing != null ? Drawing.id : -1;
    }

    public int getPhotoUserId() {
        // Checks Photo.UserId first, then Drawing.Photo.UserId, else -1; a present Photo wins even
        // when its UserId is 0.
        return Photo != null ? Photo.UserId : (Drawing != null && Drawing.Photo != null ? Drawing.Photo.UserId : -1);
    }

    public CharSequence getFormatText() {
        return title;
    }

    public CharSequence getFormatDesc() {
        return desc;
    }
}
