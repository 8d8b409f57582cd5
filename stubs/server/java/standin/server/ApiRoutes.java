package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.StandInServer.Refused;
import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.Store.Accept;
import standin.server.Store.Comment;
import standin.server.Store.Drawing;
import standin.server.Store.Notice;
import standin.server.Store.Offer;
import standin.server.Store.OrderNote;
import standin.server.Store.Photo;
import standin.server.Store.Spare;
import standin.server.Store.User;
import standin.server.Store.Yuehua;

import static standin.server.StandInServer.date;
import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.page;

/**
 * Stand-in server routes of the program's API (com.milera.huawo.ext.api.DefaultApiService) on
 * api.hw.milera.com.cn. Replies are {"meta":{"code":200},"response":{...}}; JSON names are the
 * field names of ext/api/entity. A refusal is an HTTP error whose body carries response.err.message
 * and response.message, as ToastUtil reads them.
 */
final class ApiRoutes implements StandInServer.Routes {

    private int mRequestId;

    @Override
    public Reply refusal(int status, String message) {
        return Reply.json(status, obj("meta", obj("code", status), "response", obj("err", obj("message", message), "message", message)));
    }

    private JsonObject ok(Object response) {
        return obj("meta", obj("code", 200, "requestId", String.valueOf(++mRequestId)), "response", response);
    }

    private JsonObject message(String message) {
        return ok(obj("message", message));
    }

