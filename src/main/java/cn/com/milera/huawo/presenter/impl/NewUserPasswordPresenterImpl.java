/*
 * Reuses PasswordCreationPresenterImpl unchanged except for getInteractor, which builds a new
 * NewUserPasswordInteractor on this presenter's data manager each time it is called.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.PasswordCreationInteractor;
import cn.com.milera.huawo.interactor.impl.NewUserPasswordInteractor;
import cn.com.milera.huawo.viewmodel.PasswordCreationView;

public class NewUserPasswordPresenterImpl extends PasswordCreationPresenterImpl {

    public NewUserPasswordPresenterImpl(DataManager dataManager, PasswordCreationView view) {
        super(dataManager, view);
    }

    @Override
    protected PasswordCreationInteractor getInteractor() {
        return new NewUserPasswordInteractor(getDataManager());
    }
}
