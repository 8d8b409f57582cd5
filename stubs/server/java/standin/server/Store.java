package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import standin.server.StandInServer.Refused;

/**
 * Stand-in server data (see StandInServer): the records of every host and the rules that change
 * them, kept apart from the wire formats so that each routes file reads and writes the same data.
 * Ids are list positions from 1; deleted records stay with a flag. Money is in cents.
 */
final class Store {

    static final long HOUR = 3600 * 1000L;
    /** A booked drawing is due this long after payment. */
    static final long YUEHUA_DURATION = 48 * HOUR;
    /** The smallest withdrawal. */
    static final int MIN_CASH = 2000;

    static final int ORDER_YUEHUA = 1;
    static final int ORDER_REWARD_OFFERED = 2;
    static final int ORDER_SPARE = 3;

    /** Yuehua order states; 5 is the one the client knows (in progress). */
    static final int YUEHUA_UNPAID = 1;
    static final int YUEHUA_ING = 5;
    static final int YUEHUA_FINISHED = 6;
    static final int YUEHUA_EXPIRED = 7;
    /** States only orders of the older client reach: paid and waiting for the artist, done. */
    static final int YUEHUA_NEW = 3;
    static final int YUEHUA_DONE = 8;

    /** Reward-offer progress: 1 running, 2 ended and waiting for the payout, 3 paid out, 4 ended with no drawing. */
    static final int OFFER_UNPAID = 0;
    static final int OFFER_ING = 1;
    static final int OFFER_WAITING_TO_PAY = 2;
    static final int OFFER_PAID_OUT = 3;
    static final int OFFER_ENDED_EMPTY = 4;

    /** Accept progress: 0 drawing, 1 submitted, 2 paid. */
    static final int ACCEPT_ING = 0;
    static final int ACCEPT_SUBMITTED = 1;
    static final int ACCEPT_PAID = 2;

    /** Notice page types the client opens. */
    static final int PAGE_REWARD_OFFERED = 9;

    long clockOffset;
    private final Random mRandom = new Random();

    static class Rec {
        int id;
        long createdAt;
        long updatedAt;
    }

    static final class User extends Rec {
        String cell, username, avatar, location, device, signature, emId, emPasswd, password;
        int gender, price, accountId, balance, income;
        boolean orderSwitch, isArtist;
    }

    /** An account of the account service. */
    static final class Account extends Rec {
        String username, password, phone, email;
        final Set<String> thirdUids = new HashSet<>();
    }

    static final class Photo extends Rec {
        int userId, busType;
        String url;
        boolean deleted;
    }

    static final class Drawing extends Rec {
        int userId, photoId, busType, orderId, workingId, rank;
        String url, transparentUrl, bgColor;
        boolean deleted;
    }

    static final class Comment extends Rec {
        int drawingId, userId, toId;
        String content;
    }

    /** Replay data of a drawing. */
    static final class Working extends Rec {
        int drawingId, photoId, orderType, orderId;
        String drawData;
    }

    static final class Notice extends Rec {
        int userId, fromId, type, drawingId, commentId, orderId, pageType, pageId;
        String title;
        boolean read;
    }

    /** An event of a yuehua order, told to one of its two users. */
    static final class OrderNote extends Rec {
        int userId, orderId;
        String title;
        boolean read;
    }

    /** A booked drawing (约画). */
    static final class Yuehua extends Rec {
        int fromId, artistId, photoId, drawingId, amount, status;
        String orderNo;
        long payAt, expire;
        /** Placed by the older client, whose artist accepts a paid order first. */
        boolean legacy;
    }

    /** A reward offer (悬赏) on a photo. */
    static final class Offer extends Rec {
        int userId, photoId, money, duration, progress, exStatus;
        long startAt, expire;
    }

    static final class Accept extends Rec {
        int offerId, userId, drawingId, money, progress, exStatus;
    }

    /** A tip (打赏) on a drawing. */
    static final class Spare extends Rec {
        int fromId, toId, drawingId, photoId, money, progress;
    }

    static final class CashAccount extends Rec {
        int uid, type;
        String payee, payeeAccount;
    }

