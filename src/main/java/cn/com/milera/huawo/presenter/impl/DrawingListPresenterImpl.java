/*
 * Loads a paged list of drawings, starting from a query url given at construction and following
 * the next link in each response. refreshDrawings cancels pending work, rewinds to the first page
 * and sets a flag so that page replaces the shown list. Later pages from loadMoreDrawings are
 * appended. A null current url means the last page has been read.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.DrawingInteractor;
import cn.com.milera.huawo.interactor.callback.DrawingListCallback;
import cn.com.milera.huawo.interactor.impl.DrawingInteractorImpl;
import cn.com.milera.huawo.model.DrawingListResponse;
import cn.com.milera.huawo.presenter.DrawingListPresenter;
import cn.com.milera.huawo.viewmodel.DrawingListView;

import java.util.ArrayList;

public class DrawingListPresenterImpl extends DrawingPresenterImpl implements DrawingListPresenter {

    protected DrawingInteractor interactor;
    protected String initialQueryUrl;

    private String currentQueryUrl;
    private boolean isLoading = false;
    /**
     * Set by refreshDrawings and consumed by the next successful page, which then calls
     * setDrawingList instead of addDrawingList.
     */
    private boolean isClearFlag = false;

    private DrawingListView view;

    public DrawingListPresenterImpl(
            DataManager dataManager,
            DrawingListView view,
            String initialQueryUrl) {
        super(dataManager, view);
        this.view = view;
        setView(view);
        setDataManager(dataManager);
        this.initialQueryUrl = initialQueryUrl;
        interactor = new DrawingInteractorImpl(getDataManager());
        registerInteractor(interactor);
    }

    @Override
    public void refreshViews() {
        refreshDrawings();
    }

    @Override
    public void clearData() {

    }

    @Override
    public void loadMoreDrawings() {
        // Load more.
        if (currentQueryUrl == null) {
            // refreshComplete is still called so the view can stop its loading indicator when
            // nothing is left to load.
            view.refreshComplete();
        }
        else {
            // isLoading drops extra load requests while a page is in flight.
            if (!isLoading) {
                isLoading = true;
                view.showProgress();
                interactor.getDrawings(currentQueryUrl, new DrawingListCallback() {
                    @Override
                    public void onSuccess(DrawingListResponse drawingListResponse) {
                        // No next page leaves the query url empty, which ends the loading.
                        String next = drawingListResponse.getNext();
                        // A next value such as ?page=2 becomes the fixed host prefix followed by
                        // ?page=2. A null next ends paging.
                        currentQueryUrl = next == null ? null : "http://api.sketchapp.example" + next;
                        if (isClearFlag) {
                            isClearFlag = false;
                            view.setDrawingList((ArrayList) drawingListResponse.getResultArray());
                        }
                        else {
                            view.addDrawingList((ArrayList) drawingListResponse.getResultArray());
                        }
                        isLoading = false;
                        view.refreshComplete();
                    }

                    @Override
                    public void onError(int errorCode, String error, String message) {
                        isLoading = false;
                        view.refreshComplete();
                        view.showToastMessage(errorCode, error, message);
                    }
                });
            }
        }
    }

    @Override
    public void refreshDrawings() {
        // Refresh
        interactor.cancelBackgroundTasks();
        // Reset because the cancelled request may have been holding the flag, which would
        // otherwise block the load below.
        isLoading = false;
        isClearFlag = true;
        currentQueryUrl = initialQueryUrl;
        // Starts again from initialQueryUrl; if that is null, the call only completes the refresh.
        loadMoreDrawings();
    }
}
