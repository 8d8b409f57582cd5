package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.Store.Drawing;
import standin.server.Store.Photo;
import standin.server.Store.User;
import standin.server.Store.Yuehua;

import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.page;

/**
 * Stand-in server routes of the older client (cn.com.milera.huawo.internet), over the same Store
 * and in the same envelope as ApiRoutes. Its paths on api.hw.milera.com.cn that the program's API
 * lacks are answered here; on the older client's own hosts this file answers its paths and hands
 * every other one to ApiRoutes, with each list's next page as a path (the older client adds its
 * host to it). The older client sends JSON bodies; its booked drawings wait for the artist to
 * accept them once paid.
 */
final class LegacyRoutes implements StandInServer.Routes {

    static final String[] HOSTS = {"api.sketchapp.example", "api.sketchservice.example", "api.service.example"};

    private final ApiRoutes mApi = new ApiRoutes();
    private int mRequestId;

    @Override
    public Reply refusal(int status, String message) {
        return mApi.refusal(status, message);
    }

    private JsonObject ok(Object response) {
        return obj("meta", obj("code", 200, "requestId", "legacy" + ++mRequestId), "response", response);
    }

    @Override
    public Object answer(Req r) {
        Object answer = answerOwn(r);
        if (answer != null || "api.hw.milera.com.cn".equals(r.host)) {
            return answer;
        }
        answer = mApi.answer(r);
        return answer instanceof JsonObject ? relative((JsonObject) answer) : answer;
    }

    /** The reply with its list's next page as a path. */
    private static JsonObject relative(JsonObject reply) {
        JsonElement response = reply.get("response");
        if (response != null && response.isJsonObject() && response.getAsJsonObject().has("next")) {
            String next = response.getAsJsonObject().get("next").getAsString();
            response.getAsJsonObject().addProperty("next", next.substring(next.indexOf('/', "http://".length())));
        }
        return reply;
    }

