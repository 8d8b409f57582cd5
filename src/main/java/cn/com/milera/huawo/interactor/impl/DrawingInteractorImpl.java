package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.DrawingInteractor;
import cn.com.milera.huawo.interactor.callback.DrawingCallback;
import cn.com.milera.huawo.interactor.callback.DrawingListCallback;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.callback.PhotoCallback;
import cn.com.milera.huawo.interactor.callback.PhotoListCallback;
import cn.com.milera.huawo.internet.DrawingDeleteOperator;
import cn.com.milera.huawo.internet.DrawingLikeOperator;
import cn.com.milera.huawo.internet.DrawingListOperator;
import cn.com.milera.huawo.internet.DrawingReportOperator;
import cn.com.milera.huawo.internet.DrawingRetrieveOperator;
import cn.com.milera.huawo.internet.DrawingUnLikeOperator;
import cn.com.milera.huawo.internet.DrawingUploadOperator;
import cn.com.milera.huawo.internet.PhotoDeleteOperator;
import cn.com.milera.huawo.internet.PhotoReportOperator;
import cn.com.milera.huawo.internet.PhotoUploadOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.internet.ResponseBaseOperator;
import cn.com.milera.huawo.internet.UserPhotoListOperator;
import cn.com.milera.huawo.model.DrawingListResponse;
import cn.com.milera.huawo.model.DrawingResponse;
import cn.com.milera.huawo.model.Photo;
import cn.com.milera.huawo.model.PhotoResponse;
import cn.com.milera.huawo.model.Response;
import cn.com.milera.huawo.model.ResponseBase;
import cn.com.milera.huawo.tools.RequestAsyncTask;

import java.util.ArrayList;

/**
 * Runs drawing and photo requests through RequestAsyncTask and the base class's runAsyncTask. List
 * queries share the private doRequest helper, and actions that only return a ResponseBase (like,
 * unlike, report, delete) share doDrawingOperationRequest. The remaining methods (single drawing,
 * user photos, uploads) build their own task. Every public method reads the token from the data
 * manager. Some build the operator when the method is called and others only inside the task. The
 * null-response rule differs by path: some paths turn a null into error 500 and others pass null
 * through to the callback.
 */
public class DrawingInteractorImpl extends InteractorImplBase implements DrawingInteractor {

    public DrawingInteractorImpl(DataManager dataManager) {
        super(dataManager);
    }

    /**
     * Shared by every drawing-list query. A null response is handed to the callback as is, with no
     * error substitution.
     */
    private void doRequest(final DrawingListOperator operator, final DrawingListCallback callback) {
        RequestAsyncTask<DrawingListResponse> requestAsyncTask = new RequestAsyncTask<DrawingListResponse>() {

            @Override
            protected DrawingListResponse doRequest() throws RequestFailException {
                return operator.doRequest();
            }

            @Override
            protected void onSuccess(DrawingListResponse object) {
                if (callback == null) return;
                callback.onSuccess(object);
            }

            @Override
            protected void onError(int code, String title, String errorMessage) {
                if (callback == null) return;
                callback.onError(code, title, errorMessage);
            }

        };
        runAsyncTask(requestAsyncTask);
    }

    @Override
    public void getDrawings(int offset, int length, String keyword, DrawingListCallback callback) {
        // The operator, and so the token, is fixed when getDrawings is called, not when the task
        // runs.
        DrawingListOperator operator = new DrawingListOperator(offset, length, keyword, getDataManager().getAppData().getToken());
        doRequest(operator, callback);
    }

    @Override
    public void getDrawings(String url, DrawingListCallback callback) {
        DrawingListOperator operator = new DrawingListOperator(url, getDataManager().getAppData().getToken());
        doRequest(operator, callback);
    }

    @Override
    public void getDrawing(final int drawingId, final DrawingCallback callback) {
        // Built eagerly at call time and captured as final so the task can reuse it.
        final DrawingRetrieveOperator retrieveOperator = new DrawingRetrieveOperator(drawingId, getDataManager().getAppData().getToken());
        RequestAsyncTask<DrawingResponse> requestAsyncTask = new RequestAsyncTask<DrawingResponse>() {

            @Override
            protected DrawingResponse doRequest() throws RequestFailException {
                return retrieveOperator.doRequest();
            }

            @Override
            protected void onSuccess(DrawingResponse object) {
                if (callback == null) return;
                callback.onSuccess(object);
            }

            @Override
            protected void onError(int code, String title, String errorMessage) {
                if (callback == null) return;
                callback.onError(code, title, errorMessage);
            }

        };
        runAsyncTask(requestAsyncTask);
    }

    @Override
    public void getRandomPhotos(DrawingListCallback callback) {
        // Reuses the URL constructor with the class's random-photos URL constant.
        DrawingListOperator operator = new DrawingListOperator(DrawingListOperator.GET_RANDOM_PHOTOS_URL, getDataManager().getAppData().getToken());
        doRequest(operator, callback);
    }

    @Override
    public void getUserPhotos(final int userId, final PhotoListCallback callback) {
        RequestAsyncTask<Response<ArrayList<Photo>>> requestAsyncTask = new RequestAsyncTask<Response<ArrayList<Photo>>>() {

            @Override
            protected Response<ArrayList<Photo>> doRequest() throws RequestFailException {
                // This operator is built inside the task, so the token is read when the request
                // runs.
                UserPhotoListOperator operator = new UserPhotoListOperator(userId, getDataManager().getAppData().getToken());
                return operator.doRequest();
            }

            @Override
            protected void onSuccess(Response<ArrayList<Photo>> object) {
                // A null response or a null callback becomes error 500, which onError then drops
                // if there is no callback.
                if (callback == null || object == null) {
                    onError(500, "Unknown", "Unknown Error");
                    return;
                }
                // Passes on only the result array, so the callback receives a plain ArrayList
                // rather than the Response wrapper.
                callback.onSuccess(object.getResultArray());
            }

            @Override
            protected void onError(int code, String title, String errorMessage) {
                if (callback == null) return;
                callback.onError(code, title, errorMessage);
            }

        };
        runAsyncTask(requestAsyncTask);
    }

