/*
 * Declares drawing and photo operations: listing, fetching one, deleting, liking, unliking,
 * reporting and uploading. Every method returns void, so results arrive through the callback
 * passed in. Operations that return no data use GeneralCallback.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.DrawingCallback;
import cn.com.milera.huawo.interactor.callback.DrawingListCallback;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.callback.PhotoCallback;
import cn.com.milera.huawo.interactor.callback.PhotoListCallback;

public interface DrawingInteractor extends InteractorBase {
    /**
     * Paging works either by page number, size and an ordering key, or by a cursor string.
     */
    void getDrawings(int page, int size, String orderBy, DrawingListCallback callback);

    void getDrawings(String cursor, DrawingListCallback callback);

    void getDrawing(int drawingId, DrawingCallback callback);

    void deleteDrawing(int drawingId, GeneralCallback callback);

    void likeDrawing(int drawingId, GeneralCallback callback);

    void unlikeDrawing(int drawingId, GeneralCallback callback);

    void reportDrawing(int drawingId, GeneralCallback callback);

    void getUserPhotos(int userId, PhotoListCallback callback);

    /**
     * Reports through DrawingListCallback rather than PhotoListCallback.
     */
    void getRandomPhotos(DrawingListCallback callback);

    void deletePhoto(int photoId, GeneralCallback callback);

    void reportPhoto(int photoId, GeneralCallback callback);

    void uploadPhoto(String filePath, PhotoCallback callback);

    void uploadDrawing(int price, int categoryId, String imageUrl, String content, DrawingCallback callback);

    /**
     * Differs from the other overload only in having no categoryId.
     */
    void uploadDrawing(int price, String imageUrl, String content, DrawingCallback callback);
}
