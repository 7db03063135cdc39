// Stand-in for the Key of Life backend, which can't be had here: the HTTP server the app reaches
// at General.BASE_URL through utils/Soap.java. Routes every call the app makes (see
// ../shared/api.md), checks the Appkey header, answers in the {status, message, data, error}
// envelope Soap reads, serves uploaded files and mail links, and keeps an outbox of the mails
// the real server would send. JDK only (com.sun.net.httpserver).
package keyoflife.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import keyoflife.backend.Records.Subj;
import keyoflife.backend.Store.Card;
import keyoflife.backend.Store.Share;
import keyoflife.backend.Store.User;

public final class BackendServer {
    /** A mail the real server would send: to-address, kind "verify" or "reset", and the link in it. */
    public record Mail(String to, String kind, String link) {
    }

    /** A failed call: answered as status false with this message and error code. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(String message, int code) {
            super(message);
            this.code = code;
        }
    }

    static final String APP_KEY = "YOUR_APP_KEY";
    private static final String PREFIX = "/mobileapp/";
    private static final String[] PERSON_FIELDS = {"firstName", "lastName", "dob", "gender", "blood", "marital", "ethnicity", "weight", "height", "age"};
    private static final String[] PET_FIELDS = {"firstName", "dob", "gender", "breed", "tag_or_chip", "behavior", "weight", "spray_or_neuter", "markings"};

    /** Who may call a route: anyone (files, mail links), the app key (before login), or a token. */
    private enum Access { OPEN, APP_KEY, TOKEN }

    private interface Handler {
        Map<String, Object> run(Call c) throws Fail;
    }

    private record Route(String method, String[] pattern, Access access, Handler handler) {
    }

    /** One request: the wildcard segments of its route, its form, and the caller (null before login). */
    private record Call(boolean v2, List<String> args, Form form, User me) {
        String arg(int i) {
            return args.get(i);
        }

        String get(String name) {
            return form.get(name);
        }
    }

