/*
 * STAND-IN, not part of the app: a small working replacement for the servers the app calls, for
 * runs and tests on this machine (stubs/hosts points every host name the code uses at 127.0.0.1).
 * - The app's backend (any host, matched by path): questions, votes, letters, users, feedback,
 *   recommended apps, the newest version and its apk, pictures, the expert answers' audio, the
 *   signature token and the server time. State is kept in memory, seeded at start from
 *   stubs/data/seed.json.
 * - Plain stand-ins for the sign-in services: the third-party account login (method=ask.user.login,
 *   HTTPS only) and QQ weibo's open API (both on 443, with a keytool-made key that is never
 *   committed), and the Sina weibo API that the SDK stand-in in com.weibo.sina talks to.
 * Run alone: mvn -q compile exec:java -Dexec.mainClass=stubs.StubServer
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.map.ObjectMapper;

public class StubServer {

    private static final String[] SORTS = {"偏方秘方", "美容美体", "女性健康", "相益相克", "减肥健身", "孕产育儿", "男性保健"};
    private static final String PIC_URL = "http://app.example/pics/";
    private static final String APK_URL = "http://api.example/apk/";
    /** The secret that AskLoginTask signs its login request with. */
    private static final String ASK_APP_SECRET = "YOUR_APP_SECRET";
    private static final String[] USER_KEYS = {"id", "sex", "vnews", "mnews", "face", "uname", "intro", "birth",
            "phone", "beans", "bests", "votes", "replys", "querys", "status", "sdate"};
    private static final ObjectMapper JSON = new ObjectMapper();

    private static StubServer running;

    private final Random random = new Random();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, String> accounts = new HashMap<>(); // "type:external id" -> uid
    private final List<Map<String, String>> questions = new ArrayList<>(); // newest first
    private final List<Map<String, String>> votes = new ArrayList<>();
    private final List<Map<String, String>> threads = new ArrayList<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final Map<String, Map<String, String>> says = new HashMap<>();
    private final List<Map<String, String>> apps = new ArrayList<>();
    private final List<String> clues = new ArrayList<>();
    private final Map<String, Map<String, String>> askAccounts = new HashMap<>();
    private final Map<String, Map<String, String>> qqAccounts = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> sinaAccounts = new LinkedHashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, byte[]> apks = new HashMap<>();
    private final Map<String, String> version = new HashMap<>();
    private final Map<String, String> signTokens = new HashMap<>(); // token -> secret
    private final Map<String, Map<String, String>> oauthTokens = new HashMap<>(); // request and access tokens
    /** What the server was sent and keeps: feedback, weibo posts. */
    public final List<Map<String, String>> feedback = new ArrayList<>();
    public final List<Map<String, String>> weiboPosts = new ArrayList<>();
    private int nextId = 100;

    /** Starts the server unless one already answers on port 80; returns the one started here, or null. */
    public static synchronized StubServer ensureRunning() throws Exception {
        if (running != null || answers(80)) {
            return running;
        }
        StubServer server = new StubServer();
        server.start();
        running = server;
        return server;
    }

    public static void main(String[] args) throws Exception {
        new StubServer().start();
        System.out.println("stub server listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void start() throws Exception {
        seed();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        String keystore = System.getProperty("stub.keystore", "target/stub-tls.p12");
        char[] password = System.getProperty("stub.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    @SuppressWarnings("unchecked")
    private void seed() throws IOException {
        Map<String, Object> seed = JSON.readValue(resource("seed.json"), Map.class);
        for (Map<String, String> u : (List<Map<String, String>>) seed.get("users")) {
            Map<String, String> user = new HashMap<>(u);
            users.put(user.get("id"), user);
            accounts.put(user.get("type") + ":" + user.get("extid"), user.get("id"));
        }
        for (Map<String, String> a : (List<Map<String, String>>) seed.get("askAccounts")) {
            askAccounts.put(a.get("username"), a);
        }
        for (Map<String, String> a : (List<Map<String, String>>) seed.get("qqAccounts")) {
            qqAccounts.put(a.get("openid"), a);
        }
        for (Map<String, String> a : (List<Map<String, String>>) seed.get("sinaAccounts")) {
            sinaAccounts.put(a.get("user_id"), a);
        }
        for (Map<String, String> q : (List<Map<String, String>>) seed.get("questions")) {
            Map<String, String> question = new HashMap<>(q);
            question.put("img", picture(q.get("pic")));
            question.put("cdate", now());
            questions.add(0, question);
        }
        for (Map<String, String> v : (List<Map<String, String>>) seed.get("votes")) {
            addVote(v.get("uid"), v.get("qid"), v.get("type"), v.get("text"));
        }
        for (Map<String, String> l : (List<Map<String, String>>) seed.get("letters")) {
            addMessage(l.get("uid"), l.get("touid"), l.get("text"));
        }
        for (Map<String, String> s : (List<Map<String, String>>) seed.get("says")) {
            Map<String, String> say = new HashMap<>(s);
            say.put("image", picture(s.get("pic")));
            says.put(say.get("id"), say);
        }
        for (Map<String, String> a : (List<Map<String, String>>) seed.get("apps")) {
            Map<String, String> app = new HashMap<>(a);
            if (a.containsKey("pic")) {
                app.put("img", picture(a.get("pic")));
            }
            apps.add(app);
        }
        clues.addAll((List<String>) seed.get("clues"));
        version.putAll((Map<String, String>) seed.get("version"));
        apks.put(version.get("file"), resource(version.get("file")));
        for (String name : new String[] {"face1", "face2"}) {
            picture(name);
        }
    }

    private byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubs/" + name)) {
            if (in == null) {
                throw new IOException("missing stub data: " + name);
            }
            return in.readAllBytes();
        }
    }

    /** Loads a seeded picture and returns its small-size URL; the large name serves the same file. */
    private String picture(String name) throws IOException {
        pictures.put(name, resource("pics/" + name + ".png"));
        return PIC_URL + name + "_s.png";
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            parseForm(query, p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/pics/") || path.startsWith("/apk/")) {
                byte[] data;
                synchronized (this) {
                    data = path.startsWith("/pics/") ? pictures.get(pictureName(path)) : apks.get(path.substring(5));
                }
                if (data != null && path.startsWith("/apk/")) {
                    stream(ex, data);
                } else {
                    send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
                }
                return;
            }
            if (path.startsWith("/audio/")) {
                // the expert answers' audio, as the seed names it, from stubs/data/audio/
                if (StubServer.class.getResource("/stubs" + path) == null) {
                    send(ex, 404, new byte[0], "audio/mpeg");
                } else {
                    send(ex, 200, resource(path.substring(1)), "audio/mpeg");
                }
                return;
            }
            if (path.startsWith("/oauth/authorize")) {
                sinaAuthorize(ex, p);
                return;
            }
            if ("ask.user.login".equals(p.get("method")) && !(ex instanceof HttpsExchange)) {
                // the account login takes passwords over TLS only
                send(ex, 403, "https only".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            Object reply;
            synchronized (this) {
                reply = route(path, p, files);
            }
            if (reply == null) {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else {
                String text = reply instanceof String ? (String) reply : JSON.writeValueAsString(reply);
                send(ex, 200, text.getBytes(StandardCharsets.UTF_8),
                        reply instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private Object route(String path, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        switch (path) {
            case "/":
                return "ask.user.login".equals(p.get("method")) ? askLogin(p) : signature(p);
            case "/time.php":
                return String.valueOf(System.currentTimeMillis());
            case "/version.php":
                return ok(map("code", version.get("code"), "size", String.valueOf(apks.get(version.get("file")).length),
                        "down", APK_URL + version.get("file")));
            case "/cgi-bin/request_token":
            case "/oauth/request_token":
                return requestToken(p);
            case "/cgi-bin/authorize":
                return qqAuthorize(p);
            case "/cgi-bin/access_token":
            case "/oauth/access_token":
                return accessToken(p, path.startsWith("/cgi-bin"));
            case "/api/user/info":
                return qqUserInfo(p);
            case "/api/t/add":
            case "/api/t/add_pic":
            case "/statuses/upload.json":
                return weiboPost(path, p, files);
            case "/users/show.json":
                return sinaUser(p);
            default:
        }
        if (!path.startsWith("/hslj/")) {
            return null;
        }
        if (p.containsKey("token") && !MD5(p.get("token") + signTokens.get(p.get("token")) + p.get("once"))
                .equals(p.get("signature"))) {
            return fail("403", "签名校验失败");
        }
        switch (path.substring(5)) {
            case "/query/list": return questionList(p);
            case "/query/post": return postQuestion(p, files);
            case "/query/clue": return ok(clues);
            case "/query/valid": return say(p);
            case "/query/vote": return myVotes(p);
            case "/vote/post": return postVote(p);
            case "/vote/list": return voteList(p);
            case "/vote/best": return bestVote(p);
            case "/msg/list": return letterList(p);
            case "/msg/get": return talking(p);
            case "/msg/post": return postLetter(p);
            case "/msg/del": return deleteLetter(p);
            case "/user/get": return getUser(p);
            case "/user/set": return setUser(p);
            case "/user/sign": return sign(p);
            case "/user/img": return setFace(p, files);
            case "/other/feedback": return feedback(p);
            case "/other/comapp": return appList();
            default: return null;
        }
    }

    // ------------------------------------------------------------------ backend

    private Object signature(Map<String, String> p) {
        if (empty(p.get("key")) || empty(p.get("signature")) || empty(p.get("timestamp"))) {
            return fail("400", "缺少签名参数");
        }
        String token = "tk" + Long.toHexString(random.nextLong());
        String secret = "sc" + Long.toHexString(random.nextLong());
        signTokens.put(token, secret);
        return ok(map("token", token, "secret", secret));
    }

    private Object questionList(Map<String, String> p) {
        List<Map<String, String>> found = new ArrayList<>();
        String type = p.get("type");
        List<String> sorts = List.of(p.getOrDefault("sid", "").split(","));
        for (Map<String, String> q : questions) {
            if ("mine".equals(type) ? q.get("uid").equals(p.get("uid"))
                    : "valid".equals(type) ? !"0".equals(q.get("valid"))
                    : "sort".equals(type) && sorts.contains(q.get("sort"))) {
                found.add(questionJson(q));
            }
        }
        return page(found, p);
    }

    private Object postQuestion(Map<String, String> p, Map<String, byte[]> files) {
        if (users.get(p.get("uid")) == null || empty(p.get("text")) || files.get("img") == null) {
            return fail("400", "提问内容不完整");
        }
        int sort = Integer.parseInt(p.getOrDefault("sort", "0"));
        if (sort < 1 || sort > SORTS.length) {
            return fail("400", "分类有误");
        }
        addQuestion(p.get("uid"), String.valueOf(sort), p.get("text"), files.get("img"));
        return ok("提问成功");
    }

    private String addQuestion(String uid, String sort, String text, byte[] picture) {
        String id = String.valueOf(nextId++);
        pictures.put("ask" + id, picture);
        questions.add(0, map("id", id, "uid", uid, "sort", sort, "text", text, "img", PIC_URL + "ask" + id + "_s.png",
                "valid", "0", "cdate", now()));
        return id;
    }

    /** A question in the backend, as a user posts it from the ask screen; returns its id. */
    public synchronized String postQuestionFor(String uid, String text) throws IOException {
        return addQuestion(uid, "2", text, resource("pics/q2.png"));
    }

    private Object say(Map<String, String> p) {
        Map<String, String> say = says.get(p.get("id"));
        return say == null ? fail("404", "没有专家解答")
                : ok(pick(say, "image", "audio", "intro", "text", "mavin"));
    }

    private Object myVotes(Map<String, String> p) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> v : votes) {
            if (v.get("uid").equals(p.get("uid"))) {
                Map<String, String> q = question(v.get("qid"));
                Map<String, String> c = pick(questionJson(q), "id", "img", "sort", "vote0", "vote1", "vote2", "votes");
                c.putAll(map("query", q.get("text"), "text", v.get("text"), "type", v.get("type"), "best", v.get("best")));
                found.add(c);
            }
        }
        return page(found, p);
    }

    private Object postVote(Map<String, String> p) {
        Map<String, String> q = question(p.get("qid"));
        if (q == null || users.get(p.get("uid")) == null || !List.of("0", "1", "2").contains(p.get("type"))) {
            return fail("400", "投票参数有误");
        }
        for (Map<String, String> v : votes) {
            if (v.get("qid").equals(q.get("id")) && v.get("uid").equals(p.get("uid"))) {
                return fail("400", "您已经投过票了");
            }
        }
        addVote(p.get("uid"), q.get("id"), p.get("type"), p.getOrDefault("text", ""));
        return ok("投票成功");
    }

    private void addVote(String uid, String qid, String type, String text) {
        votes.add(0, map("id", String.valueOf(nextId++), "qid", qid, "uid", uid, "type", type,
                "text", text == null ? "" : text, "isnew", "0", "best", "0"));
    }

    private Object voteList(Map<String, String> p) {
        List<Map<String, String>> found = new ArrayList<>();
        List<Map<String, String>> listed = new ArrayList<>();
        for (Map<String, String> v : votes) {
            if (v.get("qid").equals(p.get("qid")) && (!"1".equals(p.get("reply")) || !empty(v.get("text")))) {
                Map<String, String> u = users.get(v.get("uid"));
                Map<String, String> vote = pick(v, "id", "uid", "type", "text", "isnew", "best");
                vote.putAll(map("uname", u.get("uname"), "face", u.get("face"), "sex", u.get("sex")));
                found.add(vote);
                listed.add(v);
            }
        }
        Map<String, Object> reply = page(found, p);
        for (Map<String, String> v : listed) {
            v.put("isnew", "1");
        }
        return reply;
    }

    private Object bestVote(Map<String, String> p) {
        for (Map<String, String> v : votes) {
            if (v.get("id").equals(p.get("id")) && v.get("uid").equals(p.get("uid"))) {
                for (Map<String, String> other : votes) {
                    if (other.get("qid").equals(v.get("qid"))) {
                        other.put("best", "0");
                    }
                }
                v.put("best", "1");
                return ok("设置成功");
            }
        }
        return fail("404", "没有这条投票");
    }

    private Object letterList(Map<String, String> p) {
        String uid = p.get("uid");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> t : threads) {
            if (uid != null && (uid.equals(t.get("a")) || uid.equals(t.get("b")))) {
                Map<String, String> other = users.get(uid.equals(t.get("a")) ? t.get("b") : t.get("a"));
                Map<String, String> last = null;
                int unread = 0;
                for (Map<String, String> m : messages) {
                    if (m.get("tid").equals(t.get("id"))) {
                        last = m;
                        unread += !m.get("uid").equals(uid) && "0".equals(m.get("read")) ? 1 : 0;
                    }
                }
                found.add(map("id", t.get("id"), "touid", other.get("id"), "uname", other.get("uname"),
                        "face", other.get("face"), "text", last.get("text"), "udate", last.get("cdate"),
                        "news", String.valueOf(unread)));
            }
        }
        return page(found, p);
    }

    private Object talking(Map<String, String> p) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> m : messages) {
            if (m.get("tid").equals(p.get("id"))) {
                found.add(map("uid", m.get("uid"), "face", users.get(m.get("uid")).get("face"),
                        "text", m.get("text"), "cdate", m.get("cdate")));
                m.put("read", "1");
            }
        }
        return ok(found);
    }

    private Object postLetter(Map<String, String> p) {
        if (users.get(p.get("uid")) == null || users.get(p.get("touid")) == null || empty(p.get("text"))) {
            return fail("400", "私信参数有误");
        }
        addMessage(p.get("uid"), p.get("touid"), p.get("text"));
        return ok("发送成功");
    }

    private void addMessage(String uid, String touid, String text) {
        Map<String, String> thread = null;
        for (Map<String, String> t : threads) {
            if (t.get("a").equals(uid) && t.get("b").equals(touid) || t.get("a").equals(touid) && t.get("b").equals(uid)) {
                thread = t;
            }
        }
        if (thread == null) {
            thread = map("id", String.valueOf(nextId++), "a", uid, "b", touid);
            threads.add(0, thread);
        }
        messages.add(map("tid", thread.get("id"), "uid", uid, "text", text, "cdate", now(), "read", "0"));
    }

    private Object deleteLetter(Map<String, String> p) {
        for (Map<String, String> t : threads) {
            if (t.get("id").equals(p.get("id")) && (t.get("a").equals(p.get("uid")) || t.get("b").equals(p.get("uid")))) {
                threads.remove(t);
                messages.removeIf(m -> m.get("tid").equals(t.get("id")));
                return ok("删除成功");
            }
        }
        return fail("404", "没有这封私信");
    }

    private Object getUser(Map<String, String> p) {
        String uid = "uid".equals(p.get("type")) ? p.get("id") : accounts.get(p.get("type") + ":" + p.get("id"));
        if (uid == null && !empty(p.get("id")) && List.of("ask", "qq", "sina").contains(p.get("type"))) {
            uid = String.valueOf(nextId++);
            users.put(uid, map("id", uid, "uname", p.getOrDefault("username", ""), "sex",
                    p.getOrDefault("sex", "未知"), "intro", "", "birth", "", "phone", "", "face", "",
                    "beans", "0", "status", "1", "sdate", "0"));
            accounts.put(p.get("type") + ":" + p.get("id"), uid);
        }
        Map<String, String> user = uid == null ? null : users.get(uid);
        return user == null ? fail("404", "用户不存在") : ok(userJson(user));
    }

    private Object setUser(Map<String, String> p) {
        Map<String, String> user = users.get(p.get("uid"));
        if (user == null) {
            return fail("404", "用户不存在");
        }
        for (String key : new String[] {"intro", "birth", "phone", "sex"}) {
            if (p.get(key) != null) {
                user.put(key, p.get(key));
            }
        }
        return ok("修改成功");
    }

    private Object sign(Map<String, String> p) {
        Map<String, String> user = users.get(p.get("uid"));
        if (user == null) {
            return fail("404", "用户不存在");
        }
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(Long.parseLong(user.get("sdate")) * 1000);
        Calendar today = Calendar.getInstance();
        if (last.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && last.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return fail("201", "今天已经签到过了");
        }
        user.put("beans", String.valueOf(Integer.parseInt(user.get("beans")) + 1));
        user.put("sdate", now());
        return ok("签到成功");
    }

    private Object setFace(Map<String, String> p, Map<String, byte[]> files) {
        Map<String, String> user = users.get(p.get("uid"));
        if (user == null || files.get("face") == null) {
            return fail("400", "上传头像失败");
        }
        String name = "face" + nextId++;
        pictures.put(name, files.get("face"));
        user.put("face", PIC_URL + name + "_s.png");
        return ok(user.get("face"));
    }

    private Object feedback(Map<String, String> p) {
        if (empty(p.get("email")) || empty(p.get("text"))) {
            return fail("400", "反馈内容不完整");
        }
        feedback.add(map("email", p.get("email"), "text", p.get("text")));
        return ok("反馈成功");
    }

    private Object appList() {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> a : apps) {
            found.add(pick(a, "img", "name", "intro", "down"));
        }
        return ok(found);
    }

    // ------------------------------------------------------------------ sign-in services

    private Object askLogin(Map<String, String> p) {
        Map<String, String> account = askAccounts.get(p.get("username"));
        String sign = MD5("api_uid=" + p.get("api_uid") + "from=" + p.get("from") + "method=" + p.get("method")
                + "password=" + p.get("password") + "time=" + p.get("time") + "username=" + p.get("username")
                + ASK_APP_SECRET);
        if (account == null || !account.get("password").equals(p.get("password")) || !sign.equals(p.get("sign"))) {
            return map("result", "fail", "msg", "用户名或密码错误");
        }
        return Map.of("result", "success", "data", map("ask_id", account.get("ask_id"),
                "username", account.get("username"), "sex", account.get("sex")));
    }

    /**
     * Any non-empty consumer key or source gets a token here. The stub checks neither that the key
     * is registered nor the request signature, both of which the real OAuth 1.0 services check.
     */
    private Object requestToken(Map<String, String> p) {
        if (empty(p.get("oauth_consumer_key")) && empty(p.get("source"))) {
            return "error=missing_consumer_key";
        }
        Map<String, String> token = map("token", "rt" + Long.toHexString(random.nextLong()),
                "secret", "rs" + Long.toHexString(random.nextLong()),
                "verifier", String.valueOf(100000 + random.nextInt(900000)),
                "callback", p.getOrDefault("oauth_callback", ""));
        oauthTokens.put(token.get("token"), token);
        return "oauth_token=" + token.get("token") + "&oauth_token_secret=" + token.get("secret")
                + "&oauth_callback_confirmed=true";
    }

    /**
     * The verifier is shown at once, with no sign-in or consent step, unlike the real QQ weibo
     * authorize page, where the user first logs in and allows access.
     */
    private Object qqAuthorize(Map<String, String> p) {
        Map<String, String> token = oauthTokens.get(p.get("oauth_token"));
        return token == null ? "<html><body>授权失败</body></html>"
                : "<html><body><div>授权成功</div><p>授权码：" + token.get("verifier") + "</p></body></html>";
    }

    /**
     * Redirects straight to the callback with the verifier, while the real Sina authorize page
     * first has the user sign in and grant access.
     */
    private void sinaAuthorize(HttpExchange ex, Map<String, String> p) throws IOException {
        Map<String, String> token;
        synchronized (this) {
            token = oauthTokens.get(p.get("oauth_token"));
        }
        if (token == null) {
            send(ex, 400, "unknown oauth_token".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        ex.getResponseHeaders().set("Location", token.get("callback") + "?oauth_token=" + token.get("token")
                + "&oauth_verifier=" + token.get("verifier"));
        send(ex, 302, new byte[0], "text/plain");
    }

    private Object accessToken(Map<String, String> p, boolean qq) {
        Map<String, String> request = oauthTokens.get(p.get("oauth_token"));
        if (request == null || !request.get("verifier").equals(p.get("oauth_verifier"))) {
            return "error=invalid_verifier";
        }
        oauthTokens.remove(request.get("token"));
        // The token always goes to the first seeded account of that service, whoever asked,
        // whereas the real services issue it for the user who granted access at authorize.
        String account = (qq ? qqAccounts : sinaAccounts).keySet().iterator().next();
        Map<String, String> access = map("token", "at" + Long.toHexString(random.nextLong()),
                "secret", "as" + Long.toHexString(random.nextLong()), "account", account, "access", "1");
        oauthTokens.put(access.get("token"), access);
        return "oauth_token=" + access.get("token") + "&oauth_token_secret=" + access.get("secret")
                + (qq ? "&name=" + account : "&user_id=" + account);
    }

    /**
     * Any access token this stub issued passes, with no check of the request signature that OAuth
     * 1.0 calls to the real APIs must carry.
     */
    private Map<String, String> access(Map<String, String> p) {
        Map<String, String> token = oauthTokens.get(p.getOrDefault("oauth_token", p.get("access_token")));
        return token != null && token.containsKey("access") ? token : null;
    }

    private Object qqUserInfo(Map<String, String> p) {
        Map<String, String> token = access(p);
        if (token == null) {
            return map("ret", "3", "msg", "check sign error");
        }
        // Only openid, nick and sex come back, a smaller set than the profile fields the real QQ
        // weibo user info reply holds.
        return Map.of("ret", "0", "msg", "ok", "data", pick(qqAccounts.get(token.get("account")), "openid", "nick", "sex"));
    }

    private Object sinaUser(Map<String, String> p) {
        Map<String, String> account = sinaAccounts.get(p.get("user_id"));
        if (access(p) == null || account == null) {
            return map("error", "invalid user");
        }
        // Only id, screen_name and gender come back, while the real users/show reply is a full
        // user object with many more profile fields.
        return map("id", account.get("user_id"), "screen_name", account.get("screen_name"), "gender", account.get("gender"));
    }

    private Object weiboPost(String path, Map<String, String> p, Map<String, byte[]> files) {
        String text = path.startsWith("/statuses") ? p.get("status") : p.get("content");
        if (access(p) == null || empty(text)) {
            return map("ret", "3", "msg", "check sign error", "error", "invalid token or empty text");
        }
        if (path.startsWith("/api") && (p.get("clientip") == null || p.get("jing") == null || p.get("wei") == null)) {
            return map("ret", "1", "msg", "missing parameter clientip, jing or wei");
        }
        if ((path.endsWith("add_pic") || path.startsWith("/statuses")) && files.get("pic") == null) {
            return map("ret", "1", "msg", "missing pic", "error", "missing pic");
        }
        String id = String.valueOf(nextId++);
        weiboPosts.add(map("id", id, "text", text, "pic", String.valueOf(files.containsKey("pic"))));
        return Map.of("ret", "0", "msg", "ok", "id", id, "text", text);
    }

    // ------------------------------------------------------------------ helpers

    private Map<String, String> question(String id) {
        for (Map<String, String> q : questions) {
            if (q.get("id").equals(id)) {
                return q;
            }
        }
        return null;
    }

    private Map<String, String> questionJson(Map<String, String> q) {
        int[] counts = new int[3];
        int unread = 0;
        for (Map<String, String> v : votes) {
            if (v.get("qid").equals(q.get("id"))) {
                counts[Integer.parseInt(v.get("type"))]++;
                unread += "0".equals(v.get("isnew")) ? 1 : 0;
            }
        }
        Map<String, String> json = pick(q, "id", "uid", "img", "text", "valid");
        json.putAll(map("voteid", q.get("id"), "nickname", users.get(q.get("uid")).get("uname"),
                "sort", SORTS[Integer.parseInt(q.get("sort")) - 1], "vote0", String.valueOf(counts[0]),
                "vote1", String.valueOf(counts[1]), "vote2", String.valueOf(counts[2]),
                "votes", String.valueOf(counts[0] + counts[1] + counts[2]), "news", String.valueOf(unread)));
        return json;
    }

    private Map<String, String> userJson(Map<String, String> user) {
        int myVotes = 0, bests = 0, querys = 0, vnews = 0, mnews = 0;
        for (Map<String, String> v : votes) {
            if (v.get("uid").equals(user.get("id"))) {
                myVotes++;
                bests += "1".equals(v.get("best")) ? 1 : 0;
            } else if (question(v.get("qid")).get("uid").equals(user.get("id")) && "0".equals(v.get("isnew"))) {
                vnews++;
            }
        }
        for (Map<String, String> q : questions) {
            querys += q.get("uid").equals(user.get("id")) ? 1 : 0;
        }
        for (Map<String, String> t : threads) {
            for (Map<String, String> m : messages) {
                boolean mine = user.get("id").equals(t.get("a")) || user.get("id").equals(t.get("b"));
                mnews += mine && m.get("tid").equals(t.get("id")) && !m.get("uid").equals(user.get("id"))
                        && "0".equals(m.get("read")) ? 1 : 0;
            }
        }
        Map<String, String> json = pick(user, USER_KEYS);
        json.putAll(map("votes", String.valueOf(myVotes), "replys", String.valueOf(myVotes), "bests", String.valueOf(bests),
                "querys", String.valueOf(querys), "vnews", String.valueOf(vnews), "mnews", String.valueOf(mnews)));
        return json;
    }

    private static Map<String, Object> page(List<Map<String, String>> all, Map<String, String> p) {
        int count = Integer.parseInt(p.getOrDefault("count", "10"));
        int from = Math.min(all.size(), (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * count);
        Map<String, Object> reply = ok(new ArrayList<>(all.subList(from, Math.min(all.size(), from + count))));
        reply.put("total", String.valueOf(all.size()));
        return reply;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "200");
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> fail(String code, String text) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("data", text);
        return reply;
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, String> pick(Map<String, String> from, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String key : keys) {
            m.put(key, from.getOrDefault(key, ""));
        }
        return m;
    }

    private static String pictureName(String path) {
        String name = path.substring(6);
        name = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        return name.endsWith("_s") || name.endsWith("_l") ? name.substring(0, name.length() - 2) : name;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static String MD5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int idx = pair.indexOf('=');
            if (idx > 0) {
                into.put(URLDecoder.decode(pair.substring(0, idx), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8));
            } else if (!pair.isEmpty()) {
                into.put(URLDecoder.decode(pair, StandardCharsets.UTF_8), "");
            }
        }
    }

    /** Splits a multipart body: text parts into params (UTF-8), file parts (with a filename) into files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
            if (part.startsWith("--") || !part.contains("\r\n\r\n")) {
                continue;
            }
            int split = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Sends a download in pieces of 1000 bytes, as a slow link delivers it. */
    private static void stream(HttpExchange ex, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int from = 0; from < data.length; from += 1000) {
                out.write(data, from, Math.min(1000, data.length - from));
                out.flush();
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
