/*
 * Contract the comment editor presenter uses to read the input, toggle the progress dialog and
 * close the screen; DrawingDetailCommentEditorActivity implements it.
 */
package com.milera.huawo.module.drawingdetail.commenteditor;

import com.milera.app.BaseView;
import com.milera.huawo.ext.api.entity.Comment;

public interface DrawingDetailCommentEditorView extends BaseView {

    void finishWithComment(Comment comment);

    boolean isAutoCloseIfEmptyContent();

    void finishSelf();

    String getCommentContent();

    int getDrawingId();

    int getToUserId();

    boolean dispatchBack();

    void showLoadingConfirmDialog();

    void hideLoadingConfirmDialog();
}
