/*
 * Extends the SMS code flow with a step that changes to a new phone number.
 */
package cn.com.milera.huawo.presenter;

public interface ChangePhoneNumberPresenter extends SMSCodePresenter {

    void changeToPhoneNumber(String newPhoneNumber);
}
