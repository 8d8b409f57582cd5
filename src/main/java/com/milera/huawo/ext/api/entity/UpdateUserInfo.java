/*
 * Update request body that wraps a CopyUser holding a chosen subset of User fields, built in one
 * step by create.
 */
package com.milera.huawo.ext.api.entity;

import java.util.Date;

public class UpdateUserInfo {

    public CopyUser user;

    public static class CopyUser {
        public int id;
        public String cell;
        public boolean isArtist;
        public String avatar;
        public String username;
        public String location;
        public String device;
        public int likesCount;
        public Date createdAt;

        public boolean orderSwitch;
        public long price;
        public int gender;
        public String signature;
        public int likedCount;

        /**
         * Overwrites this copy from user and throws NullPointerException if user is null; salt,
         * flag, badge, follower counts, updatedAt and the em fields are not carried, and createdAt
         * shares the same Date instance rather than a clone.
         */
        public void apply(User user) {
            id = user.id;
            cell = user.cell;
            isArtist = user.isArtist;
            avatar = user.avatar;
            username = user.username;
            location = user.location;
            device = user.device;
            likesCount = user.likesCount;
            createdAt = user.createdAt;
            orderSwitch = user.orderSwitch;
            // The int price widens to long without loss.
            price = user.price;
            gender = user.gender;
            signature = user.signature;
            likedCount = user.likedCount;
        }
    }

    public static UpdateUserInfo create(User user) {
        UpdateUserInfo updateUserInfo = new UpdateUserInfo();
        updateUserInfo.user = new CopyUser();
        updateUserInfo.user.apply(user);
        return updateUserInfo;
    }
}
