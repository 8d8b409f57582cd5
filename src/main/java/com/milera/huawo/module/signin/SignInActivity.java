/*
 * Hosts sign-in with two pager tabs, a SignInHuawoFragment tab and a SignInPassportFragment tab,
 * and routes the presenter's navigation requests to other screens. Third-party sign-in runs
 * through a ThirdShareHelper. Weixin, Weibo or QQ requests arrive through the
 * SignInPassportFragment.ThirdAuthActivity methods, the helper reports back through
 * mThirdAuthListener, and successes are passed to the presenter. A caller may pass credentials in
 * a bundle, which makes the activity switch to the passport tab and start an automatic sign-in
 * there. The system back key and the toolbar back button both go to the presenter.
 */
package com.milera.huawo.module.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.IOUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.app.BaseFragment;
import com.milera.app.ToastUtil;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.sign.SignActivity;
import com.milera.huawo.module.signin.huawo.SignInHuawoFragment;
import com.milera.huawo.module.signin.passport.SignInPassportFragment;
import com.milera.huawo.module.signin.passport.continuetohuawo.fixphone.HuawoPassportFixPhoneActivity;
import com.milera.huawo.module.signin.passport.registerwiththird.PassportRegisterWithThirdActivity;
import com.milera.huawo.thirdshare.AuthListener;
import com.milera.huawo.thirdshare.ThirdShareHelper;

public class SignInActivity extends BaseActivity implements SignInView, SignInPassportFragment.ThirdAuthActivity {

    private static final String TAG = "SignInActivity";

