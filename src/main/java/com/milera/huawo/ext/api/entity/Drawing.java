/*
 * Holds one drawing made from a photo, with its author, likes, comment summary and linked Photo,
 * and derives display values from them. Getters walk the nested User, Photo and PlayInfo objects
 * and return null or -1 when a link is missing. Two public fields, commentPreviewCache and
 * commentMoreCache, keep computed text after first use and are never cleared here. Callers that
 * change the comments or commentsCount must reset them to see new values. toggleLiked changes
 * liked and likesCount locally only.
 */
package com.milera.huawo.ext.api.entity;

import android.text.Html;
import android.text.TextUtils;

import com.milera.huawo.util.TimeUtil;

import java.util.Date;
import java.util.List;

public class Drawing {

    public boolean flag;
    public int likesCount;
    public int UserId;
    public boolean liked;
    public Date updatedAt;
    public int PhotoId;
    public String device;
    public Date createdAt;
    public int id;
    public String url;
    public User User;
    public List<User> Likes;
    public int commentsCount;
    public CommentsStruct Comments;
    public Photo Photo;
    public int rank;
    public int bus_type; // 1约画.2悬赏

    public PlayInfo Working;

    public String getUsername() {
        return User != null ? User.username : null;
    }

    /**
     * Returns -1 when no Working info is attached, matching the other id getters.
     */
    public int getPlayId() {
        return Working != null ? Working.id : -1;
    }

    public boolean isUserOrderSwitch() {
        return User != null ? User.orderSwitch : false;
    }

    public boolean isPhotoUserOrderSwitch() {
        return Photo != null && Photo.User != null ? Photo.User.orderSwitch : false;
    }

    public String getUserAvatar() {
        return User != null ? User.avatar : null;
    }

    public String getPhotoUrl() {
        return Photo != null ? Photo.getUrl() : null;
    }

    public String getDrawingUrl() {
        return url;
    }

    public String getHumanCreatedTime() {
        return createdAt != null ? TimeUtil.formatDistanceTime(createdAt.getTime()) : null;
    }

    public String getHumanPhotoCreatedTime() {
        return (Photo != null && Photo.createdAt != null)
                ? TimeUtil.formatDistanceTime(Photo.createdAt.getTime()) : null;
    }

    public String getPhotoUsername() {
        return (Photo != null && Photo.User != null) ? Photo.User.username : null;
    }

    public String getPhotoUserAvatar() {
        return (Photo != null && Photo.User != null) ? Photo.User.avatar : null;
    }

    public int getPhotoUserId() {
        return Photo != null ? Photo.UserId : -1;
    }

    /**
     * Reads bus_type, whose inline note lists 1 and 2; any other value makes both isYuehua and
     * isXuanshang false.
     */
    public boolean isYuehua() {
        return bus_type == 1;
    }

    public boolean isXuanshang() {
        return bus_type == 2;
    }

    /**
     * rank 15 makes isMaster true and rank 10 makes isRecommend true; any other rank gives false
     * for both.
     */
    public boolean isMaster() {
        return rank == 15;
    }

    public boolean isRecommend() {
        return rank == 10;
    }

    /**
     * Negative counts show as "0": likesCount -1 renders "0", while 7 renders "7".
     */
    public String getLikeCountString() {
        return likesCount > 0 ? String.valueOf(likesCount) : "0";
    }

    public String getCommentCountString() {
        return commentsCount > 0 ? String.valueOf(commentsCount) : "0";
    }

    public Comment commentPreviewCache;

    /**
     * Caches only a preview whose author has a non-empty username; if the comment found lacks one,
     * null is returned and the lookup runs again on the next call.
     */
    public Comment getCommentPreview() {
        if (commentPreviewCache != null) {
            return commentPreviewCache;
        }

        final Comment comment = findCommentForPreview();
        if (comment != null && !TextUtils.isEmpty(comment.getUsername())) {
            commentPreviewCache = comment;
        }

        return commentPreviewCache;
    }

    @SuppressWarnings("ConstantConditions")
    private Comment findCommentForPreview() {
        // Prefers Comments.first, otherwise the final element of Comments.last; a list of three
        // yields index 2.
        if (Comments != null) {
            if (Comments.first != null) {
                return Comments.first;
            } else if (Comments.last != null && !Comments.last.isEmpty()) {
                return Comments.last.get(Comments.last.size() - 1);
            }
        }
        return null;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * False when there is no Photo; otherwise whatever Photo.deletePhoto reports.
     */
    public boolean deletePhoto() {
        return Photo != null && Photo.deletePhoto();
    }

    /**
     * Flips liked and moves likesCount by one in the matching direction, so two calls restore both
     * fields.
     */
    public void toggleLiked() {
        if (isLiked()) {
            liked = false;
            likesCount--;
        } else {
            liked = true;
            likesCount++;
        }
    }

    public CharSequence commentMoreCache;

    public CharSequence getCommentMore() {
        if (commentMoreCache != null) {
            return commentMoreCache;
        }

        // Zero or one comment caches an empty string; commentsCount 5 caches Html.fromHtml of
        // "更多5条评论". The cache is not refreshed when commentsCount changes later.
        if (commentsCount <= 1) {
            commentMoreCache = "";
        } else {
            commentMoreCache = Html.fromHtml("更多" + commentsCount + "条评论");
        }
        return commentMoreCache;
    }
}