    static final class Withdrawal extends Rec {
        int userId, amount;
        String payee, payeeAccount;
    }

    static final class Feedback extends Rec {
        int userId;
        String title, content;
    }

    static final class Report extends Rec {
        int userId, targetId;
        String kind;
    }

    final List<User> users = new ArrayList<>();
    final List<Account> accounts = new ArrayList<>();
    final List<Photo> photos = new ArrayList<>();
    final List<Drawing> drawings = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Working> workings = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<OrderNote> orderNotes = new ArrayList<>();
    final List<Yuehua> yuehuas = new ArrayList<>();
    final List<Offer> offers = new ArrayList<>();
    final List<Accept> accepts = new ArrayList<>();
    final List<Spare> spares = new ArrayList<>();
    final List<CashAccount> cashAccounts = new ArrayList<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final List<Feedback> feedbacks = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    /** {follower, followee} and {user, drawing}, oldest first. */
    final List<int[]> follows = new ArrayList<>();
    final List<int[]> likes = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Integer> passportTokens = new HashMap<>();
    /** Image bytes by path on the image host. */
    final Map<String, byte[]> images = new HashMap<>();
    /** Orders waiting for a third-party payment: "type:id" -> {payer, balance part}. */
    final Map<String, int[]> pendingPays = new HashMap<>();

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    <T extends Rec> T add(List<T> list, T rec) {
        rec.id = list.size() + 1;
        rec.createdAt = rec.updatedAt = now();
        list.add(rec);
        return rec;
    }

    static <T extends Rec> T find(List<T> list, int id) {
        return id > 0 && id <= list.size() ? list.get(id - 1) : null;
    }

    static Refused refused(String message) {
        return new Refused(400, message);
    }

    static Refused notFound(String message) {
        return new Refused(404, message);
    }

    static Refused forbidden() {
        return new Refused(403, "没有权限");
    }

    // ---- users, sessions, SMS codes

    User user(int id) {
        User u = find(users, id);
        if (u == null) {
            throw notFound("用户不存在");
        }
        return u;
    }

    User userByCell(String cell) {
        for (User u : users) {
            if (cell != null && cell.equals(u.cell)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String cell, String username) {
        User u = new User();
        u.cell = cell;
        u.username = username;
        add(users, u);
        // the app reads the user id after the chat id's last '_'
        u.emId = "hw_" + u.id;
        u.emPasswd = randomString(12);
        return u;
    }

    String signIn(User u) {
        String token = randomString(32);
        tokens.put(token, u.id);
        return token;
    }

    User userByToken(String token) {
        Integer id = tokens.get(token);
        return id == null ? null : find(users, id);
    }

    String sendSmsCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw refused("手机号码无效");
        }
        String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** Checks a code sent to phone; a used code is spent when consume is set. */
    void checkSmsCode(String phone, String code, boolean consume) {
        if (code == null || phone == null || !code.equals(smsCodes.get(phone))) {
            throw refused("验证码错误");
        }
        if (consume) {
            smsCodes.remove(phone);
        }
    }

    /** The password of a user: that of its account-service account when it has one. */
    String passwordOf(User u) {
        Account a = find(accounts, u.accountId);
        return a != null ? a.password : u.password;
    }

    boolean follows(int follower, int followee) {
        for (int[] f : follows) {
            if (f[0] == follower && f[1] == followee) {
                return true;
            }
        }
        return false;
    }

    void follow(User me, User other) {
        if (me.id == other.id) {
            throw refused("不能关注自己");
        }
        if (!follows(me.id, other.id)) {
            follows.add(new int[]{me.id, other.id});
            notice(other.id, me.id, 1, "关注了你", 0, 0, 0);
        }
    }

    void unfollow(User me, User other) {
        for (int i = follows.size() - 1; i >= 0; i--) {
            if (follows.get(i)[0] == me.id && follows.get(i)[1] == other.id) {
                follows.remove(i);
            }
        }
    }

    /** Users following u (which = 1) or followed by u (which = 0), latest first. */
    List<User> followList(User u, int which) {
        List<User> result = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            int[] f = follows.get(i);
            if (f[which] == u.id) {
                result.add(user(f[1 - which]));
            }
        }
        return result;
    }

