package com.milera.huawo;

import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.api.entity.UpdateUserInfo;
import com.milera.huawo.ext.api.entity.User;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.server.StandInServer;

/**
 * Users of the stand-in server and what they put on it, through the program's own API calls. The server is
 * shared by every test of the run: each test makes its own users and reads back only what they made.
 */
public final class Accounts {

    /** The images of the photos and of the drawings put on the server: 60 by 80, blue and red. */
    private static final byte[] PHOTO_JPEG = jpeg(Color.BLUE);
    private static final byte[] DRAWING_JPEG = jpeg(Color.RED);

    private static int sNext = (int) (System.nanoTime() % 1000000);

    private Accounts() {
    }

    public static DefaultApiService api() {
        return ApiServiceManager.getInstance().getDefaultApiService();
    }

    /** The signed-in user's authorization. */
    public static String auth() {
        return SessionManager.getInstance().getAuth();
    }

    public static String auth(TokenResponse account) {
        return "bearer " + account.token;
    }

    /** A phone number that no other user of this run has; its last four digits, the default name's, too. */
    public static synchronized String newPhone() {
        return String.format(Locale.US, "15%09d", ++sNext);
    }

    /** A new user (signed up by SMS code), not signed in. */
    public static TokenResponse create() {
        String phone = newPhone();
        api().getAuthSmscode(phone).toBlocking().single();
        return api().signInWithSmscode(StandInServer.smsCode(phone), phone, "androidApp").toBlocking().single().response;
    }

    /** Signs out whoever is signed in, then signs the account in, as the sign-in screens end. */
    public static User signIn(TokenResponse account) {
        SessionManager.getInstance().signOut();
        SessionManager.getInstance().signIn(account.token, account.user);
        return account.user;
    }

    /** A new user, signed in. */
    public static User signInNew() {
        return signIn(create());
    }

    /** The user as the server shows it now. */
    public static User fromServer(int userId) {
        return api().getUserInfo(userId, auth()).toBlocking().single().response.user;
    }

    /** The signed-in user's available balance in cents, as the server keeps it. */
    public static int balance() {
        return api().getBalance(auth()).toBlocking().single().response.balance.balanceAvailable;
    }

    /** Stores the account's user fields on the server, as the profile editor does. */
    public static void update(TokenResponse account) {
        api().updateUserInfo(account.user.id, UpdateUserInfo.create(account.user), auth(account)).toBlocking().single();
    }

    /** Turns the account's orders on at the price (cents), as the profile's switch does. */
    public static void openOrders(TokenResponse account, int price) {
        account.user.orderSwitch = true;
        account.user.price = price;
        update(account);
    }

    /** A photo of the account; openLevel 0 for a published photo, 1 for a booking's, 2 for a reward offer's. */
    public static int photo(TokenResponse account, int openLevel) {
        return api().uploadPhoto(part("image/jpeg", PHOTO_JPEG), part("text/plain", String.valueOf(openLevel)), auth(account))
                .toBlocking().single().response.photo.id;
    }

    public static int photo(TokenResponse account) {
        return photo(account, 0);
    }

    /** A drawing of the account on the photo, for an order of the type (0 none, 1 booking, 2 reward offer). */
    public static int drawing(TokenResponse account, int photoId, int orderType, int orderId) {
        return api().uploadDrawing(photoId, part("text/plain", String.valueOf(orderType)), part("text/plain", String.valueOf(orderId)),
                part("image/jpeg", DRAWING_JPEG), auth(account)).toBlocking().single().response.drawing.id;
    }

    public static int drawing(TokenResponse account, int photoId) {
        return drawing(account, photoId, 0, 0);
    }

    /** Comments on a drawing, replying to a user when to > 0. */
    public static void comment(TokenResponse account, int drawingId, String content, int to) {
        api().publishDrawingComment(drawingId, content, to, auth(account)).toBlocking().single();
    }

    public static void follow(TokenResponse account, int userId) {
        api().followUser(userId, auth(account)).toBlocking().single();
    }

    /** A reward offer of money (cents) for 24 h on a new photo of the account, paid from its balance; its id. */
    public static int offer(TokenResponse account, int money) {
        int id = api().getRewardOfferedOrder(24, money, photo(account, 2), auth(account)).toBlocking().single()
                .response.ordersRewardOffered.id;
        StandInServer.deposit(account.user.id, money);
        api().confirmPay(0, 0, money, 0, 0, 2, id, money, auth(account)).toBlocking().single();
        return id;
    }

    /** A booked drawing (约画) of the artist on a new photo of the customer, paid from the balance; its order id. */
    public static int book(TokenResponse customer, User artist) {
        int price = artist.price;
        int orderId = api().getYuehuaOrder(artist.id, price / 100, photo(customer, 1), auth(customer)).toBlocking().single()
                .response.order.id;
        StandInServer.deposit(customer.user.id, price);
        api().confirmPay(0, 0, price, 0, 0, 1, orderId, price, auth(customer)).toBlocking().single();
        return orderId;
    }

    private static RequestBody part(String type, String content) {
        return RequestBody.create(MediaType.parse(type), content);
    }

    private static RequestBody part(String type, byte[] content) {
        return RequestBody.create(MediaType.parse(type), content);
    }

    private static byte[] jpeg(Color color) {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 60, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }
}
