/*
 * Success callback that receives a bare ArrayList of photos rather than a wrapping response
 * object.
 */
package cn.com.milera.huawo.interactor.callback;

import cn.com.milera.huawo.model.Photo;

import java.util.ArrayList;

public interface PhotoListCallback extends Callback {

    void onSuccess(ArrayList<Photo> photoList);

}
