/*
 * Tests a tip paid from the app balance on a drawing of the tipper's photo. The tipper is funded
 * with 1200, an oversized custom amount is refused with a toast, and a ¥5 preset tip then moves
 * 500 from the tipper's balance to the artist's, each read while that account is signed in.
 */
package com.milera.huawo.module.spare;

import static com.milera.huawo.Accounts.api;
import static com.milera.huawo.Accounts.auth;
import static com.milera.huawo.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.TokenResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** A tip (打赏) on a drawing of one's photo. */
@RunWith(RobolectricTestRunner.class)
public class SpareActivityTest {

    @Test
    public void tipFromTheBalanceReachesTheArtist() {
        TokenResponse me = Accounts.create();
        // Balances count in fen, so 1200 is ¥12.00. After the ¥5.00 tip the tipper must have 700
        // and the artist 500.
        StandInServer.deposit(me.user.id, 1200);
        TokenResponse artist = Accounts.create();
        // The artist makes the drawing from a photo belonging to the tipper, so the tip goes from
        // the photo's owner to the drawing's artist.
        int drawingId = Accounts.drawing(artist, Accounts.photo(me));

        Accounts.signIn(me);
        // The screen is started with the drawing exactly as the API returns it, fetched while
        // signed in as the tipper.
        Drawing drawing = api().drawingDetail(drawingId, auth()).toBlocking().single().response.drawing;
        SpareActivity activity = Screens.start(SpareActivity.class, SpareActivity.startIntent(RuntimeEnvironment.getApplication(), drawing));
        // an amount too large to count in fen is refused, not sent wrapped around
        click(activity.findViewById(R.id.money_other));
        Screens.waitUntil("the amount input", () -> ShadowDialog.getLatestDialog() != null);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.input)).setText("30000000");
        click(input.findViewById(R.id.submit));
        Screens.waitForToast("请输入有效的金额");
        // The refused amount leaves the input dialog open, so it is closed before the preset
        // amount is tried.
        input.dismiss();

        click(activity.findViewById(R.id.money_5));
        assertTrue(Screens.payPanel(activity).contains("-￥5.00"));
        click(activity.findViewById(R.id.item_pay_submit));
        // Waiting for the screen to finish makes sure the payment is done before any balance is
        // read.
        Screens.waitUntilFinished(activity);
        assertEquals(700, Accounts.balance());
        // Accounts.balance() reads the signed-in account, so signing in as the artist switches
        // which balance is checked.
        Accounts.signIn(artist);
        assertEquals(500, Accounts.balance());
    }
}
