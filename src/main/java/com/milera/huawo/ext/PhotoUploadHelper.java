/*
 * Wraps photo and avatar uploads as JPEG multipart parts for DefaultApiService and returns its
 * Observable. Photos may come as bytes or as a path or file URI, and their order type goes through
 * OderTypeFilter.
 */
package com.milera.huawo.ext;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.entity.PhotoResponse;
import com.milera.huawo.ext.api.entity.UserResponse;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;

public class PhotoUploadHelper {

    private final DefaultApiService mDefaultApiService;

    public PhotoUploadHelper(DefaultApiService defaultApiService) {
        mDefaultApiService = defaultApiService;
    }

    public Observable<ApiResponse<PhotoResponse>> uploadPhoto(byte[] photo, int orderType, String auth) {
        return mDefaultApiService.uploadPhoto(
                RequestBody.create(MediaType.parse("image/jpeg"), photo),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(Extras.Constants.OderTypeFilter.filter(orderType))),
                auth
        );
    }

    public Observable<ApiResponse<PhotoResponse>> uploadPhoto(@NonNull String photo, int orderType, String auth) {
        String photoGetPath = photo;
        if (photo.startsWith("file://")) {
            // file:// 开头的 uri 转为本地文件路径
            photoGetPath = Uri.parse(photo).getPath();
        }

        String path = photoGetPath;

        // The file is not read here; OkHttp reads it when the request body is written, so a
        // missing file shows up as a request failure.
        return mDefaultApiService.uploadPhoto(
                RequestBody.create(MediaType.parse("image/jpeg"), new File(path)),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(Extras.Constants.OderTypeFilter.filter(orderType))),
                auth
        );
    }

    /**
     * The file is labelled image/jpeg whatever its actual format.
     */
    public Observable<ApiResponse<UserResponse>> uploadAvatar(String fileName, String auth) {
        return mDefaultApiService.uploadAvatar(
                RequestBody.create(MediaType.parse("image/jpeg"), new File(fileName)), auth
        );
    }

}
