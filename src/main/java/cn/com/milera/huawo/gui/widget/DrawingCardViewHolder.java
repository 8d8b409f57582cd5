/*
 * Binds one Drawing to a feed card in a RecyclerView by filling images, the author line, like
 * state, counts and a short comment list, and forwarding every tap to the DrawingPresenter. The
 * constructor finds the views once and pre-inflates five comment rows plus a more-comments button
 * into the comment layout, all hidden. setDrawing then picks one of two layouts. A drawing with a
 * URL shows its drawing and source photo side by side at half width, with action buttons and
 * comments; one without a URL shows only the photo at full width. Because holders are reused, each
 * branch resets the visibility and sizes that the other branch may have changed.
 */
package cn.com.milera.huawo.gui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.Photo;
import cn.com.milera.huawo.presenter.DrawingPresenter;
import cn.com.milera.huawo.util.Miscellaneous;

import com.squareup.picasso.Picasso;

public class DrawingCardViewHolder extends RecyclerView.ViewHolder {
    /**
     * Every Picasso load here carries this tag, so callers can pause, resume or cancel all card
     * image loads as one group through Picasso's tag methods.
     */
    public static final String PICASSO_TAG = "PICASSO_DRAWING";
    /**
     * Bounds the number of comment rows; the comment arrays are created with a literal 5 and the
     * more-button threshold is also 5, so all three must change together.
     */
    public static final int NUM_COMMENTS_LIMIT = 5;
    View view;
    TextView timeTag;

    ImageView photoImage;
    ImageView drawImage;
    public View buttonLikes;
    public View buttonComment;
    public View buttonMore;
    public View buttonDraw;
    ImageView likeIcon;

    ImageView drawerAvatar;
    TextView drawerUserName;
    TextView photoUserName;

    LinearLayout commentLayout;
    TextView[] commentUserNames;
    TextView[] commentContents;
    TextView[] commentReplyIndicators;
    TextView[] commentReplyUserNames;
    View[] commentsViews;
    public View moreCommentButton;
    TextView moreCommentButtonText;

    TextView numLikes;
    TextView numComments;

    private DrawingPresenter presenter;

    /**
     * Drives every image size here: 4:3 images at full or half width and square avatars at one
     * fifth of it.
     */
    private int windowWidth;
    private int windowHeight;
    Context context;

    public DrawingCardViewHolder(View itemView, Context context, int windowWidth, int windowHeight, DrawingPresenter presenter) {
        super(itemView);
        this.presenter = presenter;
        view = itemView;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;

        drawerAvatar = (ImageView) view.findViewById(R.id.imageView_avatar);
        drawerUserName = (TextView) view.findViewById(R.id.drawing_username);
        timeTag = (TextView) view.findViewById(R.id.textView_timeTag);

        photoImage = (ImageView)view.findViewById(R.id.photoView);
        drawImage = (ImageView)view.findViewById(R.id.drawing);

        photoUserName = (TextView) view.findViewById(R.id.photo_username);

        commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);

        numLikes = (TextView)view.findViewById(R.id.textView_likes);
        numComments = (TextView)view.findViewById(R.id.textView_comments);
        buttonLikes = view.findViewById(R.id.button_like);
        buttonComment = view.findViewById(R.id.button_comment);
        buttonMore = view.findViewById(R.id.button_more);
        buttonDraw = view.findViewById(R.id.button_draw);
        likeIcon = (ImageView)view.findViewById(R.id.like_icon);

