// Stand-in for the sign-in services: WeChat's and Weibo's web APIs (sns/..., 2/users/show.json) and the
// paths the QQ, WeChat and Weibo SDK stand-ins call (sdk/...). Accounts come from data.json; plain JSON.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

import static stub.server.ApiServer.o;
import static stub.server.ApiServer.str;

final class SignIn {

    /** The answer to one call, or null for an unknown path. Grants are kept as "kind:value" -> account. */
    static JsonObject handle(ApiServer s, String path, Map<String, String> q, byte[] in) {
        JsonObject a;
        switch (path) {
            case "sdk/qq/authorize":
                if ((a = account(s, "qq", q.get("account"))) == null) return o("ret", 100, "msg", "账号不存在");
                return o("ret", 0, "openid", str(a, "openid"), "access_token", grant(s, "qq:", a), "expires_in", "7776000");
            case "sdk/qq/userinfo":
                if ((a = granted(s, "qq:" + q.get("access_token"), "openid", q.get("openid"))) == null) return o("ret", 100, "msg", "access_token无效");
                return o("ret", 0, "nickname", str(a, "nickname"), "figureurl_qq_1", str(a, "figureurl_qq_1"), "city", str(a, "city"));
            case "sdk/wechat/authorize":
                if ((a = account(s, "wechat", q.get("account"))) == null) return o("errcode", -1, "errmsg", "账号不存在");
                return o("code", grant(s, "wxcode:", a));
            case "sns/oauth2/access_token":
                // Only the code is checked here: the appid, secret and grant_type query values are
                // never read, whereas WeChat's real endpoint rejects a request whose appid or
                // secret is wrong. As with WeChat, a code works once because it is removed on use.
                if ((a = s.grants.remove("wxcode:" + q.get("code"))) == null) return o("errcode", 40029, "errmsg", "invalid code");
                return wechatTokens(s, a);
            case "sns/oauth2/refresh_token":
                if ((a = s.grants.get("wxrefresh:" + q.get("refresh_token"))) == null) return o("errcode", 40030, "errmsg", "invalid refresh_token");
                return wechatTokens(s, a);
            case "sns/userinfo":
                if ((a = granted(s, "wx:" + q.get("access_token"), "openid", q.get("openid"))) == null) return o("errcode", 40001, "errmsg", "invalid credential");
                return o("openid", str(a, "openid"), "nickname", str(a, "nickname"), "headimgurl", str(a, "headimgurl"), "city", str(a, "city"));
            case "sdk/weibo/authorize":
                if ((a = account(s, "weibo", q.get("account"))) == null) return o("error", "账号不存在");
                return o("uid", str(a, "uid"), "access_token", grant(s, "wb:", a), "expires_in", "157679999");
            case "2/users/show.json":
                if ((a = granted(s, "wb:" + q.get("access_token"), "uid", q.get("uid"))) == null) return o("error", "invalid_access_token", "error_code", 21332);
                return o("id", Long.parseLong(str(a, "uid")), "name", str(a, "name"), "avatar_large", str(a, "avatar_large"), "city", str(a, "city"));
            case "sdk/share":
                s.shares.add(a = AppApi.body(in));
                System.out.println("[分享] " + a);
                return o("ok", true);
            default:
                return null;
        }
    }

    /** The service's account of that name; the first one when no name is given. */
    private static JsonObject account(ApiServer s, String service, String name) {
        JsonArray l = s.data.getAsJsonArray(service);
        for (JsonElement e : l) if (name == null || name.isEmpty() || name.equals(str(e, "account"))) return e.getAsJsonObject();
        return null;
    }

    /** The account of that grant, when its field k is v. */
    private static JsonObject granted(ApiServer s, String grant, String k, String v) {
        JsonObject a = s.grants.get(grant);
        return a != null && str(a, k).equals(v) ? a : null;
    }

    private static String grant(ApiServer s, String kind, JsonObject a) {
        String v = UUID.randomUUID().toString().replace("-", "");
        s.grants.put(kind + v, a);
        return v;
    }

    private static JsonObject wechatTokens(ApiServer s, JsonObject a) {
        return o("access_token", grant(s, "wx:", a), "expires_in", 7200, "refresh_token", grant(s, "wxrefresh:", a),
                "openid", str(a, "openid"), "scope", "snsapi_userinfo");
    }
}
