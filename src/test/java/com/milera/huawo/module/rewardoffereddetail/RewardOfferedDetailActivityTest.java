package com.milera.huawo.module.rewardoffereddetail;

import static com.milera.huawo.Accounts.click;
import static com.milera.huawo.MoneyTests.api;
import static com.milera.huawo.MoneyTests.auth;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.milera.huawo.MoneyTests;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.DrawingUploadHelper;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.module.drawingdoodle.DrawingDoodleActivity;
import com.milera.huawo.module.rewardofferedacceptconfirm.RewardOfferedAcceptConfirmActivity;
import com.milera.huawo.module.rewardoffereddetail.finished.RewardOfferedDetailFinishedFragment;
import com.milera.huawo.module.rewardoffereddetail.goingmine.RewardOfferedDetailGoingMineFragment;
import com.milera.huawo.module.rewardoffereddetail.goingother.RewardOfferedDetailGoingOtherFragment;
import com.milera.huawo.module.rewardoffereddetail.waitingtopaymineedit.RewardOfferedDetailWaitingToPayMineEditFragment;
import com.milera.huawo.module.rewardoffereddetail.waitingtopayother.RewardOfferedDetailWaitingToPayOtherFragment;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** A reward offer from the square to the payout: accept, draw, the end of its time, the owner's split. */
@RunWith(RobolectricTestRunner.class)
public class RewardOfferedDetailActivityTest {

    private static final long HOUR = 3600 * 1000L;

    private User mOwner;
    private int mOfferId;

    /** The owner publishes an offer of money cents for 24 hours, paid from the balance. */
    @Before
    public void publish() {
        StandInServer.reset();
        mOwner = MoneyTests.newUser();
        StandInServer.deposit(mOwner.id, 3000);
        int photoId = MoneyTests.uploadPhoto(2);
        mOfferId = api().getRewardOfferedOrder(24, 3000, photoId, auth()).toBlocking().single().response.ordersRewardOffered.id;
        api().confirmPay(0, 0, 3000, 0, 0, 2, mOfferId, 3000, auth()).toBlocking().single();
    }

