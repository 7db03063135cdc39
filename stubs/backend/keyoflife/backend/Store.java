// Stand-in for the Key of Life backend, which can't be had here: the server's database, kept in
// memory. Accounts and their tokens, mail links, profile cards (main profile, persons, pets),
// shares with their rights, health records with their documents, and uploaded files.
package keyoflife.backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {
    static final class User {
        final int id;
        final String email, createdAt;
        String password;
        boolean verified;
        String isPush = "1";
        Map<String, Object> purchase; // null until userSubscription records one

        User(int id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.createdAt = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /** A profile card: type 0 = the account holder, 1 = an added person, 2 = a pet. */
    static final class Card {
        final int id, owner, type;
        final Map<String, String> f = new LinkedHashMap<>();

        Card(int id, int owner, int type) {
            this.id = id;
            this.owner = owner;
            this.type = type;
        }

        /** The subject id records of this card carry: "0" for the account holder, else the person/pet id. */
        String subj() {
            return type == 0 ? "0" : String.valueOf(id);
        }
    }

    static final class Share {
        final int id, cardId, from, to;
        int readOnly, readWrite, shareToOther;

        Share(int id, int cardId, int from, int to) {
            this.id = id;
            this.cardId = cardId;
            this.from = from;
            this.to = to;
        }
    }

    record Doc(int id, String url) {
    }

    record Link(String code, String kind, int userId) {
    }

    record FileData(byte[] data, String type) {
    }

    /** A health record of some kind, belonging to (owner, type, subj) = the card it was written on. */
    static final class Record {
        final int id, owner, type;
        final String kind, subj;
        final Map<String, String> f = new LinkedHashMap<>();
        List<Doc> docs = new ArrayList<>();
        List<Map<String, Object>> reminds = new ArrayList<>();
        List<String> medIds = new ArrayList<>();

        Record(int id, String kind, int owner, int type, String subj) {
            this.id = id;
            this.kind = kind;
            this.owner = owner;
            this.type = type;
            this.subj = subj;
        }
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Link> links = new HashMap<>();
    final Map<Integer, Card> cards = new LinkedHashMap<>();
    final Map<Integer, Share> shares = new LinkedHashMap<>();
    final Map<String, Map<Integer, Record>> records = new HashMap<>();
    final Map<String, FileData> files = new HashMap<>();
    final List<BackendServer.Mail> outbox = new ArrayList<>();
    private final Map<String, Integer> counters = new HashMap<>();
    boolean printMails; // main() prints each mail, for manual tries

    int next(String counter) {
        return counters.merge(counter, 1, Integer::sum);
    }

    // ---- accounts ----

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    User newUser(String email, String password) {
        User u = new User(next("user"), email, password);
        users.put(u.id, u);
        return u;
    }

    String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    User byToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** Puts a mail with a fresh link into the outbox; kind "verify" or "reset". */
    void mail(User u, String kind, String baseUrl) {
        String code = UUID.randomUUID().toString().replace("-", "");
        links.put(code, new Link(code, kind, u.id));
        BackendServer.Mail m = new BackendServer.Mail(u.email, kind, baseUrl + "link/" + kind + "/" + code);
        outbox.add(m);
        if (printMails) System.out.println("mail " + m);
    }

    // ---- cards and access ----

    Card newCard(int owner, int type) {
        Card c = new Card(next("card"), owner, type);
        cards.put(c.id, c);
        return c;
    }

    Card card(String id, int type) {
        Card c = cards.get(num(id));
        return c != null && (type < 0 || c.type == type) ? c : null;
    }

    Card mainCard(int owner) {
        for (Card c : cards.values()) if (c.owner == owner && c.type == 0) return c;
        return null;
    }

    List<Card> cardsOf(int owner) {
        List<Card> out = new ArrayList<>();
        for (Card c : cards.values()) if (c.owner == owner) out.add(c);
        out.sort(Comparator.comparingInt((Card c) -> c.type).thenComparingInt(c -> c.id));
        return out;
    }

    /** The card that records (owner, type, subj) are written on, or null when unknown. */
    Card cardFor(int owner, int type, String subj) {
        Card c = type == 0 ? mainCard(owner) : card(subj, type);
        return c != null && c.owner == owner ? c : null;
    }

    Share shareOf(int cardId, int to) {
        for (Share s : shares.values()) if (s.cardId == cardId && s.to == to) return s;
        return null;
    }

    boolean canRead(User me, int owner, int type, String subj) {
        if (owner == me.id) return true;
        Card c = cardFor(owner, type, subj);
        return c != null && shareOf(c.id, me.id) != null;
    }

    /** Owners always; an invitee unless the share is read only. */
    boolean canWrite(User me, int owner, int type, String subj) {
        if (owner == me.id) return true;
        Card c = cardFor(owner, type, subj);
        Share s = c == null ? null : shareOf(c.id, me.id);
        return s != null && s.readOnly != 1;
    }

    void deleteCard(Card c) {
        cards.remove(c.id);
        shares.values().removeIf(s -> s.cardId == c.id);
        for (Map<Integer, Record> m : records.values())
            m.values().removeIf(r -> r.owner == c.owner && r.type == c.type && r.subj.equals(c.subj()));
    }

    // ---- records ----

    Map<Integer, Record> records(String kind) {
        return records.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    List<Record> recordsOf(String kind, int owner, int type, String subj) {
        List<Record> out = new ArrayList<>();
        for (Record r : records(kind).values())
            if (r.owner == owner && r.type == type && r.subj.equals(subj)) out.add(r);
        return out;
    }

    /** Distinct non-empty values of one field over the records of a card. */
    List<String> distinct(String kind, int owner, int type, String subj, String field) {
        List<String> out = new ArrayList<>();
        for (Record r : recordsOf(kind, owner, type, subj)) {
            String v = r.f.get(field);
            if (v != null && !v.isBlank() && !out.contains(v.trim())) out.add(v.trim());
        }
        return out;
    }

    // ---- files ----

    /** Keeps an uploaded file part and answers the public URL it is served under. */
    String saveFile(Form.Part p, String baseUrl) {
        String clean = p.filename == null ? "" : p.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = next("file") + "-" + (clean.isEmpty() ? "upload" : clean);
        files.put(name, new FileData(p.data, contentType(clean, p.type)));
        return baseUrl + "files/" + name;
    }

    private static String contentType(String filename, String sent) {
        String n = filename.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".pdf")) return "application/pdf";
        return sent != null && !sent.contains("*") ? sent : "application/octet-stream";
    }

    // ---- small helpers ----

    static int num(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Empty, "0" or "null" (String.valueOf of a missing card field) mean "none". */
    static boolean blank(String s) {
        return s == null || s.isBlank() || s.trim().equals("0") || s.trim().equals("null");
    }

    /** Reads y-M-d or d-M-y (with - or /); null when it is not a date. */
    static LocalDate parseDate(String s) {
        if (s == null) return null;
        String[] p = s.trim().split("[-/]");
        if (p.length != 3) return null;
        try {
            int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]), c = Integer.parseInt(p[2].split("[ T]")[0]);
            if (p[0].length() == 4) return LocalDate.of(a, b, c);
            if (p[2].split("[ T]")[0].length() == 4) return LocalDate.of(c, b, a);
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /** Stored form of a date: yyyy-MM-dd when it parses, else the text as sent. */
    static String isoDate(String s) {
        LocalDate d = parseDate(s);
        return d == null ? (s == null ? "" : s) : d.toString();
    }

    /** Record dates are answered dd-MM-yyyy (the edit screens parse that). */
    static String dmyDate(String s) {
        LocalDate d = parseDate(s);
        return d == null ? (s == null ? "" : s) : d.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }
}
