/*
 * Holds one comment on a drawing, with its author and an optional reply target, and turns it into
 * clickable display text. Null-safe getters feed a private CommentSpanBuilder, which appends the
 * author, an optional reply target and the trimmed content through TextLinkUtil.Builder. Each name
 * is wired to open ProfileActivity for that user. The click handlers read UserId and the reply
 * target id only when a name is tapped, so changes made after building affect where a tap goes.
 */
package com.milera.huawo.ext.api.entity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.milera.huawo.module.profile.ProfileActivity;
import com.milera.huawo.util.LocalColorResources;
import com.milera.huawo.util.TextLinkUtil;
import com.milera.huawo.util.TimeUtil;

import java.util.Date;

public class Comment {

    public boolean flag;
    public String content;
    public int DrawingId;
    public int id;
    public Date updatedAt;
    public int ToId;
    public User User;
    public int UserId;
    public User To;
    public Date createdAt;

    public String getUsername() {
        return User == null ? null : User.username;
    }

    public String getHumanCreatedTime() {
        return createdAt != null ? TimeUtil.formatDistanceTime(createdAt.getTime()) : null;
    }

    public String getUserAvatar() {
        return User != null ? User.avatar : null;
    }

    public String getContent() {
        // Null becomes an empty string and surrounding whitespace is trimmed, so the span builder
        // can always append it; for example "  nice " yields "nice".
        return content == null ? "" : content.trim();
    }

    public String getToUsername() {
        return To != null ? To.username : null;
    }
    
    /**
     * Prefers ToId when it is positive, then the embedded To user's id, else -1; showProfile
     * ignores -1, so tapping such a name opens nothing.
     */
    private int getToUserId() {
        if (ToId > 0) {
            return ToId;
        }
        
        if (To != null) {
            return To.id;
        }
        
        return -1;
    }

    /**
     * Returns null when context is null; otherwise a new span is built on each call and nothing is
     * cached.
     */
    public CharSequence createFormattedCommentClickSpan(boolean showAuthUsername, Context context) {
        return new CommentSpanBuilder(this).build(showAuthUsername, context);
    }

    private static class CommentSpanBuilder {
        private final Comment mComment;

        private CommentSpanBuilder(Comment comment) {
            mComment = comment;
        }

        public CharSequence build(boolean showAuthUsername, Context context) {
            if (mComment == null || context == null) {
                return null;
            }

            final String content = mComment.getContent();
            final String username = mComment.getUsername();

            // Tracks whether any name was written, so the ": " separator goes only before content
            // that follows a name.
            boolean needAddSplitChar = false;
            TextLinkUtil.Builder clickableSpanBuilder = new TextLinkUtil.Builder();
            if (showAuthUsername) {
                // The flag is set only when appendClickText returns true, so an author name it
                // declines to append leaves the content without a prefix.
                if (clickableSpanBuilder.appendClickText(username, LocalColorResources.COLOR_PRIMARY, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProfile(context, mComment.UserId);
                    }
                })) {
                    needAddSplitChar = true;
                }
            }

            String toUsername = mComment.getToUsername();
            // For a reply the flag is set without checking appendClickText's result. Example:
            // showAuthUsername true, author "a", target "b", content " hi " gives "a 回复 b: hi";
            // with showAuthUsername false and no target the result is just "hi".
            if (!TextUtils.isEmpty(toUsername)) {
                needAddSplitChar = true;
                clickableSpanBuilder.appendText(" 回复 ");
                clickableSpanBuilder.appendClickText(toUsername, LocalColorResources.COLOR_PRIMARY, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProfile(context, mComment.getToUserId());
                    }
                });
            }

            if (needAddSplitChar) {
                clickableSpanBuilder.appendText(": ");
            }
            clickableSpanBuilder.appendText(content);

            return clickableSpanBuilder.build();
        }

        /**
         * Ids of zero or below, including the -1 from getToUserId, are ignored so that no profile
         * opens for an unknown user.
         */
        private void showProfile(Context context, int userId) {
            if (userId > 0) {
                context.startActivity(ProfileActivity.startIntent(context, userId));
            }
        }
    }
}
