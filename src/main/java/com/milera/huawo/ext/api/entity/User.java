/*
 * Plain user record as exchanged with the API; SessionUser and UpdateUserInfo copy from it, each
 * taking a different subset of fields.
 */
package com.milera.huawo.ext.api.entity;

import java.util.Date;

public class User {

    public boolean isArtist;
    public String cell;
    public String avatar;
    public String username;
    public String location;
    public int id;
    public String device;
    public String salt;
    public String encrypt_password;
    public int badge;
    public int followersCount;
    public int followingCount;
    public int likesCount;
    public Date createdAt;
    public Date updatedAt;
    public boolean flag;

    public boolean follower;
    public boolean following;

    public boolean orderSwitch;
    /**
     * Held as int here, although CopyUser keeps price as long.
     */
    public int price;
    public int gender;
    public String signature;
    public int likedCount;

    public String emId;
    public String emPasswd;

}