    int unreadNotices(User u) {
        int n = 0;
        for (Notice notice : notices) {
            if (notice.userId == u.id && !notice.read) {
                n++;
            }
        }
        return n;
    }

    // ---- photos, drawings, likes, comments

    String putImage(String dir, int userId, byte[] data, String ext) {
        if (data == null || data.length == 0) {
            throw refused("文件不能为空");
        }
        String path = dir + "/" + userId + "/" + (images.size() + 1) + "_" + now() + "." + ext;
        images.put(path, data);
        return "http://" + ImageRoutes.HOST + "/" + path;
    }

    Photo photo(int id) {
        Photo p = find(photos, id);
        if (p == null || p.deleted) {
            throw notFound("照片不存在");
        }
        return p;
    }

    Drawing drawing(int id) {
        Drawing d = find(drawings, id);
        if (d == null || d.deleted) {
            throw notFound("画像不存在");
        }
        return d;
    }

    Photo addPhoto(User me, String url, int busType) {
        Photo p = new Photo();
        p.userId = me.id;
        p.url = url;
        p.busType = busType >= 0 && busType <= 3 ? busType : 0;
        return add(photos, p);
    }

    /** Drawings on a photo that are not deleted, latest first. */
    List<Drawing> drawingsOf(Photo p) {
        List<Drawing> result = new ArrayList<>();
        for (int i = drawings.size() - 1; i >= 0; i--) {
            Drawing d = drawings.get(i);
            if (!d.deleted && d.photoId == p.id) {
                result.add(d);
            }
        }
        return result;
    }

    /** A drawing made on a photo; an order drawing (type 1 yuehua, 2 reward) settles its order. */
    Drawing addDrawing(User me, Photo photo, String url, int orderType, int orderId) {
        Yuehua yuehua = null;
        Accept accept = null;
        if (orderType == ORDER_YUEHUA) {
            yuehua = find(yuehuas, orderId);
            if (yuehua == null || yuehua.artistId != me.id || yuehua.photoId != photo.id) {
                throw notFound("约画订单不存在");
            }
            if (yuehua.status != YUEHUA_ING) {
                throw refused(yuehua.status == YUEHUA_EXPIRED ? "约画已过期" : "约画订单已结束");
            }
        } else if (orderType == ORDER_REWARD_OFFERED) {
            accept = find(accepts, orderId);
            if (accept == null || accept.userId != me.id || find(offers, accept.offerId).photoId != photo.id) {
                throw notFound("揭榜订单不存在");
            }
            if (accept.progress != ACCEPT_ING || find(offers, accept.offerId).progress != OFFER_ING) {
                throw refused("悬赏已结束");
            }
        }
        Drawing d = new Drawing();
        d.userId = me.id;
        d.photoId = photo.id;
        d.url = url;
        d.busType = yuehua != null || accept != null ? orderType : 0;
        d.orderId = d.busType != 0 ? orderId : 0;
        add(drawings, d);
        if (yuehua != null) {
            yuehua.drawingId = d.id;
            yuehua.status = YUEHUA_FINISHED;
            yuehua.updatedAt = now();
            credit(me, yuehua.amount, true);
            orderNote(yuehua.fromId, yuehua, me.username + " 完成了你的约画");
        } else if (accept != null) {
            accept.drawingId = d.id;
            accept.progress = ACCEPT_SUBMITTED;
            accept.updatedAt = now();
            Offer offer = find(offers, accept.offerId);
            notice(offer.userId, me.id, 7, "参与了你的悬赏", d.id, 0, offer.id);
        }
        if (photo.userId != me.id && accept == null) {
            notice(photo.userId, me.id, 5, "为你的照片画了画像", d.id, 0, 0);
        }
        return d;
    }

    boolean liked(int userId, int drawingId) {
        for (int[] l : likes) {
            if (l[0] == userId && l[1] == drawingId) {
                return true;
            }
        }
        return false;
    }

    void like(User me, Drawing d) {
        if (!liked(me.id, d.id)) {
            likes.add(new int[]{me.id, d.id});
            if (d.userId != me.id) {
                notice(d.userId, me.id, 2, "赞了你的画像", d.id, 0, 0);
            }
        }
    }