    private Object answerOwn(Req r) {
        Store s = r.s;
        switch (r.route) {
            // ---- sign-up and passwords
            case "POST /auth/get-code":
                s.sendSmsCode(r.param("cell"));
                // the result is itself JSON, in a string
                return ok(obj("result", "{\"result\":true}"));
            case "POST /auth/get-certified":
                s.checkSmsCode(r.param("cell"), r.param("code"), false);
                return ok(obj("message", "验证成功"));
            case "POST /user/create": {
                String cell = r.param("cell");
                s.checkSmsCode(cell, r.param("sms_code"), true);
                if (s.userByCell(cell) != null) {
                    throw Store.refused("手机号已注册");
                }
                User u = s.newUser(cell, "画友" + cell.substring(cell.length() - 4));
                setPassword(s, u, r.param("password"));
                return ok(obj("user", ApiRoutes.user(r, u)));
            }
            case "POST /auth/new-password": {
                s.checkSmsCode(r.param("cell"), r.param("sms_code"), true);
                User u = s.userByCell(r.param("cell"));
                if (u == null) {
                    throw Store.notFound("用户不存在");
                }
                setPassword(s, u, r.param("new_password"));
                return ok(obj("user", ApiRoutes.user(r, u)));
            }
            case "POST /users/{}/password": {
                User me = self(r);
                if (!String.valueOf(r.param("old_password")).equals(s.passwordOf(me))) {
                    throw Store.refused("原密码错误");
                }
                setPassword(s, me, r.param("new_password"));
                return ok(obj("user", ApiRoutes.user(r, me)));
            }

            // ---- users
            case "GET /setting/onOrderswitch":
            case "GET /setting/offOrderswitch": {
                User me = r.me();
                me.orderSwitch = r.route.endsWith("onOrderswitch");
                me.updatedAt = s.now();
                return ok(obj("user", ApiRoutes.user(r, me)));
            }
            case "POST /users/import-contact": {
                User me = r.me();
                Set<String> phones = new HashSet<>();
                JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
                if (body.has("contacts")) {
                    for (JsonElement contact : body.getAsJsonArray("contacts")) {
                        if (contact.getAsJsonObject().has("phones")) {
                            for (JsonElement phone : contact.getAsJsonObject().getAsJsonArray("phones")) {
                                phones.add(phone.getAsString().replaceAll("[^0-9]", ""));
                            }
                        }
                    }
                }
                List<Object> results = new ArrayList<>();
                for (User u : s.users) {
                    if (u.id != me.id && u.cell != null && phones.contains(u.cell)) {
                        results.add(ApiRoutes.user(r, u));
                    }
                }
                return ok(obj("results", results));
            }

            // ---- photos and drawings
            case "GET /index/getdrawings": {
                List<Drawing> list = new ArrayList<>();
                for (int i = s.drawings.size() - 1; i >= 0; i--) {
                    if (!s.drawings.get(i).deleted) {
                        list.add(s.drawings.get(i));
                    }
                }
                if ("rank".equals(r.param("order"))) {
                    list.sort((a, b) -> b.rank - a.rank);
                }
                return relative(ok(page(r, list, d -> ApiRoutes.drawing(r, d))));
            }
            case "GET /users/{}/getPhotos": {
                User u = s.user(r.id(0));
                List<Photo> list = new ArrayList<>();
                for (int i = s.photos.size() - 1; i >= 0; i--) {
                    if (!s.photos.get(i).deleted && s.photos.get(i).userId == u.id) {
                        list.add(s.photos.get(i));
                    }
                }
                return relative(ok(page(r, list, p -> ApiRoutes.photo(r, p))));
            }
            case "POST /photos/{}/drawings/uploadAndComment": {
                User me = r.me();
                Photo p = s.photo(r.id(0));
                String url = s.putImage("drawings", me.id, r.files.get("file"), "jpg");
                int orderId = r.intParam("orderId", 0);
                Drawing d = s.addDrawing(me, p, url, r.intParam("orderType", 0), orderId);
                Yuehua o = d.busType == Store.ORDER_YUEHUA ? Store.find(s.yuehuas, orderId) : null;
                if (o != null && o.legacy) {
                    o.status = Store.YUEHUA_DONE;
                }
                if (r.param("content") != null && !r.param("content").trim().isEmpty()) {
                    s.addComment(me, d, r.param("content"), -1);
                }
                return ok(obj("drawing", ApiRoutes.drawing(r, d)));
            }

            // ---- booked drawings
            case "POST /order/placeOrder": {
                double cents = Double.parseDouble(String.valueOf(r.param("amount")));
                Yuehua o = s.placeYuehua(r.me(), s.user(r.intParam("artistId", 0)), s.photo(r.intParam("photoId", 0)), (int) cents);
                o.legacy = true;
                return ok(obj("order", order(o)));
            }
            case "POST /order/acceptOrder": {
                Yuehua o = artistOrder(r);
                if (o.status != Store.YUEHUA_NEW) {
                    throw Store.refused("订单当前不能接单");
                }
                o.status = Store.YUEHUA_ING;
                o.updatedAt = s.now();
                s.orderNote(o.fromId, o, s.user(o.artistId).username + " 接受了你的约画");
                return ok(obj("order", order(o)));
            }
            case "POST /order/refuseOrder": {
                Yuehua o = artistOrder(r);
                if (o.status != Store.YUEHUA_NEW && o.status != Store.YUEHUA_ING) {
                    throw Store.refused("订单已结束");
                }
                // ended like an expired order: the payer gets the money back
                o.status = Store.YUEHUA_EXPIRED;
                o.updatedAt = s.now();
                s.credit(s.user(o.fromId), o.amount, false);
                s.orderNote(o.fromId, o, s.user(o.artistId).username + " 放弃了你的约画，金额已退回余额");
                return ok(obj("order", order(o)));
            }

            // ---- money
            case "POST /users/getMyCash":
                s.withdraw(r.me(), r.intParam("amount", 0), r.param("payee"), r.param("payeeAccount"));
                return ok(obj("message", "提现申请提交成功"));
            case "PUT /users/updateAccount": {
                User me = r.me();
                s.putCashAccount(me, r.intParam("type", 1), r.param("payee"), r.param("payee_Account"));
                List<Object> accounts = new ArrayList<>();
                for (Store.CashAccount a : s.cashAccountsOf(me)) {
                    accounts.add(ApiRoutes.cashAccount(a));
                }
                return ok(obj("accounts", accounts));
            }
            default:
                return null;
        }
    }

    /** The signed-in user, who must be the one the path names. */
    private static User self(Req r) {
        User me = r.me();
        if (me.id != r.id(0)) {
            throw Store.forbidden();
        }
        return me;
    }

    /** The booked drawing named by the body, which must be the signed-in artist's. */
    private static Yuehua artistOrder(Req r) {
        Yuehua o = Store.find(r.s.yuehuas, r.intParam("orderId", 0));
        if (o == null) {
            throw Store.notFound("约画订单不存在");
        }
        if (o.artistId != r.me().id) {
            throw Store.forbidden();
        }
        return o;
    }

    /** The password of the user, and of its account-service account when it has one. */
    private static void setPassword(Store s, User u, String password) {
        u.password = password;
        Store.Account a = Store.find(s.accounts, u.accountId);
        if (a != null) {
            a.password = password;
        }
    }

    private static JsonObject order(Yuehua o) {
        return obj("id", o.id, "amount", o.amount, "photoId", o.photoId, "artistId", o.artistId, "fromId", o.fromId,
                "status", o.status, "orderNo", o.orderNo);
    }
}
