/*
 * Adds a phone-number setter to the SMS verification countdown and code-verified callbacks.
 */
package cn.com.milera.huawo.viewmodel;

public interface ChangePhoneNumberView extends SMSVerificationView {
    void setPhoneNumber(String phoneNumber);
}
