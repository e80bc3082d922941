/*
 * Stand-in for the app's PHP portal server (the /admin/json/*.php scripts of every host in
 * stubs/hosts), which can't be had here. It answers on this machine, http on port 80 and https on
 * port 443 with the certificate in stubs/portal.p12 (for every host of stubs/hosts), keeping its
 * members, logins, activity and referrals in memory, and answers JSON spread over several lines.
 * The catalogue comes from the app's own src/main/res/raw files, and the product keys from
 * stubs/server/keys.json: like a licence server it lists only keys already sold and activated,
 * hands out no key and answers every sale unpaid unless a test calls setPaid.
 *
 * Start it from the project's root (as root, for ports 80 and 443):
 *   mvn -q test-compile exec:java -Dexec.mainClass=portal.PortalServer -Dexec.classpathScope=test
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {
    private static final String RAW = "src/main/res/raw/";
    private static final String KEYS = "stubs/server/keys.json";
    private static final String KEY_STORE = "stubs/portal.p12";
    private static final int MEMBERSHIP_DAYS = 365;
    private static PortalServer running;

    private final JSONArray members = new JSONArray();
    private final JSONArray history = new JSONArray();
    private final JSONArray activity = new JSONArray();
    private final JSONArray referrals = new JSONArray();
    private final Map<String, String> otps = new HashMap<>();
    private final Set<String> overHttp = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private boolean paid;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Portal stand-in listening on 127.0.0.1:80 and :443");
    }

    /** Starts the server once for this JVM and returns it. */
    public static synchronized PortalServer start() throws Exception {
        if (running == null) {
            PortalServer portal = new PortalServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", portal::handle);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", portal::handle);
            https.start();
            running = portal;
        }
        return running;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEY_STORE)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Creates a member as register.php does; the answer's message, or null when created. */
    public synchronized String register(String name, String email, String password, String cpassword, String key, String reffid)
            throws JSONException {
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) return "Please fill in all the fields";
        if (!password.equals(cpassword)) return "Password and Confirm Password do not match";
        if (member("email", email) != null) return "Email Id already registered";
        if (!key.isEmpty()) return "Invalid Product Key";
        int id = members.length() + 1;
        JSONObject m = new JSONObject()
                .put("id", id).put("userid", String.format("SBSMEM%03d", id)).put("roleid", 1)
                .put("username", name).put("email", email).put("password", password)
                .put("created", LocalDate.now().toString())
                .put("exp", LocalDate.now().plusDays(MEMBERSHIP_DAYS).toString())
                .put("points", 0).put("redeemed", 0).put("last_login", "")
                .put("level", "Level 1").put("next_level", "Level 2")
                .put("product", 0).put("keys_active", 0).put("balance_key", 0).put("keys_achieve", 10);
        members.put(m);
        JSONObject referrer = member("userid", reffid);
        if (referrer != null) {
            referrals.put(new JSONObject().put("user_name", name).put("date", m.getString("created"))
                    .put("points", 0).put("reffid", reffid));
        }
        return null;
    }

    /** Test hook: the member's expiry date. */
    public synchronized void setExpiry(String email, LocalDate date) throws JSONException {
        member("email", email).put("exp", date.toString());
    }

    /** Test hook: the member's points. */
    public synchronized void setPoints(String email, int points) throws JSONException {
        member("email", email).put("points", points);
    }

    /** Test hook: whether keysales.php answers paid. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Test hook: whether the script was ever asked for over plain http. */
    public synchronized boolean overHttp(String script) {
        return overHttp.contains(script);
    }

    /** The member whose field equals value, or null. */
    public synchronized JSONObject member(String field, String value) throws JSONException {
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.get(field).toString().equals(value)) return m;
        }
        return null;
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String script = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object answer;
            synchronized (this) {
                if (!(exchange instanceof HttpsExchange)) overHttp.add(script);
                answer = answer(script, form, exchange.getRemoteAddress().getAddress().getHostAddress());
            }
            String text = answer instanceof JSONArray ? ((JSONArray) answer).toString(2)
                    : answer instanceof JSONObject ? ((JSONObject) answer).toString(2) : String.valueOf(answer);
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private Object answer(String script, Map<String, String> form, String address) throws Exception {
        switch (script) {
            case "login.php": return login(form, address);
            case "register.php": {
                String message = register(form.getOrDefault("username", ""), form.getOrDefault("useremail", ""),
                        form.getOrDefault("password", ""), form.getOrDefault("cpassword", ""),
                        form.getOrDefault("key", ""), form.getOrDefault("reffid", ""));
                return new JSONObject().put("success", message == null ? 1 : 0)
                        .put("message", message == null ? "Registered Successfully" : message);
            }
            case "category.php": return catalogue("category", null, null);
            case "course.php": return catalogue("course", "category_id", form.get("CategoryId"));
            case "chapter.php": return catalogue("chapter", "course_id", form.get("CourseId"));
            case "topiclist.php": return catalogue("topic", "chapter_id", form.get("ChapterId"));
            case "videosales.php": return new JSONArray().put(videoSale(form));
            case "profile.php": {
                JSONObject m = member("id", form.get("id"));
                return new JSONArray().put(new JSONObject().put("user_name", m.get("username"))
                        .put("last_login", m.get("last_login")).put("validity", daysLeft(m)).put("points", m.getInt("points")));
            }
            case "account.php": {
                JSONObject m = member("id", form.get("id"));
                int points = m.getInt("points"), redeemed = m.getInt("redeemed");
                return new JSONArray().put(new JSONObject().put("user_name", m.get("username"))
                        .put("user_id", m.get("userid")).put("role", "MEMBER").put("validity", daysLeft(m))
                        .put("level", m.get("level")).put("next_level", m.get("next_level"))
                        .put("created", m.get("created")).put("exp_date", m.get("exp"))
                        .put("product", m.getInt("product")).put("keys_active", m.getInt("keys_active"))
                        .put("balance_key", m.getInt("balance_key")).put("keys_achieve", m.getInt("keys_achieve"))
                        .put("total_points", points + redeemed).put("redeem_points", redeemed).put("points_hand", points));
            }
            case "loginhistory.php": return history;
            case "myactivity.php": return activity;
            case "referral.php": return referrals;
            case "verifyemail.php": {
                String email = form.getOrDefault("useremail", "");
                if (member("email", email) == null) return status(400, "Email Id is not registered", "");
                String otp = String.valueOf(100000 + random.nextInt(900000));
                otps.put(email, otp);
                return status(200, "OTP sent to your Email Id", otp);
            }
            case "verifyotp.php": {
                String otp = otps.get(form.getOrDefault("useremail", ""));
                return otp != null && otp.equals(form.get("otp"))
                        ? status(200, "OTP verified", otp) : status(500, "Invalid OTP", "");
            }
            case "sendkey.php": return status(300, "No free product key is available", "");
            case "key.php": return new JSONArray(read(KEYS));
            case "keysales.php": return new JSONObject().put("success", paid ? 1 : 0);
            default: return null;
        }
    }

    private JSONObject login(Map<String, String> form, String address) throws JSONException {
        JSONObject m = member("email", form.getOrDefault("username", ""));
        if (m == null || !m.getString("password").equals(form.get("password"))) {
            return new JSONObject().put("success", 0).put("message", "Invalid Email Id or Password");
        }
        long days = daysLeft(m);
        if (days < 0) {
            return new JSONObject().put("success", 2).put("message", "Your account has expired");
        }
        String now = now();
        history.put(new JSONObject().put("id", history.length() + 1).put("uid", m.getInt("id"))
                .put("login_date", now).put("ipaddress", address));
        log("Login", now);
        m.put("last_login", now);
        return new JSONObject().put("success", 1).put("message", "Login Successful")
                .put("userid", m.get("userid")).put("id", m.getInt("id")).put("roleid", m.getInt("roleid"))
                .put("username", m.get("username")).put("exp", days);
    }

    private JSONObject videoSale(Map<String, String> form) throws Exception {
        JSONObject m = member("id", form.get("id"));
        JSONArray topics = catalogue("topic", "id", form.get("topic"));
        JSONObject answer = new JSONObject().put("path", "").put("role", m == null ? 0 : m.getInt("roleid"));
        if (m == null || topics.length() == 0) return answer.put("success", 0).put("message", "Unknown member or topic");
        if (daysLeft(m) < 0) return answer.put("success", 2).put("message", "Your account has expired");
        JSONObject topic = topics.getJSONObject(0);
        int credit = topic.getInt("credit"), points = m.getInt("points");
        if (points / 10 < credit) {
            return answer.put("success", 0).put("message", "You need " + credit + " credits to play this topic");
        }
        m.put("points", points - credit * 10).put("redeemed", m.getInt("redeemed") + credit * 10);
        log("Played " + topic.getString("topicname"), now());
        return answer.put("success", 1).put("message", credit == 0 ? "Enjoy the video" : credit + " credits spent")
                .put("path", topic.getString("path"));
    }

    private void log(String process, String time) throws JSONException {
        activity.put(new JSONObject().put("id", activity.length() + 1).put("process", process).put("time", time));
    }

    private static JSONObject status(int code, String message, String otp) throws JSONException {
        return new JSONObject().put("status", new JSONObject().put("code", code).put("message", message).put("otp", otp));
    }

    /** The rows of a raw file whose field equals value (all rows without a field). */
    private static JSONArray catalogue(String name, String field, String value) throws Exception {
        JSONArray all = new JSONArray(read(RAW + name + ".json")), rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (field == null || String.valueOf(all.getJSONObject(i).get(field)).equals(value)) rows.put(all.get(i));
        }
        return rows;
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    private static long daysLeft(JSONObject m) throws JSONException {
        return ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(m.getString("exp")));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
