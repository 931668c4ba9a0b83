// Stand-in for the app's backend (the hosts that stubs/hosts maps to 127.0.0.1), which can't be had.
// An in-memory server on 127.0.0.1: http on port 80, https on 443 with the self-signed key in the
// keystore given as the first argument. It serves the calls of the app's net classes, dispatched by
// path on every host; each answer is computed from what was stored or sent.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's REST calls from in-memory tables. main loads the PKCS12 keystore and starts an
 * HTTP server and an HTTPS server, and both hand each exchange to serve. serve wraps the request
 * in a Req, looks up the session user from the AuthToken query parameter only on HTTPS exchanges,
 * and calls route while holding the instance lock, so the shared tables see one request at a time.
 * route tests paths in a fixed order with Req.is, which puts "*" segments into r.a, so the first
 * matching pattern wins: calls that need no login come first, any other path outside /api/ is
 * looked up as a stored image, and after that a request without a known user gets 401. Records are
 * LinkedHashMaps made by create with ids from the shared counter seq; where returns matches newest
 * first, and page keeps the first 20, after an optional end_id. A Fail thrown anywhere becomes a
 * JSON envelope with its status, and any other RuntimeException becomes a 400.
 */
@SuppressWarnings("unchecked")
public class Backend {
    static final int PAGE = 20;
    static final String[] ORDER_STATUS = {"初步接洽", "需求确认", "方案报价", "谈判签约", "成交", "售后", "丢单"};
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    record Resp(int status, String type, byte[] body) {}

    static class Req {
        final String method, path, body;
        final Map<String, String> query = new HashMap<>();
        String uid;
        String[] a;
        Map<String, Object> json;

        Req(String method, String path, String rawQuery, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
            if (rawQuery != null)
                for (String kv : rawQuery.split("&")) {
                    int e = kv.indexOf('=');
                    if (e > 0) query.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
                }
        }

        static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

        Map<String, Object> json() {
            if (json == null) json = body.isBlank() ? new LinkedHashMap<>() : map(Json.parse(body));
            return json;
        }

        String q(String k) { return query.get(k); }

        /** Matches method and path against a pattern whose "*" segments are captured into a. */
        boolean is(String m, String pattern) {
            String[] ps = pattern.split("/"), xs = path.split("/");
            if (!method.equals(m) || ps.length != xs.length) return false;
            List<String> caps = new ArrayList<>();
            for (int i = 0; i < ps.length; i++)
                if (ps[i].equals("*")) caps.add(xs[i]);
                else if (!ps[i].equals(xs[i])) return false;
            a = caps.toArray(new String[0]);
            return true;
        }
    }

    // ---- the store ----
    long seq;
    final SecureRandom rnd = new SecureRandom();
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>(), customers = new LinkedHashMap<>(),
            cgroups = new LinkedHashMap<>(), sms = new LinkedHashMap<>(), orders = new LinkedHashMap<>(),
            items = new LinkedHashMap<>(), products = new LinkedHashMap<>(), tasks = new LinkedHashMap<>(),
            notes = new LinkedHashMap<>(), teams = new LinkedHashMap<>(), messages = new LinkedHashMap<>(),
            events = new LinkedHashMap<>(), sea = new LinkedHashMap<>(), feedbacks = new LinkedHashMap<>(),
            organizations = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>(), tokens = new HashMap<>(), codes = new HashMap<>(),
            resetCodes = new HashMap<>(), devices = new HashMap<>();
    final Map<String, Map<String, String>> votes = new HashMap<>(); // order id -> user id -> up/down
    final List<String[]> checks = new ArrayList<>(); // {user id, date}
    final Map<String, byte[]> images = new HashMap<>();
    final List<Map<String, Object>> config = new ArrayList<>(); // the server's own settings

    Backend() {
        for (int i = 0; i < ORDER_STATUS.length; i++)
            config.add(obj("id", i + 1, "config_type", "order", "config_key", "" + i,
                    "config_value", ORDER_STATUS[i], "config_sort", "" + i));
    }