    public static Intent startIntent(Context context) {
        Intent intent = new Intent(context, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Nests the caller's bundle under one extra. checkPassportAutoSignIn reads its extra.USERNAME
     * and extra.PASSWORD strings and ignores the bundle unless both are non-empty.
     */
    public static Intent startIntent(Context context, Bundle args) {
        Intent intent = new Intent(context, SignInActivity.class);

        intent.putExtra("extra.PASSPORT_AUTO_SIGNIN", args);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private SignInPresenter mDefaultPresenter;
    private ToolbarAdapter mToolbarAdapter;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ThirdShareHelper mThirdShareHelper;

    /**
     * These tab positions are shared by getItem, getPageTitle and the auto sign-in, and getCount
     * returns 2 to match them.
     */
    private static final int PAGER_INDEX_HUAWO = 0;
    private static final int PAGER_INDEX_PASSPORT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_sign_in_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        // Toolbar back goes to the presenter, the same as onBackPressed.
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mTabLayout = (TabLayout) ViewUtil.findViewByID(this, R.id.tab_layout);
        mViewPager = (ViewPager) ViewUtil.findViewByID(this, R.id.view_pager);

        mViewPager.setAdapter(new DataAdapter(getSupportFragmentManager()));
        // setupWithViewPager builds the tabs from the adapter and labels them with getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        // The helper is created here because onResume, onActivityResult and onDestroy all use it.
        mThirdShareHelper = new ThirdShareHelper(this, mThirdAuthListener);

        mDefaultPresenter = addAutoCloseRef(new SignInPresenter(this));
        mDefaultPresenter.postPrepare();

        // This runs after the pager is set up, since it switches tabs and reads the adapter.
        checkPassportAutoSignIn();
    }

    private void checkPassportAutoSignIn() {
        final Bundle args = getIntent().getBundleExtra("extra.PASSPORT_AUTO_SIGNIN");
        if (args != null) {
            final String username = args.getString("extra.USERNAME");
            final String password = args.getString("extra.PASSWORD");
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                // Switching tabs first asks the pager to make the passport page primary, and the
                // post defers the fragment lookup to the next animation frame. If by then the
                // primary item is not a SignInPassportFragment, the instanceof checks skip the
                // sign-in without notice.
                if (!isPaused()) {
                    mViewPager.setCurrentItem(PAGER_INDEX_PASSPORT);
                    mViewPager.postOnAnimation(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have paused while waiting for the frame, so it is
                            // checked again here.
                            if (isPaused()) {
                                return;
                            }

                            PagerAdapter adapter = mViewPager.getAdapter();
                            if (adapter instanceof DataAdapter) {
                                DataAdapter dataAdapter = (DataAdapter) adapter;
                                // DataAdapter.setPrimaryItem sets this field, and it stays null
                                // until the pager reports a primary page; the instanceof check
                                // rejects null.
                                Fragment f = dataAdapter.mCurrentPrimaryItem;
                                if (f instanceof SignInPassportFragment) {
                                    SignInPassportFragment fragment = (SignInPassportFragment) f;
                                    performSignIn(fragment, username, password);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private void performSignIn(SignInPassportFragment fragment, String username, String password) {
        fragment.autoSignInWith(username, password);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mThirdShareHelper.resume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mThirdShareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void requestWeixinAuth() {
        // While paused, the request is dropped, and the stack trace of an exception that is never
        // thrown logs who asked. The Weibo and QQ requests use the same guard.
        if (isPaused()) {
            CommonLog.d(TAG + " already paused.");
            new RuntimeException().printStackTrace();
        } else {
            mThirdShareHelper.requestWeixinAuth();
        }
    }

    @Override
    public void requestWeiboAuth() {
        if (isPaused()) {
            CommonLog.d(TAG + " already paused.");
            new RuntimeException().printStackTrace();
        } else {
            mThirdShareHelper.requestWeiboAuth();
        }
    }

    @Override
    public void requestQQAuth() {
        if (isPaused()) {
            CommonLog.d(TAG + " already paused.");
            new RuntimeException().printStackTrace();
        } else {
            mThirdShareHelper.requestQQAuth();
        }
    }

    /**
     * Every callback returns early when isAvailable reports false, so results that arrive after
     * the screen is gone show no toast and reach no presenter. Failures and cancels only show a
     * toast, while successes pass the platform data to the presenter.
     */
    private final AuthListener mThirdAuthListener = new AuthListener() {

        @Override
        public void onWeixinAuthFail(boolean denied) {
            if (!isAvailable()) {
                return;
            }

            // A denied Weixin auth shows nothing, and any other failure shows the failure toast.
            if (!denied) {
                ToastUtil.showMessage("微信登录失败");
            }
        }

        @Override
        public void onWeixinAuthCancel() {
            if (!isAvailable()) {
                return;
            }

            ToastUtil.showMessage("微信登录已取消");
        }

        @Override
        public void onWeixinAuthSuccess(String code) {
            if (!isAvailable()) {
                return;
            }
            CommonLog.d(TAG + " onWeixinAuthSuccess");
            if (mDefaultPresenter != null) {
                mDefaultPresenter.onWeixinAuthCodeFetchSuccess(code);
            }
        }

        @Override
        public void onQQAuthCancel() {
            if (!isAvailable()) {
                return;
            }

            ToastUtil.showMessage("QQ登录已取消");
        }

        @Override
        public void onQQAuthFail() {
            if (!isAvailable()) {
                return;
            }

            ToastUtil.showMessage("QQ登录失败");
        }

        @Override
        public void onQQAuthSuccess(String openId, String expiresIn, String accessToken) {
            if (!isAvailable()) {
                return;
            }
            // The log carries openId and expiresIn, while accessToken goes only to the presenter.
            CommonLog.d(TAG + " onQQAuthSuccess openId " + openId + ", expiresIn " + expiresIn);
            if (mDefaultPresenter != null) {
                mDefaultPresenter.onQQAuthSuccess(openId, expiresIn, accessToken);
            }
        }

        @Override
        public void onWeiboAuthCancel() {
            if (!isAvailable()) {
                return;
            }

            ToastUtil.showMessage("微博登录已取消");
        }

        @Override
        public void onWeiboAuthFail() {
            if (!isAvailable()) {
                return;
            }
            ToastUtil.showMessage("微博登录失败");
        }

        @Override
        public void onWeiboAuthSuccess(String uid, String expiresIn, String accessToken) {
            if (!isAvailable()) {
                return;
            }
            CommonLog.d(TAG + " onWeiboAuthSuccess uid " + uid + ", expiresIn " + expiresIn);
            if (mDefaultPresenter != null) {
                mDefaultPresenter.onWeiboAuthSuccess(uid, expiresIn, accessToken);
            }
        }
    };

    @Override
    public void setSubmitEnable(boolean enable) {
        // do nothing
    }

    /**
     * This calls super directly because onBackPressed here is routed to the presenter. Calling it
     * instead would send the press back into the presenter rather than closing the screen.
     */
    @Override
    public boolean dispatchBack() {
        super.onBackPressed();
        return true;
    }

    @Override
    public boolean dispatchPassportRegisterWithThird(int uid, String thirdUid, String platform) {
        // Returns true after starting the registration screen, passing uid, thirdUid and platform
        // through unchanged.
        Intent intent = PassportRegisterWithThirdActivity.startIntent(this, uid, thirdUid, platform);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean dispatchFixPhone(String token) {
        startActivity(HuawoPassportFixPhoneActivity.startIntent(this, token));
        return true;
    }

    @Override
    public boolean dispatchSignInSuccess() {
        // Relaunches SignActivity with CLEAR_TOP, which drops this screen if that one sits below
        // it in the task. A newly created SignActivity checks the session again and moves on to
        // the main screen when it is valid.
        startActivity(SignActivity.startIntent(this));
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is never handled directly, and with no presenter the press is ignored.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper created in onCreate, after super.onDestroy has run.
        IOUtil.closeQuietly(mThirdShareHelper);
    }

    private class DataAdapter extends FragmentPagerAdapter {

        /**
         * Holds the last object the pager made primary, and the auto sign-in runnable reads it.
         */
        private Fragment mCurrentPrimaryItem;

        public DataAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only for positions that have no fragment in the manager
         * yet. Positions run from 0 to getCount minus one, so the two cases cover every call.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case PAGER_INDEX_HUAWO: {
                    fragment = SignInHuawoFragment.newInstance();
                    break;
                }
                case PAGER_INDEX_PASSPORT: {
                    fragment = SignInPassportFragment.newInstance();
                    break;
                }
            }
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The cast holds because getItem only returns fragments.
            mCurrentPrimaryItem = (Fragment) object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case PAGER_INDEX_HUAWO: {
                    title = "画我帐号登录";
                    break;
                }
                case PAGER_INDEX_PASSPORT: {
                    title = "通行证帐号登录";
                    break;
                }
            }
            return title;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
