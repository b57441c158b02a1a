// Stands in for the shop's backend server, which can't be had. It answers the app's JSON methods
// (POST to /<Module>/<Method>, body and "json" answer wrapped with the app's TripleDESUtil) from
// data loaded from backend/seed.json and kept in memory, and on GET serves a placeholder image for
// /img/*, simple HTML pages for /page/* and some bytes for /download/app.apk, all addressed from
// the request's Host header.
// Run on its own: java -cp <test classes>:<gson jar> backend.ShopBackend [port]   (default 8080)
// In tests: ShopBackend b = ShopBackend.start(0); ... "http://localhost:" + b.getPort() ...; b.stop();
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.obvalin.aic.util.Base64Util;
import com.obvalin.aic.util.TripleDESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopBackend implements HttpHandler {
    /** The whole state, as loaded from seed.json (passwords held as the app's md5); tests may change it. */
    public final JsonObject data;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final byte[] png;
    private HttpServer server;
    private ExecutorService pool;
    private String base;
    private int seq = 1000;

    static class Fail extends RuntimeException {
        Fail(String desc) {
            super(desc);
        }
    }

    private ShopBackend() throws IOException {
        data = JsonParser.parseString(new String(resource("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        png = resource("placeholder.png");
        for (JsonObject u : all("users")) {
            u.addProperty("password", md5(s(u, "password")));
            for (String k : new String[] {"focusGoods", "focusShops"})
                if (!u.has(k)) u.add(k, new JsonArray());
        }
    }

    public static ShopBackend start(int port) throws IOException {
        ShopBackend b = new ShopBackend();
        // The server listens on the loopback address only, so it answers requests from this
        // machine alone, whereas the shop's own server has to be reachable by the app on phones
        // over the network. With port 0 the system picks a free port, which getPort reads back.
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        b.server.createContext("/", b);
        b.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "shop-backend");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.pool);
        b.server.start();
        return b;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ShopBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop backend stand-in at http://localhost:" + b.getPort());
        Thread.currentThread().join();
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ShopBackend.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("backend/" + name + " not on the class path");
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Same rule as the app's StringUtil.md5: upper-case hex of the digest as a positive number. */
    static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return new BigInteger(1, md.digest(text.getBytes(StandardCharsets.UTF_8))).toString(16).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
            String type = "application/json; charset=utf-8";
            byte[] out;
            int code = 200;
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), reply;
                synchronized (this) {
                    base = "http://" + (host != null ? host : "localhost:" + getPort());
                    reply = call(path, body);
                }
                JsonObject wrap = new JsonObject();
                wrap.addProperty("json", TripleDESUtil.encode(reply));
                out = wrap.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                synchronized (this) {
                    out = get(path);
                }
                if (out == null) {
                    code = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                } else
                    type = path.startsWith("/img/") ? "image/png"
                            : path.startsWith("/page/") ? "text/html; charset=utf-8" : "application/vnd.android.package-archive";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private byte[] get(String path) {
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            byte[] b = uploads.get(path.substring(5, path.length() - 4));
            return b != null ? b : png;
        }
        if (path.equals("/download/app.apk"))
            return ("update package " + s(data.getAsJsonObject("version"), "verName")).getBytes(StandardCharsets.UTF_8);
        if (!path.startsWith("/page/") || !path.endsWith(".html")) return null;
        String name = path.substring(6, path.length() - 5), title, text;
        if (name.startsWith("news")) {
            JsonObject n = find("news", "messageId", name.substring(4));
            if (n == null) return null;
            title = s(n, "desc");
            text = s(n, "content");
        } else {
            JsonElement pg = data.getAsJsonObject("pages").get(name);
            if (pg == null) return null;
            title = s(pg.getAsJsonObject(), "title");
            text = s(pg.getAsJsonObject(), "text");
        }
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private String call(String method, String body) {
        JsonObject p;
        try {
            JsonObject req = JsonParser.parseString(TripleDESUtil.decode(body.trim())).getAsJsonObject();
            JsonElement par = req.getAsJsonObject("mobileReqBody").get("parameter");
            p = par != null && par.isJsonObject() ? par.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return reply("1", "请求无法解析", null);
        }
        try {
            JsonObject rb = new JsonObject();
            JsonElement d = answer(method, p);
            if (d != null) rb.add("data", d);
            return reply("0", "成功", rb);
        } catch (Fail f) {
            return reply("1", f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return reply("1", "服务器处理出错", null);
        }
    }

    private static String reply(String code, String desc, JsonObject body) {
        JsonObject head = new JsonObject(), r = new JsonObject();
        head.addProperty("respCode", code);
        head.addProperty("respDesc", desc);
        r.add("mobileRespHeader", head);
        if (body != null) r.add("mobileRespBody", body);
        return r.toString();
    }

    private JsonElement answer(String method, JsonObject p) {
        switch (method) {
            case "/User/Login": {
                JsonObject u = find("users", "phoneNo", s(p, "certifiedtelephone"));
                if (u == null) throw new Fail("该手机号尚未注册");
                if (!s(u, "password").equals(s(p, "password"))) throw new Fail("密码错误");
                return user(u);
            }
            case "/User/CheckPhoneNumber":
                if (find("users", "phoneNo", s(p, "phone")) != null) throw new Fail("该手机号已注册");
                return null;
            case "/VerifyCode/RequestVerify":
                if (find("users", "phoneNo", s(p, "phone")) == null) throw new Fail("该手机号尚未注册");
                return null;
            case "/User/AccountRegister":
                return register(p);
            case "/User/ChangePassword": {
                JsonObject u = find("users", "phoneNo", s(p, "phone"));
                if (u == null) throw new Fail("用户不存在");
                if (!s(u, "password").equals(s(p, "oldPassword"))) throw new Fail("原密码错误");
                u.addProperty("password", s(p, "password"));
                return null;
            }
            case "/User/ModifyUserDetails":
                return modifyUser(p);
            case "/Orther/CheckVersion": {
                JsonObject v = data.getAsJsonObject("version").deepCopy();
                v.addProperty("downloadUrl", base + "/download/app.apk");
                return v;
            }
            case "/Orther/LoadingImages": {
                JsonObject l = data.getAsJsonObject("loading").deepCopy();
                JsonArray imgs = new JsonArray();
                int order = 0;
                for (JsonElement name : l.getAsJsonArray("imgs")) {
                    JsonObject i = new JsonObject();
                    i.addProperty("imagePath", img(name.getAsString()));
                    i.addProperty("sortOrder", String.valueOf(++order));
                    imgs.add(i);
                }
                l.add("imgs", imgs);
                return new JsonPrimitive(l.toString());
            }
            case "/Orther/AdInfo": {
                JsonArray list = new JsonArray();
                for (JsonObject a : all("ads"))
                    if (eq(s(p, "adType"), s(a, "adType"))) list.add(view(a, "img", "path", "adType"));
                return list;
            }
            case "/Orther/About":
                if (!"1".equals(s(p, "type")) && !"2".equals(s(p, "type"))) throw new Fail("页面不存在");
                return url("1".equals(s(p, "type")) ? "about" : "agreement");
            case "/Program/MessageInfoById":
                return url("news" + need("news", "messageId", s(p, "nID"), "该消息不存在").get("messageId").getAsString());
            case "/Program/SearchMessage": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject n : all("news")) list.add(view(n, "img", "img", "content"));
                return page(list, p);
            }
            case "/Orther/Linkman": {
                JsonArray list = new JsonArray();
                for (JsonObject c : all("contacts"))
                    if (eq(s(p, "proxyId"), s(c, "proxyId")) && eq(s(p, "type"), s(c, "type")))
                        list.add(view(c, "head", "headUrl", "proxyId", "type"));
                return list;
            }
            case "/Orther/CallLog": {
                JsonObject log = new JsonObject();
                log.addProperty("proxyId", s(p, "proxyId"));
                log.addProperty("phoneNumber", s(p, "phoneNumber"));
                log.addProperty("time", now());
                data.getAsJsonArray("callLogs").add(log);
                return null;
            }
            case "/Order/LodgeItem":
                return data.getAsJsonArray("lodgeItems").deepCopy();
            case "/Goods/FindAllGoodsTypeList": {
                JsonArray list = new JsonArray();
                int top = num(s(p, "top"));
                for (JsonObject t : all("types"))
                    if (top <= 0 || list.size() < top) list.add(view(t, "ico", "ico"));
                return list;
            }
            case "/Goods/RecommendGoodsList":
            case "/Goods/SearchGoodsList":
            case "/Goods/FindFocusGoodsList":
                return goodsList(method, p);
            case "/Goods/FindGoodsDetails":
                return goods(need("goods", "nID", s(p, "nID"), "该商品不存在"), s(p, "userId"), true);
            case "/Goods/FindGoodsStyleList":
                return styles(need("goods", "nID", s(p, "fatherID"), "该商品不存在"), num(s(p, "top")));
            case "/Goods/FocusGoods":
            case "/Goods/RemoveFocusGoods":
                need("goods", "nID", s(p, "goodsID"), "该商品不存在");
                focus(s(p, "userID"), "focusGoods", s(p, "goodsID"), method.endsWith("/FocusGoods"));
                return null;
            case "/Business/FocuxBusiness":
            case "/Business/Quit":
                need("shops", "businessId", s(p, "businessId"), "该商家不存在");
                focus(s(p, "userId"), "focusShops", s(p, "businessId"), method.endsWith("/FocuxBusiness"));
                return null;
            case "/Business/Recommend":
            case "/Business/findFocusBusiness":
            case "/Business/QueryBySearchText":
                return shopList(method, p);
            case "/Business/FindOne":
                return shop(need("shops", "businessId", s(p, "nID"), "该商家不存在"), s(p, "userId"));
            case "/Order/placeOrder":
                return placeOrder(p);
            case "/Order/QueryOrder": {
                String key = roleKey(s(p, "userType")), state = s(p, "state");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject o : all("orders"))
                    if (eq(s(p, "nID"), s(o, key)) && ("-1".equals(state) || eq(state, s(o, "state"))))
                        list.add(0, order(o));
                return page(list, p);
            }
            case "/Order/operatorOrder":
                return operate(p);
            default:
                throw new Fail("不支持的接口：" + method);
        }
    }

    private JsonElement register(JsonObject p) {
        String type = s(p, "type");
        if (!"3".equals(type) && !"5".equals(type)) throw new Fail("不支持的注册类型");
        if (find("users", "phoneNo", s(p, "phone")) != null) throw new Fail("该手机号已注册");
        JsonObject u = new JsonObject();
        u.addProperty("userId", String.valueOf(++seq));
        u.addProperty("userType", type);
        u.addProperty("refId", String.valueOf(++seq));
        u.addProperty("phoneNo", s(p, "phone"));
        u.addProperty("password", s(p, "pwd"));
        u.addProperty("trueName", s(p, "trueName"));
        u.addProperty("customerCode", s(p, "cardNo"));
        u.addProperty("visitor", "0");
        if ("3".equals(type)) u.addProperty("proxyNo", s(p, "proxyNo"));
        else {
            u.addProperty("proxyName", s(p, "proxyName"));
            u.addProperty("proxyPhone", s(p, "proxyPhone"));
            for (JsonObject x : all("users"))
                if ("3".equals(s(x, "userType")) && eq(s(p, "proxyPhone"), s(x, "phoneNo"))) u.addProperty("proxyId", s(x, "refId"));
        }
        u.add("focusGoods", new JsonArray());
        u.add("focusShops", new JsonArray());
        data.getAsJsonArray("users").add(u);
        return null;
    }

    private JsonElement modifyUser(JsonObject p) {
        JsonObject u = need("users", "userId", s(p, "userID"), "用户不存在");
        String phone = s(p, "phone"), imgs = s(p, "imgs");
        if (phone != null && !phone.isEmpty() && !phone.equals(s(u, "phoneNo"))) {
            if (find("users", "phoneNo", phone) != null) throw new Fail("该手机号已被其他用户使用");
            u.addProperty("phoneNo", phone);
        }
        if (imgs == null || imgs.isEmpty()) return null;
        String name = "head" + s(u, "userId") + "_" + (++seq);
        uploads.put(name, Base64Util.decode(imgs));
        u.addProperty("img", name);
        return new JsonPrimitive(img(name));
    }

    private JsonElement goodsList(String method, JsonObject p) {
        List<JsonObject> list = new ArrayList<>();
        String user = null;
        if (method.endsWith("/FindFocusGoodsList")) {
            user = s(p, "userID");
            JsonArray ids = need("users", "userId", user, "用户不存在").getAsJsonArray("focusGoods");
            for (JsonElement id : ids) {
                JsonObject g = find("goods", "nID", id.getAsString());
                if (g != null) list.add(0, g);
            }
        } else {
            String text = s(p, "searchText"), shop = s(p, "businessId");
            boolean recommend = method.endsWith("/RecommendGoodsList");
            for (JsonObject g : all("goods"))
                if ((!recommend || g.has("recommend")) && (shop == null || shop.equals(s(g, "sjID")))
                        && (text == null || contains(g, text, "goodsName", "goodsInfo")))
                    list.add(g);
            if (recommend || "2".equals(s(p, "optionType")))
                list.sort(Comparator.comparingDouble(g -> distance(find("shops", "businessId", s(g, "sjID")), p)));
        }
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject g : list) views.add(goods(g, user, false));
        return page(views, p);
    }

    private JsonElement shopList(String method, JsonObject p) {
        List<JsonObject> list = new ArrayList<>();
        String user = null;
        if (method.endsWith("/findFocusBusiness")) {
            user = s(p, "accountId");
            for (JsonElement id : need("users", "userId", user, "用户不存在").getAsJsonArray("focusShops")) {
                JsonObject sh = find("shops", "businessId", id.getAsString());
                if (sh != null) list.add(0, sh);
            }
        } else {
            String text = s(p, "searchText"), type = s(p, "type");
            for (JsonObject sh : all("shops")) {
                boolean ofType = type == null;
                for (JsonObject g : all("goods"))
                    ofType |= type != null && type.equals(s(g, "type")) && s(g, "sjID").equals(s(sh, "businessId"));
                if (ofType && (text == null || contains(sh, text, "businessName", "businessInfo", "address"))) list.add(sh);
            }
            if (method.endsWith("/Recommend")) list.sort(Comparator.comparingDouble(sh -> distance(sh, p)));
        }
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject sh : list) views.add(shop(sh, user));
        return page(views, p);
    }

    private JsonElement placeOrder(JsonObject p) {
        JsonObject u = need("users", "userId", s(p, "userId"), "用户不存在"), g = null, st = null;
        for (JsonObject x : all("goods"))
            for (JsonElement y : x.getAsJsonArray("styles"))
                if (y.getAsJsonObject().get("nID").getAsString().equals(s(p, "goodsId"))) {
                    g = x;
                    st = y.getAsJsonObject();
                }
        if (st == null) throw new Fail("该商品不存在");
        if (daysLeft(g) < 1) throw new Fail("该商品已结束购买");
        int n = num(s(p, "num")), stock = st.get("count").getAsInt();
        if (n < 1 || n > stock) throw new Fail("购买数量超过库存");
        st.addProperty("count", stock - n);
        JsonObject o = new JsonObject();
        int id = ++seq;
        o.addProperty("orderId", id);
        o.addProperty("orderNo", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        o.addProperty("customerId", s(u, "refId"));
        o.addProperty("proxyId", s(u, "proxyId"));
        o.addProperty("businessId", s(g, "sjID"));
        o.addProperty("goodsId", s(g, "nID"));
        o.addProperty("styleId", s(st, "nID"));
        o.addProperty("price", s(g, "memberPrice"));
        o.addProperty("num", n);
        o.addProperty("state", "0");
        o.addProperty("tousu", "0");
        o.addProperty("orderTime", now());
        data.getAsJsonArray("orders").add(o);
        return null;
    }

    /** type 1 cancel, 2 confirm, 3 consume, 4 complain, 5 evaluate, 6 delete, 7 handle the complaint. */
    private JsonElement operate(JsonObject p) {
        int type = num(s(p, "type"));
        String userType = s(p, "userType");
        JsonObject o = need("orders", "orderId", s(p, "orderId"), "该订单不存在");
        if (!eq(s(p, "operatorId"), s(o, roleKey(userType)))) throw new Fail("无权操作该订单");
        String[] roles = {"", "3", "3", "4", "5", "5", "345", "3"}, from = {"", "01", "0", "1", "24", "2", "234", "24"};
        String state = s(o, "state"), tousu = s(o, "tousu");
        if (type < 1 || type > 7 || !roles[type].contains(userType)) throw new Fail("无权进行该操作");
        if (!from[type].contains(state) || type == 4 && !"0".equals(tousu) || type == 7 && !"1".equals(tousu))
            throw new Fail("订单当前状态不能进行该操作");
        String[] newState = {"", "3", "1", "2", null, "4", null, null};
        if (newState[type] != null) o.addProperty("state", newState[type]);
        if (type == 4) {
            o.addProperty("tousu", "1");
            o.addProperty("complaint", s(p, "data"));
        } else if (type == 5) o.addProperty("score", Float.parseFloat(s(p, "data")));
        else if (type == 6) data.getAsJsonArray("orders").remove(o);
        else if (type == 7) o.addProperty("tousu", "2");
        return null;
    }

    private static String roleKey(String userType) {
        if ("5".equals(userType)) return "customerId";
        if ("3".equals(userType)) return "proxyId";
        if ("4".equals(userType)) return "businessId";
        throw new Fail("用户类型无效");
    }

    private void focus(String userId, String key, String id, boolean on) {
        JsonArray ids = need("users", "userId", userId, "用户不存在").getAsJsonArray(key);
        JsonPrimitive v = new JsonPrimitive(id);
        ids.remove(v);
        if (on) ids.add(v);
    }

    private int followers(String key, String id) {
        int n = 0;
        for (JsonObject u : all("users"))
            if (u.getAsJsonArray(key).contains(new JsonPrimitive(id))) n++;
        return n;
    }

    private String follows(String userId, String key, String id) {
        JsonObject u = find("users", "userId", userId);
        return u != null && u.getAsJsonArray(key).contains(new JsonPrimitive(id)) ? "1" : "0";
    }

    private JsonObject user(JsonObject u) {
        JsonObject o = view(u, "img", "imgPath", "password", "focusGoods", "focusShops");
        if (!"3".equals(s(u, "userType")))
            for (JsonObject x : all("users"))
                if ("3".equals(s(x, "userType")) && eq(s(u, "proxyId"), s(x, "refId"))) {
                    o.addProperty("proxyName", s(x, "trueName"));
                    o.addProperty("proxyPhone", s(x, "phoneNo"));
                    o.addProperty("proxyNo", s(x, "proxyNo"));
                }
        return o;
    }

    private JsonObject shop(JsonObject sh, String userId) {
        String id = s(sh, "businessId");
        JsonObject o = view(sh, "icon", "iconPath");
        int n = 0;
        for (JsonObject g : all("goods"))
            if (id.equals(s(g, "sjID"))) n++;
        o.addProperty("goodsCount", String.valueOf(n));
        o.addProperty("focusCount", String.valueOf(followers("focusShops", id)));
        o.addProperty("isFocux", follows(userId, "focusShops", id));
        return o;
    }

    private JsonObject goods(JsonObject g, String userId, boolean detail) {
        String id = s(g, "nID");
        JsonObject o = view(g, null, null, "imgs", "styles", "end", "recommend");
        JsonArray imgs = new JsonArray();
        for (JsonElement name : g.getAsJsonArray("imgs")) imgs.add(img(name.getAsString()));
        if (imgs.size() > 0) o.add("img", imgs.get(0));
        int count = 0;
        for (JsonElement st : g.getAsJsonArray("styles")) count += st.getAsJsonObject().get("count").getAsInt();
        o.addProperty("count", count);
        o.addProperty("expireTime", Math.max(0, daysLeft(g)));
        o.addProperty("focusNum", String.valueOf(followers("focusGoods", id)));
        o.addProperty("isFocus", follows(userId, "focusGoods", id));
        if (detail) {
            o.add("goodsimages", imgs);
            JsonArray comments = new JsonArray();
            List<JsonObject> orders = all("orders");
            Collections.reverse(orders);
            for (JsonObject ord : orders)
                if (id.equals(s(ord, "goodsId")) && ord.has("score")) {
                    JsonObject c = new JsonObject(), u = customer(ord);
                    c.addProperty("customerName", u == null ? null : s(u, "trueName"));
                    c.add("score", ord.get("score"));
                    comments.add(c);
                }
            o.add("comments", comments);
        }
        return o;
    }

    private static JsonObject styles(JsonObject g, int top) {
        JsonArray list = new JsonArray();
        Map<String, Set<String>> s1 = new HashMap<>(), s2 = new HashMap<>();
        for (JsonElement e : g.getAsJsonArray("styles")) {
            if (top > 0 && list.size() >= top) break;
            JsonObject st = e.getAsJsonObject();
            list.add(st.deepCopy());
            for (int k = 1; k <= 2; k++) {
                String name = s(st, "mulspec" + k + "Name");
                if (name != null && !name.isEmpty())
                    (k == 1 ? s1 : s2).computeIfAbsent(name, x -> new LinkedHashSet<>()).add(s(st, "mulspec" + k + "Value"));
            }
        }
        JsonObject o = new JsonObject();
        o.add("stylelist", list);
        o.add("style1", names(s1));
        o.add("style2", names(s2));
        return o;
    }

    private static JsonObject names(Map<String, Set<String>> m) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Set<String>> e : m.entrySet()) {
            JsonArray a = new JsonArray();
            for (String v : e.getValue()) a.add(v);
            o.add(e.getKey(), a);
        }
        return o;
    }

    private JsonObject order(JsonObject o) {
        JsonObject g = find("goods", "nID", s(o, "goodsId")), st = null, c = customer(o), r = new JsonObject();
        JsonObject sh = find("shops", "businessId", s(o, "businessId"));
        if (g != null)
            for (JsonElement y : g.getAsJsonArray("styles"))
                if (y.getAsJsonObject().get("nID").getAsString().equals(s(o, "styleId"))) st = y.getAsJsonObject();
        r.add("orderId", o.get("orderId"));
        r.addProperty("orderNo", s(o, "orderNo"));
        r.addProperty("businessName", sh == null ? null : s(sh, "businessName"));
        r.addProperty("goodsId", s(o, "goodsId"));
        r.addProperty("goodsName", g == null ? null : s(g, "goodsName"));
        r.addProperty("Img", g == null || g.getAsJsonArray("imgs").size() == 0 ? null : img(g.getAsJsonArray("imgs").get(0).getAsString()));
        r.addProperty("goodsPrice", s(o, "price"));
        r.addProperty("goodsNum", s(o, "num"));
        r.addProperty("amount", new BigDecimal(s(o, "price")).multiply(new BigDecimal(s(o, "num"))).toPlainString());
        r.addProperty("mulspec1Value", st == null ? null : s(st, "mulspec1Value"));
        r.addProperty("mulspec2Value", st == null ? null : s(st, "mulspec2Value"));
        r.addProperty("state", s(o, "state"));
        r.addProperty("tousu", s(o, "tousu"));
        r.addProperty("orderTime", s(o, "orderTime"));
        r.addProperty("customerName", c == null ? null : s(c, "trueName"));
        r.addProperty("customerPhone", c == null ? null : s(c, "phoneNo"));
        return r;
    }

    private JsonObject customer(JsonObject order) {
        for (JsonObject u : all("users"))
            if ("5".equals(s(u, "userType")) && eq(s(order, "customerId"), s(u, "refId"))) return u;
        return null;
    }

    /** A copy without the internal keys, with the image name under imgKey turned into a URL under urlKey. */
    private JsonObject view(JsonObject src, String imgKey, String urlKey, String... drop) {
        JsonObject o = src.deepCopy();
        for (String k : drop) o.remove(k);
        if (imgKey != null) {
            o.remove(imgKey);
            if (src.has(imgKey)) o.addProperty(urlKey, img(s(src, imgKey)));
        }
        return o;
    }

    private static JsonObject page(List<JsonObject> list, JsonObject p) {
        int size = num(s(p, "pageSize")), no = Math.max(1, num(s(p, "pageNo")));
        long from = size > 0 ? (long) (no - 1) * size : 0, to = size > 0 ? Math.min(list.size(), from + size) : list.size();
        JsonArray items = new JsonArray();
        for (long k = from; k < to; k++) items.add(list.get((int) k));
        JsonObject o = new JsonObject();
        o.add("list", items);
        o.addProperty("count", list.size());
        return o;
    }

    private JsonObject url(String page) {
        JsonObject o = new JsonObject();
        o.addProperty("View", base + "/page/" + page + ".html");
        return o;
    }

    private String img(String name) {
        return base + "/img/" + name + ".png";
    }

    private static long daysLeft(JsonObject g) {
        return ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(s(g, "end")));
    }

    /** Great-circle distance in km from the coordinates sent (0 where missing) to the shop's. */
    private static double distance(JsonObject shop, JsonObject p) {
        if (shop == null) return Double.MAX_VALUE;
        double la1 = Math.toRadians(deg(s(p, "latitude"))), la2 = Math.toRadians(deg(s(shop, "latitude")));
        double dLa = la2 - la1, dLo = Math.toRadians(deg(s(shop, "longitude")) - deg(s(p, "longitude")));
        double a = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 12742 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static boolean contains(JsonObject o, String text, String... keys) {
        for (String k : keys)
            if (s(o, k) != null && s(o, k).toLowerCase().contains(text.toLowerCase())) return true;
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    private List<JsonObject> all(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject find(String key, String idKey, String id) {
        for (JsonObject o : all(key))
            if (eq(id, s(o, idKey))) return o;
        return null;
    }

    private JsonObject need(String key, String idKey, String id, String desc) {
        JsonObject o = find(key, idKey, id);
        if (o == null) throw new Fail(desc);
        return o;
    }

    private static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double deg(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
