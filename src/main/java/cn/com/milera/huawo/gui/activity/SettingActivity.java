/*
 * Builds a settings list through the base class's add* helpers and routes each row tap to the
 * presenter or to a navigation method. The first row toggles accepting orders and holds up to four
 * price tags taken from the app configuration. Prices are kept in cents and shown as whole units.
 * The presenter calls back setAcceptingOrder and setPrice to update the tags, and calls the
 * navigate* methods. Notification on/off is read from and written to the JPush push service
 * directly. Leaving the screen starts a refresh of sign-in info.
 */
package cn.com.milera.huawo.gui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.SettingPresenter;
import cn.com.milera.huawo.presenter.impl.SettingPresenterImpl;
import cn.com.milera.huawo.util.HuawoApplication;
import cn.com.milera.huawo.viewmodel.SettingView;
import cn.jpush.android.api.JPushInterface;

import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.util.SystemUtil;

import java.util.ArrayList;

public class SettingActivity extends PreferenceActivityBase implements SettingView {
    /**
     * Caps the number of tags and also divides the window width, so each tag is a quarter of the
     * width even when there are fewer tags.
     */
    private static final int MAX_NUM_PRICE_TAGS = 4;
    SettingPresenter presenter;
    /**
     * The selected price in cents, as last passed to setPrice.
     */
    int currentPrice = 0;
    private ArrayList<Integer> priceTagsCents;

    LinearLayout moneyTagsContainer;
    View[] moneyTags;
    View moneyTagsTopContainer;
    TextView textTitleAllowOrder;
    ToggleButton toggleButton;
    View toggleOrderView;

