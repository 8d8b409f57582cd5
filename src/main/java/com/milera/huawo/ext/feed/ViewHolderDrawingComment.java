/*
 * Binds one Comment into a recycled feed row: the commenter's avatar, name, time and formatted
 * comment text. A tap on the row or the comment text opens the comment editor, and a tap on the
 * avatar opens the commenter's profile; both pass through one shared event gate and a network
 * check first. The editor is offered first to the adapter as an AutoEditorDrawingCommentsHost and
 * is started directly only when the adapter does not handle it.
 */
package com.milera.huawo.ext.feed;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.NetworkCheckOrTip;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.api.entity.Comment;
import com.milera.huawo.module.drawingdetail.commenteditor.DrawingDetailCommentEditorActivity;
import com.milera.huawo.module.profile.ProfileActivity;

/**
 * Row holder whose update expects a Comment and rebuilds all listeners on each bind so they
 * capture the current comment.
 */
public class ViewHolderDrawingComment extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    private static final String TAG = "ViewHolderDrawingComment";

    public static ViewHolderDrawingComment create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderDrawingComment(groupAdapter, inflater, parent, R.layout.zcool_hw_ext_feed_view_holder_drawing_comment);
    }

    public ViewHolderDrawingComment(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);
    }

    /**
     * Shared gate: the row handler and the avatar handler call mark with the same tag.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500);
    private EventTag mClickEvent = EventTag.newTag();

    private ViewGroup mFeedHeadAvatar = ViewUtil.findViewByID(itemView, R.id.feed_head_avatar);
    private TextView mFeedHeadUsername = ViewUtil.findViewByID(itemView, R.id.feed_head_username);
    private TextView mFeedHeadTime = ViewUtil.findViewByID(itemView, R.id.feed_head_time);
    private TextView mFeedHeadComment = ViewUtil.findViewByID(itemView, R.id.feed_head_comment);

    /**
     * The object must be a Comment, because the cast throws ClassCastException for any other type.
     */
    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);

        final Comment item = (Comment) object;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        openCommentEditor(v.getContext(), item);
                    }
                }
            }
        });

        // mFeedHeadComment
        mFeedHeadComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemView.performClick();
            }
        });

        // avatar
        SimpleDraweeViewHelper.setImageURI(mFeedHeadAvatar, ImageUrlUtil.getSmallAvatarImage(item.getUserAvatar()));
        mFeedHeadAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        openProfile(v.getContext(), item);
                    }
                }
            }
        });

        // username
        mFeedHeadUsername.setText(item.getUsername());

        // time
        mFeedHeadTime.setText(item.getHumanCreatedTime());

        // comment
        mFeedHeadComment.setText(item.createFormattedCommentClickSpan(false, itemView.getContext()));
        // Lets the clickable spans produced by createFormattedCommentClickSpan respond to taps.
        mFeedHeadComment.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Builds the intent first and offers it to the adapter when it implements
     * AutoEditorDrawingCommentsHost; a true return means the host handled it. If the adapter is
     * another type or returns false, the fallback logs, prints the current call stack and starts
     * the editor from the given context.
     */
    private void openCommentEditor(Context context, Comment comment) {
        Intent intent = DrawingDetailCommentEditorActivity.startIntent(context, comment);
        boolean handleAutoEditorDrawingComment = false;
        if (groupAdapter instanceof AutoEditorDrawingCommentsHost) {
            AutoEditorDrawingCommentsHost host = (AutoEditorDrawingCommentsHost) groupAdapter;
            handleAutoEditorDrawingComment = host.dispatchAutoEditorDrawingCommentsWithIntent(intent);
        }

        if (!handleAutoEditorDrawingComment) {
            CommonLog.d(TAG + " AutoEditorDrawingCommentsHost not found or return false, direct open DrawingDetailCommentEditorActivity (may need fix this logic)");
            new RuntimeException().printStackTrace();

            context.startActivity(intent);
        }
    }

    /**
     * Opens the commenter's profile from UserId.
     */
    private void openProfile(Context context, Comment comment) {
        Intent intent = ProfileActivity.startIntent(context, comment.UserId);
        context.startActivity(intent);
    }

}
