/*
 * Comment screen callbacks to replace the comment list, set the user being replied to, and open a
 * user.
 */
package cn.com.milera.huawo.viewmodel;

import cn.com.milera.huawo.model.Comment;
import cn.com.milera.huawo.model.User;

import java.util.ArrayList;

public interface CommentView extends ViewModelBase {
    void setCommentList(ArrayList<Comment> arrayList);

    void setReplyTo(User user);

    /**
     * Takes no argument, so the implementation must already hold the user to open.
     */
    void navigateToUser();
}