    @Override
    public Object answer(final Req r) {
        final Store s = r.s;
        switch (r.route) {
            // ---- sign-in
            case "POST /auth/get-code":
                s.sendSmsCode(r.param("cell"));
                return message("验证码已发送");
            case "POST /user/login": {
                User u = s.userByCell(r.param("cell"));
                Store.Account a = s.accountByName(r.param("cell"));
                if (u == null && a != null && a.phone != null && a.phone.equals(r.param("cell"))) {
                    // an account of the account service signs in by its phone before its first passport sign-in too
                    u = s.userOfAccount(a);
                }
                if (u == null || r.param("password") == null || !r.param("password").equals(s.passwordOf(u))) {
                    throw new Refused(400, "手机号或密码错误");
                }
                return tokenResponse(r, u);
            }
            case "POST /user/loginWithCode": {
                String cell = r.param("cell");
                s.checkSmsCode(cell, r.param("code"), true);
                User u = s.userByCell(cell);
                return tokenResponse(r, u != null ? u : s.newUser(cell, "画友" + cell.substring(cell.length() - 4)));
            }
            case "POST /user/appAutoLogin":
                return tokenResponse(r, s.userOfAccount(s.accountByToken(r.param("token"))));
            case "POST /user/appGetBindCode":
                s.accountByToken(r.param("token"));
                if (s.userByCell(r.param("cell")) != null && s.userByCell(r.param("cell")).accountId != 0) {
                    throw new Refused(400, "该手机号已绑定其他帐号");
                }
                s.sendSmsCode(r.param("cell"));
                return message("验证码已发送");
            case "POST /user/appBindWithCode": {
                Store.Account a = s.accountByToken(r.param("token"));
                s.checkSmsCode(r.param("cell"), r.param("code"), true);
                a.phone = r.param("cell");
                return tokenResponse(r, s.userOfAccount(a));
            }
            case "POST /user/createEm":
                return ok(obj("user", user(r, r.me())));

            // ---- users
            case "GET /users/{}":
                return ok(obj("user", user(r, s.user(r.id(0)))));
            case "PUT /user/{}":
                return ok(obj("user", user(r, updateUser(r))));
            case "POST /user/avatar/upload": {
                User me = r.me();
                me.avatar = s.putImage("avatars", me.id, r.files.get("file"), "jpg");
                me.updatedAt = s.now();
                return ok(obj("user", user(r, me)));
            }
            case "GET /users/getusers": {
                List<User> list = new ArrayList<>();
                User viewer = r.viewer();
                for (User u : s.users) {
                    if (viewer == null || u.id != viewer.id) {
                        list.add(u);
                    }
                }
                list.sort((a, b) -> s.followList(b, 1).size() != s.followList(a, 1).size()
                        ? s.followList(b, 1).size() - s.followList(a, 1).size() : s.likedCount(b) - s.likedCount(a));
                return ok(page(r, list, u -> user(r, u)));
            }
            case "GET /users/search": {
                String key = r.param("username") == null ? "" : r.param("username").trim().toLowerCase(Locale.ROOT);
                List<User> list = new ArrayList<>();
                for (User u : s.users) {
                    if (!key.isEmpty() && u.username != null && u.username.toLowerCase(Locale.ROOT).contains(key)) {
                        list.add(u);
                    }
                }
                return ok(page(r, list, u -> user(r, u)));
            }
            case "GET /users/{}/following":
                return ok(page(r, s.followList(s.user(r.id(0)), 0), u -> user(r, u)));
            case "GET /users/{}/followers":
                return ok(page(r, s.followList(s.user(r.id(0)), 1), u -> user(r, u)));
            case "POST /user/{}/follow":
                s.follow(r.me(), s.user(r.id(0)));
                return message("关注成功");
            case "POST /user/{}/unfollow":
                s.unfollow(r.me(), s.user(r.id(0)));
                return message("已取消关注");
            case "GET /users/{}/getBadge":
                return ok(obj("badge", s.unreadNotices(self(r))));
            case "GET /users/{}/notifications": {
                User me = self(r);
                List<Notice> list = new ArrayList<>();
                for (Notice n : s.notices) {
                    if (n.userId == me.id) {
                        list.add(0, n);
                    }
                }
                JsonObject page = page(r, list, n -> notice(r, n));
                for (Notice n : list) {
                    n.read = true;
                }
                return ok(page);
            }
            case "POST /opinions/create": {
                User me = r.me();
                if (r.param("content") == null || r.param("content").trim().isEmpty()) {
                    throw new Refused(400, "反馈内容不能为空");
                }
                Store.Feedback f = new Store.Feedback();
                f.userId = me.id;
                f.title = r.param("title");
                f.content = r.param("content");
                s.add(s.feedbacks, f);
                return message("感谢你的反馈");
            }

            // ---- feeds
            case "GET /index/digest": {
                List<Drawing> list = visibleDrawings(s, 0);
                list.sort((a, b) -> b.rank - a.rank);
                return ok(page(r, list, d -> drawing(r, d)));
            }
            case "GET /index/recommend": {
                User viewer = r.viewer();
                List<Drawing> list = new ArrayList<>();
                for (Drawing d : visibleDrawings(s, 0)) {
                    if (viewer != null && s.follows(viewer.id, d.userId)) {
                        list.add(d);
                    }
                }
                return ok(page(r, list, d -> drawing(r, d)));
            }
            case "GET /index/getPhotosHasNoDrawings":
            case "GET /index/getphotos": {
                boolean noDrawings = r.route.endsWith("HasNoDrawings");
                List<Photo> list = new ArrayList<>();
                for (int i = s.photos.size() - 1; i >= 0; i--) {
                    Photo p = s.photos.get(i);
                    if (!p.deleted && p.busType == 0 && (!noDrawings || s.drawingsOf(p).isEmpty())) {
                        list.add(p);
                    }
                }
                return ok(page(r, list, p -> photoAsDrawing(r, p)));
            }
            case "GET /users/{}/photos": {
                User u = s.user(r.id(0));
                List<Photo> list = new ArrayList<>();
                for (int i = s.photos.size() - 1; i >= 0; i--) {
                    if (!s.photos.get(i).deleted && s.photos.get(i).userId == u.id) {
                        list.add(s.photos.get(i));
                    }
                }
                return ok(page(r, list, p -> photoAsDrawing(r, p)));
            }
            case "GET /users/{}/drawings":
                return ok(page(r, visibleDrawings(s, s.user(r.id(0)).id), d -> drawing(r, d)));
            case "GET /users/{}/likes":
                return ok(page(r, s.likedBy(s.user(r.id(0))), d -> drawing(r, d)));

            // ---- photos and drawings
            case "POST /photos/upload": {
                User me = r.me();
                Photo p = s.addPhoto(me, s.putImage("photos", me.id, r.files.get("file"), "jpg"), r.intParam("openLevel", 0));
                return ok(obj("photo", photo(r, p)));
            }
            case "POST /photos/{}/drawings/upload": {
                User me = r.me();
                Photo p = s.photo(r.id(0));
                String url = s.putImage("drawings", me.id, r.files.get("file"), "jpg");
                Drawing d = s.addDrawing(me, p, url, r.intParam("orderType", 0), r.intParam("orderId", 0));
                return ok(obj("drawing", drawing(r, d)));
            }
            case "POST /photos/{}/drawings/uploadTransparency": {
                User me = r.me();
                Drawing d = s.drawing(r.intParam("drawingId", 0));
                if (d.userId != me.id || d.photoId != r.id(0)) {
                    throw Store.forbidden();
                }
                d.transparentUrl = s.putImage("drawings", me.id, r.files.get("file"), "png");
                d.bgColor = r.param("bg_color");
                return ok(obj("drawing", drawing(r, d)));
            }
            case "DELETE /photos/{}": {
                Photo p = s.photo(r.id(0));
                if (p.userId != r.me().id) {
                    throw Store.forbidden();
                }
                p.deleted = true;
                return message("照片已删除");
            }
            case "DELETE /drawings/{}": {
                Drawing d = s.drawing(r.id(0));
                if (d.userId != r.me().id) {
                    throw Store.forbidden();
                }
                d.deleted = true;
                return message("画像已删除");
            }
            case "POST /photos/{}/report":
                s.report(r.me(), "photo", s.photo(r.id(0)).id);
                return message("举报成功");
            case "POST /drawings/{}/report":
                s.report(r.me(), "drawing", s.drawing(r.id(0)).id);
                return message("举报成功");
            case "GET /drawings/{}":
                return ok(obj("drawing", drawing(r, s.drawing(r.id(0)))));
            case "POST /drawings/{}/like":
                s.like(r.me(), s.drawing(r.id(0)));
                return message("ok");
            case "POST /drawings/{}/unlike":
                s.unlike(r.me(), s.drawing(r.id(0)));
                return message("ok");
            case "GET /drawings/{}/comments":
                return ok(page(r, s.commentsOf(s.drawing(r.id(0))), c -> comment(r, c)));
            case "POST /drawings/{}/comments": {
                Comment c = s.addComment(r.me(), s.drawing(r.id(0)), r.param("content"), r.intParam("to", -1));
                return ok(obj("comment", comment(r, c)));
            }
            case "POST /working/appSave":
                s.saveWorking(r.me(), s.drawing(r.intParam("drawingId", 0)), r.intParam("orderType", 0),
                        r.intParam("orderId", 0), r.param("drawData"));
                return message("保存成功");
            case "GET /working/{}/appHuiFang": {
                Store.Working w = Store.find(s.workings, r.id(0));
                if (w == null) {
                    throw Store.notFound("回放不存在");
                }
                return ok(obj("drawData", w.drawData));
            }

            // ---- notices of booked drawings, and their lists
            case "GET /users/{}/getOrderNotificationGroup": {
                User me = self(r);
                int unread = 0;
                for (OrderNote n : s.orderNotes) {
                    unread += n.userId == me.id && !n.read ? 1 : 0;
                }
                int ordering = 0;
                for (Yuehua o : s.yuehuas) {
                    ordering += o.status == Store.YUEHUA_ING && (o.fromId == me.id || o.artistId == me.id) ? 1 : 0;
                }
                return ok(obj("unreadNum", unread, "orderingNum", ordering));
            }
            case "GET /users/{}/getOrderNotification": {
                User me = self(r);
                List<OrderNote> list = new ArrayList<>();
                for (OrderNote n : s.orderNotes) {
                    if (n.userId == me.id) {
                        list.add(0, n);
                    }
                }
                JsonObject page = page(r, list, n -> orderNotice(r, Store.find(s.yuehuas, n.orderId), n));
                for (OrderNote n : list) {
                    n.read = true;
                }
                return ok(page);
            }
            case "GET /users/{}/getOrdersAll":
            case "GET /users/{}/getOrdersAccepted":
            case "GET /users/{}/getOrdersFinished":
            case "GET /users/{}/getOrdersExpired": {
                User me = self(r);
                boolean sent = r.intParam("role", 1) == 1;
                int status = r.route.endsWith("Accepted") ? Store.YUEHUA_ING : r.route.endsWith("Finished")
                        ? Store.YUEHUA_FINISHED : r.route.endsWith("Expired") ? Store.YUEHUA_EXPIRED : 0;
                List<Yuehua> list = new ArrayList<>();
                for (Yuehua o : s.yuehuas) {
                    if ((sent ? o.fromId : o.artistId) == me.id && o.status != Store.YUEHUA_UNPAID
                            && (status == 0 || o.status == status)) {
                        list.add(0, o);
                    }
                }
                return ok(page(r, list, o -> orderNotice(r, o, null)));
            }

            // ---- orders
            case "POST /order/placeOrder": {
                Yuehua o = s.placeYuehua(r.me(), s.user(r.intParam("artistId", 0)), s.photo(r.intParam("photoId", 0)),
                        r.intParam("amount", 0) * 100);
                return ok(obj("order", obj("id", o.id, "amount", o.amount, "photoId", o.photoId, "drawingId", o.drawingId,
                        "orderNo", o.orderNo, "fromId", o.fromId, "artistId", o.artistId, "status", o.status, "flag", 1,
                        "expire", date(o.expire), "payAt", date(o.payAt), "createdAt", date(o.createdAt), "updatedAt", date(o.updatedAt))));
            }
            case "POST /order/reward/placeOrder": {
                Spare o = s.placeSpare(r.me(), s.drawing(r.intParam("drawingId", 0)), r.intParam("money", 0));
                return ok(obj("ordersReward", obj("id", o.id, "money", o.money, "DrawingId", o.drawingId, "PhotoId", o.photoId,
                        "userFrom", o.fromId, "userTo", o.toId, "progress", o.progress, "exStatus", 0, "flag", true,
                        "createdAt", date(o.createdAt), "updatedAt", date(o.updatedAt))));
            }
            case "POST /order/rewardOffered/placeOrder": {
                Offer o = s.placeOffer(r.me(), s.photo(r.intParam("photoId", 0)), r.intParam("money", 0), r.intParam("duration", 0));
                return ok(obj("ordersRewardOffered", offer(r, o)));
            }
            case "GET /order/rewardOffered/getOrder":
                return ok(obj("ordersRewardOffered", offer(r, s.offer(r.intParam("id", 0)))));
            case "POST /order/rewardAccepted/placeOrder": {
                Accept a = s.accept(r.me(), s.offer(r.intParam("RewardOfferedId", 0)));
                return ok(obj("ordersRewardAccepted", accept(r, a)));
            }
            case "POST /order/rewardOffered/allocateOrder": {
                JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
                Map<Integer, Integer> shares = new LinkedHashMap<>();
                if (body.has("ordersRewardAcceptedList")) {
                    for (JsonElement e : body.getAsJsonArray("ordersRewardAcceptedList")) {
                        shares.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("money").getAsInt());
                    }
                }
                s.allocate(r.me(), s.offer(r.intParam("ordersRewardOfferedId", 0)), shares);
                return message("赏金已分配");
            }
            case "GET /order/rewardOffered/orders":
            case "GET /order/rewardOffered/myOrders":
            case "GET /order/rewardOffered/myAcceptedOrders": {
                User me = r.route.endsWith("/orders") ? null : r.me();
                List<Offer> list = new ArrayList<>();
                for (Offer o : s.offers) {
                    boolean mine = me == null || (r.route.endsWith("myOrders") ? o.userId == me.id : accepted(s, o, me));
                    if (o.progress != Store.OFFER_UNPAID && o.exStatus == 0 && mine) {
                        list.add(0, o);
                    }
                }
                return ok(page(r, list, o -> offer(r, o)));
            }

            // ---- money
            case "GET /pay/myBalance":
                return ok(obj("balance", balance(r.me()), "limit", Store.MIN_CASH));
            case "GET /pay/getPayWayInfo": {
                User me = r.me();
                s.unpaidOrder(me, r.intParam("orderType", 0), r.intParam("orderId", 0));
                return ok(obj("payWayInfo", obj("balance", balance(me), "aliPaySupport", true, "weChatSupport", true,
                        "orderId", r.intParam("orderId", 0), "orderType", r.intParam("orderType", 0))));
            }
            case "POST /pay/confirmPay": {
                int thirdPart = r.intParam("thirdPayMoney", 0);
                int thirdWay = thirdPart > 0 ? r.intParam("thirdWay", 0) : 0;
                if (thirdPart > 0 && thirdWay != 1 && thirdWay != 2) {
                    throw new Refused(400, "支付方式无效");
                }
                int orderType = r.intParam("orderType", 0);
                int orderId = r.intParam("orderId", 0);
                s.confirmPay(r.me(), orderType, orderId, r.intParam("balancePayMoney", 0), thirdPart, r.intParam("orderMoney", 0));
                Object sign = null;
                String tradeNo = orderType + "_" + orderId;
                // The Alipay order string and the WeChat Pay fields carry placeholder app and
                // partner ids and a random sign, so neither payment SDK would verify them, whereas
                // a real payment backend signs them with its merchant key. The amount is written
                // in hundredths with two decimals: thirdPayMoney 1250 gives total_amount=12.50.
                if (thirdWay == 1) {
                    sign = "app_id=YOUR_ALIPAY_APP_ID&out_trade_no=" + tradeNo + "&total_amount="
                            + String.format(Locale.US, "%.2f", thirdPart / 100f) + "&sign=" + s.randomString(32);
                } else if (thirdWay == 2) {
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("partnerId", "YOUR_WEIXIN_PARTNER_ID");
                    map.put("prepayId", "wx" + tradeNo + "_" + s.randomString(8));
                    map.put("package", "Sign=WXPay");
                    map.put("nonceStr", s.randomString(16));
                    map.put("timeStamp", String.valueOf(s.now() / 1000));
                    map.put("sign", s.randomString(32));
                    sign = map;
                }
                return ok(obj("paySignInfo", obj("thirdWay", thirdWay, "sign", sign)));
            }
            case "POST /pay/withdraw":
                s.withdraw(r.me(), r.intParam("amount", 0), r.param("payee"), r.param("payeeAccount"));
                return message("提现申请提交成功");
            case "GET /users/{}/getAccounts": {
                List<Object> list = new ArrayList<>();
                for (Store.CashAccount a : s.cashAccountsOf(self(r))) {
                    list.add(cashAccount(a));
                }
                return ok(obj("accounts", list));
            }
            case "PUT /users/updateAccount":
                return ok(obj("accounts", cashAccount(s.putCashAccount(r.me(), r.intParam("type", 1), r.param("payee"), r.param("payee_Account")))));
            default:
                return null;
        }
    }

    private JsonObject tokenResponse(Req r, User u) {
        return ok(obj("token", r.s.signIn(u), "user", user(r, u, u)));
    }

    /** The signed-in user, who must be the one the path names. */
    private static User self(Req r) {
        User me = r.me();
        if (me.id != r.id(0)) {
            throw Store.forbidden();
        }
        return me;
    }

    private static User updateUser(Req r) {
        User me = self(r);
        JsonObject u = r.json != null && r.json.isJsonObject() && r.json.getAsJsonObject().has("user")
                ? r.json.getAsJsonObject().getAsJsonObject("user") : new JsonObject();
        if (u.has("username") && !u.get("username").getAsString().trim().isEmpty()) {
            me.username = u.get("username").getAsString().trim();
        }
        if (u.has("cell")) {
            String cell = u.get("cell").getAsString();
            if (!cell.equals(me.cell) && r.s.userByCell(cell) != null) {
                throw Store.refused("该手机号已被其他帐号使用");
            }
            me.cell = cell;
        }
        if (u.has("avatar")) {
            me.avatar = u.get("avatar").getAsString();
        }
        if (u.has("location")) {
            me.location = u.get("location").getAsString();
        }
        if (u.has("signature")) {
            me.signature = u.get("signature").getAsString();
        }
        if (u.has("device")) {
            me.device = u.get("device").getAsString();
        }
        if (u.has("gender")) {
            me.gender = u.get("gender").getAsInt();
        }
        if (u.has("price")) {
            me.price = u.get("price").getAsInt();
        }
        if (u.has("orderSwitch")) {
            // the app's Gson writes booleans as the strings "true"/"false"
            me.orderSwitch = "true".equalsIgnoreCase(u.get("orderSwitch").getAsString());
        }
        me.updatedAt = r.s.now();
        return me;
    }

    /** Drawings not deleted, of one user (userId > 0) or of all, latest first. */
    private static List<Drawing> visibleDrawings(Store s, int userId) {
        List<Drawing> list = new ArrayList<>();
        for (Drawing d : s.drawings) {
            if (!d.deleted && (userId <= 0 || d.userId == userId)) {
                list.add(d);
            }
        }
        Collections.reverse(list);
        return list;
    }

    private static boolean accepted(Store s, Offer o, User u) {
        for (Accept a : s.acceptsOf(o)) {
            if (a.userId == u.id) {
                return true;
            }
        }
        return false;
    }

    // ---- views: entities as the program reads them

    static JsonObject user(Req r, User u) {
        return user(r, u, r.viewer());
    }

    /** The user as the viewer (null: no one signed in) sees it. */
    private static JsonObject user(Req r, User u, User viewer) {
        Store s = r.s;
        boolean self = viewer != null && viewer.id == u.id;
        return obj("id", u.id, "username", u.username, "avatar", u.avatar, "cell", self ? u.cell : null,
                "location", u.location, "device", u.device, "gender", u.gender, "signature", u.signature,
                "isArtist", u.isArtist, "orderSwitch", u.orderSwitch, "price", u.price,
                "followersCount", s.followList(u, 1).size(), "followingCount", s.followList(u, 0).size(),
                "likesCount", s.likesCount(u), "likedCount", s.likedCount(u), "badge", self ? s.unreadNotices(u) : 0,
                "following", viewer != null && s.follows(viewer.id, u.id), "follower", viewer != null && s.follows(u.id, viewer.id),
                "emId", u.emId, "emPasswd", u.emPasswd, "flag", true,
                "createdAt", date(u.createdAt), "updatedAt", date(u.updatedAt));
    }

    static JsonObject photo(Req r, Photo p) {
        return obj("id", p.id, "url", p.url, "flag", !p.deleted, "locked", false, "bus_type", p.busType,
                "UserId", p.userId, "User", user(r, r.s.user(p.userId)), "rank", 0, "dCount", r.s.drawingsOf(p).size(),
                "createdAt", date(p.createdAt), "updatedAt", date(p.updatedAt));
    }

    /** A photo in a drawing list: a Drawing without url whose id is the photo's. */
    private static JsonObject photoAsDrawing(Req r, Photo p) {
        return obj("id", p.id, "PhotoId", p.id, "Photo", photo(r, p), "UserId", p.userId, "User", user(r, r.s.user(p.userId)),
                "bus_type", p.busType, "flag", !p.deleted, "createdAt", date(p.createdAt), "updatedAt", date(p.updatedAt));
    }

    static JsonObject drawing(Req r, Drawing d) {
        Store s = r.s;
        User viewer = r.viewer();
        List<Comment> comments = s.commentsOf(d);
        List<Object> last = new ArrayList<>();
        // the latest ones after the first, which the reply holds on its own
        for (Comment c : comments.subList(Math.min(comments.size(), Math.max(1, comments.size() - 3)), comments.size())) {
            last.add(comment(r, c));
        }
        List<Object> likers = new ArrayList<>();
        for (User u : s.likers(d)) {
            likers.add(obj("id", u.id, "username", u.username, "avatar", u.avatar));
        }
        return obj("id", d.id, "url", d.url, "UserId", d.userId, "User", user(r, s.user(d.userId)),
                "PhotoId", d.photoId, "Photo", photo(r, Store.find(s.photos, d.photoId)),
                "Likes", likers, "liked", viewer != null && s.liked(viewer.id, d.id), "likesCount", likers.size(),
                "commentsCount", comments.size(),
                "Comments", comments.isEmpty() ? null : obj("first", comment(r, comments.get(0)), "last", last),
                "rank", d.rank, "bus_type", d.busType, "Working", d.workingId > 0 ? obj("id", d.workingId, "photoId", d.photoId) : null,
                "flag", !d.deleted, "createdAt", date(d.createdAt), "updatedAt", date(d.updatedAt));
    }

    private static JsonObject comment(Req r, Comment c) {
        return obj("id", c.id, "content", c.content, "DrawingId", c.drawingId, "UserId", c.userId, "User", user(r, r.s.user(c.userId)),
                "ToId", c.toId, "To", c.toId > 0 ? user(r, r.s.user(c.toId)) : null, "flag", true,
                "createdAt", date(c.createdAt), "updatedAt", date(c.updatedAt));
    }

    private static JsonObject notice(Req r, Notice n) {
        Store s = r.s;
        Drawing d = Store.find(s.drawings, n.drawingId);
        return obj("id", n.id, "type", n.type, "title", n.title, "read", n.read, "flag", true, "UserId", n.userId,
                "DrawingId", n.drawingId, "Drawing", d != null && !d.deleted ? drawing(r, d) : null,
                "CommentId", n.commentId, "Comment", n.commentId > 0 ? comment(r, Store.find(s.comments, n.commentId)) : null,
                "FromId", n.fromId, "From", n.fromId > 0 ? user(r, s.user(n.fromId)) : null, "orderId", n.orderId,
                "pageObj", n.pageType > 0 ? obj("pageId", n.pageId, "pageType", n.pageType) : null,
                "createdAt", date(n.createdAt), "updatedAt", date(n.updatedAt));
    }

    /** A booked drawing as seen by the signed-in user, with a notice's title when note is given. */
    private static JsonObject orderNotice(Req r, Yuehua o, OrderNote note) {
        Store s = r.s;
        User me = r.viewer();
        boolean sent = me != null && me.id == o.fromId;
        User member = s.user(sent ? o.artistId : o.fromId);
        Photo p = Store.find(s.photos, o.photoId);
        Drawing d = Store.find(s.drawings, o.drawingId);
        String title = note != null ? note.title : sent ? "约 " + member.username + " 画像" : member.username + " 约你画像";
        String desc = o.status == Store.YUEHUA_ING ? "约画中" : o.status == Store.YUEHUA_FINISHED || o.status == Store.YUEHUA_DONE
                ? "已完成" : o.status == Store.YUEHUA_NEW ? "待接单" : "已过期";
        return obj("role", sent ? 1 : 2, "amount", o.amount / 100f, "orderId", o.id, "orderNo", o.orderNo,
                "time", date(note != null ? note.createdAt : o.payAt), "title", title, "desc", desc, "status", o.status,
                "expire", date(o.expire), "Drawing", d != null && !d.deleted ? drawing(r, d) : photoAsDrawing(r, p),
                "Photo", photo(r, p), "Member", user(r, member));
    }

    private static JsonObject offer(Req r, Offer o) {
        Store s = r.s;
        List<Object> accepts = new ArrayList<>();
        int submitted = 0;
        for (Accept a : s.acceptsOf(o)) {
            accepts.add(accept(r, a));
            submitted += a.progress != Store.ACCEPT_ING ? 1 : 0;
        }
        return obj("id", o.id, "money", o.money, "progress", o.progress, "exStatus", o.exStatus, "duration", o.duration,
                "dCount", submitted, "uCount", accepts.size(), "PhotoId", o.photoId, "Photo", photo(r, Store.find(s.photos, o.photoId)),
                "UserId", o.userId, "User", user(r, s.user(o.userId)), "expire", date(o.expire), "now", date(s.now()),
                "startAt", date(o.startAt), "createdAt", date(o.createdAt), "updatedAt", date(o.updatedAt), "flag", true,
                "ordersRewardAccepteds", accepts);
    }

    private static JsonObject accept(Req r, Accept a) {
        Store s = r.s;
        Offer o = Store.find(s.offers, a.offerId);
        Drawing d = Store.find(s.drawings, a.drawingId);
        return obj("id", a.id, "RewardOfferedId", a.offerId, "DrawingId", a.drawingId, "Drawing", d != null ? drawing(r, d) : null,
                "UserId", a.userId, "User", user(r, s.user(a.userId)), "money", a.money, "progress", a.progress,
                "exStatus", a.exStatus, "expire", date(o.expire), "flag", true,
                "createdAt", date(a.createdAt), "updatedAt", date(a.updatedAt));
    }

    private static JsonObject balance(User u) {
        return obj("id", u.id, "UserId", u.id, "balanceAvailable", u.balance, "balanceIncome", u.income,
                "balanceTotal", u.balance, "flag", true, "createdAt", date(u.createdAt), "updatedAt", date(u.updatedAt));
    }

    static JsonObject cashAccount(Store.CashAccount a) {
        return obj("id", a.id, "uid", a.uid, "type", a.type, "payee", a.payee, "payee_Account", a.payeeAccount, "flag", true,
                "createdAt", date(a.createdAt), "updatedAt", date(a.updatedAt));
    }
}