    void unlike(User me, Drawing d) {
        for (int i = likes.size() - 1; i >= 0; i--) {
            if (likes.get(i)[0] == me.id && likes.get(i)[1] == d.id) {
                likes.remove(i);
            }
        }
    }

    /** Users who liked a drawing, latest first. */
    List<User> likers(Drawing d) {
        List<User> result = new ArrayList<>();
        for (int i = likes.size() - 1; i >= 0; i--) {
            if (likes.get(i)[1] == d.id) {
                result.add(user(likes.get(i)[0]));
            }
        }
        return result;
    }

    /** Drawings a user liked, latest like first. */
    List<Drawing> likedBy(User u) {
        List<Drawing> result = new ArrayList<>();
        for (int i = likes.size() - 1; i >= 0; i--) {
            Drawing d = find(drawings, likes.get(i)[1]);
            if (likes.get(i)[0] == u.id && !d.deleted) {
                result.add(d);
            }
        }
        return result;
    }

    /** Likes received on a user's drawings. */
    int likedCount(User u) {
        int n = 0;
        for (int[] l : likes) {
            if (find(drawings, l[1]).userId == u.id) {
                n++;
            }
        }
        return n;
    }

    int likesCount(User u) {
        int n = 0;
        for (int[] l : likes) {
            n += l[0] == u.id ? 1 : 0;
        }
        return n;
    }

    /** Comments of a drawing, oldest first. */
    List<Comment> commentsOf(Drawing d) {
        List<Comment> result = new ArrayList<>();
        for (Comment c : comments) {
            if (c.drawingId == d.id) {
                result.add(c);
            }
        }
        return result;
    }

    /** A comment, told to the drawing's author and to the user it replies to (toUserId <= 0: none). */
    Comment addComment(User me, Drawing d, String content, int toUserId) {
        if (content == null || content.trim().isEmpty()) {
            throw refused("评论内容不能为空");
        }
        User to = toUserId > 0 ? user(toUserId) : null;
        Comment c = new Comment();
        c.drawingId = d.id;
        c.userId = me.id;
        c.toId = to != null ? to.id : 0;
        c.content = content;
        add(comments, c);
        if (d.userId != me.id) {
            notice(d.userId, me.id, 3, "评论了你的画像", d.id, c.id, 0);
        }
        if (to != null && to.id != me.id && to.id != d.userId) {
            notice(to.id, me.id, 4, "回复了你的评论", d.id, c.id, 0);
        }
        return c;
    }

    Working saveWorking(User me, Drawing d, int orderType, int orderId, String drawData) {
        if (d.userId != me.id) {
            throw forbidden();
        }
        if (drawData == null || drawData.isEmpty()) {
            throw refused("回放数据不能为空");
        }
        Working w = new Working();
        w.drawingId = d.id;
        w.photoId = d.photoId;
        w.orderType = orderType;
        w.orderId = orderId;
        w.drawData = drawData;
        add(workings, w);
        d.workingId = w.id;
        return w;
    }

    void report(User me, String kind, int targetId) {
        Report r = new Report();
        r.userId = me.id;
        r.kind = kind;
        r.targetId = targetId;
        add(reports, r);
    }

    void notice(int toUserId, int fromId, int type, String title, int drawingId, int commentId, int rewardOfferedId) {
        Notice n = new Notice();
        n.userId = toUserId;
        n.fromId = fromId;
        n.type = type;
        n.title = title;
        n.drawingId = drawingId;
        n.commentId = commentId;
        if (rewardOfferedId > 0) {
            n.pageType = PAGE_REWARD_OFFERED;
            n.pageId = rewardOfferedId;
        }
        add(notices, n);
    }

    void orderNote(int toUserId, Yuehua order, String title) {
        OrderNote n = new OrderNote();
        n.userId = toUserId;
        n.orderId = order.id;
        n.title = title;
        add(orderNotes, n);
    }

    // ---- money

    void credit(User u, int cents, boolean income) {
        u.balance += cents;
        if (income) {
            u.income += cents;
        }
    }

