/*
 * Base for profile headers: it stores the ids of the profile owner and of the session user, and
 * subclasses render a user through show(Item).
 */
package com.milera.huawo.ext.profile;

public abstract class ProfileHeader {

    private final int mProfileUserId;
    private final int mSessionUserId;

    protected ProfileHeader(int profileUserId, int sessionUserId) {
        mProfileUserId = profileUserId;
        mSessionUserId = sessionUserId;
    }

    public int getProfileUserId() {
        return mProfileUserId;
    }

    public int getSessionUserId() {
        return mSessionUserId;
    }

    /**
     * Callers may pass new data or the same item again, so an implementation must re-set its views
     * on each call.
     */
    public abstract void show(Item item);

    /**
     * Read access to one user's profile data, plus the two changes a header can make: the order
     * switch and the follow state.
     */
    public interface Item {
        int getUserId();

        String getAvatar();

        // 性别 1: 男, 2: 女
        int getSex();

        String getUsername();

        // 签名
        String getSignature();

        String getAddrText();

        // 是否接单
        boolean isOrderSwitch();

        // 格式化的接单金额(只用于展示)
        CharSequence getOrderSwitchFormatText();

        // 设置接单金额, 返回是否修改成功
        boolean setOrderSwitch(boolean orderSwitch, int money);

        // 当前接单金额
        int getOrderMoney();

        // 被赞数
        String getBeenlikedText();

        // 粉丝数
        String getFansText();

        // 关注数
        String getFollowText();

        // 使用者是否关注中
        boolean isFollow();

        void setFollow(boolean follow);
    }

}
