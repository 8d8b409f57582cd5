/*
 * Session-side copy of a user profile, converted to and from User field by field. The two create
 * factories build a fresh SessionUser from a User or from another SessionUser, returning null
 * unless the source exists with a positive id, and toUser converts back. Dates pass through
 * TimeUtil.clone while all other fields are assigned directly. The User fields encrypt_password,
 * follower and following have no counterpart here, so a round trip through SessionUser drops them.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.util.TimeUtil;

import java.util.Date;

public class SessionUser {

    public String cell;
    public boolean flag;
    public boolean isArtist;
    public String avatar;
    public String username;
    public String location;
    public int id;
    public String device;
    public String salt;
    public int badge;
    public int followersCount;
    public int followingCount;
    public int likesCount;
    public Date createdAt;
    public Date updatedAt;
    public int likedCount;

    public boolean orderSwitch;
    public int price;
    public int gender;
    public String signature;
    public String emId;
    public String emPasswd;

    /**
     * Returns null for a null user or an id of zero or below, so callers must null-check; a User
     * with id 0, for example, yields null rather than an empty session.
     */
    public static SessionUser create(User user) {
        SessionUser sessionUser = null;
        if (user != null && user.id > 0) {
            sessionUser = new SessionUser();
            sessionUser.id = user.id;
            sessionUser.cell = user.cell;
            sessionUser.flag = user.flag;
            sessionUser.isArtist = user.isArtist;
            sessionUser.avatar = user.avatar;
            sessionUser.username = user.username;
            sessionUser.location = user.location;
            sessionUser.device = user.device;
            sessionUser.salt = user.salt;
            sessionUser.badge = user.badge;
            sessionUser.followersCount = user.followersCount;
            sessionUser.followingCount = user.followingCount;
            sessionUser.likesCount = user.likesCount;
            // The dates go through TimeUtil.clone instead of plain assignment; strings and
            // primitives need no such step since Java strings cannot be changed in place.
            sessionUser.createdAt = TimeUtil.clone(user.createdAt);
            sessionUser.updatedAt = TimeUtil.clone(user.updatedAt);
            sessionUser.orderSwitch = user.orderSwitch;
            sessionUser.price = user.price;
            sessionUser.gender = user.gender;
            sessionUser.signature = user.signature;
            sessionUser.emId = user.emId;
            sessionUser.emPasswd = user.emPasswd;
            sessionUser.likedCount = user.likedCount;
        }
        return sessionUser;
    }

    /**
     * Copies another SessionUser under the same rule as the User overload: a null source or an id
     * at or below zero gives null, otherwise every field is carried over.
     */
    public static SessionUser create(SessionUser sessionUser) {
        SessionUser sessionUser_ = null;
        if (sessionUser != null && sessionUser.id > 0) {
            sessionUser_ = new SessionUser();
            sessionUser_.id = sessionUser.id;
            sessionUser_.cell = sessionUser.cell;
            sessionUser_.flag = sessionUser.flag;
            sessionUser_.isArtist = sessionUser.isArtist;
            sessionUser_.avatar = sessionUser.avatar;
            sessionUser_.username = sessionUser.username;
            sessionUser_.location = sessionUser.location;
            sessionUser_.device = sessionUser.device;
            sessionUser_.salt = sessionUser.salt;
            sessionUser_.badge = sessionUser.badge;
            sessionUser_.followersCount = sessionUser.followersCount;
            sessionUser_.followingCount = sessionUser.followingCount;
            sessionUser_.likesCount = sessionUser.likesCount;
            sessionUser_.createdAt = TimeUtil.clone(sessionUser.createdAt);
            sessionUser_.updatedAt = TimeUtil.clone(sessionUser.updatedAt);
            sessionUser_.orderSwitch = sessionUser.orderSwitch;
            sessionUser_.price = sessionUser.price;
            sessionUser_.gender = sessionUser.gender;
            sessionUser_.signature = sessionUser.signature;
            sessionUser_.emId = sessionUser.emId;
            sessionUser_.emPasswd = sessionUser.emPasswd;
            sessionUser_.likedCount = sessionUser.likedCount;
        }
        return sessionUser_;
    }

    /**
     * Unlike the factories, this never returns null and performs no id check, so a SessionUser
     * with id 0 still produces a User; encrypt_password stays null and follower and following stay
     * false.
     */
    public User toUser() {
        User user = new User();
        user.id = id;
        user.cell = cell;
        user.flag = flag;
        user.isArtist = isArtist;
        user.avatar = avatar;
        user.username = username;
        user.location = location;
        user.device = device;
        user.salt = salt;
        user.badge = badge;
        user.followersCount = followersCount;
        user.followingCount = followingCount;
        user.likesCount = likesCount;
        user.createdAt = TimeUtil.clone(createdAt);
        user.updatedAt = TimeUtil.clone(updatedAt);
        user.orderSwitch = orderSwitch;
        user.price = price;
        user.gender = gender;
        user.signature = signature;
        user.emId = emId;
        user.emPasswd = emPasswd;
        user.likedCount = likedCount;

        return user;
    }

}