    @Override
    protected void setPreferenceLists() {
        // The configured price list in cents; its size, capped at four, fixes how many tags are
        // built.
        priceTagsCents = ((DataManager) getApplicationContext()).getAppConfiguration().getPrices();
        addEmptySpace();
        // For example, six configured prices give four tags, and two prices give two.
        moneyTags = new View[Math.min(priceTagsCents.size(), MAX_NUM_PRICE_TAGS)];
        View view = addPreference(R.layout.list_item_toggle_on_order, R.string.allow_receiving_order, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.toggleReceivingOrder();
            }
        });
        // Kept so setAcceptingOrder can reach this row's toggle later.
        toggleOrderView = view;

        moneyTagsTopContainer = view.findViewById(R.id.order_money_top_container);
        moneyTagsContainer = (LinearLayout)view.findViewById(R.id.order_money_container);
        // The price tags stay hidden until setAcceptingOrder(true).
        moneyTagsTopContainer.setVisibility(View.GONE);
        textTitleAllowOrder = (TextView)view.findViewById(R.id.textView_preference_title);
        textTitleAllowOrder.setText(getString(R.string.allow_receiving_order) + "(" + getString(R.string.order_not_allowed) + ")");

        for (int i = 0; i < moneyTags.length; i++) {
            moneyTags[i] = View.inflate(this, R.layout.list_item_order_money, null);
            // For example, a 1080 px window gives tags 270 px wide and 60 dp tall.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(getWindowWidth()/MAX_NUM_PRICE_TAGS, (int)dp2px(60f));
            moneyTags[i].setLayoutParams(lp);
            moneyTagsContainer.addView(moneyTags[i]);
            ((TextView)moneyTags[i].findViewById(R.id.textView_money)).setText("" + priceTagsCents.get(i) / 100);
            // A final copy of the loop index, so each listener sends its own tag's price.
            final int j = i;
            moneyTags[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the price in cents; the highlight changes only when the presenter
                    // calls setPrice.
                    presenter.setOrderMoney(priceTagsCents.get(j));
                }
            });
        }
        addLongDivider();

        addPreference(R.layout.list_item_preference, R.string.my_balance, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.clickOnMyRevenue();
            }
        });
        addEmptySpace();
        addLongDivider();
        view = addPreference(R.layout.list_item_toggle_preference, R.string.setting_new_notification, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleNotification();
            }
        });

        addLongDivider();
        toggleButton = (ToggleButton)view.findViewById(R.id.toggleButton);
        // The initial state comes from the push service itself, not from the flag stored in app
        // data.
        toggleButton.setChecked(!JPushInterface.isPushStopped(getApplicationContext()));
        addEmptySpace();
        addLongDivider();
        addPreference(R.layout.list_item_preference, R.string.setting_change_password, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                navigateToPasswordChange();
            }
        });
        addShortDivider();
        addPreference(R.layout.list_item_preference, R.string.chang_phone, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.changePhoneNumber();
            }
        });
        addLongDivider();
        addEmptySpace();
        addLongDivider();
        addPreference(R.layout.list_item_preference, R.string.setting_to_rate, new AdapterView.OnItemClickListener()  {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                navigateToRate();
            }
        });
        addShortDivider();
        addPreference(R.layout.list_item_preference, R.string.setting_to_feedback, new AdapterView.OnItemClickListener()  {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                navigateToFeedback();
            }
        });
        addShortDivider();
        addPreference(R.layout.list_item_preference, R.string.setting_to_about, new AdapterView.OnItemClickListener()  {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                navigateToAbout();
            }
        });
        addLongDivider();
        addEmptySpace();
        addEmptySpace();
        addLongDivider();
        addPreference(R.layout.list_item_preference_exit, R.string.setting_logout, new AdapterView.OnItemClickListener()  {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.logout();
            }
        });
        addLongDivider();
        // The version row is informational and has no click listener.
        view = addPreference(R.layout.list_item_preference_current_version, R.string.current_version, null);
        ((TextView)view.findViewById(R.id.textView_preference_title)).setText(getString(R.string.current_version) + ": 1.0.0 [242]");

        // presenter is null when the list is built before resumePresenter. Otherwise refreshViews
        // pushes the current order state and price into the views.
        if (presenter != null) {
            presenter.refreshViews();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle( getString(R.string.setting));
    }

    @Override
    public void onStop(){
        super.onStop();
        // Runs every time the activity stops, including when navigating to another screen.
        HuawoApplication.RefreshSignInInfoSync.start((DataManager) getApplicationContext());
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        if (presenter == null) {
            presenter = new SettingPresenterImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    public void toggleNotification() {
        // The current state is read from the push service, not from the toggle. The service is
        // flipped, the choice is recorded in app data, and the toggle is synced to match.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
            ((DataManager) getApplicationContext()).getAppData().setJpushOn(true);
            toggleButton.setChecked(true);
        } else {
            JPushInterface.stopPush(getApplicationContext());
            ((DataManager) getApplicationContext()).getAppData().setJpushOn(false);
            toggleButton.setChecked(false);
        }
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {

    }

    @Override
    public void setAcceptingOrder(boolean acceptingOrder) {
        // Shows or hides the price tags, puts the allowed or not-allowed label in the row title,
        // and sets the row's toggle to match.
        if (acceptingOrder) {
            moneyTagsTopContainer.setVisibility(View.VISIBLE);
            textTitleAllowOrder.setText(getString(R.string.allow_receiving_order) + "(" + getString(R.string.order_allowed) + ")");
            ((ToggleButton)toggleOrderView.findViewById(R.id.toggleButton)).setChecked(true);
        } else {
            moneyTagsTopContainer.setVisibility(View.GONE);
            textTitleAllowOrder.setText(getString(R.string.allow_receiving_order) + "(" + getString(R.string.order_not_allowed) + ")");
            ((ToggleButton)toggleOrderView.findViewById(R.id.toggleButton)).setChecked(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public void setPrice(int price) {
        // Highlights the tag whose cents equal price and greys the others; if no tag matches, all
        // are grey. For example, price 2000 with tags [1000, 2000] highlights the second tag.
        currentPrice = price;
        for (int k = 0; k < moneyTags.length; k++) {
            TextView textViewMoney =  (TextView) moneyTags[k].findViewById(R.id.textView_money);
            TextView textViewUnit = (TextView) moneyTags[k].findViewById(R.id.textView_money_unit);
            LinearLayout container = (LinearLayout)moneyTags[k].findViewById(R.id.container);
            // get(k) returns an Integer that is unboxed, so this compares values rather than
            // references.
            if (currentPrice == priceTagsCents.get(k)) {
                container.setBackgroundResource(R.drawable.rec_shape_orange_white_clickable_round);
                textViewMoney.setTextColor(getResources().getColor(R.color.white));
                textViewUnit.setTextColor(getResources().getColor(R.color.white));
            } else {
                container.setBackgroundResource(R.drawable.rec_shape_grey_dark_clickable_round_2dp);
                textViewMoney.setTextColor(getResources().getColor(R.color.black));
                textViewUnit.setTextColor(getResources().getColor(R.color.black));
            }
        }

    }

    @Override
    public void navigateToMyRevenue() {
        Intent intent = new Intent(this, MyIncomeActivity.class);
        // Each destination uses its own request code: 6, 5, 3, 2, 4 and 1.
        startActivityForResult(intent, 6);
    }

    @Override
    public void navigateToChangePhoneNumber() {
        Intent intent = new Intent(this, ChangePhoneNumberActivity.class);
        startActivityForResult(intent, 5);
    }


    @Override
    public void navigateToPasswordChange() {
        Intent intent = new Intent(this, PasswordChangeActivity.class);
        startActivityForResult(intent, 3);
    }

    @Override
    public void navigateToRate() {
        SystemUtil.openMarket(AppContext.getContext().getPackageName());
    }

    @Override
    public void navigateToFeedback() {
        Intent intent = new Intent(this, FeedBackActivity.class);
        startActivityForResult(intent, 2);
        // Settings closes after opening feedback, unlike the revenue, phone and password screens.
        finishThisView();
    }

    @Override
    public void navigateToAbout() {
        // Opens a web view for the about page, with a fixed title.
        startActivityForResult(WebViewActivity.getIntentByURL(this, "http://m.app.example/aboutus.html", "关于画我"), 4);
    }

    @Override
    public void navigateToLogin() {
        Intent intent = new Intent(this, SignInActivity.class);
        startActivityForResult(intent, 1);
        // Settings is finished after opening sign-in.
        finishThisView();
    }



}
