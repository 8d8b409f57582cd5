package standin.server;

import com.google.gson.JsonObject;

import standin.server.StandInServer.Refused;
import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;
import standin.server.Store.Account;

import static standin.server.StandInServer.obj;

/**
 * Stand-in server routes of the account service (the sign-in service behind
 * com.milera.passport.api.ZcoolPassportApiServiceCompile) on a placeholder host. It keeps accounts,
 * SMS codes and tokens; its token is what the program's /user/appAutoLogin takes. Replies are
 * {"result":..,"msg":..,"data":{..}}; bad credentials are an HTTP 401.
 */
final class PassportRoutes implements StandInServer.Routes {

    static final String HOST = "passport.example";

    @Override
    public Reply refusal(int status, String message) {
        JsonObject body = obj("result", false, "msg", message);
        if (status == 401) {
            body.add("response", obj("message", message));
            return Reply.json(401, body);
        }
        return Reply.json(200, body);
    }

    private static JsonObject ok(String msg, Object data) {
        return obj("result", true, "msg", msg, "data", data);
    }

    @Override
    public Object answer(Req r) {
        Store s = r.s;
        switch (r.route) {
            case "POST /sms/send":
                s.sendSmsCode(r.param("phone"));
                return ok("验证码已发送", null);
            case "POST /sms/validate": {
                String name = r.param("account");
                Account a = s.accountByName(name);
                if (r.param("smsCode") == null && name != null && name.contains("@")) {
                    if (a == null) {
                        throw Store.refused("该邮箱未注册");
                    }
                    return ok("重置密码邮件已发送", null);
                }
                if (a == null) {
                    throw Store.refused("该手机号未注册");
                }
                s.checkSmsCode(name, r.param("smsCode"), false);
                return ok("验证成功", null);
            }
            case "POST /password/reset": {
                String phone = r.param("phone");
                Account a = s.accountByName(phone);
                if (a == null || !phone.equals(a.phone)) {
                    throw Store.refused("该手机号未注册");
                }
                if (r.param("password") == null || r.param("password").length() < 6) {
                    throw Store.refused("密码至少6位");
                }
                s.checkSmsCode(phone, r.param("smsCode"), true);
                a.password = r.param("password");
                return ok("密码已重置", null);
            }
            case "POST /register": {
                String phone = r.param("phone");
                String username = r.param("username");
                if (username == null || username.trim().isEmpty() || r.param("password") == null || r.param("password").length() < 6) {
                    throw Store.refused("用户名不能为空，密码至少6位");
                }
                s.checkSmsCode(phone, r.param("smsCode"), false);
                Account a = Store.find(s.accounts, r.intParam("oldUserId", 0));
                if (a != null && a.phone == null && s.accountByName(phone) == null) {
                    a.phone = phone;
                    a.password = r.param("password");
                } else {
                    a = s.addAccount(username.trim(), r.param("password"), phone, null);
                }
                s.smsCodes.remove(phone);
                bindThird(s, a, r.param("thirdUid"));
                return ok("注册成功", obj("userId", a.id, "token", s.passportSignIn(a), "mobile", a.phone));
            }
            case "POST /login": {
                Account a = s.accountByName(r.param("username"));
                if (a == null || a.password == null || !a.password.equals(r.param("password"))) {
                    throw new Refused(401, "用户名或密码错误");
                }
                bindThird(s, a, r.param("thirdUid"));
                return ok("登录成功", obj("userId", a.id, "token", s.passportSignIn(a), "mobile", a.phone));
            }
            case "POST /thirdLogin": {
                String uid = r.param("uid");
                if (uid == null || uid.isEmpty()) {
                    throw Store.refused("第三方帐号无效");
                }
                Account a = s.accountByThirdUid(uid);
                if (a == null) {
                    // not known yet: the client registers it or binds it to an account
                    return ok("需要注册或绑定帐号", obj("userId", 0, "third", "1"));
                }
                return ok("登录成功", obj("userId", a.id, "third", "0", "token", s.passportSignIn(a), "mobile", a.phone));
            }
            default:
                return null;
        }
    }

    private static void bindThird(Store s, Account a, String thirdUid) {
        if (thirdUid != null && !thirdUid.isEmpty()) {
            Account bound = s.accountByThirdUid(thirdUid);
            if (bound != null && bound != a) {
                throw Store.refused("该第三方帐号已绑定其他帐号");
            }
            a.thirdUids.add(thirdUid);
        }
    }
}
