/*
 * Holds what the presenters here share: the data manager, the view and the interactors to cancel.
 * cancelBackgroundTasks only reaches the view passed to setView and the interactors passed to
 * registerInteractor, so a subclass that skips either call is left out of cancellation.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.InteractorBase;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.viewmodel.ViewModelBase;

import java.util.ArrayList;

public abstract class PresenterImplBase implements PresenterBase {

    private DataManager dataManager;
    ViewModelBase view;
    protected ArrayList<InteractorBase> interactors;

    protected void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }
    protected void setView(ViewModelBase view) {this.view = view;}

    public DataManager getDataManager() {
        return dataManager;
    }

    /**
     * The list is created on first registration; a duplicate is added again and then cancelled
     * once per entry.
     */
    protected void registerInteractor(InteractorBase interactor) {
        if (interactors == null) {
            interactors = new ArrayList<InteractorBase>();
        }
        interactors.add(interactor);
    }

    @Override
    public void saveData() {
        if (dataManager != null) {
            dataManager.saveData();
        }
    }

    @Override
    public void cancelBackgroundTasks() {
        if (view != null) {
            view.hideProgress();
        }
        if (interactors != null) {
            for (InteractorBase interactor: interactors) {
                if (interactor != null) {
                    interactor.cancelBackgroundTasks();
                }
            }
        }
    }
}
