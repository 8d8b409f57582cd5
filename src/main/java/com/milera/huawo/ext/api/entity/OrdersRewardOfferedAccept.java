/*
 * Holds one acceptance of a reward posting, with its drawing, payout money, progress and status
 * codes, and the accepting user.
 */
package com.milera.huawo.ext.api.entity;

import android.text.TextUtils;

import java.util.Date;

public class OrdersRewardOfferedAccept {
        public boolean flag;
        public Date updatedAt;
        public Drawing Drawing;
        public int DrawingId;
        public int RewardOfferedId;
        public int money;
        public int progress;
        public int exStatus;
        public Date expire;
        public int UserId;
        public Date createdAt;
        public int id;
        public User User;

        public String getDrawingUrl() {
            return Drawing != null ? Drawing.getDrawingUrl() : null;
        }

        /**
         * Prefers the drawing author's avatar, then the accepting user's, skipping null or empty
         * values; returns null when neither exists.
         */
        public String getDrawingAvatar() {
            if (Drawing != null &&  Drawing.User != null && !TextUtils.isEmpty(Drawing.User.avatar)) {
                return Drawing.User.avatar;
            }

            if (User != null && !TextUtils.isEmpty(User.avatar)) {
                return User.avatar;
            }

            return null;
        }
    }
