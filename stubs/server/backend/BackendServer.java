// Stand-in for the app's backend: a small in-memory server on 127.0.0.1, http on port 80 and https on 443,
// answering the app's API (users, wallet, orders, banners, pay) for every host the app names (stubs/hosts).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    /** Project root; Maven runs tests there. Override with -Dbackend.root=... */
    private static final Path ROOT = Paths.get(System.getProperty("backend.root", "")).toAbsolutePath();
    private static final String HEAD = "http://images.example/header.png";
    private static final BigDecimal ZERO = new BigDecimal("0.00");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[][] TEXTS = {{"job_content", "工作内容"}, {"require", "要求"}, {"renshu", "人数"},
            {"time", "时间"}, {"address", "地址"}, {"address_info", "详细地址"}, {"cheliang", "车辆"},
            {"qishidi", "起始地"}, {"mudidi", "目的地"}};

    static class User {
        int id, renzheng, chengxin;
        String tel, pwd, openid, head = HEAD, name = "", number = "";
        BigDecimal amount = ZERO;
    }

    static class Order {
        int id, uid, cat, taker;
        boolean done;
        String no, type, fabu;
        BigDecimal amount, sum;
        Map<String, String> f;

        String v(String k) {
            String s = f.get(k);
            return s == null ? "" : s;
        }
    }

    private static boolean started;
    private static final Map<Integer, User> users = new LinkedHashMap<>();
    private static final Map<Integer, Order> orders = new LinkedHashMap<>();
    private static final List<Map<String, String>> withdrawals = new ArrayList<>();
    private static final Map<Integer, String> cats = new HashMap<>();
    /** Routes that carry passwords, identity, money or order takes: answered over https only. */
    private static final Set<String> HTTPS_ONLY = Set.of("POST /api/login", "POST /api/wxlogin", "POST /api/wxlogin/tel",
            "POST /api/users", "POST /api/users/repwd", "POST /api/users/forget", "GET /api/users/renzheng",
            "POST /api/users/renzheng", "POST /api/amount", "POST /api/orders/jiedan");
    /** Routes whose next request fails (HTTP 500 after 300 ms), as a broken network or server would: see fail(). */
    private static final Set<String> failing = new HashSet<>();
    private static JsonElement banners;

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("backend stand-in on 127.0.0.1:80 (http) and :443 (https)");
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM; a port another process already serves is left to it. */
    public static synchronized void ensureStarted() {
        if (started) return;
        clear();
        // bound from a daemon thread, so the servers' dispatcher threads (daemons too) let the JVM exit
        FutureTask<Void> bind = new FutureTask<>(BackendServer::bind, null);
        Thread t = new Thread(bind, "backend-start");
        t.setDaemon(true);
        t.start();
        try {
            bind.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }

    private static void bind() {
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", BackendServer::serve);
            http.setExecutor(pool);
            http.start();
        } catch (BindException e) {
            // taken: another process serves it
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            char[] pass = "changeit".toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(KeyStore.getInstance(ROOT.resolve("stubs/backend.jks").toFile(), pass), pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", BackendServer::serve);
            https.setExecutor(pool);
            https.start();
        } catch (BindException e) {
            // taken: another process serves it
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Clears users, orders, balances and withdrawals; banners and categories come back from the data file.
     * Asks the server that answers on port 80 to do it, so it works whichever JVM or class loader runs it.
     */
    public static void reset() {
        control("/backend/reset");
    }

    /** Makes the next request of a route ("GET /api/orders") fail with HTTP 500 after 300 ms, on the server on port 80/443. */
    public static void fail(String route) {
        control("/backend/fail?route=" + URLEncoder.encode(route, UTF_8));
    }

    /** POSTs to the server that answers on port 80, whichever JVM or class loader runs it. */
    private static void control(String path) {
        ensureStarted();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
            c.setRequestMethod("POST");
            c.getInputStream().readAllBytes();
            c.getInputStream().close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static synchronized void clear() {
        failing.clear();
        users.clear();
        orders.clear();
        withdrawals.clear();
        cats.clear();
        try {
            JsonObject data = JsonParser.parseString(Files.readString(ROOT.resolve("stubs/server/backend/data.json")))
                    .getAsJsonObject();
            data.getAsJsonObject("categories").entrySet()
                    .forEach(e -> cats.put(Integer.valueOf(e.getKey()), e.getValue().getAsString()));
            banners = data.get("banners");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Path img = ROOT.resolve("stubs/server/images").resolve(path.substring(path.lastIndexOf('/') + 1));
            if (path.endsWith(".png") && Files.isRegularFile(img)) {
                send(x, 200, "image/png", Files.readAllBytes(img));
                return;
            }
            Map<String, String> p = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
            String type = x.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                    if (!e.getValue().isJsonNull()) p.put(e.getKey(), e.getValue().getAsString());
            } else {
                form(body, p);
            }
            String route = x.getRequestMethod() + " " + path;
            if (!(x instanceof HttpsExchange) && HTTPS_ONLY.contains(route)) {
                json(x, 403, err("请使用https"));
                return;
            }
            boolean fails;
            synchronized (BackendServer.class) {
                fails = failing.remove(route);
            }
            if (fails) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                json(x, 500, err("服务器错误"));
                return;
            }
            Map<String, Object> r = answer(route, p);
            json(x, r == null ? 404 : 200, r == null ? err("接口不存在") : r);
        } finally {
            x.close();
        }
    }

    private static void json(HttpExchange x, int code, Map<String, Object> answer) throws IOException {
        send(x, code, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static synchronized Map<String, Object> answer(String route, Map<String, String> p) {
        switch (route) {
            case "POST /api/users": return register(p);
            case "POST /api/login": {
                User u = byTel(p.get("telphone"));
                if (u == null || u.pwd == null || !u.pwd.equals(p.get("password"))) return err("手机号或密码错误");
                return userAnswer(u);
            }
            case "POST /api/wxlogin": {
                if (empty(p.get("openid"))) return err("微信登录失败");
                for (User u : users.values()) if (p.get("openid").equals(u.openid)) return userAnswer(u);
                return map("state", "needtel", "con", "请绑定手机号");
            }
            case "POST /api/wxlogin/tel": return bindTel(p);
            case "GET /api/userinfo": {
                User u = user(p);
                if (u == null) return err("用户不存在");
                Map<String, Object> data = userAnswer(u);
                data.remove("state");
                return ok("data", data);
            }
            case "GET /api/users/renzheng": {
                User u = users.get(num(p.get("id")));
                if (u == null) return map("state", "error", "con", "用户不存在", "is_renzheng", "0");
                return ok("is_renzheng", String.valueOf(u.renzheng), "name", u.name, "number", u.number);
            }
            case "POST /api/users/renzheng": return renzheng(p);
            case "POST /api/users/repwd": {
                User u = user(p);
                if (u == null || u.pwd == null || !u.pwd.equals(p.get("old_pwd"))) return err("原密码错误");
                if (empty(p.get("pwd"))) return err("新密码不能为空");
                u.pwd = p.get("pwd");
                return ok("con", "修改成功");
            }
            case "POST /api/users/forget": {
                User u = byTel(p.get("tel"));
                if (u == null) return err("该手机号未注册");
                if (empty(p.get("newpwd"))) return err("新密码不能为空");
                u.pwd = p.get("newpwd");
                return ok("con", "修改成功");
            }
            case "GET /api/amount": {
                User u = user(p);
                return u == null ? err("用户不存在") : ok("amount", u.amount.toPlainString());
            }
            case "POST /api/amount": return withdraw(p);
            case "GET /api/banners": return ok("data", banners);
            case "POST /backend/reset": clear(); return ok("con", "已重置");
            case "POST /backend/fail": failing.add(p.get("route")); return ok("con", "已设置");
            case "POST /api/orders": return publish(p);
            case "GET /api/orders": return home(p);
            case "GET /api/zx/orders": return listed(p, 6, 11, "3", "4");
            case "GET /api/jianzhu/orders": return listed(p, 12, 17, "1", "2");
            case "GET /api/orders/show": return show(p);
            case "POST /api/orders/jiedan": return jiedan(p);
            case "POST /api/orders/rate": return rate(p);
            case "GET /api/orders/my": return my(p);
            case "POST /api/orders/pay": return pay(p);
            default: return null;
        }
    }

    private static Map<String, Object> register(Map<String, String> p) {
        String tel = p.get("telphone");
        if (empty(tel) || empty(p.get("password"))) return err("手机号和密码不能为空");
        if (byTel(tel) != null) return err("该手机号已注册");
        User u = newUser(tel);
        u.pwd = p.get("password");
        return userAnswer(u);
    }

    /** Binds a phone to a WeChat openid: to the phone's user, or to a new user. */
    private static Map<String, Object> bindTel(Map<String, String> p) {
        String openid = p.get("openid"), tel = p.get("telphone");
        if (empty(openid) || empty(tel)) return err("绑定失败");
        for (User u : users.values()) if (openid.equals(u.openid)) return userAnswer(u);
        User u = byTel(tel);
        if (u == null) u = newUser(tel);
        if (u.openid != null) return err("该手机号已绑定其他微信");
        u.openid = openid;
        if (HEAD.equals(u.head) && !empty(p.get("headimgurl"))) u.head = p.get("headimgurl");
        return userAnswer(u);
    }

    private static Map<String, Object> renzheng(Map<String, String> p) {
        User u = users.get(num(p.get("id")));
        String name = p.get("name"), number = p.get("number");
        if (u == null) return err("用户不存在");
        if (empty(name) || empty(number)) return err("请填写姓名和身份证号");
        if (!idNumber(number.toUpperCase())) return err("身份证号码不正确");
        u.renzheng = 1;
        u.name = name.trim();
        u.number = number.toUpperCase();
        return ok("con", "申请认证成功", "name", u.name, "number", u.number);
    }

    /** 18-character resident ID: 17 digits and the ISO 7064 check character. */
    private static boolean idNumber(String n) {
        if (!n.matches("\\d{17}[\\dX]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int s = 0;
        for (int i = 0; i < 17; i++) s += (n.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(s % 11) == n.charAt(17);
    }

    private static Map<String, Object> withdraw(Map<String, String> p) {
        User u = user(p);
        if (u == null) return err("用户不存在");
        BigDecimal amount = dec(p.get("amount"));
        String type = p.get("type"), account = "bank".equals(type) ? p.get("bankcard")
                : "ali".equals(type) ? p.get("aliNo") : "wx".equals(type) ? p.get("wxNo") : null;
        if (empty(p.get("name")) || empty(account) || "bank".equals(type) && empty(p.get("bankname")))
            return err("请填写完整");
        if (amount == null || amount.signum() <= 0) return err("提现金额必须大于0");
        if (amount.compareTo(u.amount) > 0) return err("余额不足");
        u.amount = u.amount.subtract(amount).setScale(2, RoundingMode.HALF_UP);
        Map<String, String> w = new HashMap<>(p);
        w.put("id", String.valueOf(withdrawals.size() + 1));
        withdrawals.add(w);
        return ok("con", "提现申请已提交", "id", w.get("id"), "amount", u.amount.toPlainString());
    }

    private static Map<String, Object> publish(Map<String, String> p) {
        User u = user(p);
        if (u == null) return err("请先登录");
        if (u.renzheng == 0) return map("state", "need_renzheng", "con", "请先实名认证");
        int cat = num(p.get("category_id"));
        if (!cats.containsKey(cat)) return err("请选择类别");
        if (empty(p.get("title"))) return err("请填写标题");
        BigDecimal amount = dec(p.get("amount")), manhour = dec(p.get("manhour"));
        if (amount == null) amount = ZERO;
        if (amount.signum() < 0 || manhour != null && manhour.signum() < 0) return err("请填写正确的金额");
        Order o = new Order();
        o.id = orders.size() + 1;
        o.uid = u.id;
        o.cat = cat;
        o.f = new HashMap<>(p);
        o.type = empty(p.get("type")) ? "0" : p.get("type");
        o.amount = amount.setScale(2, RoundingMode.HALF_UP);
        o.sum = (manhour == null ? amount : amount.multiply(manhour)).setScale(2, RoundingMode.HALF_UP);
        o.fabu = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        o.no = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", o.id);
        orders.put(o.id, o);
        return ok("con", "发布成功", "id", String.valueOf(o.id), "order_no", o.no, "sum_amount", o.sum);
    }

    /**
     * Home list: open orders of type "0" in categories 1-4, sorted by price, time or credit, else (fujin, or no orderby
     * with coordinates: the app's default 附近) by distance, nearest first.
     */
    private static Map<String, Object> home(Map<String, String> p) {
        String cid = p.get("category_id"), by = p.get("orderby") == null ? "" : p.get("orderby");
        double lng = dbl(p.get("longitude")), lat = dbl(p.get("latitude"));
        if (by.isEmpty() && !Double.isNaN(lng) && !Double.isNaN(lat)) by = "fujin";
        Comparator<Order> c;
        switch (by) {
            case "fujin": c = Comparator.comparingDouble(o -> km(o, lng, lat)); break;
            case "jiage": c = Comparator.comparing(o -> o.amount); break;
            case "shijian": c = Comparator.comparingInt(o -> o.id); break;
            case "chengxin": c = Comparator.comparingInt(o -> users.get(o.uid).chengxin); break;
            default: c = Comparator.comparingInt(o -> -o.id);
        }
        if (!by.isEmpty() && !by.equals("fujin") && "desc".equals(p.get("sort"))) c = c.reversed();
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values())
            if (o.taker == 0 && "0".equals(o.type) && o.cat <= 4 && (empty(cid) || cid.equals(String.valueOf(o.cat))))
                l.add(o);
        l.sort(c.thenComparingInt(o -> -o.id));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : l) {
            double d = km(o, lng, lat);
            rows.add(row(o, Double.isNaN(d) ? "" : String.format("%.1fkm", d)));
        }
        return page(rows, p.get("offset"));
    }

    /** Renovation and construction lists: open orders of the category range and types, newest first. */
    private static Map<String, Object> listed(Map<String, String> p, int from, int to, String t1, String t2) {
        String cid = p.get("category_id"), type = p.get("type");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : orders.values())
            if (o.taker == 0 && o.cat >= from && o.cat <= to && (o.type.equals(t1) || o.type.equals(t2))
                    && (empty(cid) || "0".equals(cid) || cid.equals(String.valueOf(o.cat)))
                    && (empty(type) || type.equals(o.type)))
                rows.add(0, row(o, ""));
        return page(rows, p.get("offset"));
    }

    private static Map<String, Object> show(Map<String, String> p) {
        Order o = orders.get(num(p.get("id")));
        if (o == null) return err("订单不存在");
        User u = users.get(o.uid);
        double lng = dbl(o.v("longitude")), lat = dbl(o.v("latitude"));
        Map<String, Object> info = map("id", String.valueOf(o.id), "title", o.v("title"),
                "amount", o.amount.toPlainString(), "sum_amount", o.sum.toPlainString(), "order_no", o.no,
                "category_id", String.valueOf(o.cat), "category_name", cats.get(o.cat), "telphone", o.v("telphone"),
                "manhour", empty(o.v("manhour")) ? o.v("renshu") : o.v("manhour"), "renshu", o.v("renshu"),
                "username", o.v("username"), "type", o.type, "address", o.v("address"), "time", o.v("time"),
                "longitude", Double.isNaN(lng) ? 0 : lng, "latitude", Double.isNaN(lat) ? 0 : lat,
                "fabu_time", o.fabu);
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        for (String[] t : TEXTS)
            if (!empty(o.v(t[0]))) h.append("<p><b>").append(t[1]).append("：</b>").append(esc(o.v(t[0]))).append("</p>");
        for (String pic : new String[]{"pic1", "pic2", "pic3"})
            if (!empty(o.v(pic))) h.append("<p><img src=\"").append(esc(o.v(pic))).append("\" width=\"100%\"></p>");
        return ok("order_info", info, "user_info", map("headimgurl", u.head, "chengxin", String.valueOf(u.chengxin)),
                "content", h.append("</body></html>").toString());
    }

    private static Map<String, Object> jiedan(Map<String, String> p) {
        User u = user(p);
        Order o = orders.get(num(p.get("id")));
        if (u == null) return err("请先登录");
        if (u.renzheng == 0) return map("state", "need_renzheng", "con", "请先实名认证");
        if (o == null) return err("订单不存在");
        if (o.uid == u.id) return err("不能接自己发布的订单");
        if (o.taker != 0) return err("该订单已被接");
        o.taker = u.id;
        return ok("con", "接单成功");
    }

    /** The publisher rates a taken order: it is done, its sum goes to the taker, the rating to his credit. */
    private static Map<String, Object> rate(Map<String, String> p) {
        Order o = orders.get(num(p.get("id")));
        int rate = num(p.get("rate"));
        if (o == null) return err("订单不存在");
        if (o.uid != num(p.get("user_id"))) return err("只有发单人可以评价");
        if (o.taker == 0) return err("订单还没有人接");
        if (o.done) return err("订单已完成");
        if (rate < 1 || rate > 5) return err("请选择1到5星");
        User t = users.get(o.taker);
        o.done = true;
        t.amount = t.amount.add(o.sum);
        t.chengxin += rate;
        return ok("con", "评价成功");
    }

    /** Published orders (state 0/empty all, 1 open, 2 done) or, when type is sent, taken ones ("" all, 2, 3). */
    private static Map<String, Object> my(Map<String, String> p) {
        User u = user(p);
        if (u == null) return err("请先登录");
        boolean took = p.containsKey("type");
        String s = took ? p.get("type") : p.get("state"), open = took ? "2" : "1", done = took ? "3" : "2";
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : orders.values())
            if ((took ? o.taker : o.uid) == u.id && !(open.equals(s) && o.done) && !(done.equals(s) && !o.done))
                rows.add(0, row(o, ""));
        return page(rows, p.get("offset"));
    }

    /** An unpaid charge for the billing service, built from the request. */
    private static Map<String, Object> pay(Map<String, String> p) {
        Order o = null;
        for (Order x : orders.values()) if (x.no.equals(p.get("order_no"))) o = x;
        if (o == null) return err("订单不存在");
        if (num(p.get("amount")) <= 0 || empty(p.get("channel"))) return err("支付参数错误");
        // Unlike a Ping++ charge, this one has no credential (the channel's payment data the
        // client SDK pays with), nor app or client_ip; the Pingpp class shown ignores the charge
        // string anyway.
        return map("id", "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24), "object", "charge",
                "created", System.currentTimeMillis() / 1000, "livemode", false, "paid", false,
                "channel", p.get("channel"), "order_no", o.no, "amount", num(p.get("amount")), "currency", "cny",
                "subject", o.v("title"), "metadata", map("user_id", p.get("user_id")));
    }

    private static Map<String, Object> row(Order o, String juli) {
        return map("id", String.valueOf(o.id), "title", o.v("title"), "cat_name", cats.get(o.cat),
                "headimgurl", users.get(o.uid).head, "amount", o.amount.toPlainString(), "type", o.type,
                "manhour", o.v("manhour"), "renshu", o.v("renshu"), "address", o.v("address"), "juli", juli,
                "gz_time", o.v("time"), "fabu_time", o.fabu, "time", o.fabu, "qishidi", o.v("qishidi"),
                "mudidi", o.v("mudidi"));
    }

    /** Ten rows from offset (all rows when no offset is sent); an empty page is an error. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, String offset) {
        int from = Math.max(0, num(offset)), to = offset == null ? rows.size() : Math.min(rows.size(), from + 10);
        return from >= to ? err("没有数据") : ok("data", new ArrayList<>(rows.subList(from, to)));
    }

    private static double km(Order o, double lng, double lat) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(dbl(o.v("latitude")));
        double dl = Math.toRadians(dbl(o.v("longitude")) - lng);
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static User newUser(String tel) {
        User u = new User();
        u.id = users.size() + 1;
        u.tel = tel;
        users.put(u.id, u);
        return u;
    }

    private static User byTel(String tel) {
        for (User u : users.values()) if (u.tel.equals(tel)) return u;
        return null;
    }

    private static User user(Map<String, String> p) {
        return users.get(num(p.get("user_id")));
    }

    private static Map<String, Object> userAnswer(User u) {
        return ok("id", u.id, "telphone", u.tel, "headimgurl", u.head, "amount", u.amount.toPlainString(),
                "is_renzheng", u.renzheng, "chengxin", String.valueOf(u.chengxin));
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("state", "success");
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> err(String con) {
        return map("state", "error", "con", con);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
