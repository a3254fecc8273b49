/*
 * Stand-in for the SDK's server (https://api.sdkservice.example[:8443]/sdk/...). A game's server is
 * not rebuilt here; this is a small working replacement that runs in the test JVM as an HTTPS server
 * on the loopback address that the JVM's hosts file gives the SDK's host name. It keeps accounts,
 * tokens and payments in memory, checks every request's signature, passwords, tokens and captcha
 * codes, and answers with signed JSON in the fields the SDK's handlers read. What it serves (apps,
 * payment config, test cards, game list, URLs) comes from the JSON files in
 * System.getProperty("sdk.server.data", "stubs/server/data"). It also serves the captcha image, the
 * game icons and a small bank payment page.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {

    /** A recorded payment, in the fields the SDK's payment log (model.Transaction) reads. */
    public static class Payment {
        public final String id;
        public final int typePay;
        public final String amount;
        public final String time;

        Payment(String id, int typePay, String amount) {
            this.id = id;
            this.typePay = typePay;
            this.amount = amount;
            this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("transaction_id", id).put("response_time", time)
                    .put("amount", amount).put("type_pay", typePay);
        }
    }

    private static class Account {
        int userId;
        String username;
        String password;
        String email = "";
        String phone = "";
        int levelUpdate;
        String deviceId;
        String facebookToken;
        int failedLogins;
        final List<Payment> payments = new ArrayList<>();
    }

    private static class Session {
        Account account;
        String accessToken;
        String refreshToken;
        boolean ended;
    }

    private static class PendingBank {
        Account account;
        String amount;
    }

    /** Ends a request early with this status and message. */
    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private static final String HOST = "api.sdkservice.example";
    private static final String ENDED = "Your session has ended. Please log in again.";
    private static final String WRONG_LOGIN = "Wrong account name or password.";
    private static final String CAPTCHA_CHARS = "23456789ABCDEFHKMNPRTWXY";
    /** 5x7 glyphs of CAPTCHA_CHARS, two hex digits per row, bit 4 the leftmost pixel. */
    private static final String[] GLYPHS = {
            "0E11010204081F", "1F02040201110E", "02060A121F0202", "1F101E0101110E", "0608101E11110E",
            "1F010204080808", "0E11110E11110E", "0E11110F01020C", "0E11111F111111", "1E11111E11111E",
            "0E11101010110E", "1C12111111121C", "1F10101E10101F", "1F10101E101010", "1111111F111111",
            "11121418141211", "111B1515111111", "11111915131111", "1E11111E101010", "1E11111E141211",
            "1F040404040404", "1111111515150A", "11110A040A1111", "11110A04040404"};

    private final SecureRandom random = new SecureRandom();
    private final File dataDir = new File(System.getProperty("sdk.server.data", "stubs/server/data"));
    private HttpsServer server;
    private ExecutorService executor;
    private int port;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> guestByDevice = new HashMap<>();
    private final Map<String, Account> byFacebook = new HashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Map<String, Session> oldAccess = new HashMap<>();
    private final Map<String, PendingBank> pendingBank = new HashMap<>();
    private final Set<String> usedCards = new HashSet<>();
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private final Map<String, Object> paymentConfig = new HashMap<>();
    private String captcha;
    private int nextUserId = 10001;
    private final Map<String, Integer> requestCounts = new HashMap<>();

    public static SdkServer start(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        char[] pass = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("sdk.server.keystore"))) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        SdkServer s = new SdkServer();
        s.server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.server.createContext("/sdk/", s::handle);
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.start();
        s.port = s.server.getAddress().getPort();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- test hooks ----

    /** Every current access token becomes old: the next request with one gets status 2. */
    public synchronized void expireAccessTokens() {
        for (Map.Entry<String, Session> e : byAccess.entrySet()) {
            oldAccess.put(e.getKey(), e.getValue());
            e.getValue().accessToken = null;
        }
        byAccess.clear();
    }

    /** Every session ends: the next request with a current token gets status 4. */
    public synchronized void endSessions() {
        for (Session s : byRefresh.values()) s.ended = true;
    }

    /** How many /sdk/NAME requests have come in. */
    public synchronized int requests(String name) {
        return requestCounts.getOrDefault(name, 0);
    }

    /** The code drawn in the last captcha image, or null when none is waiting. */
    public synchronized String currentCaptcha() {
        return captcha;
    }

    public synchronized void addAccount(String username, String password, String email, String phone) {
        if (accounts.containsKey(username)) throw new IllegalArgumentException("account exists: " + username);
        Account a = newAccount(username, password, 1);
        a.email = email == null ? "" : email;
        a.phone = phone == null ? "" : phone;
    }

    /** Serves this value under the key in the payment config from now on, e.g. ("sms", false). */
    public synchronized void paymentConfig(String key, Object value) {
        paymentConfig.put(key, value);
    }

    public synchronized List<Payment> payments(String username) {
        Account a = accounts.get(username);
        return a == null ? new ArrayList<>() : new ArrayList<>(a.payments);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/sdk/".length());
            String form = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            form += "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = new HashMap<>();
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            if (path.startsWith("icon/") && path.endsWith(".png")) {
                icon(ex, path.substring(5, path.length() - 4));
            } else if (path.equals("bankpage")) {
                bankPage(ex, p.get("trans_ref"));
            } else {
                api(ex, path, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized void api(HttpExchange ex, String name, Map<String, String> p) throws Exception {
        requestCounts.merge(name, 1, Integer::sum);
        String key = null;
        for (Object o : readArray("apps.json")) {
            JSONObject app = (JSONObject) o;
            if (app.getString("appId").equals(p.get("appId"))) key = app.getString("appKey");
        }
        JSONObject out;
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign")) data.append(e.getValue());
        }
        if (key == null || !sign(key, data.toString()).equals(p.get("sign"))) {
            // An unknown app has no key: that answer goes out unsigned.
            sendJson(ex, key, new JSONObject().put("status", 0).put("msg", "Invalid signature"));
            return;
        }
        try {
            switch (name) {
                case "captcha": captchaImage(ex); return;
                case "register": out = register(p); break;
                case "login": out = login(p); break;
                case "loginquick": out = loginQuick(p, key); break;
                case "loginfacebook": out = loginFacebook(p); break;
                case "logout": out = logout(p); break;
                case "refresh": out = refresh(p); break;
                case "updateinfo": out = updateInfo(p); break;
                case "forgotpassemail": out = forgotPassword(p); break;
                case "getconfig": {
                    auth(p);
                    out = readObject("payment-config.json").put("status", 1);
                    for (Map.Entry<String, Object> e : paymentConfig.entrySet()) out.put(e.getKey(), e.getValue());
                    break;
                }
                case "paymentcard": out = paymentCard(p); break;
                case "paymentbank": out = paymentBank(p); break;
                case "paymentbankconfirm": out = paymentBankConfirm(p); break;
                case "paymentgoogle": out = paymentGoogle(p); break;
                case "paymentlog": out = paymentLog(p); break;
                case "getadvertise": out = advertise(); break;
                case "geturl": {
                    JSONObject urls = readObject("urls.json");
                    out = new JSONObject().put("status", 1).put("giftcode_url", urls.getString("giftcode_url"))
                            .put("forum_url", urls.getString("forum_url")).put("support_url", urls.getString("support_url"));
                    break;
                }
                case "getgame": out = new JSONObject().put("status", 1).put("msg_invite", readObject("urls.json").getString("msg_invite")); break;
                default: send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8)); return;
            }
        } catch (Refusal r) {
            out = new JSONObject().put("status", r.status).put("msg", r.getMessage());
        }
        sendJson(ex, key, out);
    }

    // ---- accounts and sessions ----

    private JSONObject register(Map<String, String> p) throws Exception {
        String username = value(p, "username");
        String password = value(p, "password");
        String email = value(p, "email").trim();
        String phone = value(p, "phone").trim();
        checkUsername(username);
        checkPassword(password);
        if (accounts.containsKey(username)) throw new Refusal(0, "The account name already exists.");
        if (!email.isEmpty()) checkEmail(email);
        if (!phone.isEmpty()) checkPhone(phone);
        Account a = newAccount(username, password, 1);
        a.email = email;
        a.phone = phone;
        return newSession(a).put("msg", "Registered successfully!");
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        Account a = accounts.get(value(p, "username"));
        if (a == null) throw new Refusal(0, WRONG_LOGIN);
        if (a.failedLogins >= 3) {
            // After three wrong passwords the account needs the code of the last captcha image.
            if (captcha == null || !value(p, "captcha").equalsIgnoreCase(captcha)) {
                throw new Refusal(3, "Please enter the characters shown in the image.");
            }
            captcha = null;
        }
        if (!a.password.equals(value(p, "password"))) {
            a.failedLogins++;
            throw new Refusal(0, WRONG_LOGIN);
        }
        a.failedLogins = 0;
        if (p.containsKey("deviceId")) a.deviceId = p.get("deviceId");
        return newSession(a).put("msg", "Login successful!");
    }

    private JSONObject loginQuick(Map<String, String> p, String key) throws Exception {
        String device = value(p, "deviceId");
        if (device.isEmpty()) throw new Refusal(0, "Missing device id.");
        Account a = guestByDevice.get(device);
        if (a == null || a.levelUpdate != 0) {
            // One guest account per device; once upgraded to a full account the device gets a new guest.
            a = newAccount("guest" + nextUserId, randomString("abcdefghijklmnopqrstuvwxyz0123456789", 8), 0);
            a.deviceId = device;
            guestByDevice.put(device, a);
        }
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] b = a.password.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] ^= k[i % k.length];
        return newSession(a).put("msg", "Login successful!").put("password", Base64.getEncoder().encodeToString(b));
    }

    private JSONObject loginFacebook(Map<String, String> p) throws Exception {
        String token = value(p, "facebook_token");
        if (token.isEmpty()) throw new Refusal(0, "Facebook login failed.");
        Account a = byFacebook.get(token);
        if (a == null) {
            a = newAccount("fb" + nextUserId, randomString("abcdefghijklmnopqrstuvwxyz0123456789", 8), 0);
            a.facebookToken = token;
            a.deviceId = p.get("deviceId");
            byFacebook.put(token, a);
        }
        return newSession(a).put("msg", "Login successful!");
    }

    private JSONObject logout(Map<String, String> p) throws Exception {
        // An expired or ended token may still log out.
        String token = value(p, "access_token");
        Session s = byAccess.containsKey(token) ? byAccess.get(token) : oldAccess.get(token);
        if (s == null) throw new Refusal(0, "Invalid access token.");
        remove(s);
        return new JSONObject().put("status", 1).put("msg", "Logged out successfully!");
    }

    private JSONObject refresh(Map<String, String> p) throws Exception {
        Session s = byRefresh.get(value(p, "refresh_token"));
        if (s == null) throw new Refusal(0, "Invalid refresh token. Please log in again.");
        if (s.ended) {
            remove(s);
            throw new Refusal(4, ENDED);
        }
        if (s.accessToken != null) {
            byAccess.remove(s.accessToken);
            oldAccess.put(s.accessToken, s);
        }
        s.accessToken = randomString("0123456789abcdef", 32);
        byAccess.put(s.accessToken, s);
        // No "msg": the SDK stores these fields and resends the request that got status 2.
        return sessionJson(s);
    }

    private JSONObject updateInfo(Map<String, String> p) throws Exception {
        Account a = auth(p);
        // UserInfoFragment sends a blank field as a single space: blank means "keep".
        String username = value(p, "username").trim();
        String password = value(p, "password").trim();
        String email = value(p, "email").trim();
        String phone = value(p, "phone").trim();
        if (username.isEmpty()) throw new Refusal(0, "The account can not blank.");
        if (!username.equals(a.username)) {
            if (a.levelUpdate != 0) throw new Refusal(0, "The account name can not be changed.");
            checkUsername(username);
            if (accounts.containsKey(username)) throw new Refusal(0, "The account name already exists.");
        }
        if (!password.isEmpty()) checkPassword(password);
        if (!email.isEmpty()) checkEmail(email);
        if (!phone.isEmpty()) {
            checkPhone(phone);
            if (!a.phone.isEmpty() && !a.phone.equals(phone)) throw new Refusal(0, "The phone number can not be changed.");
        }
        accounts.remove(a.username);
        a.username = username;
        accounts.put(username, a);
        if (!password.isEmpty()) a.password = password;
        if (!email.isEmpty()) a.email = email;
        if (!phone.isEmpty()) a.phone = phone;
        a.levelUpdate = 1;
        return new JSONObject().put("status", 1).put("msg", "Updated successfully!");
    }

    private JSONObject forgotPassword(Map<String, String> p) throws Exception {
        // ForgotPasswordFragment sends an email or a phone number in "email".
        Account a = accounts.get(value(p, "username"));
        String contact = value(p, "email").trim();
        if (a == null || contact.isEmpty()
                || !(contact.equalsIgnoreCase(a.email) || contact.equals(a.phone))) {
            throw new Refusal(0, "The account name and email do not match.");
        }
        return new JSONObject().put("status", 1).put("msg", "Instructions to reset your password have been sent to " + contact + ".");
    }

    private Account newAccount(String username, String password, int levelUpdate) {
        Account a = new Account();
        a.userId = nextUserId++;
        a.username = username;
        a.password = password;
        a.levelUpdate = levelUpdate;
        accounts.put(username, a);
        return a;
    }

    private JSONObject newSession(Account a) throws JSONException {
        Session s = new Session();
        s.account = a;
        s.accessToken = randomString("0123456789abcdef", 32);
        s.refreshToken = randomString("0123456789abcdef", 32);
        byAccess.put(s.accessToken, s);
        byRefresh.put(s.refreshToken, s);
        return sessionJson(s);
    }

    private JSONObject sessionJson(Session s) throws JSONException {
        Account a = s.account;
        return new JSONObject().put("status", 1).put("access_token", s.accessToken).put("refresh_token", s.refreshToken)
                .put("username", a.username).put("email", a.email).put("phone", a.phone)
                .put("levelUpdate", a.levelUpdate).put("userId", a.userId);
    }

    private Account auth(Map<String, String> p) throws Refusal {
        String token = value(p, "access_token");
        Session s = byAccess.get(token);
        if (s != null) {
            if (s.ended) {
                remove(s);
                throw new Refusal(4, ENDED);
            }
            return s.account;
        }
        if (oldAccess.containsKey(token)) throw new Refusal(2, "The access token has expired.");
        throw new Refusal(0, "Invalid access token. Please log in again.");
    }

    private void remove(Session s) {
        if (s.accessToken != null) byAccess.remove(s.accessToken);
        byRefresh.remove(s.refreshToken);
        oldAccess.values().removeIf(x -> x == s);
    }

    // Rules of RegisterFragment.register and UserInfoFragment.submitUpdate, with SdkUtils.isAlphanumeric,
    // isValidEmail (android.util.Patterns.EMAIL_ADDRESS) and isValidPhone.
    private static void checkUsername(String username) throws Refusal {
        if (!username.matches("[a-z0-9]{5,16}")) {
            throw new Refusal(0, "The account name must be 5 to 16 characters a-z, 0-9.");
        }
    }

    private static void checkPassword(String password) throws Refusal {
        if (!password.matches("[a-z0-9]{5,16}")) {
            throw new Refusal(0, "The password must be 5 to 16 characters a-z, 0-9.");
        }
    }

    private static void checkEmail(String email) throws Refusal {
        if (!email.matches("[a-zA-Z0-9+._%-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+")) throw new Refusal(0, "Email is invalid.");
    }

    private static void checkPhone(String phone) throws Refusal {
        if (!phone.matches("[0-9]{10,11}")) throw new Refusal(0, "Phone number is invalid.");
    }

    // ---- payments ----

    private JSONObject paymentCard(Map<String, String> p) throws Exception {
        Account a = auth(p);
        String type = value(p, "type");
        String serial = value(p, "serial").trim();
        String pin = value(p, "pin").trim();
        for (Object o : readArray("cards.json")) {
            JSONObject card = (JSONObject) o;
            if (String.valueOf(card.get("type")).equals(type) && card.getString("serial").equals(serial)
                    && card.getString("pin").equals(pin)) {
                if (!usedCards.add(type + ":" + serial)) throw new Refusal(0, "This card has already been used.");
                String amount = String.valueOf(card.get("amount"));
                record(a, 1, amount, null);
                return new JSONObject().put("status", 1).put("msg", "Card accepted: " + amount + " added to your account.");
            }
        }
        throw new Refusal(0, "The card is invalid. Please check the serial and PIN.");
    }

    private JSONObject paymentBank(Map<String, String> p) throws Exception {
        Account a = auth(p);
        String amount = value(p, "amount");
        // The bank screens list the config's typePay 2 packages and send their amount.
        if (configPackage(2, "amount", amount) == null) throw new Refusal(0, "Invalid amount.");
        PendingBank pending = new PendingBank();
        pending.account = a;
        pending.amount = amount;
        String ref = randomString("0123456789ABCDEF", 12);
        pendingBank.put(ref, pending);
        return new JSONObject().put("status", 1).put("trans_ref", ref)
                .put("url", base() + "/sdk/bankpage?trans_ref=" + ref);
    }

    private JSONObject paymentBankConfirm(Map<String, String> p) throws Exception {
        Account a = auth(p);
        String ref = value(p, "trans_ref");
        PendingBank pending = pendingBank.get(ref);
        if (pending == null || pending.account != a) throw new Refusal(0, "Unknown transaction.");
        pendingBank.remove(ref);
        record(a, 2, pending.amount, ref);
        return new JSONObject().put("status", 1).put("msg", "Bank payment " + ref + " confirmed: " + pending.amount + " added to your account.");
    }

    private JSONObject paymentGoogle(Map<String, String> p) throws Exception {
        Account a = auth(p);
        if (value(p, "package_name").isEmpty() || value(p, "purchase_token").isEmpty() || value(p, "google_order_id").isEmpty()) {
            throw new Refusal(0, "Invalid purchase.");
        }
        JSONObject product = configPackage(3, "productId", value(p, "product_id"));
        if (product == null) throw new Refusal(0, "Unknown product.");
        if (!usedPurchaseTokens.add(p.get("purchase_token"))) throw new Refusal(0, "This purchase has already been credited.");
        record(a, 3, product.getString("amount"), null);
        return new JSONObject().put("status", 1).put("msg", "Purchase successful: " + product.getString("value") + " added to your account.");
    }

    private JSONObject paymentLog(Map<String, String> p) throws Exception {
        Account a = auth(p);
        JSONArray datas = new JSONArray();
        for (int i = a.payments.size() - 1; i >= 0; i--) datas.put(a.payments.get(i).toJson());
        return new JSONObject().put("status", 1).put("datas", datas);
    }

    private void record(Account a, int typePay, String amount, String id) {
        a.payments.add(new Payment(id != null ? id : randomString("0123456789ABCDEF", 12), typePay, amount));
    }

    private JSONObject configPackage(int typePay, String field, String value) throws Exception {
        JSONArray datas = readObject("payment-config.json").getJSONArray("datas");
        for (int i = 0; i < datas.length(); i++) {
            JSONObject d = datas.getJSONObject(i);
            if (d.getInt("typePay") == typePay && d.optString(field).equals(value)) return d;
        }
        return null;
    }

    // ---- game list, icons, bank page, captcha ----

    private JSONObject advertise() throws Exception {
        JSONArray datas = new JSONArray();
        for (Object o : readArray("games.json")) {
            JSONObject g = (JSONObject) o;
            datas.put(new JSONObject().put("name", g.getString("name")).put("appUrl", g.getString("appUrl"))
                    .put("iconUrl", base() + "/sdk/icon/" + g.getString("icon") + ".png")
                    .put("view", g.getInt("view")).put("sortId", g.getInt("sortId")));
        }
        return new JSONObject().put("status", 1).put("giftcodeUrl", readObject("urls.json").getString("giftcode_url")).put("datas", datas);
    }

    private void icon(HttpExchange ex, String name) throws Exception {
        for (Object o : readArray("games.json")) {
            JSONObject g = (JSONObject) o;
            if (g.getString("icon").equals(name)) {
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics2D gr = img.createGraphics();
                gr.setColor(Color.decode(g.getString("color")));
                gr.fillRect(0, 0, 64, 64);
                gr.dispose();
                send(ex, 200, "image/png", png(img));
                return;
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private void bankPage(HttpExchange ex, String ref) throws IOException {
        PendingBank pending;
        synchronized (this) {
            pending = ref == null ? null : pendingBank.get(ref);
        }
        String html = pending == null
                ? "<html><body><h3>Unknown transaction</h3></body></html>"
                : "<html><head><title>Test bank</title></head><body><h3>Test bank payment</h3>"
                + "<p>Transaction: " + ref + "</p><p>Account: " + pending.account.username + "</p>"
                + "<p>Amount: " + pending.amount + "</p><p>Close this page to confirm the payment.</p>"
                + "<p><a href=\"http://ingame.example/\">Cancel</a></p></body></html>";
        send(ex, pending == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void captchaImage(HttpExchange ex) throws IOException {
        captcha = randomString(CAPTCHA_CHARS, 4);
        BufferedImage img = new BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 235, 225));
        g.fillRect(0, 0, 160, 60);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(160), random.nextInt(60), random.nextInt(160), random.nextInt(60));
        }
        for (int c = 0; c < 4; c++) {
            String glyph = GLYPHS[CAPTCHA_CHARS.indexOf(captcha.charAt(c))];
            int x0 = 12 + c * 37 + random.nextInt(5);
            int y0 = 8 + random.nextInt(10);
            g.setColor(new Color(random.nextInt(90), random.nextInt(90), random.nextInt(90)));
            for (int row = 0; row < 7; row++) {
                int bits = Integer.parseInt(glyph.substring(row * 2, row * 2 + 2), 16);
                for (int col = 0; col < 5; col++) {
                    if ((bits & (0x10 >> col)) != 0) g.fillRect(x0 + col * 5, y0 + row * 5, 5, 5);
                }
            }
        }
        g.dispose();
        send(ex, 200, "image/png", png(img));
    }

    // ---- helpers ----

    private String base() {
        return "https://" + HOST + (port == 443 ? "" : ":" + port);
    }

    private static String value(Map<String, String> p, String name) {
        return p.get(name) == null ? "" : p.get(name);
    }

    private String randomString(String chars, int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    private JSONObject readObject(String file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(dataDir, file).toPath()), StandardCharsets.UTF_8));
    }

    private List<Object> readArray(String file) throws Exception {
        JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(dataDir, file).toPath()), StandardCharsets.UTF_8));
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.get(i));
        return list;
    }

    /** Lowercase hex of HMAC-SHA256(key, UTF-8 data), as SdkUtils.signString. */
    static String sign(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private void sendJson(HttpExchange ex, String key, JSONObject json) throws Exception {
        if (key != null) {
            TreeSet<String> keys = new TreeSet<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) keys.add(it.next());
            keys.remove("sign");
            StringBuilder data = new StringBuilder();
            for (String k : keys) data.append(String.valueOf(json.get(k)));
            json.put("sign", sign(key, data.toString()));
        }
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
