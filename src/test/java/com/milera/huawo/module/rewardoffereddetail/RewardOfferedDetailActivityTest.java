/*
 * Robolectric tests that take one reward offer through its states on the detail screen, which
 * shows a different fragment for each state and viewer. Before each test the owner publishes a
 * 3000-cent offer. Other users then accept it and submit drawings, through the screens or straight
 * through the API. The server clock is moved past the offer's end, the owner splits the money, and
 * each user's balance is checked. Accounts.signIn switches the session, so every API call and
 * screen runs as the user signed in last.
 */
package com.milera.huawo.module.rewardoffereddetail;

import static com.milera.huawo.Accounts.api;
import static com.milera.huawo.Accounts.auth;
import static com.milera.huawo.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.DrawingUploadHelper;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.module.drawingdoodle.DrawingDoodleActivity;
import com.milera.huawo.module.rewardofferedacceptconfirm.RewardOfferedAcceptConfirmActivity;
import com.milera.huawo.module.rewardoffereddetail.finished.RewardOfferedDetailFinishedFragment;
import com.milera.huawo.module.rewardoffereddetail.goingmine.RewardOfferedDetailGoingMineFragment;
import com.milera.huawo.module.rewardoffereddetail.goingother.RewardOfferedDetailGoingOtherFragment;
import com.milera.huawo.module.rewardoffereddetail.waitingtopaymineedit.RewardOfferedDetailWaitingToPayMineEditFragment;
import com.milera.huawo.module.rewardoffereddetail.waitingtopayother.RewardOfferedDetailWaitingToPayOtherFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** A reward offer from the square to the payout: accept, draw, the end of its time, the owner's split. */
@RunWith(RobolectricTestRunner.class)
public class RewardOfferedDetailActivityTest {

    /**
     * One hour in milliseconds, the unit StandInServer.moveClock takes here.
     */
    private static final long HOUR = 3600 * 1000L;

    private TokenResponse mOwner;
    private int mOfferId;
    /**
     * Total clock movement in this test, so the after step can undo exactly that much.
     */
    private long mClockMoved;

    /** The owner publishes an offer of 30 yuan for 24 hours, paid from the balance. */
    @Before
    public void publish() {
        mOwner = Accounts.create();
        Accounts.signIn(mOwner);
        mOfferId = Accounts.offer(mOwner, 3000);
    }

    /** The offer's time ends: the server's clock moves past it (and back after the test). */
    private void endTheOffer() {
        // 25 hours passes the offer's 24 hours with one hour to spare.
        StandInServer.moveClock(25 * HOUR);
        mClockMoved += 25 * HOUR;
    }

    @After
    public void moveTheClockBack() {
        // Moving back by the sum restores the clock even if a test ended the offer more than once,
        // and moves it by 0 if the test never did.
        StandInServer.moveClock(-mClockMoved);
    }

    /** A new user, signed in. */
    private static TokenResponse newUser() {
        TokenResponse user = Accounts.create();
        Accounts.signIn(user);
        return user;
    }

