package com.milera.huawo.module.spare;

import static com.milera.huawo.Accounts.click;
import static com.milera.huawo.MoneyTests.api;
import static com.milera.huawo.MoneyTests.auth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.milera.huawo.R;

import com.milera.huawo.MoneyTests;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** A tip (打赏) on a drawing of one's photo. */
@RunWith(RobolectricTestRunner.class)
public class SpareActivityTest {

    @Test
    public void tipFromTheBalanceReachesTheArtist() {
        StandInServer.reset();
        User me = MoneyTests.newUser();
        StandInServer.deposit(me.id, 1200);
        int photoId = MoneyTests.uploadPhoto(0);
        User artist = MoneyTests.newUser();
        int drawingId = api().uploadDrawing(photoId, MoneyTests.part("text/plain", "0"), MoneyTests.part("text/plain", "0"),
                MoneyTests.part("image/jpeg", "drawing"), auth()).toBlocking().single().response.drawing.id;

        MoneyTests.signIn(me);
        Drawing drawing = api().drawingDetail(drawingId, auth()).toBlocking().single().response.drawing;
        final SpareActivity activity = Screens.start(SpareActivity.class, SpareActivity.startIntent(RuntimeEnvironment.getApplication(), drawing));
        click(activity.findViewById(R.id.money_5));
        assertTrue(MoneyTests.payPanel(activity).contains("-￥5.00"));
        click(activity.findViewById(R.id.item_pay_submit));
        Screens.waitUntil("the screen closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(700, MoneyTests.balance());
        MoneyTests.signIn(artist);
        assertEquals(500, MoneyTests.balance());
    }
}
