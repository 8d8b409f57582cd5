/*
 * Shows a thread of comments in a vertical list and lets the user post a new comment or a reply
 * from the input box at the bottom. The activity is the view side of a presenter: it forwards
 * refreshes, sends, row taps and avatar or name taps to the presenter. The presenter calls back
 * setCommentList to replace the rows, setReplyTo to choose who the next message answers, and
 * navigateToUser to open a profile. The list, the reply target and the presenter are shared fields
 * read by the adapter, the view holders and the input listeners.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.model.Comment;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.CommentPresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.CommentPresentImpl;
import cn.com.milera.huawo.viewmodel.CommentView;

import com.reginald.swiperefresh.CustomSwipeRefreshLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentActivity extends ActivityBase implements CommentView {

    RecyclerView recyclerView;
    /**
     * Backing list owned by the activity and read directly by the adapter; it is refilled in place
     * rather than replaced, so the adapter always sees the current rows.
     */
    ArrayList<Comment> commentArrayList;
    RecyclerAdapter recyclerAdapter;
    /**
     * Target of the next message; null means a plain comment. It is changed only through
     * setReplyTo and passed unchanged to replyComment.
     */
    User replyTo;
    View buttonSend;
    AutoCompleteTextView commentInput;

    CommentPresenter presenter;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_comment;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        commentInput = (AutoCompleteTextView) findViewById(R.id.replyInput);
        buttonSend = findViewById(R.id.button_send);
        setRecyclerView();
        // Must exist before refreshComments below, because the presenter may answer through
        // setCommentList, which clears and fills this list.
        commentArrayList = new ArrayList<>();
        // The presenter has to be created before the first refresh, since presenter is still null
        // here on a fresh start.
        resumePresenter();
        presenter.refreshComments();
        customSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refreshComments();
                // stop the refresh indicator after five seconds
                new CountDownTimer(1000 * 5, 1000 * 5) {

                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        customSwipeRefreshLayout.refreshComplete();
                    }
                }.start();

            }
        });
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the send action is consumed; returning false for other actions leaves the
                // keyboard's default handling. Empty input still consumes send but posts nothing.
                if (i == EditorInfo.IME_ACTION_SEND) {
                    if (commentInput.getText().length() > 0) {
                        presenter.replyComment(replyTo, commentInput.getText().toString());
                        commentInput.setText("");
                        hideKeyboard();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the keyboard send: empty text is ignored, and the text is copied
                // with toString before the box is cleared.
                if (commentInput.getText().length() > 0) {
                    presenter.replyComment(replyTo, commentInput.getText().toString());
                    commentInput.setText("");
                    hideKeyboard();
                }
            }
        });

        setTitle(getString(R.string.comment));
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        // Created once and reused, so calling this again keeps the same presenter and its state.
        if (presenter == null) {
            // The application object must implement DataManager, or this cast throws
            // ClassCastException.
            presenter = new CommentPresentImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    public void setCommentList(ArrayList<Comment> commentList) {
        // Clearing and refilling keeps the list instance the adapter reads; a full notify then
        // rebinds every visible row.
        commentArrayList.clear();
        commentArrayList.addAll(commentList);
        recyclerAdapter.notifyDataSetChanged();

    }

    @Override
    public void setReplyTo(User user) {
        replyTo = user;
        // With no target the hint is just the reply string; with a user named "amy" it becomes the
        // reply string followed by "amy: ".
        if (user == null) {
            commentInput.setHint(getString(R.string.reply));
        } else {
            commentInput.setHint(getString(R.string.reply) + user.getUsername() + ": ");
        }

    }

    @Override
    public void navigateToUser() {
        // No extras are put on the intent; request code 0 is used for the result.
        Intent intent = new Intent(CommentActivity.this,
                ProfileActivity.class);
        startActivityForResult(intent, 0);
    }

    private void setRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerAdapter = new RecyclerAdapter();
        recyclerView.setAdapter(recyclerAdapter);
    }

    private class RecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating with a null parent drops the root layout params from the XML, which is why
            // setComment sets the row width explicitly.
            View view = View.inflate(CommentActivity.this, R.layout.list_item_comment_complete, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.setComment(commentArrayList.get(i));
        }

        @Override
        public int getItemCount() {
            return commentArrayList.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView avatar;
        TextView userName, content, replyToUserName;
        View replyButton;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.imageView_avatar);
            userName = (TextView) itemView.findViewById(R.id.username);
            content = (TextView) itemView.findViewById(R.id.comment);
            replyButton = itemView.findViewById(R.id.reply);
            replyToUserName = (TextView) itemView.findViewById(R.id.to_username);

        }


        public void setComment(final Comment comment) {
            // The avatar is cut to a square one fifth of the window width, e.g. 1080 px wide gives
            // 216 x 216, with a placeholder shown until it loads.
            Picasso.with(CommentActivity.this).load(comment.getUser().getAvatar())
                    .resize(getWindowWidth() / 5, getWindowWidth() / 5).centerCrop().placeholder(R.drawable.avatar_placeholder).into(avatar);
            // Tapping a row hands that comment to the presenter and moves focus and the keyboard
            // to the input box, ready to type a reply.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.clickOnComment(comment);
                    commentInput.requestFocus();
                    showKeyboard();

                }
            });

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.clickOnUser(comment.getUser());
                }
            });
            userName.setText(comment.getUser().getUsername());
            // Holders are recycled, so both branches must set visibility. A reply shows the marker
            // and target name, with the text prefixed by ":" to read as name:text; a plain comment
            // hides both views.
            if (comment.getTo() != null) {
                replyButton.setVisibility(View.VISIBLE);
                replyToUserName.setVisibility(View.VISIBLE);
                replyToUserName.setText(comment.getTo().getUsername());
                replyToUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.clickOnUser(comment.getTo());
                    }
                });
                content.setText(":" + comment.getContent());
            } else {
                replyButton.setVisibility(View.GONE);
                replyToUserName.setVisibility(View.GONE);
                content.setText(comment.getContent());
            }

            // Forces each row to the full window width with wrapped height, replacing the params
            // lost by the null-parent inflate.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(getWindowWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);


        }
    }

}