    /**
     * The fragment depends on the offer's state and the viewer, so waiting for the expected class
     * both checks the state and waits for the load.
     */
    private RewardOfferedDetailActivity open(Class<? extends Fragment> state) {
        RewardOfferedDetailActivity activity = Screens.start(RewardOfferedDetailActivity.class,
                RewardOfferedDetailActivity.startIntent(RuntimeEnvironment.getApplication(), mOfferId));
        Screens.waitUntil(state.getSimpleName(),
                () -> state.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.zcool_hw_content)));
        return activity;
    }

    /**
     * The list lives in whichever fragment is current, so it is looked up again on each call.
     */
    private static RecyclerView list(RewardOfferedDetailActivity activity) {
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.zcool_hw_content).getView()
                .findViewById(R.id.recycler_view);
    }

    /** The signed-in user's drawing for the offer, uploaded as the drawing screen does. */
    private void submitDrawing() {
        // The upload uses the signed-in user's own accept record, so that user must accept first
        // or getAcceptMineIng has nothing to return.
        OrdersRewardOffered offer = api().getOrdersRewardOfferedDetail(mOfferId, auth()).toBlocking().single().response.ordersRewardOffered;
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        new DrawingUploadHelper(api()).uploadDrawing(offer.PhotoId, 2, offer.getAcceptMineIng().id, bitmap, auth()).toBlocking().single();
    }

    private static void type(RewardOfferedDetailActivity activity, String text) {
        EditText input = (EditText) activity.findViewById(R.id.item_pay_money_input);
        input.setText(text);
        // Idling lets the input's listeners update the totals before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anotherUserAcceptsAndSubmitsAndTheOwnerSharesThePayout() {
        TokenResponse artist = newUser();
        RewardOfferedDetailActivity detail = open(RewardOfferedDetailGoingOtherFragment.class);
        // Row 0 is the header that holds the draw action.
        click(list(detail).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_action_draw));
        RewardOfferedAcceptConfirmActivity confirm = (RewardOfferedAcceptConfirmActivity) Screens.follow(Screens.nextStarted("the accept confirmation"));
        click(confirm.findViewById(R.id.action_confirm_picture));
        Intent doodle = Screens.nextStarted("the drawing screen");
        assertEquals(DrawingDoodleActivity.class.getName(), doodle.getComponent().getClassName());
        assertEquals(mOfferId, doodle.getIntExtra("extras.REWARD_OFFERED_ID", 0));
        // the drawing screen takes the offer; the drawing goes up as that screen uploads it
        Screens.follow(doodle);
        // Opening the drawing screen takes the offer, so the test polls the server for this user's
        // accept before it uploads.
        Screens.waitUntil("the offer taken",
                () -> api().getOrdersRewardOfferedDetail(mOfferId, auth()).toBlocking().single().response.ordersRewardOffered.getAcceptMineIng() != null);
        submitDrawing();

        TokenResponse second = newUser();
        // The second user accepts straight through the API, without any screen.
        api().acceptRewardOffered(mOfferId, auth()).toBlocking().single();
        submitDrawing();

        endTheOffer();
        Accounts.signIn(mOwner);
        RewardOfferedDetailActivity owner = open(RewardOfferedDetailWaitingToPayMineEditFragment.class);
        // each drawing starts with half
        assertEquals("15", ((EditText) owner.findViewById(R.id.item_pay_money_input)).getText().toString());
        // The first drawing's amount is replaced; a click on row 1 then selects the second
        // drawing, which gets the rest.
        type(owner, "10.53");
        click(list(owner).findViewHolderForAdapterPosition(1).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        type(owner, "19.47");
        // 10.53 + 19.47 = 30 leaves nothing unassigned, and 30 / 2 = 15 is the average.
        assertEquals("2人已完成揭榜，剩余赏金￥0，平均每人可领￥15", ((TextView) owner.findViewById(R.id.item_extra_text2)).getText().toString());
        click(owner.findViewById(R.id.item_submit));
        // button1 is the dialog's positive button, which sends the split.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        Screens.waitForToast("赏金分配成功");
        Screens.waitUntilFinished(owner);

        // The owner's balance is 0, because the 3000 cents went to the two artists.
        assertEquals(0, Accounts.balance());
        Accounts.signIn(artist);
        // Balances are in cents: 10.53 yuan is 1053, and the second artist gets 1947.
        assertEquals(1053, Accounts.balance());
        RewardOfferedDetailActivity finished = open(RewardOfferedDetailFinishedFragment.class);
        // The finished header reports the highest share, 19.47.
        assertEquals("2人分得赏金￥30，最高分得￥19.47",
                ((TextView) list(finished).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_extra_text)).getText().toString());
        Accounts.signIn(second);
        assertEquals(1947, Accounts.balance());
    }

    private static String header(RewardOfferedDetailActivity activity) {
        return ((TextView) list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_text)).getText().toString();
    }

    @Test
    public void theScreenFollowsTheStateAndTheSplitMustAddUpAndBeTheFirst() {
        assertEquals("即将迎来第一位揭榜者", header(open(RewardOfferedDetailGoingMineFragment.class)));
        TokenResponse artist = newUser();
        api().acceptRewardOffered(mOfferId, auth()).toBlocking().single();
        submitDrawing();
        // This second user accepts but submits nothing, which makes 2 accepted and 1 submitted.
        newUser();
        api().acceptRewardOffered(mOfferId, auth()).toBlocking().single();

        // a third user can still take the offer
        newUser();
        // A third user, neither the owner nor an acceptor, sees the going state and can still
        // start an accept.
        RewardOfferedDetailActivity going = open(RewardOfferedDetailGoingOtherFragment.class);
        assertEquals("2人已揭榜 1人已提交", header(going));
        View draw = list(going).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_action_draw);
        assertEquals(View.VISIBLE, draw.getVisibility());
        click(draw);
        assertEquals(RewardOfferedAcceptConfirmActivity.class.getName(),
                Screens.nextStarted("the accept confirmation").getComponent().getClassName());
        endTheOffer();
        // After the end, the same user sees the waiting-to-pay state with the same counts.
        assertEquals("2人已揭榜 1人已提交", header(open(RewardOfferedDetailWaitingToPayOtherFragment.class)));

        Accounts.signIn(mOwner);
        RewardOfferedDetailActivity owner = open(RewardOfferedDetailWaitingToPayMineEditFragment.class);
        // Only one drawing was submitted, so it starts with the whole 30.
        assertEquals("30", ((EditText) owner.findViewById(R.id.item_pay_money_input)).getText().toString());
        type(owner, "20");
        click(owner.findViewById(R.id.item_submit));
        // 20 leaves 10 unassigned, and the screen refuses the split.
        Screens.waitForToast("还有未分配的赏金，请完成分配");
        type(owner, "40");
        click(owner.findViewById(R.id.item_submit));
        Screens.waitForToast("赏金分配超过总额，请重新调整.");
        // The progress stays at 2, so neither refused split changed the offer on the server.
        assertEquals(2, api().getOrdersRewardOfferedDetail(mOfferId, auth()).toBlocking().single().response.ordersRewardOffered.progress);

        // shared meanwhile from another screen: the server refuses the second split, and says why
        RewardOfferedDetailActivity other = open(RewardOfferedDetailWaitingToPayMineEditFragment.class);
        // The second screen sends its default 30 and succeeds first.
        click(other.findViewById(R.id.item_submit));
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        Screens.waitForToast("赏金分配成功");
        type(owner, "30");
        click(owner.findViewById(R.id.item_submit));
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        // The first screen then sends a valid 30, which the server turns down because the offer
        // has already been split.
        Screens.waitForToast("悬赏当前不能分配赏金");
        Accounts.signIn(artist);
        // The only artist who submitted got all 3000 cents, once.
        assertEquals(3000, Accounts.balance());
    }

    @Test
    public void anOfferNobodyDrewEndsWithTheMoneyBack() {
        endTheOffer();
        // With no drawings, the ended offer goes straight to the finished state.
        open(RewardOfferedDetailFinishedFragment.class);
        // The owner, still signed in from the before step, has the 3000 cents back.
        assertEquals(3000, Accounts.balance());
    }
}
