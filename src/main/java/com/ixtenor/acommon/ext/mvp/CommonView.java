package com.ixtenor.acommon.ext.mvp;

/**
 * Marker of the views a CommonPresenter drives.
 */
public interface CommonView {

}
