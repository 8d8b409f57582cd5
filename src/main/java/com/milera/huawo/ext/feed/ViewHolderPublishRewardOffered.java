/*
 * Shows a single publish button in the feed and ignores the bound object. A tap first opens the
 * photo picker and hands it a one-shot PendingIntent that targets the publish-reward screen, so
 * the publish screen is not started directly.
 */
package com.milera.huawo.ext.feed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.module.photopicker.PhotoPickerActivity;
import com.milera.huawo.module.publishrewardoffered.PublishRewardOfferedActivity;

public class ViewHolderPublishRewardOffered extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    public static ViewHolderPublishRewardOffered create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderPublishRewardOffered(groupAdapter, inflater, parent,
                R.layout.zcool_hw_ext_feed_view_holder_publish_reward_offered
                );
    }

    /**
     * Both fields gate the publish tap: the listener acts only when mark returns true for this
     * tag.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500);
    private EventTag mEventClick = EventTag.newTag();

    private View mItemActionPublish;

    public ViewHolderPublishRewardOffered(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent,
                layout
        );

        mItemActionPublish = ViewUtil.findViewByID(itemView, R.id.item_action_publish);
    }

    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);

        // Re-attached on every bind even though it captures nothing from the object, so every
        // instance of this row behaves the same.
        mItemActionPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mEventClick)) {
                    startPublishRewardOffered(v.getContext());
                }
            }
        });
    }

    /**
     * Builds the publish intent first, then wraps it with request code 0 and FLAG_ONE_SHOT, which
     * lets the PendingIntent be sent only once. The wrapped intent is passed to the picker as its
     * argument, and only the picker is launched here.
     */
    private void startPublishRewardOffered(Context context) {
        Intent intent = PublishRewardOfferedActivity.startIntent(context);
        PendingIntent pen = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        context.startActivity(PhotoPickerActivity.startIntent(context, pen));
    }

}