    public static void main(String[] args) throws Exception {
        Backend b = new Backend();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "target/stubs/keystore.p12")) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // STUB_HOST lets several checkouts on one machine each run their own, on another loopback address.
        String host = System.getenv().getOrDefault("STUB_HOST", "127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(host, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", b::serve);
        https.createContext("/", b::serve);
        http.start();
        https.start();
        System.out.println("backend stand-in listening on " + host + ":80 and :443");
    }

    void serve(HttpExchange ex) throws IOException {
        Resp res;
        try {
            Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                // A session token counts only when it came over TLS.
                r.uid = ex instanceof HttpsExchange ? tokens.get(r.q("AuthToken")) : null;
                res = route(r);
            }
        } catch (Fail f) {
            res = json(f.status, env(1, f.getMessage()));
        } catch (RuntimeException e) {
            res = json(400, env(1, "请求数据错误: " + e));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.status);
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(res.body); }
    }

    // ---- small helpers ----
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> env(int error, Object message) { return obj("error", error, "message", message); }

    static Map<String, Object> map(Object o) {
        if (o instanceof Map) return (Map<String, Object>) o;
        if (o instanceof String && ((String) o).trim().startsWith("{")) return map(Json.parse((String) o));
        return new LinkedHashMap<>();
    }

    static List<Object> list(Object o) {
        if (o instanceof List) return (List<Object>) o;
        if (o instanceof String && ((String) o).trim().startsWith("[")) return list(Json.parse((String) o));
        return new ArrayList<>();
    }

    static String str(Object o) { return o == null ? null : o instanceof Map || o instanceof List ? Json.write(o) : String.valueOf(o); }

    static boolean blank(String s) { return s == null || s.isBlank() || s.equals("null"); }

    static double num(Object o) {
        try { return Double.parseDouble(str(o).trim()); } catch (RuntimeException e) { return 0; }
    }

    static Resp json(int status, Object body) {
        return new Resp(status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    static Resp ok(Object body) { return json(200, body); }

    /** An order's times, kept as datetime columns. */
    static Map<String, Object> orderTimes(Map<String, Object> m) {
        for (String k : new String[] {"order_created", "remind"}) if (!blank(str(m.get(k)))) m.put(k, datetime(m.get(k)));
        return m;
    }

    static String now() { return OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(TIME); }

    static LocalDate dateOf(Object text) {
        Matcher m = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").matcher(text == null ? "" : str(text));
        try {
            return m.find() ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
        } catch (RuntimeException e) { return null; }
    }

    static String id(Map<String, Object> m) { return str(m.get("id")); }

    Map<String, Object> create(Map<String, Map<String, Object>> table, Map<String, Object> fields, String owner) {
        Map<String, Object> m = obj("id", ++seq);
        m.putAll(fields);
        m.put("id", seq);
        if (owner != null) m.put("user_id", Long.valueOf(owner));
        m.put("created_at", now());
        m.put("updated_at", now());
        table.put("" + seq, m);
        return m;
    }

    /** Keys a client may not set: ids, owners, times and the nested objects the server adds itself. */
    static Map<String, Object> clean(Map<String, Object> m) {
        Map<String, Object> c = new LinkedHashMap<>(m);
        for (String k : new String[] {"id", "user_id", "created_at", "updated_at", "customer", "user", "up", "down",
                "custom_product", "image_url", "image_name", "image_path"}) c.remove(k);
        return c;
    }

    static Map<String, Object> merge(Map<String, Object> m, Map<String, Object> changes) {
        m.putAll(clean(changes));
        m.put("updated_at", now());
        return m;
    }

    boolean owned(Map<String, Object> m, String uid) { return m != null && uid != null && uid.equals(str(m.get("user_id"))); }

    Map<String, Object> own(Map<String, Map<String, Object>> table, String id, String uid) {
        Map<String, Object> m = table.get(id);
        if (!owned(m, uid)) throw new Fail(404, "记录不存在");
        return m;
    }

    static List<Map<String, Object>> where(Map<String, Map<String, Object>> table, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> l = table.values().stream().filter(p).collect(Collectors.toList());
        Collections.reverse(l); // newest first
        return l;
    }

    static Predicate<Map<String, Object>> is(String key, String value) { return m -> value != null && value.equals(str(m.get(key))); }

    /** The first page, or the page after the item end_id when the client sends it. */
    static List<Map<String, Object>> page(List<Map<String, Object>> l, Req r) {
        String end = r.q("end_id");
        List<Map<String, Object>> p = blank(end) ? l : l.stream().filter(m -> num(m.get("id")) < num(end)).collect(Collectors.toList());
        return new ArrayList<>(p.subList(0, Math.min(PAGE, p.size())));
    }

    static List<Object> out(List<Map<String, Object>> l, Function<Map<String, Object>, Object> f) {
        return l.stream().map(f).collect(Collectors.toList());
    }

    static Object sum(double d) { return d == Math.rint(d) ? (Object) (long) d : (Object) d; }

    String saveImage(String dir, String name, String content) {
        if (blank(content)) throw new Fail(422, "图片内容为空");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            bytes = content.getBytes(StandardCharsets.ISO_8859_1);
        }
        String path = "images/" + dir + "/" + (blank(name) ? System.currentTimeMillis() + ".png" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
        images.put(path, bytes);
        return path;
    }

    // ---- users and teams ----
    Map<String, Object> findUser(String account) {
        if (blank(account)) return null;
        for (Map<String, Object> u : users.values())
            if (account.equals(u.get("phone")) || account.equals(u.get("email"))) return u;
        return null;
    }

    Map<String, Object> userOut(String uid) {
        Map<String, Object> u = users.get(uid);
        if (u == null) return null;
        Map<String, Object> o = new LinkedHashMap<>(u);
        Map<String, Object> t = teamOf(uid);
        if (t != null && uid.equals(str(t.get("creator")))) o.put("position", "1"); // a team's creator is its boss
        return o;
    }

    String name(String uid) { Map<String, Object> u = users.get(uid); return u == null ? "" : str(u.get("name")); }

    Map<String, Object> session(Map<String, Object> user, String type) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id(user));
        return obj("id", user.get("id"), "type", type, "token", token,
                "account", user.containsKey("phone") ? user.get("phone") : user.get("email"), "user", userOut(id(user)));
    }

    Map<String, Object> teamOf(String uid) {
        for (Map<String, Object> t : teams.values()) if (((List<String>) t.get("members")).contains(uid)) return t;
        return null;
    }

    List<String> team(String uid) {
        Map<String, Object> t = teamOf(uid);
        return t == null ? List.of(uid) : (List<String>) t.get("members");
    }

    Map<String, Object> ensureTeam(String uid) {
        Map<String, Object> t = teamOf(uid);
        if (t == null) t = create(teams, obj("name", name(uid) + "的团队", "creator", Long.valueOf(uid), "members", new ArrayList<>(List.of(uid))), null);
        return t;
    }

    void leaveTeam(String uid) {
        Map<String, Object> t = teamOf(uid);
        if (t == null) return;
        List<String> members = (List<String>) t.get("members");
        members.remove(uid);
        if (members.isEmpty()) {
            teams.remove(id(t));
            messages.values().removeIf(is("group_id", id(t)));
        }
    }

    void invite(String uid, String phone) {
        Map<String, Object> t = ensureTeam(uid);
        Map<String, Object> to = findUser(phone);
        if (to != null && team(id(to)).contains(uid)) return;
        messages.values().removeIf(m -> id(t).equals(str(m.get("group_id"))) && ("user_" + phone).equals(m.get("receiver")));
        create(messages, obj("group_id", t.get("id"), "sender", Long.valueOf(uid), "receiver", "user_" + phone,
                "status", "0", "type", "invite", "message_type", "group"), null);
    }

    List<Map<String, Object>> myMessages(String uid) {
        return where(messages, is("receiver", "user_" + users.get(uid).get("phone")));
    }

    Map<String, Object> messageOut(Map<String, Object> m) {
        Map<String, Object> o = new LinkedHashMap<>(m);
        o.put("user", userOut(str(m.get("sender"))));
        return o;
    }

    void event(String type, String uid, Object other) {
        create(events, obj("data_type", type, "other", other), uid);
    }

    // ---- records as the app reads them ----
    Map<String, Object> customerOut(Map<String, Object> c) {
        if (c == null) return null;
        Map<String, Object> o = new LinkedHashMap<>(c);
        o.put("customerId", c.get("id"));
        if (o.get("last_send") != null) o.put("last_send", datetime(o.get("last_send")));
        return o;
    }

    /** A datetime column as the server gives it back: ISO 8601 with the server's offset. */
    static Object datetime(Object t) {
        Matcher m = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})[ T](\\d{2}:\\d{2}(:\\d{2})?)").matcher(str(t));
        return m.lookingAt() ? LocalDateTime.parse(m.group(1) + "T" + m.group(2)).atZone(ZoneId.systemDefault()).format(TIME) : t;
    }

    Map<String, Object> withCustomer(Map<String, Object> m) {
        Map<String, Object> o = new LinkedHashMap<>(m);
        Map<String, Object> c = customers.get(str(m.get("customer_id")));
        if (c != null) o.putAll(obj("customer", customerOut(c), "firstName", c.get("firstName"), "lastName", c.get("lastName")));
        return o;
    }

    Map<String, Object> taskOut(Map<String, Object> t) {
        Map<String, Object> o = withCustomer(t);
        o.put("user_name", name(str(t.get("user_id"))));
        o.put("userId", t.get("user_id"));
        if (!blank(str(t.get("start_time")))) o.put("start_time", datetime(t.get("start_time")));
        return o;
    }

    Map<String, Object> productOut(Map<String, Object> p) { return p == null ? null : new LinkedHashMap<>(p); }

    Map<String, Object> itemOut(Map<String, Object> i) {
        Map<String, Object> o = new LinkedHashMap<>(i);
        Map<String, Object> p = products.get(str(i.get("custom_product_id")));
        if (p != null) o.put("custom_product", productOut(p));
        return o;
    }

    static LocalDate orderDate(Map<String, Object> o) {
        LocalDate d = dateOf(o.get("order_created"));
        return d != null ? d : dateOf(o.get("created_at"));
    }

    /** The paged order list with its sums: count = all orders' prices, month_count = this month's. */
    Map<String, Object> orderPage(List<Map<String, Object>> l, Req r, boolean withTotal) {
        double all = 0, month = 0;
        for (Map<String, Object> o : l) {
            all += num(o.get("price"));
            LocalDate d = orderDate(o);
            if (d != null && YearMonth.from(d).equals(YearMonth.now())) month += num(o.get("price"));
        }
        return obj("total", withTotal ? l.size() : null, "count", sum(all), "month_count", sum(month),
                "list", out(page(l, r), this::withCustomer));
    }

    List<Object> voters(String orderId, String vote) {
        List<Object> l = new ArrayList<>();
        votes.getOrDefault(orderId, Map.of()).forEach((u, v) -> { if (v.equals(vote) && users.containsKey(u)) l.add(userOut(u)); });
        return l;
    }

    Map<String, Object> orderDetail(Map<String, Object> o) {
        String oid = id(o);
        return obj("order", withCustomer(o), "up", voters(oid, "up"), "down", voters(oid, "down"),
                "tasks_count", where(tasks, is("order_id", oid)).size(), "notes_count", where(notes, is("orders_id", oid)).size());
    }

    void deleteCustomer(Map<String, Object> c) {
        customers.remove(id(c));
        sea.values().removeIf(is("customer_id", id(c)));
        for (Map<String, Object> g : cgroups.values()) ((List<Object>) g.get("customer_ids")).remove(id(c));
    }

    Map<String, Object> newCustomer(Map<String, Object> fields, String uid) {
        return create(customers, clean(fields), uid);
    }

    Map<String, Object> seaOut(Map<String, Object> s) {
        Map<String, Object> o = new LinkedHashMap<>(s);
        o.put("customer", customerOut(customers.get(str(s.get("customer_id")))));
        o.put("user", userOut(str(s.get("user_id"))));
        return o;
    }

    Map<String, Object> eventOut(Map<String, Object> e, String uid) {
        Map<String, Object> o = new LinkedHashMap<>(e);
        String owner = str(e.get("user_id"));
        o.put("user_name", name(owner));
        Object image = users.get(owner) == null ? null : users.get(owner).get("image_url");
        if (image != null) o.put("user_image", image);
        o.put("time", e.get("created_at"));
        if ("Order".equals(e.get("data_type"))) {
            String oid = str(map(e.get("other")).get("order_id"));
            Map<String, Object> order = orders.get(oid);
            if (order == null || !owner.equals(uid) && "1".equals(str(order.get("is_share")))) return null;
            o.putAll(obj("order", withCustomer(order), "title", order.get("order_title"),
                    "content", order.get("order_description"), "is_share", order.get("is_share")));
            for (String v : new String[] {"up", "down"}) {
                int n = voters(oid, v).size();
                if (n > 0) o.put(v, "" + n);
            }
            String mine = votes.getOrDefault(oid, Map.of()).get(uid);
            if (mine != null) o.put("up_down", mine);
        }
        return o;
    }

    // ---- the calls ----
    Resp route(Req r) {
        String p = r.path, uid = r.uid;
        Map<String, Object> me = uid == null ? null : users.get(uid);

        // AccountNet
        if (r.is("GET", "/users/code")) {
            String phone = r.q("phone");
            if (blank(phone)) throw new Fail(422, "请输入手机号码");
            if (findUser(phone) != null) throw new Fail(422, "该手机号已注册");
            String code = String.format("%06d", rnd.nextInt(1000000));
            codes.put(phone, code);
            return ok(obj("code", code));
        }
        if (r.is("POST", "/users")) {
            Map<String, Object> b = r.json(), u = map(b.get("user"));
            String account = str(b.get("account")), password = str(u.get("password"));
            if (blank(account) || blank(password)) throw new Fail(422, "帐号和密码不能为空");
            if (findUser(account) != null) throw new Fail(422, "该帐号已注册");
            if (codes.remove(account) == null) throw new Fail(422, "请先获取手机验证码");
            Map<String, Object> user = create(users, obj("name", u.get("name"), account.contains("@") ? "email" : "phone", account,
                    "other", new LinkedHashMap<>()), null);
            passwords.put(id(user), password);
            return ok(session(user, "register"));
        }
        if (r.is("POST", "/sessions")) {
            Map<String, Object> b = r.json(), user = findUser(str(b.get("account")));
            if (user == null || !passwords.get(id(user)).equals(str(b.get("password"))))
                throw new Fail(401, "Invalid email or passoword.");
            return ok(session(user, "login"));
        }
        if (r.is("POST", "/logout")) {
            Map<String, Object> user = me != null ? me : findUser(str(r.json().get("id")));
            if (user == null) throw new Fail(404, "帐号不存在");
            if (me != null) tokens.remove(r.q("AuthToken"));
            else tokens.values().removeIf(id(user)::equals);
            return ok(obj("type", "logout", "message", "SUCCESS"));
        }

        // Not a call of the app: the operators publish a news item, a "System" row (with a link, if any) on every user's timeline.
        if (r.is("POST", "/admin/news")) {
            Map<String, Object> b = r.json();
            if (blank(str(b.get("title")))) throw new Fail(422, "标题不能为空");
            return ok(create(events, obj("data_type", "System", "title", b.get("title"),
                    "other", obj("url", b.get("url"), "image_url", b.get("image_url"))), null));
        }

        // Not a call of the app either: the operators make an organization of these users.
        if (r.is("POST", "/admin/organizations")) {
            Map<String, Object> b = r.json();
            if (blank(str(b.get("name")))) throw new Fail(422, "企业名称不能为空");
            List<Map<String, Object>> members = new ArrayList<>();
            for (Object u : (List<?>) b.getOrDefault("users", List.of())) {
                if (!users.containsKey(str(u))) throw new Fail(404, "用户不存在");
                members.add(users.get(str(u)));
            }
            Map<String, Object> org = create(organizations, obj("name", b.get("name")), null);
            for (Map<String, Object> u : members) u.put("organization_id", org.get("id"));
            return ok(org);
        }

        if (r.is("POST", "/feedbacks")) { // http.HTTPPost from FeedbackActivity, no token
            Map<String, Object> f = map(r.json().get("feedback"));
            if (blank(str(f.get("content")))) throw new Fail(422, "反馈内容为空");
            return ok(create(feedbacks, f, null));
        }

        if (!p.startsWith("/api/")) { // the image host
            byte[] img = images.get(p.substring(1));
            if (img == null) throw new Fail(404, "图片不存在");
            boolean png = img.length > 1 && img[0] == (byte) 0x89 && img[1] == 'P';
            boolean jpg = img.length > 1 && img[0] == (byte) 0xFF && img[1] == (byte) 0xD8;
            return new Resp(200, png ? "image/png" : jpg ? "image/jpeg" : "application/octet-stream", img);
        }

        // ServiceNet.getConfig (called at app start, before login) and the forgotten-password calls
        if (r.is("GET", "/api/v3/service/config")) return ok(config);
        if (r.is("GET", "/api/v3/user_info/forget")) {
            String phone = r.q("phone");
            if (findUser(phone) == null) return ok(env(1, "该手机号未注册"));
            String code = String.format("%06d", rnd.nextInt(1000000));
            resetCodes.put(phone, code);
            return ok(env(0, code));
        }
        if (r.is("PUT", "/api/v3/user_info/retrieval_password")) {
            Map<String, Object> b = r.json(), user = findUser(str(b.get("phone")));
            String code = str(b.get("code")), password = str(b.get("password"));
            if (user == null || code == null || !code.equals(resetCodes.get(str(b.get("phone"))))) return ok(env(1, "验证码错误"));
            if (blank(password)) return ok(env(1, "密码不能为空"));
            resetCodes.remove(str(b.get("phone")));
            passwords.put(id(user), password);
            return ok(env(0, "密码已修改"));
        }

        if (me == null) throw new Fail(401, "AuthToken无效，请重新登录");

        // UserInfoNet
        if (r.is("GET", "/api/v3/user_info"))
            return ok(obj("user_info", userOut(uid), "tasks", where(tasks, is("user_id", uid)).size(),
                    "notes", where(notes, is("user_id", uid)).size(), "orders", where(orders, is("user_id", uid)).size()));
        if (r.is("PUT", "/api/v3/user_info")) {
            Map<String, Object> u = clean(map(r.json().get("user_info")));
            for (String k : new String[] {"phone", "organization_id", "position", "password"}) u.remove(k);
            Map<String, Object> other = findUser(str(u.get("email")));
            if (other != null && other != me) return ok(env(2, "该邮箱已被使用"));
            merge(me, u);
            return ok(env(0, "修改成功"));
        }
        if (r.is("GET", "/api/v3/user_info/organization")) {
            if (me.get("organization_id") == null) throw new Fail(404, "未加入企业");
            return ok(organizations.get(str(me.get("organization_id"))));
        }
        if (r.is("PUT", "/api/v3/user_info/avatar")) {
            Map<String, Object> b = r.json();
            String path = saveImage("users/" + uid, str(b.get("name")), str(b.get("content")));
            me.put("image_url", path);
            return ok(env(0, path));
        }

        // ServiceNet
        if (r.is("POST", "/api/v3/service/devices/binding")) {
            String device = str(r.json().get("token"));
            if (blank(device)) return ok(env(1, "设备号为空"));
            devices.put(device, uid);
            return ok(env(0, "绑定成功"));
        }
        if (r.is("POST", "/api/v3/service/devices/unbind")) {
            String device = str(r.json().get("token"));
            if (!uid.equals(devices.get(device))) return ok(env(1, "该设备未绑定"));
            devices.remove(device);
            return ok(env(0, "解绑成功"));
        }

        // CustomerNet
        if (r.is("GET", "/api/v3/customers/new")) return ok(obj("firstName", "", "lastName", "", "user_id", me.get("id")));
        if (r.is("GET", "/api/v3/customers/all")) return ok(out(where(customers, is("user_id", uid)), this::customerOut));
        if (r.is("POST", "/api/v3/customers")) {
            Map<String, Object> b = r.json(), c = newCustomer(map(b.get("customer")), uid);
            if (!blank(str(b.get("content")))) c.put("image_url", saveImage("customers/" + id(c), str(b.get("name")), str(b.get("content"))));
            return ok(env(0, customerOut(c)));
        }
        if (r.is("POST", "/api/v3/customers/multi"))
            return ok(env(0, out(list(r.json().get("customers")).stream().map(c -> newCustomer(map(c), uid))
                    .collect(Collectors.toList()), this::customerOut)));
        if (r.is("PUT", "/api/v3/customers/*"))
            return ok(env(0, customerOut(merge(own(customers, r.a[0], uid), map(r.json().get("customer"))))));
        if (r.is("POST", "/api/v3/customers/*")) {
            deleteCustomer(own(customers, r.a[0], uid));
            return ok(env(0, "删除成功"));
        }
        if (r.is("GET", "/api/v3/customers/*")) {
            Map<String, Object> c = own(customers, r.a[0], uid);
            Predicate<Map<String, Object>> mine = is("user_id", uid).and(is("customer_id", r.a[0]));
            return ok(obj("customer", customerOut(c), "orders", where(orders, mine).size(),
                    "notes", where(notes, mine).size(), "tasks", where(tasks, mine).size()));
        }
        if (r.is("GET", "/api/v3/customers/*/orders") || r.is("GET", "/api/v4/customers/*/orders")) {
            own(customers, r.a[0], uid);
            List<Map<String, Object>> l = where(orders, is("user_id", uid).and(is("customer_id", r.a[0])));
            String status = r.q("status");
            if (!blank(status)) {
                List<String> wanted = (status.startsWith("[") ? list(Json.parse(status)) : List.<Object>of((Object[]) status.split(",")))
                        .stream().map(Backend::str).collect(Collectors.toList());
                l.removeIf(o -> !wanted.contains(str(o.get("status"))));
            }
            return ok(orderPage(l, r, p.startsWith("/api/v3")));
        }
        if (r.is("GET", "/api/v3/customers/*/tasks") || r.is("GET", "/api/v3/customers/*/notes")) {
            own(customers, r.a[0], uid);
            List<Map<String, Object>> l = where(p.endsWith("tasks") ? tasks : notes, is("user_id", uid).and(is("customer_id", r.a[0])));
            return ok(obj("total", l.size(), "list", out(page(l, r), p.endsWith("tasks") ? this::taskOut : this::withCustomer)));
        }
        if (r.is("POST", "/api/v3/customers/*/avatar")) {
            Map<String, Object> c = own(customers, r.a[0], uid), b = r.json();
            String path = saveImage("customers/" + id(c), str(b.get("name")), str(b.get("content")));
            c.put("image_url", path);
            return ok(env(0, path));
        }

        // CustomerSMSNet: care records (SMS, phone calls, WeChat, Weibo) of a customer
        if (r.is("GET", "/api/v3/customers/*/customer_sms/new"))
            return ok(obj("customer_id", own(customers, r.a[0], uid).get("id")));
        if (r.is("POST", "/api/v3/customers/*/customer_sms")) {
            Map<String, Object> c = own(customers, r.a[0], uid), s = clean(map(r.json().get("customer_sms")));
            s.put("customer_id", c.get("id"));
            Map<String, Object> rec = create(sms, s, uid);
            c.put("last_send", blank(str(s.get("sent_time"))) ? rec.get("created_at") : s.get("sent_time"));
            return ok(env(0, rec));
        }
        if (r.is("GET", "/api/v3/customers/*/customer_sms/all") || r.is("GET", "/api/v3/customers/*/customer_sms")) {
            own(customers, r.a[0], uid);
            List<Map<String, Object>> l = where(sms, is("customer_id", r.a[0]));
            return ok(p.endsWith("all") ? l : obj("total", l.size(), "list", page(l, r)));
        }

        // CustomerGroupNet: the user's own customer groups
        if (r.is("GET", "/api/v3/customer_groups/new")) return ok(obj("user_id", me.get("id")));
        if (r.is("GET", "/api/v3/customer_groups")) return ok(where(cgroups, is("user_id", uid)));
        if (r.is("POST", "/api/v3/customer_groups")) {
            Map<String, Object> g = clean(map(r.json().get("customer_group")));
            g.put("customer_ids", new ArrayList<>(list(g.get("customer_ids")).stream().map(Backend::str)
                    .filter(c -> owned(customers.get(c), uid)).distinct().collect(Collectors.toList())));
            return ok(env(0, create(cgroups, g, uid)));
        }
        if (r.is("PUT", "/api/v3/customer_groups/*")) {
            Map<String, Object> g = own(cgroups, r.a[0], uid), b = map(r.json().get("customer_group"));
            b.remove("customer_ids");
            return ok(env(0, merge(g, b)));
        }
        if (r.is("POST", "/api/v3/customer_groups/*")) {
            cgroups.remove(id(own(cgroups, r.a[0], uid)));
            return ok(env(0, "删除成功"));
        }
        if (r.is("GET", "/api/v3/customer_groups/*")) return ok(own(cgroups, r.a[0], uid));
        if (r.is("GET", "/api/v3/customer_groups/*/customers")) {
            List<Object> ids = (List<Object>) own(cgroups, r.a[0], uid).get("customer_ids");
            return ok(out(where(customers, c -> ids.contains(id(c))), this::customerOut));
        }
        if (r.is("PUT", "/api/v3/customer_groups/*/customers/add") || r.is("PUT", "/api/v3/customer_groups/*/customers/delete")) {
            List<Object> ids = (List<Object>) own(cgroups, r.a[0], uid).get("customer_ids");
            for (Object o : list(r.json().get("customer_ids"))) {
                String cid = str(o);
                ids.remove(cid);
                if (p.endsWith("add")) {
                    own(customers, cid, uid);
                    ids.add(cid);
                }
            }
            return ok(env(0, ids));
        }

        // GroupNet: the team, its invitations (join requests) and leaving it
        if (r.is("GET", "/api/v3/groups/show"))
            return ok(teamOf(uid) == null ? List.of() : out(where(users, u -> team(uid).contains(id(u))), u -> userOut(id(u))));
        if (r.is("POST", "/api/v3/groups/check")) {
            List<Object> group = new ArrayList<>(), registered = new ArrayList<>(), unregistered = new ArrayList<>(), avatar = new ArrayList<>();
            for (Object o : list(r.json().get("list"))) {
                Map<String, Object> u = findUser(str(o));
                if (u == null) { unregistered.add(str(o)); continue; }
                (teamOf(uid) != null && team(uid).contains(id(u)) ? group : registered).add(str(o));
                avatar.add(obj("phone", str(o), "image_url", u.get("image_url"), "mood", u.get("mood")));
            }
            return ok(obj("group", group, "registered", registered, "unregistered", unregistered, "avatar", avatar));
        }
        if (r.is("POST", "/api/v3/groups/invite")) {
            List<Object> names = new ArrayList<>();
            for (Object o : list(r.json().get("friends"))) {
                Map<String, Object> f = map(o);
                if (blank(str(f.get("phone")))) continue;
                invite(uid, str(f.get("phone")));
                names.add(obj("name", blank(str(f.get("name"))) ? f.get("phone") : f.get("name")));
            }
            if (names.isEmpty()) return ok(env(1, "没有可邀请的联系人"));
            event("Invite", uid, names);
            return ok(env(0, "已邀请" + names.size() + "人"));
        }
        if (r.is("POST", "/api/v3/groups/add")) {
            List<Object> names = new ArrayList<>();
            for (Object o : list(r.json().get("phones"))) {
                Map<String, Object> u = findUser(str(o));
                if (u == null) return ok(env(1, str(o) + "还未注册"));
                if (u == me) return ok(env(1, "不能邀请自己"));
                invite(uid, str(o));
                names.add(obj("name", u.get("name")));
            }
            if (names.isEmpty()) return ok(env(1, "没有要添加的成员"));
            event("Invite", uid, names);
            return ok(env(0, "已发送邀请"));
        }
        if (r.is("PUT", "/api/v3/groups/accept")) {
            Map<String, Object> b = r.json(), m = messages.get(str(b.get("message_id")));
            Map<String, Object> t = m == null ? null : teams.get(str(m.get("group_id")));
            if (t == null || !m.get("receiver").equals("user_" + me.get("phone")) || !id(t).equals(str(b.get("group_id"))))
                throw new Fail(404, "该群已解散或该邀请不存在");
            if (!((List<String>) t.get("members")).contains(uid)) {
                leaveTeam(uid);
                ((List<String>) t.get("members")).add(uid);
                event("Invited", uid, obj("user_name", me.get("name")));
            }
            messages.remove(id(m));
            return ok(env(0, "已加入" + t.get("name")));
        }
        if (r.is("GET", "/api/v3/groups/messages") || r.is("GET", "/api/v3/groups/messages/all"))
            return ok(out(myMessages(uid), this::messageOut));
        if (r.is("POST", "/api/v3/groups/messages/*")) {
            Map<String, Object> m = messages.get(r.a[0]);
            if (m == null || !myMessages(uid).contains(m)) throw new Fail(404, "消息不存在");
            messages.remove(r.a[0]);
            return ok(env(0, "删除成功"));
        }
        if (r.is("POST", "/api/v3/groups/messages")) {
            myMessages(uid).forEach(m -> messages.remove(id(m)));
            return ok(env(0, "删除成功"));
        }
        if (r.is("POST", "/api/v3/groups/leave")) {
            Map<String, Object> t = teamOf(uid);
            if (t == null) return ok(env(1, "您还没有加入团队"));
            leaveTeam(uid);
            return ok(env(0, "已退出" + t.get("name")));
        }

        // IndexNet: check-ins, the team's timeline (and the operators' news) with likes, the shared customer pool
        if (r.is("GET", "/api/v3/index/checks/count"))
            return new Resp(200, "text/plain; charset=utf-8", ("" + checks.stream().filter(c -> c[0].equals(uid)).count()).getBytes(StandardCharsets.UTF_8));
        if (r.is("POST", "/api/v3/index/checks")) {
            String today = LocalDate.now().toString();
            if (checks.stream().anyMatch(c -> c[0].equals(uid) && c[1].equals(today))) return ok(env(0, "已签到"));
            checks.add(new String[] {uid, today});
            return ok(env(0, "" + checks.stream().filter(c -> c[0].equals(uid)).count()));
        }
        if (r.is("GET", "/api/v3/index/timer_shafts")) {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> e : where(events, e -> e.get("user_id") == null || team(uid).contains(str(e.get("user_id"))))) {
                Map<String, Object> o = eventOut(e, uid);
                if (o != null) l.add(o);
            }
            long clicks = votes.entrySet().stream().filter(v -> owned(orders.get(v.getKey()), uid)).mapToLong(v -> v.getValue().size()).sum();
            return ok(obj("total", l.size(), "click_count", clicks, "list", page(l, r)));
        }
        if (r.is("PUT", "/api/v3/index/timer_shafts/*") && r.a[0].matches("up|down")) {
            String oid = str(r.json().get("id"));
            Map<String, Object> o = orders.get(oid);
            if (o == null || !team(uid).contains(str(o.get("user_id")))) throw new Fail(404, "订单不存在");
            if (owned(o, uid)) return ok(env(1, "不能评价自己的订单"));
            Map<String, String> v = votes.computeIfAbsent(oid, k -> new LinkedHashMap<>());
            if (v.containsKey(uid)) return ok(env(1, "您已经评价过了"));
            v.put(uid, r.a[0]);
            return ok(env(0, "" + voters(oid, r.a[0]).size()));
        }
        if (r.is("GET", "/api/v3/index/customers/sea")) return ok(out(page(where(sea, s -> true), r), this::seaOut));
        if (r.is("GET", "/api/v3/index/customers/check/*")) {
            List<Map<String, Object>> s = where(sea, is("customer_id", r.a[0]));
            return ok(s.isEmpty() ? env(1, "该客户不在公海中") : env(0, id(s.get(0))));
        }
        if (r.is("PUT", "/api/v3/index/customers/throw/*")) {
            Map<String, Object> c = own(customers, r.a[0], uid);
            if (!where(sea, is("customer_id", id(c))).isEmpty()) return ok(env(1, "该客户已在公海中"));
            create(sea, obj("customer_id", c.get("id")), uid);
            return ok(env(0, "客户抛出成功"));
        }
        if (r.is("PUT", "/api/v3/index/customers/cancel/*")) {
            Map<String, Object> s = sea.get(r.a[0]);
            if (s == null) throw new Fail(404, "该客户已不在公海中");
            if (!owned(s, uid)) return ok(env(1, "只能移除自己抛出的客户"));
            sea.remove(r.a[0]);
            return ok(env(0, "移除成功"));
        }
        if (r.is("PUT", "/api/v3/index/customers/pick/*")) {
            Map<String, Object> s = sea.get(r.a[0]);
            if (s == null) throw new Fail(404, "该客户已被领取");
            if (owned(s, uid)) return ok(env(1, "不能领取自己的客户"));
            Map<String, Object> c = customers.get(str(s.get("customer_id")));
            sea.remove(r.a[0]);
            for (Map<String, Object> g : cgroups.values()) ((List<Object>) g.get("customer_ids")).remove(id(c));
            c.put("user_id", Long.valueOf(uid));
            c.put("updated_at", now());
            return ok(env(0, "获取成功"));
        }

        // NoteNet and TaskNet
        for (String kind : new String[] {"notes", "tasks"}) {
            Map<String, Map<String, Object>> table = kind.equals("notes") ? notes : tasks;
            Function<Map<String, Object>, Object> outF = kind.equals("notes") ? this::withCustomer : this::taskOut;
            String base = "/api/v3/" + kind, key = kind.equals("notes") ? "note" : "task";
            if (r.is("GET", base + "/new")) return ok(obj("user_id", me.get("id")));
            if (r.is("POST", base) || r.is("PUT", base + "/*")) {
                Map<String, Object> f = map(r.json().get(key));
                if (!blank(str(f.get("new_order_id")))) // made from an order's screen: filed under that order
                    f.put(kind.equals("notes") ? "orders_id" : "order_id", f.get("new_order_id"));
                return ok(env(0, outF.apply(r.method.equals("POST") ? create(table, clean(f), uid) : merge(own(table, r.a[0], uid), f))));
            }
            if (r.is("POST", base + "/*")) {
                table.remove(id(own(table, r.a[0], uid)));
                return ok(env(0, "删除成功"));
            }
            if (r.is("GET", base)) {
                List<Map<String, Object>> l = where(table, is("user_id", uid));
                return ok(obj("total", l.size(), "list", out(page(l, r), outF)));
            }
            if (r.is("GET", base + "/*")) return ok(outF.apply(own(table, r.a[0], uid)));
        }

        // OrderNet
        if (r.is("GET", "/api/v3/orders/new")) return ok(obj("user_id", me.get("id"), "status", config.get(0).get("config_key")));
        if (r.is("POST", "/api/v3/orders")) {
            Map<String, Object> o = create(orders, orderTimes(clean(map(r.json().get("order")))), uid);
            event("Order", uid, obj("order_id", "" + o.get("id")));
            return ok(env(0, withCustomer(o)));
        }
        if (r.is("GET", "/api/v3/orders") || r.is("GET", "/api/v4/orders"))
            return ok(orderPage(where(orders, is("user_id", uid)), r, p.startsWith("/api/v3")));
        if (r.is("PUT", "/api/v3/orders/*")) return ok(env(0, withCustomer(merge(own(orders, r.a[0], uid), orderTimes(map(r.json().get("order")))))));
        if (r.is("PUT", "/api/v4/orders/*")) {
            Map<String, Object> d = orderDetail(merge(own(orders, r.a[0], uid), orderTimes(map(r.json().get("order")))));
            d.putAll(env(0, "修改成功"));
            return ok(d);
        }
        if (r.is("POST", "/api/v3/orders/*")) {
            String oid = id(own(orders, r.a[0], uid));
            orders.remove(oid);
            items.values().removeIf(is("order_id", oid));
            votes.remove(oid);
            return ok(env(0, "删除成功"));
        }
        if (r.is("GET", "/api/v3/orders/*") || r.is("GET", "/api/v4/orders/*")) return ok(orderDetail(own(orders, r.a[0], uid)));
        if (r.is("GET", "/api/v4/orders/*/notes") || r.is("GET", "/api/v4/orders/*/tasks")) {
            own(orders, r.a[0], uid);
            boolean n = p.endsWith("notes");
            return ok(out(page(where(n ? notes : tasks, is("user_id", uid).and(is(n ? "orders_id" : "order_id", r.a[0]))), r),
                    n ? this::withCustomer : this::taskOut));
        }
        if (r.is("GET", "/api/v4/orders/*/order_custom_products")) {
            own(orders, r.a[0], uid);
            List<Map<String, Object>> l = where(items, is("order_id", r.a[0]));
            Collections.reverse(l);
            return ok(out(l, this::itemOut));
        }
        if (r.is("POST", "/api/v4/orders/*/order_custom_products") || r.is("PUT", "/api/v4/orders/*/order_custom_products")) {
            Map<String, Object> o = own(orders, r.a[0], uid);
            List<Object> done = new ArrayList<>(), objects = list(r.json().get("objects"));
            for (Object x : objects)
                if (!products.containsKey(str(map(x).get("custom_product_id")))) return ok(env(1, "产品不存在"));
            for (Object x : objects) {
                Map<String, Object> f = map(x), item = items.get(str(f.get("id")));
                f = clean(f);
                f.put("order_id", o.get("id"));
                if (item != null && r.method.equals("PUT") && id(o).equals(str(item.get("order_id")))) merge(item, f);
                else item = create(items, f, uid);
                done.add(itemOut(item));
            }
            return ok(env(0, done));
        }
        if (r.is("POST", "/api/v4/orders/*/order_custom_products/delete")) {
            own(orders, r.a[0], uid);
            List<String> ids = list(r.json().get("ids")).stream().map(Backend::str).collect(Collectors.toList());
            int before = items.size();
            items.values().removeIf(i -> ids.contains(id(i)) && r.a[0].equals(str(i.get("order_id"))));
            return ok(env(0, "删除" + (before - items.size()) + "件产品"));
        }

        // ProductNet: the user's own products, and those of the user's organization
        Predicate<Map<String, Object>> orgProduct = x -> me.get("organization_id") != null && is("organization_id", str(me.get("organization_id"))).test(x);
        Predicate<Map<String, Object>> visible = orgProduct.or(is("user_id", uid));
        if (r.is("GET", "/api/v4/custom_products/organization")) return ok(out(where(products, orgProduct), this::productOut));
        if (r.is("GET", "/api/v4/custom_products/person")) return ok(out(where(products, is("user_id", uid)), this::productOut));
        if (r.is("GET", "/api/v4/custom_products/brands"))
            return ok(where(products, visible).stream().map(x -> str(x.get("brand_id"))).filter(b -> !blank(b)).distinct()
                    .map(b -> obj("id", b, "brand_id", b)).collect(Collectors.toList()));
        if (r.is("GET", "/api/v4/brands/*/brand")) {
            List<Map<String, Object>> l = where(products, visible.and(is("brand_id", r.a[0])));
            if (l.isEmpty()) throw new Fail(404, "品牌不存在");
            return ok(obj("id", r.a[0], "brand_id", r.a[0], "products", out(l, this::productOut)));
        }
        if (r.is("GET", "/api/v4/custom_products/organization/*") || r.is("GET", "/api/v4/custom_products/person/*") || r.is("GET", "/api/v4/brands/*")) {
            Map<String, Object> x = products.get(r.a[0]);
            Predicate<Map<String, Object>> allowed = p.contains("organization") ? orgProduct : p.contains("person") ? is("user_id", uid) : visible;
            if (x == null || !allowed.test(x)) throw new Fail(404, "产品不存在");
            return ok(productOut(x));
        }
        if (r.is("POST", "/api/v4/custom_products/person")) {
            Map<String, Object> f = clean(map(r.json().get("custom_product")));
            f.remove("organization_id");
            f.putAll(obj("organization_id", me.get("organization_id"))); // a member's product is the organization's too
            return ok(env(0, productOut(create(products, f, uid))));
        }
        if (r.is("PUT", "/api/v4/custom_products/person/*")) {
            Map<String, Object> f = map(r.json().get("custom_product"));
            f.remove("organization_id");
            return ok(env(0, productOut(merge(own(products, r.a[0], uid), f))));
        }
        if (r.is("POST", "/api/v4/custom_products/person/delete/*")) {
            products.remove(id(own(products, r.a[0], uid)));
            return ok(env(0, "删除成功"));
        }

        // ReportNet: sums over the stored orders, order products and tasks of the user's team
        List<String> team = team(uid);
        if (r.is("GET", "/api/v3/reports/orders")) {
            Map<String, Object> counts = new LinkedHashMap<>();
            for (Map<String, Object> o : where(orders, is("user_id", uid)))
                counts.merge(blank(str(o.get("status"))) ? "" : str(o.get("status")), 1L, (a, b) -> (Long) a + (Long) b);
            return ok(counts);
        }
        if (r.is("GET", "/api/v3/reports/product_report")) {
            Map<String, Map<String, Object>> byProduct = new LinkedHashMap<>();
            for (Map<String, Object> i : items.values()) {
                Map<String, Object> o = orders.get(str(i.get("order_id")));
                if (o == null || !team.contains(str(o.get("user_id")))) continue;
                String pid = str(i.get("custom_product_id"));
                Map<String, Object> prod = products.get(pid);
                Map<String, Object> rep = byProduct.computeIfAbsent(pid, k -> obj("id", k, "custom_product_id", k,
                        "name", prod == null ? "" : prod.get("name"), "price", 0.0, "quantity", 0.0));
                rep.put("price", num(rep.get("price")) + num(i.get("price")) * num(i.get("quantity")));
                rep.put("quantity", num(rep.get("quantity")) + num(i.get("quantity")));
            }
            return ok(byProduct.values());
        }
        if (r.is("GET", "/api/v3/reports/order_report")) {
            List<Object> l = new ArrayList<>();
            for (String m : team) {
                List<Map<String, Object>> os = where(orders, is("user_id", m));
                if (!os.isEmpty())
                    l.add(obj("id", Long.valueOf(m), "user_id", Long.valueOf(m), "user_name", name(m), "count", os.size(),
                            "price", sum(os.stream().mapToDouble(o -> num(o.get("price"))).sum())));
            }
            return ok(l);
        }
        if (r.is("GET", "/api/v4/members/*/orders") || r.is("GET", "/api/v4/members/*/tasks") || r.is("GET", "/api/v4/members/*/tasks/*")) {
            if (!team.contains(r.a[0])) throw new Fail(404, "该成员不在您的团队中");
            if (p.endsWith("orders")) return ok(orderPage(where(orders, is("user_id", r.a[0])), r, false));
            if (r.a.length == 2) return ok(taskOut(own(tasks, r.a[1], r.a[0])));
            List<Map<String, Object>> l = where(tasks, is("user_id", r.a[0]));
            return ok(obj("total", l.size(), "list", out(page(l, r), this::taskOut)));
        }
        if (r.is("GET", "/api/v3/reports/task_report")) {
            LocalDate from = dateOf(r.q("start_date")), to = dateOf(r.q("end_date"));
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> t : where(tasks, t -> team.contains(str(t.get("user_id"))))) {
                LocalDate d = dateOf(t.get("start_time"));
                if (d == null || from != null && d.isBefore(from) || to != null && d.isAfter(to)) continue;
                l.add(obj("id", t.get("id"), "date", d.toString(), "task_progress", t.get("task_progress"),
                        "user_id", t.get("user_id"), "user_name", name(str(t.get("user_id")))));
            }
            return ok(l);
        }
        if (r.is("GET", "/api/v3/reports/task_report_for_date")) {
            LocalDate day = dateOf(r.q("date")) != null ? dateOf(r.q("date")) : LocalDate.now();
            return ok(out(where(tasks, t -> team.contains(str(t.get("user_id"))) && day.equals(dateOf(t.get("start_time")))), this::taskOut));
        }

        throw new Fail(404, "Not Found");
    }
}