    /**
     * Accepts any ResponseBaseOperator, which lets the like, unlike, report and delete methods
     * share one task. The caller learns only success or failure.
     */
    private void doDrawingOperationRequest(final ResponseBaseOperator operator, final GeneralCallback callback) {
        RequestAsyncTask<ResponseBase> requestAsyncTask = new RequestAsyncTask<ResponseBase>() {

            @Override
            protected ResponseBase doRequest() throws RequestFailException {
                return operator.doRequest();
            }

            @Override
            protected void onSuccess(ResponseBase object) {
                // A null ResponseBase counts as failure here, code 500, unlike the feedback
                // interactor, which reports success on null.
                if (callback == null || object == null) {
                    onError(500, "Unknown", "Unknown Error");
                    return;
                }
                callback.onSuccess();
            }

            @Override
            protected void onError(int code, String title, String errorMessage) {
                if (callback == null) return;
                callback.onError(code, title, errorMessage);
            }

        };
        runAsyncTask(requestAsyncTask);
    }

    @Override
    public void likeDrawing(int drawingId, GeneralCallback callback) {
        // The five action methods below differ only in the operator they build; each reads the
        // token at call time.
        DrawingLikeOperator operator = new DrawingLikeOperator(drawingId, getDataManager().getAppData().getToken());
        doDrawingOperationRequest(operator, callback);
    }

    @Override
    public void unlikeDrawing(int drawingId, GeneralCallback callback) {
        DrawingUnLikeOperator operator = new DrawingUnLikeOperator(drawingId, getDataManager().getAppData().getToken());
        doDrawingOperationRequest(operator, callback);
    }


    @Override
    public void reportDrawing(int drawingId, GeneralCallback callback) {
        // Report and delete exist for both drawings and photos, each with its own operator. All of
        // them go through the same helper.
        DrawingReportOperator operator = new DrawingReportOperator(drawingId, getDataManager().getAppData().getToken());
        doDrawingOperationRequest(operator, callback);
    }

    @Override
    public void reportPhoto(int photoId, GeneralCallback callback) {
        PhotoReportOperator operator = new PhotoReportOperator(photoId, getDataManager().getAppData().getToken());
        doDrawingOperationRequest(operator, callback);
    }

    @Override
    public void deleteDrawing(int drawingId, GeneralCallback callback) {
        DrawingDeleteOperator operator = new DrawingDeleteOperator(drawingId, getDataManager().getAppData().getToken());
        doDrawingOperationRequest(operator, callback);
    }

    @Override
    public void deletePhoto(int photoId, GeneralCallback callback) {
        PhotoDeleteOperator operator = new PhotoDeleteOperator(photoId, getDataManager().getAppData().getToken());
        doDrawingOperationRequest(operator, callback);
    }

    @Override
    public void uploadPhoto(final String photoPath, final PhotoCallback callback) {
        RequestAsyncTask<PhotoResponse> requestAsyncTask = new RequestAsyncTask<PhotoResponse>() {

            @Override
            protected PhotoResponse doRequest() throws RequestFailException {
                // Built inside the task from the local file path and the token.
                PhotoUploadOperator operator = new PhotoUploadOperator(photoPath, getDataManager().getAppData().getToken());
                return operator.doRequest();
            }

            @Override
            protected void onSuccess(PhotoResponse object) {
                // A null upload response is passed on to the callback unchanged.
                if (callback == null) return;
                callback.onSuccess(object);
            }

            @Override
            protected void onError(int code, String title, String errorMessage) {
                if (callback == null) return;
                callback.onError(code, title, errorMessage);
            }

        };
        runAsyncTask(requestAsyncTask);
    }

    @Override
    public void uploadDrawing(int photoId, String drawingPath, String title, DrawingCallback callback) {
        // Passes orderId -1 to the five-argument overload, which forwards it unchanged to
        // DrawingUploadOperator.
        uploadDrawing(photoId, -1, drawingPath, title, callback);
    }

    @Override
    public void uploadDrawing(final int photoId, final int orderId, final String drawingPath, final String title, final DrawingCallback callback) {
        RequestAsyncTask<DrawingResponse> requestAsyncTask = new RequestAsyncTask<DrawingResponse>() {
            @Override
            protected DrawingResponse doRequest() throws RequestFailException {
                // The argument order puts the token before the title; swapping them would still
                // compile, since both are Strings.
                DrawingUploadOperator operator = new DrawingUploadOperator(photoId, orderId, drawingPath, getDataManager().getAppData().getToken(), title);
                return operator.doRequest();
            }

            @Override
            protected void onSuccess(DrawingResponse object) {
                if (callback == null) return;
                callback.onSuccess(object);
            }

            // Inside onError the parameter title shadows the drawing title that doRequest
            // captures; here it refers to the error title.
            @Override
            protected void onError(int code, String title, String errorMessage) {
                if (callback == null) return;
                callback.onError(code, title, errorMessage);
            }

        };
        runAsyncTask(requestAsyncTask);
    }
}