    private final Store store = new Store();
    private final Records records = new Records(store, this);
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "keyoflife-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
        routes();
    }

    public static BackendServer start() {
        return start(0);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend stand-in: " + e.getMessage(), e);
        }
    }

    /** http://127.0.0.1:PORT/mobileapp/ : the value for General.BASE_URL. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The mails sent so far, oldest first. */
    public List<Mail> outbox() {
        synchronized (store) {
            return List.copyOf(store.outbox);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.store.printMails = true;
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- envelope ----

    static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> m = Json.obj("status", true, "message", message);
        if (data != null) m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(String message, int code) {
        return Json.obj("status", false, "message", message, "error", code);
    }

    // ---- routes ----

    private void on(String method, String pattern, Access access, Handler h) {
        routes.add(new Route(method, pattern.split("/", -1), access, h));
    }

    private void routes() {
        // mail links (GET files/<name> and GET link/reset/<code> are answered in exchange())
        on("GET", "link/verify/*", Access.OPEN, this::openVerifyLink);
        on("POST", "link/reset/*", Access.OPEN, this::resetByLink);

        // accounts (before login: Appkey YOUR_APP_KEY)
        on("POST", "signup", Access.APP_KEY, this::signup);
        on("POST", "verify", Access.APP_KEY, this::verify);
        on("POST", "resendlink", Access.APP_KEY, this::resendLink);
        on("POST", "signin", Access.APP_KEY, this::signin);
        on("POST", "resetpassword", Access.APP_KEY, this::resetPassword);
        on("POST", "signout", Access.APP_KEY, this::signout);
        on("POST", "changepassword", Access.TOKEN, this::changePassword);
        on("POST", "pushNotification", Access.TOKEN, this::pushNotification);
        on("POST", "checkUserSubscription", Access.TOKEN, this::checkSubscription);
        on("POST", "userSubscription", Access.TOKEN, this::userSubscription);

        // profiles, cards and sharing
        on("POST", "profile", Access.TOKEN, c -> saveProfile(c, 0));
        on("GET", "profile/*", Access.TOKEN, this::getMainProfile);
        on("POST", "person-profile", Access.TOKEN, c -> saveProfile(c, 1));
        on("GET", "person-profile/*/*/*", Access.TOKEN, this::getPersonProfile);
        on("DELETE", "person-profile/*/*", Access.TOKEN, c -> deleteCard(c, 1));
        on("POST", "create-pet", Access.TOKEN, c -> saveProfile(c, 2));
        on("GET", "pet/profile/*/*/*", Access.TOKEN, this::getPetProfile);
        on("DELETE", "pet/*/*", Access.TOKEN, c -> deleteCard(c, 2));
        on("GET", "shareProfile/*", Access.TOKEN, c -> c.v2() ? dashboard(c) : legacyDashboard(c));
        on("POST", "inviteToShare", Access.TOKEN, this::invite);
        on("POST", "removeShare", Access.TOKEN, this::removeShare);
        on("DELETE", "removeShare/*/*", Access.TOKEN, this::deleteShare);

        // records: list paths {me}/{own}/{T}/{subj} or {me}/{own}/{person|pet}; ids per api.md
        recordRoutes(Records.ALLERGY, "allergy", 1, 1);
        recordRoutes(Records.SURGERY, "surgery", 0, 1);
        recordRoutes(Records.LAB, "labresult", 1, 0);
        recordRoutes(Records.MEDICATION, "medication", 0, 1);
        recordRoutes(Records.CONDITION, "medication-condition", 1, 0);
        recordRoutes(Records.IMMUNIZATION, "immunization", 1, 1);
        recordRoutes(Records.VISIT, "medicalvisit", 0, 0);
        recordRoutes(Records.EMERGENCY, "emergency-contact", 1, 0);

        Records r = records;
        on("POST", "insurance-card/create", Access.TOKEN, c -> r.upsert(Records.INSURANCE, c.me(), c.form()));
        on("GET", "insurance-card/*/*/*/*", Access.TOKEN, c -> r.insurance(c.me(), c.arg(1), Records.typed(c.arg(2), c.arg(3))));
        on("POST", "vaccination/create", Access.TOKEN, c -> r.upsert(Records.VACCINATION, c.me(), c.form()));
        on("GET", "vaccination/*/*/*", Access.TOKEN, c -> r.vaccinations(c.me(), c.args()));
        on("DELETE", "vaccination/*/*/*", Access.TOKEN, c -> r.delete(Records.VACCINATION, c.me(), c.args().subList(2, 3), 0));
        on("POST", "vet/visit/create", Access.TOKEN, c -> r.upsert(Records.VET_VISIT, c.me(), c.form()));
        on("GET", "vet/visit/*/*/*", Access.TOKEN, c -> r.list(Records.VET_VISIT, c.me(), c.arg(1), new Subj(2, c.arg(2))));
        on("DELETE", "vet/visit/*/*/*", Access.TOKEN, c -> r.delete(Records.VET_VISIT, c.me(), c.args().subList(2, 3), 0));
        on("GET", "vet-visit/physician/*", Access.TOKEN, c -> r.vetPhysicians(c.me()));
        on("GET", "vet-visit/*/*/*", Access.TOKEN, c -> r.get(Records.VET_VISIT, c.me(), c.args().subList(2, 3), 0));
        on("POST", "add-special-diet", Access.TOKEN, c -> r.upsert(Records.DIET, c.me(), c.form()));
        on("GET", "get-special-diet/*/*/*", Access.TOKEN, c -> r.list(Records.DIET, c.me(), c.arg(1), new Subj(2, c.arg(2))));
        on("DELETE", "specialdiet/*/*", Access.TOKEN, c -> r.delete(Records.DIET, c.me(), c.args(), 1));
    }

    /**
     * POST name (upsert), GET name/4 or name/3 segments (list), GET and DELETE name/a/b (one record,
     * the id in segment getId / delId as the app sends it).
     */
    private void recordRoutes(Records.Kind k, String path, int getId, int delId) {
        Records r = records;
        on("POST", path, Access.TOKEN, c -> r.upsert(k, c.me(), c.form()));
        if (k.subjects() == Records.ANY) {
            on("GET", path + "/*/*/*/*", Access.TOKEN, c -> r.list(k, c.me(), c.arg(1), Records.typed(c.arg(2), c.arg(3))));
        } else {
            on("GET", path + "/*/*/*", Access.TOKEN, c -> r.list(k, c.me(), c.arg(1), r.personSubj(c.arg(2))));
        }
        on("GET", path + "/*/*", Access.TOKEN, c -> r.get(k, c.me(), c.args(), getId));
        on("DELETE", path + "/*/*", Access.TOKEN, c -> r.delete(k, c.me(), c.args(), delId));
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String raw = ex.getRequestURI().getRawPath();
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            if (!raw.startsWith(PREFIX)) {
                send(ex, 200, "application/json; charset=utf-8", Json.write(fail("Not found", 404)));
                return;
            }
            String path = raw.substring(PREFIX.length());
            boolean v2 = path.startsWith("v2/");
            if (v2) path = path.substring(3);
            List<String> segs = new ArrayList<>();
            for (String s : path.split("/", -1)) segs.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            String method = ex.getRequestMethod().toUpperCase();
            Map<String, Object> answer;
            synchronized (store) {
                if (method.equals("GET") && segs.size() == 2 && segs.get(0).equals("files")) {
                    Store.FileData f = store.files.get(segs.get(1));
                    if (f != null) {
                        ex.getResponseHeaders().add("Content-Type", f.type());
                        ex.sendResponseHeaders(200, f.data().length == 0 ? -1 : f.data().length);
                        ex.getResponseBody().write(f.data());
                        return;
                    }
                }
                if (method.equals("GET") && segs.size() == 3 && segs.get(0).equals("link") && segs.get(1).equals("reset")) {
                    send(ex, 200, "text/html; charset=utf-8", "<html><body><form method=\"post\">"
                            + "New password: <input type=\"password\" name=\"password\"> "
                            + "<button type=\"submit\">Reset</button></form></body></html>");
                    return;
                }
                answer = dispatch(method, v2, segs, Form.parse(ex.getRequestHeaders().getFirst("Content-Type"), body),
                        ex.getRequestHeaders().getFirst("Appkey"));
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(answer));
        }
    }

    private Map<String, Object> dispatch(String method, boolean v2, List<String> segs, Form form, String key) {
        for (Route r : routes) {
            if (!r.method().equals(method) || r.pattern().length != segs.size()) continue;
            List<String> args = new ArrayList<>();
            boolean match = true;
            for (int i = 0; i < segs.size() && match; i++) {
                if (r.pattern()[i].equals("*")) args.add(segs.get(i));
                else match = r.pattern()[i].equals(segs.get(i));
            }
            if (!match) continue;
            User me = store.byToken(key);
            try {
                if (r.access() == Access.TOKEN && me == null) throw new Fail("Session expired, please sign in again", 403);
                if (r.access() == Access.APP_KEY && me == null && !APP_KEY.equals(key)) throw new Fail("Invalid app key", 403);
                return r.handler().run(new Call(v2, args, form, me));
            } catch (Fail f) {
                return fail(f.getMessage(), f.code);
            } catch (RuntimeException e) {
                return fail("Server error: " + e, 500);
            }
        }
        return fail("Not found", 404);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- accounts ----

    private static String need(Call c, String name, String message) throws Fail {
        String v = c.get(name);
        if (v == null || v.isBlank()) throw new Fail(message, 400);
        return v.trim();
    }

    private User userOf(Call c) throws Fail {
        User u = store.userByEmail(c.get("email"));
        if (u == null) throw new Fail("No account for this email", 404);
        return u;
    }

    private Map<String, Object> signup(Call c) throws Fail {
        String email = c.get("email") == null ? "" : c.get("email").trim();
        String password = c.get("password") == null ? "" : c.get("password");
        if (email.isEmpty() || password.isEmpty()) throw new Fail("Email and password are required", 400);
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Fail("Please enter a valid email address", 400);
        if (store.userByEmail(email) != null) throw new Fail("This email is already registered", 409);
        User u = store.newUser(email, password);
        store.mail(u, "verify", baseUrl);
        return ok("We sent a verification link to " + email, Json.obj("iUserId", String.valueOf(u.id),
                "vEmail", u.email, "dtCreatedAt", u.createdAt, "dtUpdatedAt", u.createdAt, "status", true, "error", false));
    }

    private Map<String, Object> openVerifyLink(Call c) throws Fail {
        Store.Link l = store.links.get(c.arg(0));
        if (l == null || !l.kind().equals("verify")) throw new Fail("This link is not valid", 404);
        store.users.get(l.userId()).verified = true;
        return ok("Your email address is verified. You can sign in now.", null);
    }

    private Map<String, Object> resetByLink(Call c) throws Fail {
        Store.Link l = store.links.get(c.arg(0));
        if (l == null || !l.kind().equals("reset")) throw new Fail("This link is not valid", 404);
        String password = need(c, "password", "Please enter a new password");
        store.users.get(l.userId()).password = password;
        store.links.remove(l.code());
        return ok("Your password was changed", null);
    }

    private Map<String, Object> verify(Call c) throws Fail {
        User u = userOf(c);
        if (!u.verified) throw new Fail("Please verify your email", 400);
        return ok("Email verified", Json.obj("token", store.newToken(u), "userId", String.valueOf(u.id),
                "eLogin", "email", "message", "Email verified"));
    }

    private Map<String, Object> resendLink(Call c) throws Fail {
        User u = userOf(c);
        if (u.verified) throw new Fail("This email is already verified", 400);
        store.mail(u, "verify", baseUrl);
        return ok("We sent a new verification link to " + u.email, null);
    }

    private Map<String, Object> signin(Call c) throws Fail {
        User u = store.userByEmail(c.get("email"));
        if (u == null || !u.password.equals(c.get("password"))) throw new Fail("Invalid email or password", 401);
        if (!u.verified) throw new Fail("Please verify your email before signing in", 400);
        String built = store.mainCard(u.id) != null ? "1" : "0";
        return ok("Login successful", Json.obj("userId", String.valueOf(u.id), "token", store.newToken(u),
                "eLogin", "email", "isProfileBuild", built, "status", "true", "error", "false", "message", "Login successful"));
    }

    private Map<String, Object> resetPassword(Call c) throws Fail {
        User u = userOf(c);
        store.mail(u, "reset", baseUrl);
        return ok("We sent a link to reset your password to " + u.email, null);
    }

    private Map<String, Object> signout(Call c) throws Fail {
        int id = Store.num(c.get("userId"));
        if (!store.users.containsKey(id)) throw new Fail("Unknown user", 404);
        store.tokens.values().removeIf(v -> v == id);
        return ok("Signed out", null);
    }

    private void requireSelf(Call c) throws Fail {
        String id = c.get("userId");
        if (id != null && !id.isBlank() && Store.num(id) != c.me().id) throw new Fail("Not allowed for this user", 400);
    }

    private Map<String, Object> changePassword(Call c) throws Fail {
        requireSelf(c);
        User me = c.me();
        if (!me.password.equals(c.get("oldPass"))) throw new Fail("Your old password is not correct", 400);
        String n = need(c, "newPass", "Please enter a new password");
        if (!n.equals(c.get("confPass") == null ? null : c.get("confPass").trim()))
            throw new Fail("New password and confirmation do not match", 400);
        me.password = n;
        return ok("Your password was changed", null);
    }

    private Map<String, Object> pushNotification(Call c) throws Fail {
        requireSelf(c);
        String v = need(c, "isPush", "isPush is required");
        if (!v.equals("0") && !v.equals("1")) throw new Fail("isPush must be 0 or 1", 400);
        c.me().isPush = v;
        return ok(v.equals("1") ? "Notifications turned on" : "Notifications turned off", null);
    }

    private Map<String, Object> checkSubscription(Call c) throws Fail {
        requireSelf(c);
        Map<String, Object> p = c.me().purchase;
        if (p == null) {
            return ok("No active subscription", Json.obj("subscriptionId", 0, "planType", "", "planPrice", 0,
                    "autoRenew", "0", "token", "", "isExpired", 1));
        }
        Map<String, Object> data = Json.obj();
        data.putAll(p);
        data.put("isExpired", 0);
        return ok("Subscription active", data);
    }

    private Map<String, Object> userSubscription(Call c) throws Fail {
        requireSelf(c);
        String token = need(c, "token", "The purchase token is missing");
        double price;
        try {
            price = Double.parseDouble(c.get("planPrice") == null ? "0" : c.get("planPrice").trim());
        } catch (NumberFormatException e) {
            throw new Fail("planPrice must be a number", 400);
        }
        int id = Store.num(c.get("subscriptionId"));
        c.me().purchase = Json.obj("subscriptionId", Math.max(id, 0), "planType", str(c.get("planType")),
                "planPrice", price, "autoRenew", str(c.get("autoRenew")), "token", token);
        return ok("Thank you, your subscription is active", null);
    }

    private static String str(String s) {
        return s == null ? "" : s.trim();
    }

    // ---- profiles ----

    /** Sets an image field from a file part (new upload) or a non-empty text part (URL); "" keeps it. */
    void image(Map<String, String> fields, String name, Form form) {
        Form.Part p = form.part(name);
        if (p != null && p.isFile()) fields.put(name, store.saveFile(p, baseUrl));
        else if (p != null && !p.text().isBlank()) fields.put(name, p.text().trim());
        else fields.putIfAbsent(name, "");
    }

    /** POST v2/profile (type 0), v2/person-profile (1), v2/create-pet (2): create, or edit an existing card. */
    private Map<String, Object> saveProfile(Call c, int type) throws Fail {
        User me = c.me();
        String idField = type == 1 ? "personId" : type == 2 ? "petId" : null;
        Card card = null;
        if (idField != null && !Store.blank(c.get(idField))) card = store.card(c.get(idField), type);
        else if (!Store.blank(c.get("cardid"))) card = store.card(c.get("cardid"), type);
        else if (type == 0) {
            String shared = c.get("sharedUserId") != null ? c.get("sharedUserId") : c.get("shareUserId");
            int owner = records.owner(me, shared);
            card = store.mainCard(owner);
            if (card == null && owner != me.id) throw new Fail("Profile not found", 404);
        }
        boolean create = card == null;
        if (create && (idField != null && !Store.blank(c.get(idField)) || !Store.blank(c.get("cardid"))))
            throw new Fail("Profile not found", 404);
        if (!create && !store.canWrite(me, card.owner, card.type, card.subj()))
            throw new Fail("You don't have the right to edit this profile", 400);
        if (create && (c.get("firstName") == null || c.get("firstName").isBlank()))
            throw new Fail("Please enter a first name", 400);
        if (create) card = store.newCard(me.id, type);
        for (String f : type == 2 ? PET_FIELDS : PERSON_FIELDS) {
            String v = c.get(f);
            if (v != null) card.f.put(f, f.equals("dob") ? Store.isoDate(v) : v.trim());
            else card.f.putIfAbsent(f, "");
        }
        image(card.f, "image", c.form());
        if (type == 2) image(card.f, "proof_image", c.form());
        String what = type == 0 ? "Profile" : type == 1 ? "Person profile" : "Pet profile";
        return ok(what + (create ? " created" : " updated"), null);
    }

    private Card readable(User me, Card card) throws Fail {
        if (card == null) throw new Fail("Profile not found", 404);
        if (!store.canRead(me, card.owner, card.type, card.subj())) throw new Fail("You don't have access to this profile", 400);
        return card;
    }

    private Map<String, Object> getMainProfile(Call c) throws Fail {
        int owner = records.owner(c.me(), c.arg(0));
        return ok("Profile", profileJson(readable(c.me(), store.mainCard(owner))));
    }

    /** GET v2/person-profile/{userId}/{personId}/{cardId}; DashboardActivity sends //{me}/ for the main profile. */
    private Map<String, Object> getPersonProfile(Call c) throws Fail {
        String u = c.arg(0), p = c.arg(1), cid = c.arg(2);
        Card card = Store.blank(cid) ? null : store.card(cid, -1);
        if (card == null && !u.isBlank()) card = store.card(p, 1);
        if (card == null) card = store.mainCard(records.owner(c.me(), u.isBlank() ? p : u));
        return ok("Profile", profileJson(readable(c.me(), card)));
    }

    private Map<String, Object> getPetProfile(Call c) throws Fail {
        Card card = store.card(c.arg(1), 2);
        if (card == null) card = store.card(c.arg(2), 2);
        readable(c.me(), card);
        Map<String, Object> m = Json.obj("first_name", card.f.getOrDefault("firstName", ""));
        for (String f : PET_FIELDS) if (!f.equals("firstName")) m.put(f, card.f.getOrDefault(f, ""));
        m.put("image", card.f.getOrDefault("image", ""));
        m.put("proof_image", card.f.getOrDefault("proof_image", ""));
        m.put("petId", String.valueOf(card.id));
        m.put("cardid", card.id);
        m.put("userId", String.valueOf(card.owner));
        return ok("Pet profile", m);
    }

    /** DELETE v2/person-profile/{userId}/{personId} and v2/pet/{userId}/{petId}: only the owner. */
    private Map<String, Object> deleteCard(Call c, int type) throws Fail {
        Card card = store.card(c.arg(1), type);
        if (card == null) throw new Fail("Profile not found", 404);
        if (card.owner != c.me().id) throw new Fail("Only the owner can delete this profile", 400);
        store.deleteCard(card);
        return ok(type == 1 ? "Person profile deleted" : "Pet profile deleted", null);
    }

    // ---- cards and sharing ----

    /** GET v2/shareProfile/{me}: AllCard {your_cards, share_cards}. */
    private Map<String, Object> dashboard(Call c) {
        User me = c.me();
        List<Object> yours = new ArrayList<>();
        for (Card card : store.cardsOf(me.id)) yours.add(cardJson(card, null));
        List<Object> shared = new ArrayList<>();
        for (Share s : store.shares.values()) {
            Card card = store.cards.get(s.cardId);
            if (s.to == me.id && card != null) shared.add(cardJson(card, s));
        }
        return ok("Cards", Json.obj("your_cards", yours, "share_cards", shared));
    }

    /** GET shareProfile/{me} (without v2/): GetProfile[]: my main profile, then the profiles shared with me. */
    private Map<String, Object> legacyDashboard(Call c) {
        User me = c.me();
        List<Object> out = new ArrayList<>();
        Card main = store.mainCard(me.id);
        if (main != null) out.add(profileJson(main));
        for (Share s : store.shares.values()) {
            Card card = store.cards.get(s.cardId);
            if (s.to == me.id && card != null) out.add(profileJson(card));
        }
        return ok("Profiles", out);
    }

    private Map<String, Object> invite(Call c) throws Fail {
        User me = c.me();
        requireSelf(c);
        Card card = store.card(c.get("card_id"), -1);
        if (card == null) throw new Fail("Profile not found", 404);
        if (c.get("is_type") != null && Store.num(c.get("is_type")) != card.type && !c.get("is_type").isBlank())
            throw new Fail("This profile is not of type " + c.get("is_type"), 400);
        Share mine = store.shareOf(card.id, me.id);
        if (card.owner != me.id && (mine == null || mine.shareToOther != 1))
            throw new Fail("You are not allowed to share this profile", 400);
        String email = need(c, "email", "Please enter an email address");
        User to = store.userByEmail(email);
        if (to == null) throw new Fail("No account for this email", 404);
        if (to.id == me.id) throw new Fail("You can't share a profile with yourself", 400);
        if (to.id == card.owner) throw new Fail("This profile belongs to " + email, 400);
        int ro = flag(c, "read_only"), rw = flag(c, "read_and_write"), so = flag(c, "share_to_other");
        if (ro + rw + so == 0) throw new Fail("Please choose an access right", 400);
        Share s = store.shareOf(card.id, to.id);
        boolean update = s != null;
        if (s == null) {
            s = new Share(store.next("share"), card.id, me.id, to.id);
            store.shares.put(s.id, s);
        }
        s.readOnly = ro;
        s.readWrite = rw;
        s.shareToOther = so;
        return ok((update ? "Sharing updated for " : "Profile shared with ") + to.email, null);
    }

    private static int flag(Call c, String name) throws Fail {
        String v = c.get(name) == null ? "0" : c.get(name).trim();
        if (v.isEmpty()) v = "0";
        if (!v.equals("0") && !v.equals("1")) throw new Fail(name + " must be 0 or 1", 400);
        return Integer.parseInt(v);
    }

    /** POST removeShare {userId = me, shareId = the sharer's userId}: drops what that user shared with me. */
    private Map<String, Object> removeShare(Call c) throws Fail {
        requireSelf(c);
        int sharer = Store.num(c.get("shareId"));
        int me = c.me().id;
        boolean removed = store.shares.values().removeIf(s -> s.to == me && (s.from == sharer || ownerOf(s) == sharer));
        if (!removed) throw new Fail("No shared profile found", 404);
        return ok("The shared profile was removed", null);
    }

    /** DELETE v2/removeShare/{userId}/{shareId}: a share id I take part in, else a sharer's userId. */
    private Map<String, Object> deleteShare(Call c) throws Fail {
        int me = c.me().id;
        int id = Store.num(c.arg(1));
        Share s = store.shares.get(id);
        if (s != null && (s.to == me || s.from == me || ownerOf(s) == me)) {
            store.shares.remove(id);
            return ok("The shared profile was removed", null);
        }
        if (store.shares.values().removeIf(x -> x.to == me && (x.from == id || ownerOf(x) == id)))
            return ok("The shared profile was removed", null);
        throw new Fail("No shared profile found", 404);
    }

    private int ownerOf(Share s) {
        Card card = store.cards.get(s.cardId);
        return card == null ? -1 : card.owner;
    }

    // ---- card JSON ----

    /** Your_Cards / Share_Cards: every field the card adapters and dashboards read, never null. */
    private Map<String, Object> cardJson(Card card, Share share) {
        User owner = store.users.get(card.owner);
        Map<String, Object> m = Json.obj("cardid", card.id, "userId", card.owner, "is_type", card.type);
        m.put("firstName", card.f.getOrDefault("firstName", ""));
        m.put("lastName", card.f.getOrDefault("lastName", ""));
        m.put("email", owner.email);
        m.put("isPush", owner.isPush);
        m.put("dob", card.f.getOrDefault("dob", ""));
        m.put("age", card.f.getOrDefault("age", ""));
        m.put("gender", card.f.getOrDefault("gender", ""));
        m.put("weight", card.f.getOrDefault("weight", ""));
        m.put("image", card.f.getOrDefault("image", ""));
        if (card.type == 2) {
            m.put("petId", card.id);
            for (String f : List.of("breed", "tag_or_chip", "behavior", "spray_or_neuter", "markings", "proof_image"))
                m.put(f, card.f.getOrDefault(f, ""));
        } else {
            m.put("personId", card.subj());
            for (String f : List.of("marital", "height", "blood", "ethnicity")) m.put(f, card.f.getOrDefault(f, ""));
        }
        derived(m, card);
        Store.Record ins = first(store.recordsOf(Records.INSURANCE.name(), card.owner, card.type, card.subj()));
        m.put("is_insurance_add", ins == null ? 0 : 1);
        m.put("insurance", Json.obj("front_img", ins == null ? "" : ins.f.getOrDefault("front_img", ""),
                "back_img", ins == null ? "" : ins.f.getOrDefault("back_img", "")));
        if (share == null) {
            m.put("read_only", 0);
            m.put("read_and_write", 1);
            m.put("share_to_other", 1);
        } else {
            m.put("share_id", share.id);
            m.put("read_only", share.readOnly);
            m.put("read_and_write", share.readWrite);
            m.put("share_to_other", share.shareToOther);
        }
        return m;
    }

    /** GetProfile: the legacy dashboard's and the profile GETs' shape. */
    private Map<String, Object> profileJson(Card card) {
        User owner = store.users.get(card.owner);
        Map<String, Object> m = Json.obj("userId", String.valueOf(card.owner), "cardid", card.id,
                "is_type", card.type, "isPush", owner.isPush, "email", owner.email);
        for (String f : card.type == 2 ? PET_FIELDS : PERSON_FIELDS) m.put(f, card.f.getOrDefault(f, ""));
        for (String f : PERSON_FIELDS) m.putIfAbsent(f, "");
        m.put("image", card.f.getOrDefault("image", ""));
        if (card.type == 2) {
            m.put("petId", String.valueOf(card.id));
            m.put("proof_image", card.f.getOrDefault("proof_image", ""));
        } else {
            m.put("personId", card.subj());
        }
        derived(m, card);
        return m;
    }

    /** physician (medical visits; vet visits for pets), medicationConditions and allergies of a card. */
    private void derived(Map<String, Object> m, Card card) {
        int o = card.owner, t = card.type;
        String s = card.subj();
        m.put("physician", t == 2 ? store.distinct(Records.VET_VISIT.name(), o, t, s, "visit_physician")
                : store.distinct(Records.VISIT.name(), o, t, s, "physician"));
        m.put("medicationConditions", store.distinct(Records.CONDITION.name(), o, t, s, "name"));
        m.put("allergies", store.distinct(Records.ALLERGY.name(), o, t, s, "name"));
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