        // The arrays need at least NUM_COMMENTS_LIMIT slots, since the loop below fills indexes up
        // to NUM_COMMENTS_LIMIT - 1.
        commentUserNames = new TextView[5];
        commentContents = new TextView[5];
        commentsViews = new View[5];
        commentReplyIndicators = new TextView[5];
        commentReplyUserNames = new TextView[5];
        // Row 0 is added before the more-comments button and rows 1 to 4 after it, so the layout
        // order is first comment, button, then the rest; setDrawing puts the opening comment in
        // row 0 for this reason.
        View child = View.inflate(context,R.layout.list_item_comment,null);
        commentUserNames[0] = (TextView)child.findViewById(R.id.username);
        commentContents[0] = (TextView)child.findViewById(R.id.comment);
        commentReplyIndicators[0] = (TextView)child.findViewById(R.id.reply);
        commentReplyUserNames[0] = (TextView)child.findViewById(R.id.to_username);
        commentLayout.addView(child);
        child.setVisibility(View.GONE);
        commentsViews[0] = child;
        // Stays hidden until a bound drawing has more than five comments.
        moreCommentButton = View.inflate(context, R.layout.list_item_comment_button, null);
        moreCommentButtonText = (TextView)moreCommentButton.findViewById(R.id.title);
        commentLayout.addView(moreCommentButton);
        moreCommentButton.setVisibility(View.GONE);

        for (int i=1; i<NUM_COMMENTS_LIMIT; ++i) {
            child = View.inflate(context,R.layout.list_item_comment,null);
            commentUserNames[i] = (TextView)child.findViewById(R.id.username);
            commentContents[i] = (TextView)child.findViewById(R.id.comment);
            commentLayout.addView(child);
            child.setVisibility(View.GONE);
            commentsViews[i] = child;
            commentReplyIndicators[i] = (TextView)child.findViewById(R.id.reply);
            commentReplyUserNames[i] = (TextView)child.findViewById(R.id.to_username);
        }

