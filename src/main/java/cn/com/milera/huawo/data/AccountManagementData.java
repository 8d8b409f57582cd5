package cn.com.milera.huawo.data;

import cn.com.milera.huawo.model.RequestBaseObj;

/**
 * The verified phone number and its SMS code, kept for the password page that follows.
 */
public class AccountManagementData extends RequestBaseObj {
    String phoneNumber;
    String smsCode;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
