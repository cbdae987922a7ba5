// Stand-in for the app's HTTP API server: the app's own endpoints (shared/API.md), each answering
// {"success":true,"data":...} or {"success":false,"message":...} from the server's in-memory state.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static stub.server.ApiServer.num;
import static stub.server.ApiServer.o;
import static stub.server.ApiServer.str;

final class AppApi {
    private static final String COLUMNS = "uid,mobile,headimg,dateline,lng,lat,jewel,nickname,citycode";
    /** The user's key per sign-in service, by the type the app sends: 1 WeChat, 2 QQ, 3 Weibo. */
    private static final String[] KEYS = {"wxkey", "qqkey", "sinakey"};
    private static final List<String> NEED_USER = Arrays.asList("user/logout", "user/currentregisteredornot", "user/bindphonecode",
            "user/modifyuserinfo", "stage/praise", "collection/list", "collection/deletemore", "collection/deleteall", "user/accusation");

    /** The answer to one call, or null for an unknown path. */
    static JsonObject handle(ApiServer s, String path, String contentType, byte[] in) throws IOException {
        if (path.equals("user/uploadheadicon")) return upload(s, contentType, in);
        JsonObject b = body(in), u = null;
        String token = str(b, "user_auth_token"), m = str(b, "mobile");
        if (token != null && !token.isEmpty() && (u = s.tokens.get(token)) == null) return fail("登录已失效，请重新登录");
        if (u == null && NEED_USER.contains(path)) return fail("请先登录");
        switch (path) {
            case "time/index":
                return ok(System.currentTimeMillis() / 1000 + Long.getLong("stub.server.clockOffset", 0)); // skew read per request
            case "advertisement/list": {
                JsonArray ads = s.data.getAsJsonArray("ads"), r = new JsonArray();
                for (int i = 0; i < ads.size() && i < num(b, "count", ads.size()); i++) r.add(ads.get(i));
                return ok(r);
            }
            case "sms/send": {
                if (!isMobile(m)) return fail("请输入正确的手机号");
                String code = String.format("%06d", s.random.nextInt(1000000));
                s.codes.put(m, code);
                // The six-digit code never reaches a phone here. It is only printed to the console
                // and kept in memory, and it is also handed back in the response when the request
                // carries test "1". The app's real sms/send endpoint instead delivers the code to
                // the phone by text message.
                System.out.println("[短信] 验证码 " + code + " 已发送至 " + m);
                return ok("1".equals(str(b, "test")) ? o("code", code) : null);
            }
            case "user/register": {
                // ThreeLoginUserModel registers by a sign-in key alone
                for (String k : KEYS) if (m == null && str(b, k) != null) return login(s, keyUser(s, k, str(b, k)), str(b, "column"));
                if (!isMobile(m)) return fail("请输入正确的手机号");
                if (find(s, "mobile", m) != null) return fail("该手机号已注册");
                if (!codeOk(s, m, b)) return fail("验证码错误");
                if (isEmpty(str(b, "password"))) return fail("请设置密码");
                JsonObject x = newUser(s);
                x.addProperty("mobile", m);
                x.addProperty("password", str(b, "password"));
                return login(s, x, str(b, "column"));
            }
            case "user/login": {
                JsonObject x = find(s, "mobile", m);
                if (x == null) return fail("该手机号未注册");
                if (isEmpty(str(x, "password")) || !str(x, "password").equals(str(b, "password"))) return fail("密码错误");
                return login(s, x, str(b, "column"));
            }
            case "user/logout":
                s.tokens.remove(token);
                return ok(null);
            case "user/forgetpass": {
                JsonObject x = find(s, "mobile", m);
                if (x == null) return fail("该手机号未注册");
                if (!codeOk(s, m, b)) return fail("验证码错误");
                if (isEmpty(str(b, "newpassword"))) return fail("请输入新密码");
                x.addProperty("password", str(b, "newpassword"));
                return ok(null);
            }
            case "user/registeredornot":
                if (isEmpty(m)) return fail("请输入手机号");
                return find(s, "mobile", m) == null ? ok(null) : fail("该手机号已注册");
            case "user/currentregisteredornot":
                if (isEmpty(m) || !m.equals(str(u, "mobile"))) return fail("该手机号不是当前绑定的手机号");
                return codeOk(s, m, b) ? ok(null) : fail("验证码错误");
            case "user/bindphonecode":
                if (!codeOk(s, m, b)) return fail("验证码错误");
                if (find(s, "mobile", m) != null) return fail("该手机号已被绑定");
                u.addProperty("mobile", m);
                if (!isEmpty(str(b, "password"))) u.addProperty("password", str(b, "password"));
                return ok(null);
            case "user/thirdlogin": {
                int type = num(b, "type", 0);
                String id = str(b, "openid");
                if (type < 1 || type > 3 || isEmpty(id)) return fail("第三方登录参数错误");
                if (find(s, KEYS[type - 1], id) != null) return login(s, find(s, KEYS[type - 1], id), null);
                return ok(o("user_auth_token", token(s, keyUser(s, KEYS[type - 1], id))));
            }
            case "user/modifyuserinfo": {
                for (String k : new String[]{"nickname", "headimg", "citycode"}) if (str(b, k) != null) u.addProperty(k, str(b, k));
                JsonObject d = fields(u, null);
                d.add("userarr", fields(u, null));
                d.addProperty("user_auth_token", token);
                return ok(d);
            }
            case "stage/search": {
                String key = str(b, "keyname");
                key = key == null ? "" : URLDecoder.decode(key, "UTF-8");
                List<JsonObject> hits = new ArrayList<>();
                for (JsonObject st : s.stages) if (str(st, "title").contains(key)) hits.add(summary(st));
                int per = Math.max(1, num(b, "perpage", 20));
                return ok(o("pageindex", Math.max(1, num(b, "pageindex", 1)), "perpage", per, "totalpage", (hits.size() + per - 1) / per,
                        "totalitem", hits.size(), "resourcesarr", page(b, hits)));
            }
            case "stage/detail": {
                JsonObject st = stage(s, num(b, "reid", 0));
                if (st == null) return fail("该视频不存在");
                return ok(copy(st, "reid", "title", "about", "videosrc", "video720", "video480", "videoimgsrc", "duration"));
            }
            case "stage/commentlist": {
                JsonObject st = stage(s, num(b, "reid", 0));
                if (st == null) return fail("该视频不存在");
                List<JsonObject> l = new ArrayList<>();
                if (st.has("comments")) for (JsonElement e : st.getAsJsonArray("comments")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.addProperty("ispraise", u != null && praised(s, u).contains(num(c, "coid", 0)) ? 1 : 0);
                    l.add(c);
                }
                l.sort(Comparator.comparingInt(c -> -num(c, "dateline", 0)));
                return ok(o("commentarr", page(b, l)));
            }
            case "stage/praise": {
                JsonObject c = s.comments.get(num(b, "coid", 0));
                if (c == null) return fail("该评论不存在");
                if (!praised(s, u).add(num(c, "coid", 0))) return fail("您已经赞过了");
                c.addProperty("praisenum", num(c, "praisenum", 0) + 1);
                return ok(null);
            }
            case "stage/label":
                return ok(s.data.get("labels"));
            case "collection/list":
                return ok(page(b, collected(s, u)));
            case "collection/deletemore": {
                Set<String> fids = new HashSet<>(Arrays.asList(String.valueOf(str(b, "fids")).trim().split("\\s*,\\s*")));
                if (!collections(s, u).removeIf(f -> fids.contains(str(f, "fid")))) return fail("没有找到要删除的收藏");
                return ok(null);
            }
            case "collection/deleteall":
                collections(s, u).clear();
                return ok(null);
            case "user/accusation": {
                String c = str(b, "content");
                if (c == null || c.trim().isEmpty()) return fail("举报内容不能为空");
                JsonObject r = o("uid", u.get("uid"), "type", str(b, "type"), "content", c, "dateline", System.currentTimeMillis() / 1000);
                s.reports.add(r);
                System.out.println("[举报] " + r);
                return ok(null);
            }
            case "version/index":
                return ok(s.data.get("version"));
            default:
                return null;
        }
    }

