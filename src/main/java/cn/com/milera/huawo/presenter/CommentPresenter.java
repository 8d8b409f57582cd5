/*
 * Declares the actions of a comment list: refreshing it, opening a user or comment, and replying
 * to a target user with text.
 */
package cn.com.milera.huawo.presenter;

import cn.com.milera.huawo.model.Comment;
import cn.com.milera.huawo.model.User;

public interface CommentPresenter extends PresenterBase {
    void refreshComments();
    void clickOnUser(User user);
    void replyComment(User target, String content);
    void clickOnComment(Comment comment);
}
