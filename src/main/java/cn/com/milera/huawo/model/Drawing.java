/*
 * Holds a drawing as the server describes it: the photo it was drawn on, its author, its like
 * state and counts, and a short preview of its comments. A caller can also build one through the
 * setters, giving it only a photo or photo id, and can change the like flag and the like count on
 * a drawing it already holds.
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A drawing made on a photo. The photo-chooser lists send photos as drawings without a url.
 */
public class Drawing extends RequestBaseObj {
    /**
     * Primitive fields such as this one stay 0 or false when the JSON leaves them out.
     */
    @SerializedName("id")
    int id;

    @SerializedName("url")
    String url;

    /**
     * The photo id is kept apart from the Photo object below, and setting one does not change the
     * other.
     */
    @SerializedName("PhotoId")
    int photoId;

    @SerializedName("Photo")
    Photo photo;

    @SerializedName("User")
    User user;

    @SerializedName("liked")
    boolean liked;

    @SerializedName("likesCount")
    int likesCount;

    @SerializedName("commentsCount")
    int commentsCount;

    /**
     * Built through the field initializer, so getComments returns an empty object rather than null
     * when the reply has no Comments.
     */
    @SerializedName("Comments")
    Comments comments = new Comments();

    /**
     * Parsed by Gson's date handling, so the server's format must match how Gson is set up; null
     * when absent.
     */
    @SerializedName("createdAt")
    Date createdAt;

    /**
     * The comments shown on a card: the first one and the latest ones. A drawing without comments
     * comes without them, and keeps the empty ones.
     */
    public static class Comments {
        /**
         * Null when there are no comments, so check it before reading its user or content.
         */
        @SerializedName("first")
        Comment first;

        @SerializedName("last")
        List<Comment> lastComments = new ArrayList<Comment>();

        public Comment getFirst() {
            return first;
        }

        public List<Comment> getLastComments() {
            return lastComments;
        }
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public User getUser() {
        return user;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * The flag and the count are set separately, so a caller that toggles a like must update both
     * to keep them consistent.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public Comments getComments() {
        return comments;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
