/*
 * Shows an order's photo, the ordering user and the price, runs an Alipay payment, and switches to
 * a confirmation panel on success. The paying and payed panels share one layout: initializeView
 * shows the first and hides the second, and showOrderPayedView swaps them. The presenter fills the
 * page through the view callbacks and starts payment through startPayingByAlipay with a signed
 * order string. showPaying and cancelPaying lock and unlock the pay button around an attempt.
 * Leaving through the confirm button, or through the toolbar back button once paid, sets
 * RESULT_OK.
 */
package cn.com.milera.huawo.gui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.model.Photo;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.PayPresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.PayPresenterImpl;
import cn.com.milera.huawo.tools.HandleErrorAsyncTask;
import cn.com.milera.huawo.tools.PayResult;
import cn.com.milera.huawo.util.Miscellaneous;
import cn.com.milera.huawo.viewmodel.PaymentPageView;

import com.alipay.sdk.app.PayTask;
import com.squareup.picasso.Picasso;

public class PayActivity extends ActivityBase implements PaymentPageView {

    PayPresenter presenter;

    View payingView, payedView;

    ImageView photoView, avatarView, payedAvatar;
    TextView nameView, payedName;

    TextView buttonPay, buttonConfirm, priceView, payedPriceView;

    User orderingUser;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_pay;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        setTitle(R.string.title_pay);
        payingView = findViewById(R.id.pay_activity_paying);
        payedView = findViewById(R.id.pay_activity_confirming);

        photoView = (ImageView) payingView.findViewById(R.id.photoView);
        avatarView = (ImageView) payingView.findViewById(R.id.imageView_avatar);
        payedAvatar = (ImageView) payedView.findViewById(R.id.payed_avatar);

        nameView = (TextView) payingView.findViewById(R.id.name);
        payedName = (TextView) payedView.findViewById(R.id.payed_name);

        priceView = (TextView) payingView.findViewById(R.id.textView_money);
        payedPriceView = (TextView) payedView.findViewById(R.id.payed_money);

        buttonPay = (TextView) payingView.findViewById(R.id.button_pay);
        buttonConfirm = (TextView) payedView.findViewById(R.id.button_confirm);

        // Starts in the paying state; the payed panel appears only after a success status comes
        // back from Alipay.
        payingView.setVisibility(View.VISIBLE);
        payedView.setVisibility(View.GONE);

        // Creates the presenter before the pay button listener, which calls presenter.startPay, is
        // attached.
        resumePresenter();

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK so the calling activity receives a success result for the paid
                // order.
                setResult(RESULT_OK);
                finishThisView();
            }
        });

       buttonPay.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               presenter.startPay();
           }
       });
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        // Lazily creates the presenter once; the application context must be the DataManager, or
        // the cast throws ClassCastException.
        if (null == presenter) {
            presenter = new PayPresenterImpl((DataManager) getApplicationContext(), this);
        }
    }


    @Override
    public void setPhotoView(Photo photo) {
        // Loads the photo at half the window width with a 3:4 width-to-height ratio. For a 1080 px
        // window that is 540 x 720, and the same size is passed to getPictureUrlSuffix and
        // appended to the URL.
        Picasso.
                with(this).
                load(photo.getUrl() + Miscellaneous.getPictureUrlSuffix(getWindowWidth() / 2, getWindowWidth() * 4 / 6)).
                resize(getWindowWidth() / 2, getWindowWidth() * 4 / 6).
                placeholder(R.drawable.photo_placeholder).
                into(photoView);
    }

    @Override
    public void setOrderingFromUser(User user) {
        // Fills both panels at once, so the payed panel already shows the right name and avatar
        // when it is swapped in.
        orderingUser = user;
        nameView.setText(user.getUsername());
        payedName.setText(user.getUsername());

        Picasso.
                with(this).
                load(user.getAvatar()).
                resize(getWindowWidth() / 2, getWindowHeight() / 2).
                centerInside().
                placeholder(R.drawable.avatar_placeholder).
                into(avatarView);

        Picasso.
                with(this).
                load(user.getAvatar()).
                resize(getWindowWidth() / 2, getWindowHeight() / 2).
                centerInside().
                placeholder(R.drawable.avatar_placeholder).
                into(payedAvatar);
    }

    @Override
    public void setPrice(int price) {
        // The price arrives in hundredths and is shown with two decimals: 1250 becomes ￥12.50, and
        // 5 becomes ￥0.05.
        priceView.setText(String.format("￥%2.2f", (float)price / 100));
        // Built as HTML so that only the amount is coloured in the payed panel's label.
        payedPriceView.setText(Html.fromHtml(String.format("已预支付赏金：<font color=#fc8623>￥%2.2f</font>", (float)price / 100)));
    }

    @Override
    public void showOrderPayedView() {
        payingView.setVisibility(View.GONE);
        payedView.setVisibility(View.VISIBLE);

        // Once paid, the toolbar back button is rebound to return RESULT_OK and finish, matching
        // the confirm button.
        getToolbar().findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finishThisView();
            }
        });
    }

    @Override
    public void setPaymentRules(String paymentRules) {
        ((TextView)findViewById(R.id.textView_payment_rules)).setText(paymentRules);
    }

    @Override
    public void showPaying() {
        // Disables and greys the pay button so a second payment cannot start while one is pending;
        // cancelPaying restores it.
        buttonPay.setText(R.string.paying);
        buttonPay.setBackgroundResource(R.drawable.rec_shape_grey_dark_clickable);
        buttonPay.setEnabled(false);
    }

    @Override
    public void cancelPaying() {
        buttonPay.setEnabled(true);
        buttonPay.setBackgroundResource(R.drawable.rec_shape_blue_white_clickable_round);
        buttonPay.setText(getString(R.string.pay_use_alipay));
    }

    @Override
    public void startPayingByAlipay(final String orderSignedString) {
        Log.d("PayingAlipay", orderSignedString);
        // The progress indicator stays visible until the background pay call returns and the
        // post-execute step hides it.
        showProgress();
        HandleErrorAsyncTask<Void, Void, Void> payOrderTask = new HandleErrorAsyncTask<Void, Void, Void>() {
            String payResultString = "";
            @Override
            protected void onPreExecuteHandleException() {
            }

            @Override
            protected Void doInBackgroundHandleException(Void... params) {
                // PayTask.pay blocks until the Alipay flow finishes, so it runs in the background
                // step, and its result string is parsed only afterwards.
                PayTask alipay = new PayTask(PayActivity.this);
                payResultString = alipay.pay(orderSignedString, true);
                Message msg = new Message();
                return null;
            }

            @Override
            protected void onPostExecuteHandleException(Void aVoid) {
                hideProgress();
                // Parses the raw result string into a status code that selects one of the branches
                // below.
                PayResult payResult = new PayResult(payResultString);
                String resultInfo = payResult.getResult();

                String resultStatus = payResult.getResultStatus();

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    showOrderPayedView();
                } else {
                    // Every non-success status, including the pending one, shows a toast and then
                    // re-enables the pay button so the user can try again.
                    if (TextUtils.equals(resultStatus, "8000")) {
                        showToastMessage("支付结果确认中");
                    } else {
                        // 其他值就可以判断为支付失败
                        Log.d("Alipay", resultStatus);
                        // Status 4000 gets a dedicated not-installed message; every other code
                        // falls through to a generic failure toast.
                        if (TextUtils.equals(resultStatus, "4000")) {
                            showToastMessage(getString(R.string.alipay_not_installed));
                        } else {
                            showToastMessage("支付失败");
                        }


                    }
                    cancelPaying();
                }
            }
        };
        payOrderTask.execute();
    }
}
