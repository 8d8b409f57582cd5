/*
 * Shows a user search screen. Text edits and keyboard actions in the search field are forwarded to
 * UserSearchPresenter, which decides when to search and then calls startSearch here with the
 * current text. Each non-empty key gets a FeedFragment driven by FeedPresenterUserSearch, tagged
 * by that key, in the content area. Back presses from the toolbar and from the system key go
 * through the presenter, which calls dispatchBack to leave.
 */
package com.milera.huawo.module.usersearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.Extras;
import com.milera.huawo.ext.feed.FeedAdapterDividerSmall;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.feed.FeedPresenterUserSearch;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

public class UserSearchActivity extends BaseActivity implements UserSearchView {

    public static Intent startIntent(Context context) {
        Intent intent = new Intent(context, UserSearchActivity.class);
        return intent;
    }

    private UserSearchPresenter mDefaultPresenter;
    private EditText mSearchInput;
    private ToolbarAdapter mToolbarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zcool_hw_module_usersearch_activity);
        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("找人");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener exists before the presenter is created at the end of onCreate,
                // hence the null check.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mSearchInput = ViewUtil.findViewByID(this, R.id.search_input);
        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is reported, deletions included; the presenter delays the actual
                // search and skips text it has already searched.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSearchInputChanged();
                }
            }
        });
        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mDefaultPresenter != null) {
                    // Any editor action, whatever its actionId, triggers an immediate search, and
                    // returning true consumes the action.
                    mDefaultPresenter.startSearch();
                }
                return true;
            }
        });

        mDefaultPresenter = addAutoCloseRef(new UserSearchPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public void startSearch(@Nullable String key) {
        // A null or empty key, such as after the field is cleared, leaves the current results in
        // place.
        if (!TextUtils.isEmpty(key)) {
            String fragmentTag = "user_search_activity_" + key;
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
            // If a fragment for this exact key is already attached, it is kept. Otherwise the new
            // one replaces whatever occupies the content area, such as the results for an earlier
            // key.
            if (fragment == null) {
                fragment = FeedFragment.newInstance(FeedPresenterUserSearch.class, new Extras.Builder()
                        .putString("extra.FEED_ADAPTER_CLASS", FeedAdapterDividerSmall.class.getName())
                        .putString("extra.SEARCH_KEY", key)
                        .build());
                fragmentManager.beginTransaction()
                        .replace(R.id.zcool_hw_content, fragment, fragmentTag)
                        .commit();
            }
        }
    }

    @Override
    public String getSearchText() {
        // Returns null only before onCreate has found the input; the presenter skips searching
        // when it gets null.
        return mSearchInput != null ? mSearchInput.getText().toString() : null;
    }

    @Override
    public boolean dispatchBack() {
        // Calls the superclass directly because this class's onBackPressed forwards to the
        // presenter.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

}