        this.context = context;
    }

    /**
     * Each listener captures this drawing, so rebinding a reused holder replaces all of them; the
     * drawer-name listener is set inside each branch below for the same reason.
     */
    public void setDrawing(final Drawing drawing) {
        drawImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickOnDrawingPaint(drawing);
            }
        });

        photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickOnDrawingPhoto(drawing);
            }
        });

        buttonComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickOnComment(drawing);
            }
        });

        buttonLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickOnLikeDrawings(drawing);
            }
        });

        buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("Popup","More");
                presenter.clickOnMore(drawing);
            }
        });

        moreCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickOnComment(drawing);
            }
        });

        buttonDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickOnToDraw(drawing);
            }
        });

        drawerAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card with a drawing URL credits the drawer; otherwise the avatar stands for
                // the photo's owner, matching the avatar image each branch loads.
                presenter.clickOnUser(drawing.getUrl() != null ? drawing.getUser() : drawing.getPhoto().getUser());
            }
        });

        photoUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickOnUser(drawing.getPhoto().getUser());
            }
        });

        // Both states set the icon, so a reused holder never keeps the previous drawing's like
        // state.
        if (drawing.isLiked()) {
            likeIcon.setImageResource(R.drawable.like_orange);
        }
        else {
            likeIcon.setImageResource(R.drawable.like_light);
        }

        timeTag.setText(Miscellaneous.getStringCreatedAt(drawing.getCreatedAt()));

        // A non-null URL marks a drawing card. A null URL is treated as photo-only, and then
        // getPhoto() and its user must be non-null, since the avatar load dereferences them.
        if (drawing.getUrl() != null) {
            // The URL suffix requests the full-width size while Picasso scales down to half width:
            // for windowWidth 1080 the request is 1080 by 1440 and the bitmap becomes 540 by 720,
            // fitted inside without cropping.
            Picasso.with(context)
                    .load(drawing.getUrl() + Miscellaneous.getPictureUrlSuffix(windowWidth, windowWidth*4/3))
                    .placeholder(R.drawable.draw_placeholder)
                    .tag(PICASSO_TAG)
                    .resize(windowWidth / 2, windowWidth / 2 * 4 / 3)
                    .centerInside()
                    .into(drawImage);
            if (drawing.getPhoto() != null) {
                Picasso.with(context)
                        .load(getPhotoUrl(drawing.getPhoto()) + Miscellaneous.getPictureUrlSuffix(windowWidth, windowWidth * 4 / 3))
                        .placeholder(R.drawable.photo_placeholder)
                        .tag(PICASSO_TAG)
                        .resize(windowWidth / 2, windowWidth / 2 * 4 / 3)
                        .centerInside()
                        .into(photoImage);
            }
            else {
                // Cancelling first stops a load started for a previous drawing on this reused view
                // from replacing the placeholder when it finishes.
                Picasso.with(context).cancelRequest(photoImage);
                photoImage.setImageResource(R.drawable.photo_placeholder);
            }
            // Restored here because the photo-only branch hides them, and the holder may have last
            // shown a photo-only card.
            drawImage.setVisibility(View.VISIBLE);
            buttonComment.setVisibility(View.VISIBLE);
            buttonDraw.setVisibility(View.VISIBLE);
            buttonLikes.setVisibility(View.VISIBLE);
            buttonMore.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
            // Avatars are square at one fifth of the width (216 pixels for 1080) and
            // center-cropped to fill it.
            Picasso.with(context)
                    .load(drawing.getUser().getAvatar())
                    .placeholder(R.drawable.avatar_placeholder)
                    .tag(PICASSO_TAG)
                    .resize(windowWidth / 5, windowWidth / 5)
                    .centerCrop()
                    .into(drawerAvatar);
            drawerUserName.setText(drawing.getUser().getUsername());
            drawerUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickOnUser(drawing.getUser());
                }
            });
            ViewGroup.LayoutParams params = photoImage.getLayoutParams();
            if (params != null) {
                // This uses the same integer order as the resize, dividing windowWidth by 2 first,
                // so the view height matches the bitmap. For 1081 that gives 540 * 4 / 3 = 720.
                // The width undoes a photo-only card's full width on a reused holder.
                params.height = windowWidth / 2 * 4 / 3;
                params.width = windowWidth / 2;
                photoImage.setLayoutParams(params);
            }
            // Same half-width 4:3 size as the photo, so the two images line up side by side.
            params = drawImage.getLayoutParams();
            if (params != null) {
                params.height = windowWidth / 2 * 4 / 3;
                params.width = windowWidth / 2;
                drawImage.setLayoutParams(params);
            }
        } else {
            // getPhotoUrl turns a missing or unflagged photo into a fixed placeholder address, so
            // this load has a URL even when getPhoto() is null.
            Picasso.with(context)
                    .load(getPhotoUrl(drawing.getPhoto()) + Miscellaneous.getPictureUrlSuffix(windowWidth, windowWidth*4/3))
                    .tag(PICASSO_TAG)
                    .placeholder(R.drawable.photo_placeholder)
                    .resize(windowWidth, windowWidth * 4 / 3)
                    .centerInside()
                    .into(photoImage);
            // buttonDraw is not hidden here, so it stays visible on photo-only cards.
            drawImage.setVisibility(View.GONE);
            buttonComment.setVisibility(View.GONE);
            buttonLikes.setVisibility(View.GONE);
            buttonMore.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            Picasso.with(context)
                    .load(drawing.getPhoto().getUser().getAvatar())
                    .placeholder(R.drawable.avatar_placeholder)
                    .resize(windowWidth / 5, windowWidth / 5)
                    .tag(PICASSO_TAG)
                    .centerCrop()
                    .into(drawerAvatar);
            drawerUserName.setText(drawing.getPhoto().getUser().getUsername());
            drawerUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickOnUser(drawing.getPhoto().getUser());
                }
            });
            // Full width with 4:3 height, 1080 by 1440 for 1080, replacing the half-width size a
            // drawing card may have set on this holder.
            ViewGroup.LayoutParams params = photoImage.getLayoutParams();
            if (params != null) {
                params.height = windowWidth*4/3;
                params.width = windowWidth;
                photoImage.setLayoutParams(params);
            }
        }

        // A missing photo or photo user throws here; the catch clears the name instead of leaving
        // the previous card's text.
        try {
            photoUserName.setText(drawing.getPhoto().getUser().getUsername());
        } catch (Exception e) {
            e.printStackTrace();
            photoUserName.setText("");
        }

        // Comments and counts are filled only for drawing cards; photo-only cards hide the comment
        // layout and leave the count texts as they were.
        if (drawing.getUrl() != null) {
            moreCommentButton.setVisibility(View.GONE);
            // All rows start hidden, so rows left over from a previous drawing with more comments
            // do not show.
            for (int i = 0; i < NUM_COMMENTS_LIMIT; ++i) {
                commentsViews[i].setVisibility(View.GONE);
            }

            int idComment = 0;
            // The first comment, when present, takes row 0 above the more-comments button and
            // shifts the remaining rows down by one.
            if (drawing.getComments().getFirst() != null) {
                commentUserNames[idComment].setText(drawing.getComments().getFirst().getUser().getUsername());
                commentContents[idComment].setText(drawing.getComments().getFirst().getContent());
                commentsViews[idComment].setVisibility(View.VISIBLE);
                // The reply name and indicator show only for a reply and are hidden otherwise, so
                // a reused row drops its old target.
                if(drawing.getComments().getFirst().getTo()!=null){
                    commentReplyUserNames[idComment].setVisibility((View.VISIBLE));
                    commentReplyIndicators[idComment].setVisibility(View.VISIBLE);
                    commentReplyUserNames[idComment].setText(drawing.getComments().getFirst().getTo().getUsername());
                }
                else {
                    commentReplyUserNames[idComment].setVisibility(View.GONE);
                    commentReplyIndicators[idComment].setVisibility(View.GONE);
                }
                // Comments can be clicked
                commentUserNames[idComment].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.clickOnUser(drawing.getComments().getFirst().getUser());
                    }
                });
                commentReplyUserNames[idComment].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.clickOnUser(drawing.getComments().getFirst().getTo());
                    }
                });
                ++idComment;
            }

            // Fills rows in reverse list order after any first comment: with a first comment and
            // three last comments, i = 0, 1, 2 map to j = 3, 2, 1, so list item 0 sits lowest. The
            // list size plus idComment must not exceed NUM_COMMENTS_LIMIT, or j runs past the
            // arrays.
            for (int i=0; i<drawing.getComments().getLastComments().size(); ++i){
                // Copied into a final local so the click listeners can fetch this row's list entry
                // when tapped.
                final int index = i;
                final int j = drawing.getComments().getLastComments().size() - 1 - i + idComment;
                commentUserNames[j].setText(drawing.getComments().getLastComments().get(i).getUser().getUsername());
                commentContents[j].setText(drawing.getComments().getLastComments().get(i).getContent());
                commentsViews[j].setVisibility(View.VISIBLE);
                if(drawing.getComments().getLastComments().get(i).getTo()!=null){
                    commentReplyUserNames[j].setVisibility((View.VISIBLE));
                    commentReplyIndicators[j].setVisibility(View.VISIBLE);
                    commentReplyUserNames[j].setText(drawing.getComments().getLastComments().get(i).getTo().getUsername());
                }
                else {
                    commentReplyUserNames[j].setVisibility(View.GONE);
                    commentReplyIndicators[j].setVisibility(View.GONE);
                }
                // Comments can be clicked
                commentUserNames[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.clickOnUser(drawing.getComments().getLastComments().get(index).getUser());
                    }
                });
                commentReplyUserNames[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.clickOnUser(drawing.getComments().getLastComments().get(index).getTo());
                    }
                });
            }

            // Shown only above five comments in total, with the full count in its label; tapping
            // it goes through clickOnComment like the comment button.
            if (drawing.getCommentsCount() > 5) {
                moreCommentButtonText.setText("查看所有" + drawing.getCommentsCount() + "条评论");
                moreCommentButton.setVisibility(View.VISIBLE);
            } else {
                moreCommentButton.setVisibility(View.GONE);
            }

            // Concatenating with an empty string passes text; setText with a bare int would treat
            // the number as a resource id.
            numLikes.setText(drawing.getLikesCount() + "");
            numComments.setText(drawing.getCommentsCount() + "");
        }
    }

    /**
     * Returns the photo's own URL only when the photo exists and its flag is set; a null photo or
     * a false flag yields a fixed placeholder address, so a null photo never causes an exception
     * here.
     */
    public static String getPhotoUrl(Photo photo){
        String rst;
        if(photo != null && photo.isFlag()){
            rst = photo.getUrl();
        }
        else {
            rst = "http://pic.app.example/place_holder/photo_deleted_holder.png";
        }
        return rst;
    }
}