    Yuehua placeYuehua(User me, User artist, Photo photo, int cents) {
        if (artist.id == me.id) {
            throw refused("不能约自己画像");
        }
        if (!artist.orderSwitch) {
            throw refused("对方未开启约画");
        }
        if (cents != artist.price) {
            throw refused("约画价格已变更");
        }
        if (photo.userId != me.id) {
            throw forbidden();
        }
        Yuehua o = new Yuehua();
        o.fromId = me.id;
        o.artistId = artist.id;
        o.photoId = photo.id;
        o.amount = cents;
        o.status = YUEHUA_UNPAID;
        add(yuehuas, o);
        o.orderNo = String.format(Locale.US, "Y%d%06d", o.createdAt / 1000, o.id);
        return o;
    }

    Offer placeOffer(User me, Photo photo, int money, int durationHours) {
        if (money <= 0 || durationHours <= 0) {
            throw refused("悬赏金额或时长无效");
        }
        if (photo.userId != me.id) {
            throw forbidden();
        }
        Offer o = new Offer();
        o.userId = me.id;
        o.photoId = photo.id;
        o.money = money;
        o.duration = durationHours;
        o.progress = OFFER_UNPAID;
        return add(offers, o);
    }

    Offer offer(int id) {
        Offer o = find(offers, id);
        if (o == null) {
            throw notFound("悬赏不存在");
        }
        return o;
    }

    List<Accept> acceptsOf(Offer o) {
        List<Accept> result = new ArrayList<>();
        for (Accept a : accepts) {
            if (a.offerId == o.id) {
                result.add(a);
            }
        }
        return result;
    }

    /** Takes part in a running reward offer; a part already running is returned again. */
    Accept accept(User me, Offer o) {
        if (o.progress != OFFER_ING || o.exStatus != 0) {
            throw refused("悬赏已结束");
        }
        if (o.userId == me.id) {
            throw refused("不能参与自己的悬赏");
        }
        for (Accept a : acceptsOf(o)) {
            if (a.userId == me.id && a.progress == ACCEPT_ING) {
                return a;
            }
        }
        Accept a = new Accept();
        a.offerId = o.id;
        a.userId = me.id;
        a.progress = ACCEPT_ING;
        return add(accepts, a);
    }

    /** Shares a reward among its submitted drawings; the shares must add up to the reward. */
    void allocate(User me, Offer o, Map<Integer, Integer> shares) {
        if (o.userId != me.id) {
            throw forbidden();
        }
        if (o.progress != OFFER_WAITING_TO_PAY) {
            throw refused("悬赏当前不能分配赏金");
        }
        int sum = 0;
        for (Map.Entry<Integer, Integer> e : shares.entrySet()) {
            Accept a = find(accepts, e.getKey());
            if (a == null || a.offerId != o.id || a.progress != ACCEPT_SUBMITTED || e.getValue() < 0) {
                throw refused("分配对象无效");
            }
            sum += e.getValue();
        }
        if (sum != o.money) {
            throw refused("分配金额必须等于赏金总额");
        }
        for (Map.Entry<Integer, Integer> e : shares.entrySet()) {
            Accept a = find(accepts, e.getKey());
            a.money = e.getValue();
            a.progress = ACCEPT_PAID;
            a.updatedAt = now();
            credit(user(a.userId), a.money, true);
            notice(a.userId, me.id, 9, String.format(Locale.US, "你在悬赏中分得 ￥%.2f", a.money / 100f), a.drawingId, 0, o.id);
        }
        o.progress = OFFER_PAID_OUT;
        o.updatedAt = now();
    }

    Spare placeSpare(User me, Drawing d, int money) {
        if (money <= 0) {
            throw refused("打赏金额无效");
        }
        if (d.userId == me.id) {
            throw refused("不能打赏自己的画像");
        }
        Spare s = new Spare();
        s.fromId = me.id;
        s.toId = d.userId;
        s.drawingId = d.id;
        s.photoId = d.photoId;
        s.money = money;
        return add(spares, s);
    }

