/*
 * Base for the app's activities. onCreate locks portrait orientation, records the display size and
 * inflates the subclass's layout; it then wires an optional toolbar, pull-to-refresh layout and
 * progress overlay found by fixed ids, and calls initializeView last. The subclass's presenter is
 * driven by the lifecycle: onResume resumes and refreshes it, onStop saves its data and cancels
 * its work, onDestroy cancels again, and back navigation clears its data. Permission results reach
 * their callbacks through a map keyed by a random request code, and share results go to a helper
 * created in onCreate and closed in onDestroy.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.gui.widget.RefreshHeaderView;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.util.DialogUtil;
import cn.com.milera.huawo.viewmodel.ViewModelBase;

import com.ixtenor.acommon.util.IOUtil;
import com.reginald.swiperefresh.CustomSwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.milera.huawo.thirdshare.ThirdShareHelper;

import java.util.HashMap;
import java.util.Random;

public abstract class ActivityBase extends AppCompatActivity implements ViewModelBase, ThirdShareHelper.ThirdSharable {

    /**
     * Stays null when the layout has no toolbar view; setTitle and setBackButton choose their path
     * based on that.
     */
    Toolbar toolbar;
    protected CustomSwipeRefreshLayout customSwipeRefreshLayout;
    View progressOverlay;

    /**
     * Display size in pixels, captured once in onCreate; with orientation fixed to portrait, it is
     * not measured again.
     */
    int measuredWidth = 0;
    int measuredHeight = 0;

    private ThirdShareHelper mThirdShareHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper and the permission map are created first because onResume, onActivityResult
        // and requestPermission use them without null checks.
        mThirdShareHelper = new ThirdShareHelper(this);
        permissionRequestedListenerHashMap = new HashMap<>();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WindowManager w = getWindowManager();
        // API 13 and later fill a Point from Display.getSize; older releases use the width and
        // height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            w.getDefaultDisplay().getSize(size);
            measuredWidth = size.x;
            measuredHeight = size.y;
        } else {
            Display d = w.getDefaultDisplay();
            measuredWidth = d.getWidth();
            measuredHeight = d.getHeight();
        }
        // -1 skips setContentView. Any other layout is inflated before the toolbar setup and view
        // lookups below, which need it in place.
        if (getMyContentViewResourceId() != -1) {
            setContentView(getMyContentViewResourceId());
        }
        setupToolBar();
        customSwipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        progressOverlay = findViewById(R.id.progress_overlay);

        if (customSwipeRefreshLayout != null) {
            setStyleRefreshLayout(customSwipeRefreshLayout);
            // A pull asks the presenter to refresh. With no presenter nothing reloads, and the
            // spinner stays until hideProgress or refreshComplete runs.
            customSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (getPresenter() != null) {
                        getPresenter().refreshViews();
                    }
                }
            });

        }
        setStatusBarTransparent();
        // Runs last so subclasses see the inflated layout, the toolbar and the measured size.
        initializeView(savedInstanceState);
    }

    public void setStyleRefreshLayout(CustomSwipeRefreshLayout mSwipeRefreshLayout)
    {
        mSwipeRefreshLayout.setCustomHeadview(new RefreshHeaderView(this));
    }

    /**
     * code and type are ignored, and a null or empty errorMsg is replaced by a fixed fallback
     * text.
     */
    public void showToastMessage(int code, String type, String errorMsg) {
        showToastMessage(TextUtils.isEmpty(errorMsg) ? "请求失败" : errorMsg);
    }

    /**
     * With a toolbar, the title goes into the toolbar's TextView with id title, which the toolbar
     * layout must contain or this throws a NullPointerException. Without a toolbar, the platform
     * title is used.
     */
    public void setTitle(CharSequence title) {
        if (toolbar == null) {
            super.setTitle(title);
        } else {
            TextView textView = (TextView) toolbar.findViewById(R.id.title);
            textView.setText(title);
        }
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    /**
     * Looks up the framework's status_bar_height dimension by name and returns 0 when that
     * resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * May return null; every caller in this class checks for that before use.
     */
    abstract protected PresenterBase getPresenter();

    /**
     * On API 16 to 20, content is laid out behind a translucent status bar. From API 21 the
     * translucent flag is cleared again, and the window paints the bar itself in a transparent
     * color, so content still shows through.
     */
    public void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= 16) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public int getWindowHeight() {
        return measuredHeight;
    }

    public int getWindowWidth() {
        return measuredWidth;
    }

    /**
     * setSupportActionBar runs first so that getSupportActionBar is non-null below. The platform
     * title and up arrow are turned off, and zero insets let the custom toolbar content span the
     * full width.
     */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        toolbar.setContentInsetsAbsolute(0, 0);

    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Does nothing when the layout has no view with id toolbar. A view with id back inside the
     * toolbar is routed to onBackPressed, so it clears presenter data just like the system back
     * key.
     */
    protected void setupToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            Log.d("Toolbar", "Setting toolbar_layout...");
            toolbar.setTitle("");
            View backButton = toolbar.findViewById(R.id.back);
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            setToolbar(toolbar);
        }
    }

    public void showProgress() {
        if (progressOverlay != null) {
            progressOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also ends any pull-to-refresh animation, so one call clears both loading indicators.
     */
    public void hideProgress() {
        if (progressOverlay != null) {
            progressOverlay.setVisibility(View.GONE);
        }
        if (customSwipeRefreshLayout != null) {
            customSwipeRefreshLayout.refreshComplete();
        }
    }

    /**
     * resumePresenter runs before refreshViews so the presenter is ready when asked to reload;
     * every return to the screen triggers a refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mThirdShareHelper.resume();
        resumePresenter();
        if (getPresenter() != null) {
            getPresenter().refreshViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public ThirdShareHelper getThirdShareHelper() {
        return mThirdShareHelper;
    }

    /**
     * Data is saved before background tasks are cancelled, and both steps happen before
     * super.onStop.
     */
    public void onStop() {
        if (getPresenter() != null) {
            getPresenter().saveData();
            getPresenter().cancelBackgroundTasks();
        }
        super.onStop();
    }

    /**
     * cancelBackgroundTasks runs here as well as in onStop, so the presenter must tolerate it
     * being called twice.
     */
    @Override
    public void onDestroy() {
        IOUtil.closeQuietly(mThirdShareHelper);
        if (getPresenter() != null) {
            getPresenter().cancelBackgroundTasks();
        }
        super.onDestroy();
    }

    protected abstract void resumePresenter();

    public void showAlertMessage(String title, String message) {
        DialogUtil.showMessageDialog(this, title, message);
    }

    public void showToastMessage(String message) {
        Log.d("Toast", message);
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Multiplies by the display density: with density 2.0, 16dp gives 32px. px2dp divides by the
     * same factor, so 32px gives back 16dp.
     */
    public float dp2px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (dp * scale);
    }

    public float px2dp(float px) {
        float scale = getResources().getDisplayMetrics().density;
        return px / scale;
    }

    public void finishThisView() {
        this.finish();
    }

    /**
     * Presenter data is cleared before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (getPresenter() != null) {
            getPresenter().clearData();
        }
        super.onBackPressed();
    }

    /**
     * Changes nothing unless the view's layout params support margins; requestLayout makes new
     * margins take effect.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Acts only when no custom toolbar was set up; the home button it enables is handled in
     * onOptionsItemSelected.
     */
    public void setBackButton() {
        if (toolbar == null) {
            ActionBar actionBar = getSupportActionBar();
            Log.d("ActionBar", actionBar == null ? "null" : "good");
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Handles only the home item, treating it as a back press; any other item returns false
     * without calling super.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * hideProgress below also completes the refresh layout, so one call ends the refresh animation
     * and hides the progress overlay.
     */
    public void refreshComplete() {
        Log.d("Refreshing", "Complete");
        if (customSwipeRefreshLayout != null) {
            customSwipeRefreshLayout.refreshComplete();
        }
        hideProgress();
    }

    /**
     * The argument is passed to getPackageInfo as a package name. The result is true when that
     * lookup succeeds and false when it throws NameNotFoundException.
     */
    public boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Skips repeating the manufacturer when the model already starts with it, compared
     * case-sensitively. For example, manufacturer "Maker" with model "Maker M1" gives "Maker M1",
     * and with model "M1" gives "Maker M1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Sets the visibility flags to fullscreen alone, replacing the layout flags that
     * setStatusBarTransparent set.
     */
    public void hideStatusBar() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Maps each pending request code to its listener; it is created in onCreate, so
     * requestPermission must not run before then.
     */
    HashMap<Integer, OnPermissionRequestedListener> permissionRequestedListenerHashMap;

    /**
     * An already granted permission calls onSuccess at once and stores nothing. Otherwise a random
     * code from 0 to 254 keys the listener, and a second pending request drawing the same code
     * replaces the first listener. When the system says a rationale should be shown, a dialog
     * appears first, and the request is sent only after its positive button is tapped.
     */
    public void requestPermission(final String permission, final OnPermissionRequestedListener listener) {
        Log.d("Permission", "Check permission");
        if (ActivityCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED) {
            // Use it
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            Log.d("Permission", "Ask for permission");
            //No Permission, ask for permission
            Random random = new Random();
            final int requestCode = random.nextInt(255);
            permissionRequestedListenerHashMap.put(requestCode, listener);
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.request_permission_storage)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(ActivityBase.this,
                                new String[]{permission},
                                requestCode);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestCode);
            }
        }
    }

    /**
     * Answers only codes stored by requestPermission. Success needs exactly one result, and that
     * result must be granted; both a denial and a cancelled request, which arrives with empty
     * arrays, go to onFailed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequestedListenerHashMap != null) {
            OnPermissionRequestedListener listener = permissionRequestedListenerHashMap.get(requestCode);
            if (listener != null) {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    listener.onSuccess();
                } else {
                    listener.onFailed();
                }
            }
        }
    }

    public interface OnPermissionRequestedListener {
        void onSuccess();

        void onFailed();
    }

    public abstract void initializeView(Bundle savedInstanceState);

    /**
     * Return -1 to skip setContentView in onCreate.
     */
    public abstract int getMyContentViewResourceId();

    /**
     * Forwards every result to the share helper after the default handling, so sharing flows
     * started here can finish.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mThirdShareHelper.onActivityResult(requestCode, resultCode, data);
    }
}
