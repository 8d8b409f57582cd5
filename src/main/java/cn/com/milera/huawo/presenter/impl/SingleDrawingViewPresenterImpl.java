/*
 * Shows a single drawing through the drawing list view, reusing DrawingPresenterImpl as its base.
 * The constructor takes the drawing from the app data's view-drawing data and closes the view when
 * either that data or its drawing is null. Loading and refreshing both fetch that one drawing by
 * id and replace the view's list with a one-element list holding the returned drawing.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.DrawingInteractor;
import cn.com.milera.huawo.interactor.callback.DrawingCallback;
import cn.com.milera.huawo.interactor.impl.DrawingInteractorImpl;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.DrawingResponse;
import cn.com.milera.huawo.presenter.DrawingListPresenter;
import cn.com.milera.huawo.viewmodel.DrawingListView;

import java.util.ArrayList;

public class SingleDrawingViewPresenterImpl extends DrawingPresenterImpl implements DrawingListPresenter {
    private DrawingListView view;
    Drawing drawing;

   /**
    * Created only when a drawing was found, so it stays null when the constructor closed the view;
    * the load methods then must not be called.
    */
   protected DrawingInteractor interactor;

    public SingleDrawingViewPresenterImpl(DataManager dataManager, DrawingListView view) {
        super(dataManager, view);
        this.view = view;
        setView(view);
        setDataManager(dataManager);
        if (getDataManager().getAppData().getViewDrawingData() == null) {
            view.finishThisView();
        } else {
            drawing = getDataManager().getAppData().getViewDrawingData().getDrawing();

            if (drawing == null) {
                view.finishThisView();
            } else {
                interactor = new DrawingInteractorImpl(getDataManager());
                registerInteractor(interactor);
            }
        }
    }

    @Override
    public void refreshViews() {
        refreshDrawings();
    }

    @Override
    public void clearData() {

    }

    /**
     * Each call refetches the same drawing and sets the list instead of appending to it, so the
     * list never grows past one item. Errors show a toast and hide the progress indicator.
     */
    @Override
    public void loadMoreDrawings() {
        view.showProgress();
        interactor.getDrawing(drawing.getId(), new DrawingCallback() {
            @Override
            public void onSuccess(DrawingResponse response) {
                ArrayList<Drawing> drawings = new ArrayList<>();
                drawings.add(response.getDrawing());
                view.setDrawingList(drawings);
                view.hideProgress();
            }

            @Override
            public void onError(int code, String title, String message) {
                view.showToastMessage(code, title, message);
                view.hideProgress();
            }
        });
    }

    @Override
    public void refreshDrawings() {
        loadMoreDrawings();
    }
}
