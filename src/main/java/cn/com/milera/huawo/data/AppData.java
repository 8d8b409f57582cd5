/*
 * Holds the app's in-memory session state: the login token and current user, a few flags, and one
 * slot per screen's data object, each read and replaced through a getter and setter pair.
 * isLoggedIn decides whether a user is logged in, and it needs both a non-empty token and a
 * current user. setLoggedIn sets both together and resets the contact-import flag. Every page-data
 * slot stays null until a caller sets it, except profilePageData, which setProfileUser creates on
 * demand.
 */
package cn.com.milera.huawo.data;

import android.text.TextUtils;

import cn.com.milera.huawo.model.User;

public class AppData {

    /**
     * Starts false, while isJpushOn below starts true; only their setters change them in this
     * class.
     */
    boolean isRefreshNeeded = false;
    boolean isJpushOn = true;

    public boolean isJpushOn() {
        return isJpushOn;
    }

    public void setJpushOn(boolean jpushOn) {
        isJpushOn = jpushOn;
    }

    public boolean isRefreshNeeded() {
        return isRefreshNeeded;
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        isRefreshNeeded = refreshNeeded;
    }

    /**
     * Defaults to false, and setLoggedIn clears it again so a newly logged-in user starts as not
     * having imported contacts.
     */
    boolean isContactImported;
    String token;
    User currentUser;

    public boolean getIsContactImported() {
        return isContactImported;
    }

    public void setContactImported(boolean contactImported) {
        this.isContactImported = contactImported;
    }

    public UserListData getUserListData() {
        return userListData;
    }

    public void setUserListData(UserListData userListData) {
        this.userListData = userListData;
    }

    UserListData userListData;

    public OrderPhotoData getOrderPhotoData() {
        return orderPhotoData;
    }

    public void setOrderPhotoData(OrderPhotoData orderPhotoData) {
        this.orderPhotoData = orderPhotoData;
    }

    OrderPhotoData orderPhotoData;

    /**
     * Has a side effect: a token left without a user is discarded, so a later getToken returns
     * null. For example, token "abc" with a null currentUser returns false and clears the token,
     * while a null or empty token returns false at once and leaves the user untouched.
     */
    public boolean isLoggedIn() {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        if (currentUser == null) {
            token = null;
            return false;
        }
        return true;
    }

    /**
     * Sets token and user in one step and resets isContactImported to false. Neither argument is
     * checked, so a null user here makes the next isLoggedIn call clear the token.
     */
    public void setLoggedIn(String token, User currentUser) {
        this.token = token;
        this.currentUser = currentUser;
        isContactImported = false;
    }

    /**
     * Unlike setLoggedIn, replaces only the user and leaves the token and contact flag alone.
     */
    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public String getToken() {
        return token;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public AccountManagementData getAccountManagementData() {
        return accountManagementData;
    }

    public void setAccountManagementData(AccountManagementData accountManagementData) {
        this.accountManagementData = accountManagementData;
    }

    AccountManagementData accountManagementData;

    /**
     * Returns null when no ProfilePageData has been set or created yet, and does not create one.
     */
    public User getProfileUser() {
        return profilePageData == null ? null : profilePageData.getCurrentUser();
    }

    /**
     * Creates the ProfilePageData on first use so callers need not set it first; a later
     * setProfilePageData replaces that object, user included.
     */
    public void setProfileUser(User user) {
        if (profilePageData == null) {
            profilePageData = new ProfilePageData();
        }
        profilePageData.setCurrentUser(user);
    }

    ProfilePageData profilePageData;


    public ProfilePageData getProfilePageData() {
        return profilePageData;
    }

    public void setProfilePageData(ProfilePageData profilePageData) {
        this.profilePageData = profilePageData;
    }

    public ViewImagePageData getViewImagePageData() {
        return viewImagePageData;
    }

    public void setViewImagePageData(ViewImagePageData viewImagePageData) {
        this.viewImagePageData = viewImagePageData;
    }

    ViewImagePageData viewImagePageData;

    public DrawPadData getDrawPadData() {
        return drawPadData;
    }

    public void setDrawPadData(DrawPadData drawPadData) {
        this.drawPadData = drawPadData;
    }

    DrawPadData drawPadData;

    public CommentPageData getCommentPageData() {
        return commentPageData;
    }

    public void setCommentPageData(CommentPageData commentPageData) {
        this.commentPageData = commentPageData;
    }

    CommentPageData commentPageData;

    public ViewDrawingData getViewDrawingData() {
        return viewDrawingData;
    }

    public void setViewDrawingData(ViewDrawingData viewDrawingData) {
        this.viewDrawingData = viewDrawingData;
    }

    ViewDrawingData viewDrawingData;

    public WithdrawData getWithdrawData() {
        return withdrawData;
    }

    public void setWithdrawData(WithdrawData withdrawData) {
        this.withdrawData = withdrawData;
    }

    WithdrawData withdrawData;

    public PaymentData getPaymentData() {
        return paymentData;
    }

    public void setPaymentData(PaymentData paymentData) {
        this.paymentData = paymentData;
    }

    PaymentData paymentData;

    public NotificationData getNotificationData() {
        return notificationData;
    }

    public void setNotificationData(NotificationData notificationData) {
        this.notificationData = notificationData;
    }

    NotificationData notificationData;
}