    /** user/uploadheadicon: a multipart body with the file part "file"; the file is kept and served under uploads/. */
    private static JsonObject upload(ApiServer s, String contentType, byte[] in) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), fileName = null, name = null;
        byte[] file = null;
        for (String part : new String(in, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4).replaceFirst("\r\n\\z", "");
            Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            if (n.group(1).equals("file")) {
                file = value.getBytes(ISO_8859_1);
                if (f.find()) name = f.group(1);
            } else if (n.group(1).equals("file_name")) {
                fileName = new String(value.getBytes(ISO_8859_1), UTF_8);
            }
        }
        if (file == null || file.length == 0) return fail("没有收到上传的文件");
        name = fileName != null && fileName.contains(".") ? fileName : name;
        String key = "head" + (s.uploads.size() + 1) + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        s.uploads.put(key, file);
        return ok(o("url", s.base + "uploads/" + key));
    }

    static JsonObject body(byte[] in) {
        String t = new String(in, UTF_8).trim();
        return t.startsWith("{") ? JsonParser.parseString(t).getAsJsonObject() : new JsonObject();
    }

    /** The user whose field k holds v (an empty v matches nobody). */
    static JsonObject find(ApiServer s, String k, String v) {
        if (!isEmpty(v)) for (JsonObject u : s.users) if (v.equals(str(u, k))) return u;
        return null;
    }

    /** The user's collected stages as collection/list gives them. */
    static List<JsonObject> collected(ApiServer s, JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject f : collections(s, u)) {
            JsonObject st = stage(s, num(f, "reid", 0));
            if (st == null) continue;
            JsonObject x = summary(st);
            x.add("fid", f.get("fid"));
            l.add(x);
        }
        return l;
    }

    private static List<JsonObject> collections(ApiServer s, JsonObject u) {
        return s.collections.computeIfAbsent(num(u, "uid", 0), k -> new ArrayList<>());
    }

    private static Set<Integer> praised(ApiServer s, JsonObject u) {
        return s.praises.computeIfAbsent(num(u, "uid", 0), k -> new HashSet<>());
    }

    private static JsonObject stage(ApiServer s, int reid) {
        for (JsonObject st : s.stages) if (num(st, "reid", 0) == reid) return st;
        return null;
    }

    private static JsonObject summary(JsonObject st) {
        return copy(st, "reid", "title", "duration", "videoimgsrc");
    }

    private static JsonObject copy(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) if (o.has(k)) r.add(k, o.get(k));
        return r;
    }

    private static JsonArray page(JsonObject b, List<JsonObject> l) {
        int per = Math.max(1, num(b, "perpage", 20)), from = (Math.max(1, num(b, "pageindex", 1)) - 1) * per;
        JsonArray r = new JsonArray();
        for (int i = from; i < l.size() && i < from + per; i++) r.add(l.get(i));
        return r;
    }

    private static boolean codeOk(ApiServer s, String mobile, JsonObject b) {
        return !isEmpty(mobile) && str(b, "code") != null && str(b, "code").equals(s.codes.get(mobile));
    }

    /** The user holding that sign-in key; a new one (no nickname, no mobile) when nobody does. */
    private static JsonObject keyUser(ApiServer s, String k, String v) {
        JsonObject x = find(s, k, v);
        if (x == null) (x = newUser(s)).addProperty(k, v);
        return x;
    }

    private static JsonObject newUser(ApiServer s) {
        int uid = 1000;
        for (JsonObject u : s.users) uid = Math.max(uid, num(u, "uid", 0));
        JsonObject x = o("uid", uid + 1, "dateline", System.currentTimeMillis() / 1000, "lng", 0, "lat", 0, "jewel", 0);
        s.users.add(x);
        return x;
    }

    private static String token(ApiServer s, JsonObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(t, u);
        return t;
    }

    private static JsonObject login(ApiServer s, JsonObject u, String column) {
        return ok(o("userarr", fields(u, column), "user_auth_token", token(s, u)));
    }

    /** The user's fields named in column (the app's list when none is given), never the password. */
    private static JsonObject fields(JsonObject u, String column) {
        JsonObject r = new JsonObject();
        for (String c : (isEmpty(column) ? COLUMNS : column).split("\\s*,\\s*"))
            if (!c.equals("password") && u.has(c)) r.add(c, u.get(c));
        return r;
    }

    private static boolean isMobile(String v) {
        return v != null && v.matches("1\\d{10}");
    }

    private static boolean isEmpty(String v) {
        return v == null || v.isEmpty();
    }

    private static JsonObject ok(Object data) {
        return data == null ? o("success", true) : o("success", true, "data", data);
    }

    private static JsonObject fail(String message) {
        return o("success", false, "message", message);
    }
}