    /** {payer, amount} of an unpaid order, or a refusal. */
    int[] unpaidOrder(User me, int orderType, int orderId) {
        int payer;
        int amount;
        boolean unpaid;
        if (orderType == ORDER_YUEHUA && find(yuehuas, orderId) != null) {
            Yuehua o = find(yuehuas, orderId);
            payer = o.fromId;
            amount = o.amount;
            unpaid = o.status == YUEHUA_UNPAID;
        } else if (orderType == ORDER_REWARD_OFFERED && find(offers, orderId) != null) {
            Offer o = find(offers, orderId);
            payer = o.userId;
            amount = o.money;
            unpaid = o.progress == OFFER_UNPAID;
        } else if (orderType == ORDER_SPARE && find(spares, orderId) != null) {
            Spare o = find(spares, orderId);
            payer = o.fromId;
            amount = o.money;
            unpaid = o.progress == 0;
        } else {
            throw notFound("订单不存在");
        }
        if (payer != me.id) {
            throw forbidden();
        }
        if (!unpaid) {
            throw refused("订单已支付");
        }
        return new int[]{payer, amount};
    }

    /**
     * Pays an order: the balance part at once when no third-party part is left; otherwise the order
     * waits for the pay provider's notice (thirdPartyPaid).
     */
    void confirmPay(User me, int orderType, int orderId, int balancePart, int thirdPart, int orderMoney) {
        int[] order = unpaidOrder(me, orderType, orderId);
        if (balancePart < 0 || thirdPart < 0 || orderMoney != order[1] || balancePart + thirdPart != order[1]) {
            throw refused("支付金额错误");
        }
        if (balancePart > me.balance) {
            throw refused("余额不足");
        }
        if (thirdPart == 0) {
            me.balance -= balancePart;
            pendingPays.remove(orderType + ":" + orderId);
            paid(orderType, orderId);
        } else {
            pendingPays.put(orderType + ":" + orderId, new int[]{me.id, balancePart});
        }
    }

    void thirdPartyPaid(int orderType, int orderId) {
        int[] pending = pendingPays.remove(orderType + ":" + orderId);
        if (pending == null) {
            throw notFound("没有待支付的订单");
        }
        User payer = user(pending[0]);
        unpaidOrder(payer, orderType, orderId);
        if (pending[1] > payer.balance) {
            throw refused("余额不足");
        }
        payer.balance -= pending[1];
        paid(orderType, orderId);
    }

    private void paid(int orderType, int orderId) {
        long now = now();
        if (orderType == ORDER_YUEHUA) {
            Yuehua o = find(yuehuas, orderId);
            o.status = o.legacy ? YUEHUA_NEW : YUEHUA_ING;
            o.payAt = now;
            o.expire = now + YUEHUA_DURATION;
            o.updatedAt = now;
            User from = user(o.fromId);
            User artist = user(o.artistId);
            orderNote(artist.id, o, from.username + " 向你发起了约画");
            orderNote(from.id, o, "你向 " + artist.username + " 发起了约画");
        } else if (orderType == ORDER_REWARD_OFFERED) {
            Offer o = find(offers, orderId);
            o.progress = OFFER_ING;
            o.startAt = now;
            o.expire = now + o.duration * HOUR;
            o.updatedAt = now;
        } else {
            Spare s = find(spares, orderId);
            s.progress = 1;
            s.updatedAt = now;
            credit(user(s.toId), s.money, true);
            notice(s.toId, s.fromId, 6, String.format(Locale.US, "打赏了你的画像 ￥%.2f", s.money / 100f), s.drawingId, 0, 0);
        }
    }

    /** Ends what the clock has passed: booked drawings not delivered (refunded), reward offers. */
    void tick() {
        long now = now();
        for (Yuehua o : yuehuas) {
            if (o.status == YUEHUA_ING && o.expire <= now) {
                o.status = YUEHUA_EXPIRED;
                o.updatedAt = now;
                credit(user(o.fromId), o.amount, false);
                orderNote(o.fromId, o, "约画已过期，金额已退回余额");
                orderNote(o.artistId, o, "约画已过期");
            }
        }
        for (Offer o : offers) {
            if (o.progress == OFFER_ING && o.expire <= now) {
                boolean submitted = false;
                for (Accept a : acceptsOf(o)) {
                    submitted |= a.progress == ACCEPT_SUBMITTED;
                }
                o.updatedAt = now;
                if (submitted) {
                    o.progress = OFFER_WAITING_TO_PAY;
                    notice(o.userId, 0, 8, "你的悬赏已结束，请分配赏金", 0, 0, o.id);
                } else {
                    o.progress = OFFER_ENDED_EMPTY;
                    credit(user(o.userId), o.money, false);
                    notice(o.userId, 0, 8, "你的悬赏已结束，没有收到画像，赏金已退回余额", 0, 0, o.id);
                }
            }
        }
    }