    private RewardOfferedDetailActivity open(final Class<? extends Fragment> state) {
        final RewardOfferedDetailActivity activity = Screens.start(RewardOfferedDetailActivity.class,
                RewardOfferedDetailActivity.startIntent(RuntimeEnvironment.getApplication(), mOfferId));
        Screens.waitUntil(state.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.zcool_hw_content));
            }
        });
        return activity;
    }

    private static RecyclerView list(RewardOfferedDetailActivity activity) {
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.zcool_hw_content).getView()
                .findViewById(R.id.recycler_view);
    }

    /** The signed-in user's drawing for the offer, uploaded as the drawing screen does. */
    private void submitDrawing() {
        OrdersRewardOffered offer = api().getOrdersRewardOfferedDetail(mOfferId, auth()).toBlocking().single().response.ordersRewardOffered;
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        new DrawingUploadHelper(api()).uploadDrawing(offer.PhotoId, 2, offer.getAcceptMineIng().id, bitmap, auth()).toBlocking().single();
    }

    private static void type(RewardOfferedDetailActivity activity, String text) {
        EditText input = (EditText) activity.findViewById(R.id.item_pay_money_input);
        input.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anotherUserAcceptsAndSubmitsAndTheOwnerSharesThePayout() {
        User artist = MoneyTests.newUser();
        RewardOfferedDetailActivity detail = open(RewardOfferedDetailGoingOtherFragment.class);
        click(list(detail).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_action_draw));
        RewardOfferedAcceptConfirmActivity confirm = (RewardOfferedAcceptConfirmActivity) Screens.follow(Screens.nextStarted("the accept confirmation"));
        click(confirm.findViewById(R.id.action_confirm_picture));
        Intent doodle = Screens.nextStarted("the drawing screen");
        assertEquals(DrawingDoodleActivity.class.getName(), doodle.getComponent().getClassName());
        assertEquals(mOfferId, doodle.getIntExtra("extras.REWARD_OFFERED_ID", 0));
        // the drawing screen takes the offer; the drawing goes up as that screen uploads it
        Screens.follow(doodle);
        Screens.waitUntil("the offer taken", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return api().getOrdersRewardOfferedDetail(mOfferId, auth()).toBlocking().single().response.ordersRewardOffered.getAcceptMineIng() != null;
            }
        });
        submitDrawing();

        User second = MoneyTests.newUser();
        api().acceptRewardOffered(mOfferId, auth()).toBlocking().single();
        submitDrawing();

        StandInServer.moveClock(25 * HOUR);
        MoneyTests.signIn(mOwner);
        final RewardOfferedDetailActivity owner = open(RewardOfferedDetailWaitingToPayMineEditFragment.class);
        // each drawing starts with half
        assertEquals("15", ((EditText) owner.findViewById(R.id.item_pay_money_input)).getText().toString());
        type(owner, "10.53");
        click(list(owner).findViewHolderForAdapterPosition(1).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        type(owner, "19.47");
        assertEquals("2人已完成揭榜，剩余赏金￥0，平均每人可领￥15", ((TextView) owner.findViewById(R.id.item_extra_text2)).getText().toString());
        click(owner.findViewById(R.id.item_submit));
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        MoneyTests.waitForToast("赏金分配成功");
        Screens.waitUntil("the screen closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return owner.isFinishing();
            }
        });

        assertEquals(0, MoneyTests.balance());
        MoneyTests.signIn(artist);
        assertEquals(1053, MoneyTests.balance());
        RewardOfferedDetailActivity finished = open(RewardOfferedDetailFinishedFragment.class);
        assertEquals("2人分得赏金￥30，最高分得￥19.47",
                ((TextView) list(finished).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_extra_text)).getText().toString());
        MoneyTests.signIn(second);
        assertEquals(1947, MoneyTests.balance());
    }

    private static String header(RewardOfferedDetailActivity activity) {
        return ((TextView) list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_text)).getText().toString();
    }

    @Test
    public void theScreenFollowsTheStateAndTheSplitMustAddUpAndBeTheFirst() {
        assertEquals("即将迎来第一位揭榜者", header(open(RewardOfferedDetailGoingMineFragment.class)));
        User artist = MoneyTests.newUser();
        api().acceptRewardOffered(mOfferId, auth()).toBlocking().single();
        submitDrawing();
        MoneyTests.newUser();
        api().acceptRewardOffered(mOfferId, auth()).toBlocking().single();

        MoneyTests.signIn(artist);
        RewardOfferedDetailActivity going = open(RewardOfferedDetailGoingOtherFragment.class);
        assertEquals("2人已揭榜 1人已提交", header(going));
        assertEquals(View.GONE, list(going).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_action_draw).getVisibility());
        StandInServer.moveClock(25 * HOUR);
        assertEquals("2人已揭榜 1人已提交", header(open(RewardOfferedDetailWaitingToPayOtherFragment.class)));

        MoneyTests.signIn(mOwner);
        RewardOfferedDetailActivity owner = open(RewardOfferedDetailWaitingToPayMineEditFragment.class);
        assertEquals("30", ((EditText) owner.findViewById(R.id.item_pay_money_input)).getText().toString());
        type(owner, "20");
        click(owner.findViewById(R.id.item_submit));
        MoneyTests.waitForToast("还有未分配的赏金，请完成分配");
        type(owner, "40");
        click(owner.findViewById(R.id.item_submit));
        MoneyTests.waitForToast("赏金分配超过总额，请重新调整.");
        assertEquals(2, api().getOrdersRewardOfferedDetail(mOfferId, auth()).toBlocking().single().response.ordersRewardOffered.progress);

        // shared meanwhile from another screen: the server refuses the second split, and says why
        RewardOfferedDetailActivity other = open(RewardOfferedDetailWaitingToPayMineEditFragment.class);
        click(other.findViewById(R.id.item_submit));
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        MoneyTests.waitForToast("赏金分配成功");
        type(owner, "30");
        click(owner.findViewById(R.id.item_submit));
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        MoneyTests.waitForToast("悬赏当前不能分配赏金");
        MoneyTests.signIn(artist);
        assertEquals(3000, MoneyTests.balance());
    }

    @Test
    public void anOfferNobodyDrewEndsWithTheMoneyBack() {
        StandInServer.moveClock(25 * HOUR);
        open(RewardOfferedDetailFinishedFragment.class);
        assertEquals(3000, MoneyTests.balance());
    }
}
