/*
 * Hosts a one-to-one chat screen for the int user id passed in the launch intent, swapping one
 * content container between a loading fragment and the chat fragment. On create it asks
 * HuanxinManager for a cached chat user. If that user exists and converts to an EaseUser, the chat
 * shows at once and a user-info sync is requested. Otherwise the loading fragment shows, and it
 * later calls startChat with a fetched User. Back presses go through SingleChatPresenter, which
 * calls dispatchBack to do the real back action.
 */
package com.milera.huawo.module.chat.singlechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.milera.huawo.R;

import com.milera.app.BaseActivity;
import com.milera.huawo.data.HuanxinManager;
import com.milera.huawo.ext.WeakRequest;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.module.chat.singlechat.ing.SingleChatIngFragment;
import com.milera.huawo.module.chat.singlechat.loading.SingleChatLoadingFragment;

public class SingleChatActivity extends BaseActivity implements SingleChatView {

    /**
     * The id is stored as an int under extra.USER_ID, the key onCreate reads back.
     */
    public static Intent startIntent(Context context, int targetUserId) {
        Intent starter = new Intent(context, SingleChatActivity.class);
        starter.putExtra("extra.USER_ID", targetUserId);
        return starter;
    }

    private int mTargetUserId;
    private SingleChatPresenter mDefaultPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which is still passed to getChatUser and later returned by
        // getTargetUserId to the loading screen.
        mTargetUserId = getIntent().getIntExtra("extra.USER_ID", -1);
        setContentView(R.layout.zcool_hw_module_chat_singlechat_activity);

        HuanxinManager.ChatUser chatUser = HuanxinManager.getInstance().getChatUser(mTargetUserId);
        boolean showLoadingFragment = true;
        if (chatUser != null && chatUser.toEaseUser() != null) {
            // 环信中存有当前用户信息，直接显示聊天内容
            showFragment(SingleChatIngFragment.newInstance(chatUser));
            showLoadingFragment = false;
            WeakRequest.syncUserInfoToHuanxin(mTargetUserId);
        }
        if (showLoadingFragment) {
            showLoadingFragment();
        }

        mDefaultPresenter = addAutoCloseRef(new SingleChatPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    private void showLoadingFragment() {
        // 显示加载中的 Fragment
        Fragment fragment = SingleChatLoadingFragment.newInstance();
        showFragment(fragment);
    }

    /**
     * Replaces whatever the content container holds and commits synchronously, allowing state
     * loss. Both the cached path and startChat rely on this single container.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.zcool_hw_content, fragment)
                .commitNowAllowingStateLoss();
    }

    public int getTargetUserId() {
        return mTargetUserId;
    }

    @Override
    public boolean dispatchBack() {
        // Calls the superclass handler directly; calling this.onBackPressed here would loop back
        // into the presenter.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is never handled here: the presenter decides and calls dispatchBack. While
        // mDefaultPresenter is null, a back press does nothing.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    public void startChat(User user) {
        showFragment(SingleChatIngFragment.newInstance(user));
    }
}
