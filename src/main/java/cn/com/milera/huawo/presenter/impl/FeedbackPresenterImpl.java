package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.FeedbackInteractor;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.impl.FeedbackInteractorImpl;
import cn.com.milera.huawo.presenter.FeedbackPresenter;
import cn.com.milera.huawo.viewmodel.FeedBackView;

/**
 * Presenter implementation class of FeedbackPresenter interface
 */
public class FeedbackPresenterImpl extends PresenterImplBase implements FeedbackPresenter {
    FeedBackView view;
    // Interactor of this class in data access layer
    FeedbackInteractor interactor;
    // Used for record the ongoing operation to prevent multiple requests
    boolean isOperating = false;

    public FeedbackPresenterImpl(DataManager dataManager, FeedBackView view){
        // set data manager of presenter in contract layer
        setDataManager(dataManager);
        this.view = view;
        // set view of presenter in contract layer
        setView(this.view);
        // init interactor
        this.interactor = new FeedbackInteractorImpl(getDataManager());
    }

    /**
     * Send feedback content to the server
     * @param title, title of feedback
     * @param content, content of feedback
     */
    @Override
    public void sendFeedback(String title, String content) {
        // Taps while a submission is pending are ignored. The flag is cleared in both callbacks.
        if (!this.isOperating){
            this.isOperating = true;
            this.interactor.submitFeedback(title, content, new GeneralCallback() {
                @Override
                public void onSuccess() {
                    view.showToastMessage("反馈成功");
                    // The view closes only on success. On error the page stays open with the
                    // entered content.
                    view.finishThisView();
                    isOperating = false;
                }

                @Override
                public void onError(int errorCode, String errorTitle, String errorMessage) {
                    view.showToastMessage(errorCode, errorTitle, errorMessage);
                    isOperating = false;
                }
            });
        }
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void clearData() {

    }

}
