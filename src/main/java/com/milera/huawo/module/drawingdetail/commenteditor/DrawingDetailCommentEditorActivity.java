/*
 * Screen that lets the user write a comment on a drawing, or a reply to another user's comment,
 * and hands each user action to DrawingDetailCommentEditorPresenter. The startIntent builders put
 * the drawing id, target user id and username into extras, and onCreate reads them back before it
 * builds the toolbar and the edit box. The presenter calls back through the
 * DrawingDetailCommentEditorView methods to read the trimmed text and ids, to show or hide a
 * blocking progress dialog, and to close the screen. Back presses, toolbar back and submit all go
 * through the presenter, which is created last in onCreate so the views it reads already exist.
 */
package com.milera.huawo.module.drawingdetail.commenteditor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.NetworkCheckOrTip;
import com.milera.huawo.ext.api.entity.Comment;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

public class DrawingDetailCommentEditorActivity extends BaseActivity implements DrawingDetailCommentEditorView {
    private static final String TAG = "DrawingDetailCommentEditorActivity";

    /**
     * Reply form: the target is the commented drawing and the comment's author, so the hint is
     * shown as a reply to that username.
     */
    public static Intent startIntent(Context context, Comment comment) {
        int drawingId = comment.DrawingId;
        int toUserId = comment.UserId;
        String toUsername = comment.getUsername();
        return startIntent(context, drawingId, toUserId, toUsername);
    }

    /**
     * Top-level comment form: -1 and a null username mean there is no reply target, so onCreate
     * shows the plain comment hint.
     */
    public static Intent startIntent(Context context, Drawing item) {
        int drawingId = item.id;
        int toUserId = -1;
        String toUsername = null;
        return startIntent(context, drawingId, toUserId, toUsername);
    }

    public static Intent startIntent(Context context, int drawingId, int toUserId, String toUsername) {
        Intent intent = new Intent(context, DrawingDetailCommentEditorActivity.class);
        intent.putExtra("extra.DRAWING_ID", drawingId);
        intent.putExtra("extra.USER_ID", toUserId);
        intent.putExtra("extra.USERNAME", toUsername);
        return intent;
    }

    private DrawingDetailCommentEditorPresenter mDefaultPresenter;
    private ToolbarAdapter mToolbarAdapter;
    private EditText mCommentEditText;

    private int mDrawingId;
    private int mToUserId;
    private String mToUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intentExtras = getIntent();
        // Extras missing from the intent fall back to -1 for both ids and to null for the
        // username.
        mDrawingId = intentExtras.getIntExtra("extra.DRAWING_ID", -1);
        mToUserId = intentExtras.getIntExtra("extra.USER_ID", -1);
        mToUsername = intentExtras.getStringExtra("extra.USERNAME");

        setContentView(R.layout.zcool_hw_module_drawingdetail_commenteditor_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawingDetailCommentEditorPresenter presenter = mDefaultPresenter;
                if (presenter != null) {
                    presenter.onBackClick();
                }
            }
        });
        mToolbarAdapter.setTitle("评论");
        mToolbarAdapter.setMore("提交");
        mToolbarAdapter.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit reaches the presenter only when the network check passes; otherwise that
                // helper handles the tip and nothing is sent.
                if (NetworkCheckOrTip.checkNetworkOrTip()) {
                    DrawingDetailCommentEditorPresenter presenter = mDefaultPresenter;
                    if (presenter != null) {
                        presenter.onSubmitClick();
                    }
                }
            }
        });

        mCommentEditText = (EditText) ViewUtil.findViewByID(this, R.id.comment_edit_text);
        // An empty or null username selects the new-comment hint; any other value is put after the
        // reply wording.
        if (TextUtils.isEmpty(mToUsername)) {
            mCommentEditText.setHint("发表评论");
        } else {
            mCommentEditText.setHint("回复 " + mToUsername);
        }

        mDefaultPresenter = addAutoCloseRef(new DrawingDetailCommentEditorPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public void finishWithComment(Comment comment) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean isAutoCloseIfEmptyContent() {
        // Returning false makes an empty submit go through validation, which shows the
        // empty-content tip instead of closing the screen.
        return false;
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public String getCommentContent() {
        // The text is trimmed, so input of only spaces counts as empty in the presenter's checks;
        // null is returned only before the edit text is bound.
        if (mCommentEditText != null) {
            return mCommentEditText.getText().toString().trim();
        }
        return null;
    }

    @Override
    public int getDrawingId() {
        return mDrawingId;
    }

    @Override
    public int getToUserId() {
        return mToUserId;
    }

    @Override
    public boolean dispatchBack() {
        // Calls super.onBackPressed rather than this class's override, which would send the back
        // press to the presenter again and loop.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is not handled here directly; the presenter decides, and it finishes the screen
        // through dispatchBack.
        DrawingDetailCommentEditorPresenter presenter = mDefaultPresenter;
        if (presenter != null) {
            presenter.onBackClick();
        }
    }

    private AlertDialog mLoadingConfirmDialog;

    @Override
    public void showLoadingConfirmDialog() {
        // Any earlier dialog is dismissed first, so repeated submits never stack dialogs; the new
        // dialog cannot be cancelled by the user and stays until hideLoadingConfirmDialog.
        if (mLoadingConfirmDialog != null) {
            mLoadingConfirmDialog.dismiss();
            mLoadingConfirmDialog = null;
        }
        mLoadingConfirmDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("处理中，请稍后...")
                .show();
    }

    @Override
    public void hideLoadingConfirmDialog() {
        if (mLoadingConfirmDialog != null) {
            mLoadingConfirmDialog.dismiss();
            mLoadingConfirmDialog = null;
        }
    }
}