    void withdraw(User me, int amount, String payee, String payeeAccount) {
        if (payee == null || payee.trim().isEmpty() || payeeAccount == null || payeeAccount.trim().isEmpty()) {
            throw refused("需要收款人帐号");
        }
        if (amount < MIN_CASH) {
            throw refused(String.format(Locale.US, "提现金额不能少于%d元", MIN_CASH / 100));
        }
        if (amount > me.balance) {
            throw refused("余额不足");
        }
        me.balance -= amount;
        Withdrawal w = new Withdrawal();
        w.userId = me.id;
        w.amount = amount;
        w.payee = payee;
        w.payeeAccount = payeeAccount;
        add(withdrawals, w);
    }

    List<CashAccount> cashAccountsOf(User u) {
        List<CashAccount> result = new ArrayList<>();
        for (CashAccount a : cashAccounts) {
            if (a.uid == u.id) {
                result.add(a);
            }
        }
        return result;
    }

    CashAccount putCashAccount(User me, int type, String payee, String payeeAccount) {
        if (payee == null || payee.trim().isEmpty() || payeeAccount == null || payeeAccount.trim().isEmpty()) {
            throw refused("收款人和帐号不能为空");
        }
        CashAccount account = null;
        for (CashAccount a : cashAccountsOf(me)) {
            if (a.type == type) {
                account = a;
            }
        }
        if (account == null) {
            account = new CashAccount();
            account.uid = me.id;
            account.type = type;
            add(cashAccounts, account);
        }
        account.payee = payee;
        account.payeeAccount = payeeAccount;
        account.updatedAt = now();
        return account;
    }

    // ---- the account service

    Account addAccount(String username, String password, String phone, String email) {
        for (Account a : accounts) {
            if (username != null && username.equals(a.username)) {
                throw refused("用户名已存在");
            }
            if (phone != null && phone.equals(a.phone)) {
                throw refused("手机号已注册");
            }
        }
        Account a = new Account();
        a.username = username;
        a.password = password;
        a.phone = phone;
        a.email = email;
        return add(accounts, a);
    }

    /** The account named by its user name, phone or e-mail. */
    Account accountByName(String name) {
        for (Account a : accounts) {
            if (name != null && (name.equals(a.username) || name.equals(a.phone) || name.equalsIgnoreCase(String.valueOf(a.email)))) {
                return a;
            }
        }
        return null;
    }

    Account accountByThirdUid(String uid) {
        for (Account a : accounts) {
            if (a.thirdUids.contains(uid)) {
                return a;
            }
        }
        return null;
    }

    String passportSignIn(Account a) {
        String token = randomString(32);
        passportTokens.put(token, a.id);
        return token;
    }

    Account accountByToken(String token) {
        Integer id = token == null ? null : passportTokens.get(token);
        if (id == null) {
            throw new Refused(401, "登录凭证无效");
        }
        return find(accounts, id);
    }

    /** The program's user of an account-service account, made on its first sign-in. */
    User userOfAccount(Account a) {
        if (a.phone == null) {
            throw refused("需要绑定手机号");
        }
        User u = userByCell(a.phone);
        for (User linked : users) {
            // a linked user who changed its cell stays the account's
            if (linked.accountId == a.id) {
                u = linked;
                break;
            }
        }
        if (u == null) {
            u = newUser(a.phone, a.username);
        }
        if (u.accountId == 0) {
            u.accountId = a.id;
        }
        return u;
    }

    String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(mRandom.nextInt(16)));
        }
        return sb.toString();
    }
}
