/*
 * Holds one notification with its sender, related drawing, comment and order ids, and exposes
 * null-safe display values. Sender values come from From and images from the linked Drawing. The
 * extra text reuses Comment.createFormattedCommentClickSpan, so comment notices render with
 * clickable names.
 */
package com.milera.huawo.ext.api.entity;

import android.content.Context;

import java.util.Date;

public class Notice {

    public int id;
    public boolean flag;
    public Date updatedAt;
    public int UserId;
    public int DrawingId;
    public Date createdAt;
    public Comment Comment;
    public boolean read;
    public Drawing Drawing;
    public int orderId;
    public int CommentId;
    public int type;
    public int FromId;
    public String title;
    public PageInfo pageObj;
    public User From;

    /**
     * -1 when no sender is attached.
     */
    public int getFromUserId() {
        return From != null ? From.id : -1;
    }

    public String getUserAvatar() {
        return From != null ? From.avatar : null;
    }

    public String getUsername() {
        return From != null ? From.username : null;
    }

    public String getPhotoUrl() {
        return Drawing != null ? Drawing.getPhotoUrl() : null;
    }

    public String getDrawingUrl() {
        return Drawing != null ? Drawing.getDrawingUrl() : null;
    }

    /**
     * Returns title unchanged; no formatting is applied here.
     */
    public CharSequence getFormatText() {
        return title;
    }

    public CharSequence getFormatExtraText(boolean showAuthUsername, Context context) {
        return Comment != null ? Comment.createFormattedCommentClickSpan(showAuthUsername, context) : null;
    }
}
