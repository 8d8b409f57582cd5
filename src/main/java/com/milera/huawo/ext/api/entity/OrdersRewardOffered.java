/*
 * Holds one reward posting on a photo, with its money in hundredths, progress and status codes, a
 * list of acceptances and counts, and derives status text from them. isIng and isEnd classify the
 * posting from exStatus and progress, and each text getter branches on them. initExtraPayedInfo
 * computes payout statistics on first use after the posting has ended and then keeps them, so
 * later changes to the acceptance list or to money are not reflected. The acceptance lookups
 * compare each entry's UserId with the id from SessionManager.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.data.SessionManager;
import com.milera.huawo.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class OrdersRewardOffered {
    public boolean flag;
    public Date updatedAt;
    public int money;
    public int progress;
    public int PhotoId;
    public Photo Photo;
    public int dCount;
    public int exStatus;
    public Date expire;
    public List<OrdersRewardOfferedAccept> ordersRewardAccepteds;
    public Date now;
    public Date createdAt;
    public int uCount; // 揭榜人数
    public int id;
    public int UserId;
    public int duration;
    public User User;
    public Date startAt; // 开始时间

    /**
     * Shared by initExtraPayedInfo for both money figures, with at most two decimals and no
     * grouping: 12345 becomes "123.45" and 1000 becomes "10".
     */
    private final transient DecimalFormat mMoneyFormat = new DecimalFormat("#####0.##");

    public long getExpireTime() {
        return expire != null ? expire.getTime() : 0;
    }

    /**
     * Summary of the acceptances that received money: how many there are, and the largest single
     * amount.
     */
    private class ExtraPayedInfo {
        int payedUserCount;
        int payedUserMaxMoney;
    }

    private ExtraPayedInfo mExtraPayedInfo;
    private String mExtraInfoFormatText;

    /**
     * Runs only when nothing is cached yet and isEnd holds; before that the getters report 0 and
     * the text stays null. Only accepts with money above zero count: amounts 0, 300 and 500 give
     * count 2 and max 500, and with money 1000 the text reads "2人分得赏金￥10，最高分得￥5".
     */
    private void initExtraPayedInfo() {
        if (mExtraPayedInfo == null && isEnd()) {
            ExtraPayedInfo info = new ExtraPayedInfo();
            if (ordersRewardAccepteds != null) {
                for (OrdersRewardOfferedAccept accept : ordersRewardAccepteds) {
                    if (accept.money > 0) {
                        info.payedUserCount++;
                        info.payedUserMaxMoney = Math.max(info.payedUserMaxMoney, accept.money);
                    }
                }
            }
            // Must be assigned before the format call below, because getPayedUserCount and
            // getPayedUserMaxMoney call back into this method and would recurse endlessly while
            // the field is still null.
            mExtraPayedInfo = info;
            mExtraInfoFormatText = String.format(Locale.getDefault(), "%s人分得赏金￥%s，最高分得￥%s",
                    getPayedUserCount(),
                    mMoneyFormat.format(getTotalMoney() / 100f),
                    mMoneyFormat.format(getPayedUserMaxMoney() / 100f));
        }
    }

    public int getPayedUserCount() {
        initExtraPayedInfo();
        return mExtraPayedInfo != null ? mExtraPayedInfo.payedUserCount : 0;
    }

    public int getPayedUserMaxMoney() {
        initExtraPayedInfo();
        return mExtraPayedInfo != null ? mExtraPayedInfo.payedUserMaxMoney : 0;
    }

    public int getTotalMoney() {
        return money;
    }

    public CharSequence getExtraInfoTextFormat() {
        initExtraPayedInfo();
        return mExtraInfoFormatText;
    }

    public String getUsername() {
        return User != null ? User.username : null;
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

    /**
     * Clamps negatives to zero and divides by 100: 12345 gives "￥123.45" and -5 gives "￥0.00". The
     * decimal separator follows the default locale.
     */
    public String getMoneyFormatString() {
        int money = this.money;
        if (money < 0) {
            money = 0;
        }

        return String.format(Locale.getDefault(), "￥%.2f", 1f * money / 100);
    }

    /**
     * Ended postings report dCount and ongoing ones report uCount, each clamped at zero; any other
     * state returns null.
     */
    public String getExtraInfoFormatString() {
        final String result;
        if (isEnd()) {
            int dCount = this.dCount;
            if (dCount < 0) {
                dCount = 0;
            }

            result = String.format(Locale.getDefault(), "共收到%d张画像", dCount);

        } else if (isIng()) {
            int uCount = this.uCount;
            if (uCount < 0) {
                uCount = 0;
            }

            result = String.format(Locale.getDefault(), "当前%d人揭榜", uCount);

        } else {
            result = null;
        }

        return result;
    }

    private long getExpireMS() {
        return expire != null ? expire.getTime() : 0;
    }

    public String getStatusFormatString() {
        final String result;
        if (isEnd()) {
            result = "悬赏已结束";

        } else if (isIng()) {
            result = TimeUtil.formatFutureTimeAsHM(getExpireMS()) + "内可揭榜";

        } else {
            result = null;
        }
        return result;
    }

    /**
     * Works only while isIng holds; returns the first acceptance with exStatus 0, progress 0 and
     * the session user's id, or null.
     */
    public OrdersRewardOfferedAccept getAcceptMineIng() {
        if (!isIng()) {
            return null;
        }

        if (ordersRewardAccepteds != null && ordersRewardAccepteds.size() > 0) {
            Iterator<OrdersRewardOfferedAccept> iterator = ordersRewardAccepteds.iterator();
            while (iterator.hasNext()) {
                OrdersRewardOfferedAccept accept = iterator.next();
                if (accept.exStatus == 0 && accept.progress == 0 && accept.UserId == SessionManager.getInstance().getUserId()) {
                    return accept;
                }
            }
        }

        return null;
    }

    /**
     * Does not check the posting's state, unlike getAcceptMineIng; it matches the session user's
     * acceptance with exStatus 0 and any nonzero progress.
     */
    public OrdersRewardOfferedAccept getAcceptMineEnd() {
        if (ordersRewardAccepteds != null && ordersRewardAccepteds.size() > 0) {
            Iterator<OrdersRewardOfferedAccept> iterator = ordersRewardAccepteds.iterator();
            while (iterator.hasNext()) {
                OrdersRewardOfferedAccept accept = iterator.next();
                if (accept.exStatus == 0 && accept.progress != 0 && accept.UserId == SessionManager.getInstance().getUserId()) {
                    return accept;
                }
            }
        }

        return null;
    }

    public boolean isIng() {
        return (exStatus == 0 && progress == 1);
    }

    /**
     * progress 2, 3 or 4 with exStatus 0 counts as ended. progress 0, or 5 and above, or any
     * nonzero exStatus makes the posting neither ongoing nor ended; progress 1 is ongoing.
     */
    public boolean isEnd() {
        return (exStatus == 0 && progress >= 2 && progress <= 4);
    }

    /**
     * A subset of isEnd: only progress 2.
     */
    public boolean isWaitingToPayed() {
        return (exStatus == 0 && progress == 2);
    }

    public String getPhotoUrl() {
        return Photo != null ? Photo.getUrl() : null;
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
}
