/*
 * Extends the SMS code presenter so the same screen can also use the code flow of its superclass,
 * and adds a user interactor that saves a new phone number. changeToPhoneNumber sends a User that
 * holds only the current id and the new number. On success the cached current user is updated to
 * match and the screen closes. refreshViews reads the number from that cached user.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.UserInteractor;
import cn.com.milera.huawo.interactor.callback.UserCallback;
import cn.com.milera.huawo.interactor.impl.UserInteractorImpl;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.ChangePhoneNumberPresenter;
import cn.com.milera.huawo.viewmodel.ChangePhoneNumberView;

public class ChangePhoneNumberPresenterImpl extends SMSCodePresenterImpl implements ChangePhoneNumberPresenter{

    UserInteractor userInteractor;
    ChangePhoneNumberView view;

    public ChangePhoneNumberPresenterImpl(DataManager dataManager, ChangePhoneNumberView view) {
        super(dataManager, view);
        setDataManager(dataManager);
        this.view = view;
        userInteractor = new UserInteractorImpl(dataManager);
        registerInteractor(userInteractor);
    }

    @Override
    public void changeToPhoneNumber(final String phoneNumber) {
        // Only cell and id are set, so the update carries no other profile fields.
        User user = new User();
        user.setCell(phoneNumber);
        user.setId(getDataManager().getAppData().getCurrentUser().getId());
        userInteractor.updateUserInfo(user, new UserCallback() {
            @Override
            public void onSuccess(User user) {
                // The cached user changes only after the server accepts the number, so a failed
                // update leaves the old number for refreshViews.
                getDataManager().getAppData().getCurrentUser().setCell(phoneNumber);
                view.finishThisView();
            }

            @Override
            public void onError(int errorCode, String error, String message) {
                view.showToastMessage(errorCode, error, message);
            }
        });
    }

    @Override
    public void refreshViews() {
        // Shows the number held in the current user.
        view.setPhoneNumber(getDataManager().getAppData().getCurrentUser().getCell());
    }
}
