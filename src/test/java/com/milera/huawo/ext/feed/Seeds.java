package com.milera.huawo.ext.feed;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.SimpleGson;
import com.milera.huawo.ext.api.entity.User;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.server.StandInServer;

/** What other users put on the stand-in server, through its own HTTP paths, for the feed tests. */
public final class Seeds {

    private static final String API = "http://api.hw.milera.com.cn";
    private static final AtomicInteger sCount = new AtomicInteger();
    private static final OkHttpClient sClient = new OkHttpClient();

    /** A user of the server: bearer token, id, name. */
    public static final class Account {
        public final String token;
        public final int id;
        public final String name;
        final JsonObject json;

        Account(String token, JsonObject user) {
            this.token = token;
            this.id = user.get("id").getAsInt();
            this.name = user.get("username").getAsString();
            this.json = user;
        }

        /** Signs this user in on the app, as the sign-in screens do. */
        public void signIn() {
            SessionManager.getInstance().signIn(token, SimpleGson.getSimpleGson().fromJson(json, User.class));
        }
    }

    private Seeds() {
    }

    /** A new account with a unique name starting with the prefix. */
    public static Account user(String prefix) {
        String cell = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        call("POST", "/auth/get-code", null, new FormBody.Builder().add("cell", cell).build());
        JsonObject r = call("POST", "/user/loginWithCode", null, new FormBody.Builder().add("cell", cell)
                .add("code", StandInServer.smsCode(cell)).add("clientId", "androidApp").build());
        String token = r.get("token").getAsString();
        int id = r.getAsJsonObject("user").get("id").getAsInt();
        String name = prefix + sCount.incrementAndGet() + "_" + (System.nanoTime() % 100000);
        JsonObject user = call("PUT", "/user/" + id, token, RequestBody.create(MediaType.parse("application/json"),
                "{\"user\":{\"username\":\"" + name + "\"}}")).getAsJsonObject("user");
        return new Account(token, user);
    }

    /** Uploads a photo; returns its id. */
    public static int photo(Account a) {
        return call("POST", "/photos/upload", a.token, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("openLevel", "0")
                .addFormDataPart("file", "hw_photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), image(Color.BLUE)))
                .build()).getAsJsonObject("photo").get("id").getAsInt();
    }

    /** Draws on a photo; returns the drawing's id. */
    public static int drawing(Account a, int photoId) {
        return call("POST", "/photos/" + photoId + "/drawings/upload", a.token, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("orderType", "0").addFormDataPart("orderId", "0")
                .addFormDataPart("file", "hw_drawing.jpg", RequestBody.create(MediaType.parse("image/jpeg"), image(Color.RED)))
                .build()).getAsJsonObject("drawing").get("id").getAsInt();
    }

    /** Comments on a drawing, replying to a user when to > 0. */
    public static void comment(Account a, int drawingId, String content, int to) {
        call("POST", "/drawings/" + drawingId + "/comments", a.token,
                new FormBody.Builder().add("content", content).add("to", String.valueOf(to)).build());
    }

    /** A paid reward offer (money in fen, 24 h) on a new photo of the user; returns its id. */
    public static int offer(Account a, int money) {
        int id = call("POST", "/order/rewardOffered/placeOrder", a.token, new FormBody.Builder().add("duration", "24")
                .add("money", String.valueOf(money)).add("photoId", String.valueOf(photo(a))).build())
                .getAsJsonObject("ordersRewardOffered").get("id").getAsInt();
        StandInServer.deposit(a.id, money);
        call("POST", "/pay/confirmPay", a.token, new FormBody.Builder().add("couponId", "0").add("couponPayMoney", "0")
                .add("balancePayMoney", String.valueOf(money)).add("thirdWay", "0").add("thirdPayMoney", "0")
                .add("orderType", "2").add("orderId", String.valueOf(id)).add("orderMoney", String.valueOf(money)).build());
        return id;
    }

    public static void follow(Account a, int userId) {
        call("POST", "/user/" + userId + "/follow", a.token, RequestBody.create(null, new byte[0]));
    }

    /** GET of a path of the program's API as the user sees it; returns "response". */
    public static JsonObject get(Account a, String path) {
        return call("GET", path, a == null ? null : a.token, null);
    }

    /** The HTTP status of a GET of a path of the program's API, signed out. */
    public static int status(String path) {
        try (Response response = sClient.newCall(new Request.Builder().url(API + path).build()).execute()) {
            return response.code();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject call(String method, String path, String token, RequestBody body) {
        Request.Builder b = new Request.Builder().url(API + path).method(method, body);
        if (token != null) {
            b.header("Authorization", "bearer " + token);
        }
        try (Response response = sClient.newCall(b.build()).execute()) {
            String text = response.body().string();
            if (response.code() != 200) {
                throw new AssertionError(method + " " + path + ": " + response.code() + " " + text);
            }
            return new JsonParser().parse(text).getAsJsonObject().getAsJsonObject("response");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] image(Color color) {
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
