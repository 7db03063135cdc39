// Stand-in for the Key of Life backend, which can't be had here: the health-record endpoints
// (medications with reminders, allergies, surgeries, immunizations, medical visits, lab results,
// medical conditions, emergency contacts, insurance cards, vaccinations, vet visits, special
// diets) with their upsert, list, get and delete calls and their documents.
package keyoflife.backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import keyoflife.backend.BackendServer.Fail;
import keyoflife.backend.Store.Card;
import keyoflife.backend.Store.Doc;
import keyoflife.backend.Store.Record;
import keyoflife.backend.Store.User;

final class Records {
    static final int PERSON = 1, PET = 2, ANY = 3;

    /**
     * One record type. fields are "sentName" or "sentName>answeredName"; dates are answered names
     * whose values are answered dd-MM-yyyy; images are single image parts answered as URLs.
     */
    record Kind(String name, String label, String idIn, String idOut, boolean intId, int subjects,
                String[] fields, Set<String> dates, boolean docs, String[] images) {
    }

    static final Kind ALLERGY = kind("allergy", "Allergy", "allergyId", "allergyId", false, ANY, "name treatment note amount", "", true, "");
    static final Kind SURGERY = kind("surgery", "Surgery", "surgeryId", "surgeryId", false, ANY, "name surgeon date location", "date", true, "");
    static final Kind LAB = kind("labresult", "Lab result", "labResultId", "labResultId", false, ANY, "clinic address date reason", "date", true, "");
    static final Kind MEDICATION = kind("medication", "Medication", "medicationId", "medicationId", false, ANY, "name amount type pharmacy dosage count note", "", true, "");
    static final Kind CONDITION = kind("medication-condition", "Medical condition", "medicationConditionId", "medicationConditionId", false, ANY, "name", "", true, "");
    static final Kind IMMUNIZATION = kind("immunization", "Immunization", "immunizationId", "immunizationId", false, PERSON, "vaccine type clinic address date reason", "date", true, "");
    static final Kind VISIT = kind("medicalvisit", "Medical visit", "medicalVisitId", "medicalVisitId", false, PERSON, "visitType physician reason diagnosis visitDate", "visitDate", true, "");
    static final Kind EMERGENCY = kind("emergency-contact", "Emergency contact", "emergencyContactId", "emergencyContactId", false, PERSON, "firstName lastName address phone relation email mobile", "", false, "image");
    static final Kind INSURANCE = kind("insurance-card", "Insurance card", "insuranceCardId", "insurance_id", true, ANY, "provider name_on_card contact_number policy_number", "", false, "front_img back_img");
    static final Kind VACCINATION = kind("vaccination", "Vaccination", "vaccination_id", "vaccination_id", true, PET, "name type vet address vaccination_date reason", "vaccination_date", true, "");
    static final Kind VET_VISIT = kind("vet-visit", "Vet visit", "vetVisitId", "vet_visit_id", true, PET, "physician>visit_physician type>visit_type visit_date visit_reason visit_diagnosis", "visit_date", true, "");
    static final Kind DIET = kind("special-diet", "Special diet", "dietId", "specialDietId", true, PET, "time food portion notes", "", true, "");

    private static Kind kind(String name, String label, String idIn, String idOut, boolean intId, int subjects,
                             String fields, String dates, boolean docs, String images) {
        return new Kind(name, label, idIn, idOut, intId, subjects, split(fields), Set.of(split(dates)), docs, split(images));
    }

    private static String[] split(String s) {
        return s.isEmpty() ? new String[0] : s.split(" ");
    }

    /** Which card's records: type 0 subj "0", type 1 person id, type 2 pet id. */
    record Subj(int type, String id) {
    }

    private final Store store;
    private final BackendServer server;

    Records(Store store, BackendServer server) {
        this.store = store;
        this.server = server;
    }

    // ---- subjects and owners ----

    /** "0" (or empty) means me; otherwise the card owner's userId. */
    int owner(User me, String own) throws Fail {
        if (Store.blank(own)) return me.id;
        int id = Store.num(own);
        if (!store.users.containsKey(id)) throw new Fail("Unknown profile owner", 404);
        return id;
    }

    /** Person-only records: none/"0" is the account holder; a card id of a main profile too (emergency lists send it). */
    Subj personSubj(String x) {
        if (Store.blank(x)) return new Subj(0, "0");
        Card c = store.card(x, -1);
        return c != null && c.type == 0 ? new Subj(0, "0") : new Subj(1, x.trim());
    }

    /** The subject of a list path's {T}/{subj} pair. */
    static Subj typed(String t, String subj) throws Fail {
        return switch (t.trim()) {
            case "0", "" -> new Subj(0, "0");
            case "1" -> new Subj(1, subj.trim());
            case "2" -> new Subj(2, subj.trim());
            default -> throw new Fail("Unknown profile type", 400);
        };
    }

    /** The subject a POST writes on, from its personId / petId fields. */
    private Subj postedSubj(Kind k, Form f) throws Fail {
        String person = f.get("personId"), pet = f.get("petId");
        if (k.subjects() == PET) {
            if (Store.blank(pet)) throw new Fail("petId is required", 400);
            return new Subj(2, pet.trim());
        }
        if (k.subjects() == ANY && !Store.blank(pet)) return new Subj(2, pet.trim());
        if (k.subjects() == ANY) return Store.blank(person) ? new Subj(0, "0") : new Subj(1, person.trim());
        return personSubj(person);
    }

    private void requireRead(User me, int owner, Subj s) throws Fail {
        if (!store.canRead(me, owner, s.type(), s.id())) throw new Fail("You don't have access to this profile", 400);
    }

    // ---- calls ----

    Map<String, Object> list(Kind k, User me, String own, Subj s) throws Fail {
        int owner = owner(me, own);
        requireRead(me, owner, s);
        List<Object> out = new ArrayList<>();
        for (Record r : store.recordsOf(k.name(), owner, s.type(), s.id())) out.add(json(k, r));
        return BackendServer.ok(out.isEmpty() ? "No records found" : k.label() + " list", out);
    }

    Map<String, Object> upsert(Kind k, User me, Form f) throws Fail {
        String idv = f.get(k.idIn());
        boolean create = Store.blank(idv);
        Record r;
        if (create) {
            String shared = f.get("sharedUserId") != null ? f.get("sharedUserId") : f.get("shareUserId");
            int owner = owner(me, shared);
            Subj s = postedSubj(k, f);
            if (!store.canWrite(me, owner, s.type(), s.id()))
                throw new Fail("You don't have the right to edit this profile", 400);
            List<Record> existing = store.recordsOf(k.name(), owner, s.type(), s.id());
            if (k == INSURANCE && !existing.isEmpty()) {
                r = existing.get(0); // one insurance card per profile
                create = false;
            } else {
                r = new Record(store.next(k.name()), k.name(), owner, s.type(), s.id());
            }
        } else {
            r = store.records(k.name()).get(Store.num(idv));
            if (r == null) throw new Fail(k.label() + " not found", 404);
            if (!store.canWrite(me, r.owner, r.type, r.subj))
                throw new Fail("You don't have the right to edit this profile", 400);
        }
        for (String field : k.fields()) {
            String[] io = field.split(">");
            String v = f.get(io[0]);
            String out = io[io.length - 1];
            if (v != null) r.f.put(out, k.dates().contains(out) ? Store.isoDate(v) : v.trim());
            else r.f.putIfAbsent(out, "");
        }
        for (String img : k.images()) server.image(r.f, img, f);
        if (k.docs()) r.docs = documents(r.docs, f);
        if (k == MEDICATION) r.reminds = reminds(f.get("reminds"), f.get("remindType"), r.reminds);
        if (k == CONDITION) {
            List<String> ids = new ArrayList<>();
            for (Form.Part p : f.indexed("medicationIds")) if (!p.text().isBlank()) ids.add(p.text().trim());
            r.medIds = ids;
        }
        store.records(k.name()).put(r.id, r);
        return BackendServer.ok(k.label() + (create ? " added" : " updated"), null);
    }

    Map<String, Object> get(Kind k, User me, List<String> segs, int pref) throws Fail {
        return BackendServer.ok(k.label(), json(k, locate(k, me, segs, pref, false)));
    }

    Map<String, Object> delete(Kind k, User me, List<String> segs, int pref) throws Fail {
        Record r = locate(k, me, segs, pref, true);
        store.records(k.name()).remove(r.id);
        return BackendServer.ok(k.label() + " deleted", null);
    }

    /** GET v2/insurance-card/{me}/{own}/{T}/{subj}: the one card's insurance as an object. */
    Map<String, Object> insurance(User me, String own, Subj s) throws Fail {
        int owner = owner(me, own);
        requireRead(me, owner, s);
        List<Record> found = store.recordsOf(INSURANCE.name(), owner, s.type(), s.id());
        if (found.isEmpty()) throw new Fail("No insurance card added", 404);
        return BackendServer.ok("Insurance card", json(INSURANCE, found.get(0)));
    }

    /** GET v2/vaccination/{u}/{owner}/{petId} is the list; the same shape {u}/{petId}/{id} is one record. */
    Map<String, Object> vaccinations(User me, List<String> segs) throws Fail {
        String own = segs.get(1), pet = segs.get(2);
        int owner = owner(me, Store.blank(own) || store.users.containsKey(Store.num(own)) ? own : "0");
        Card petCard = store.card(pet, 2);
        if (petCard == null || petCard.owner != owner) {
            Record r = store.records(VACCINATION.name()).get(Store.num(pet));
            if (r != null && r.subj.equals(own.trim()) && store.canRead(me, r.owner, r.type, r.subj))
                return BackendServer.ok(VACCINATION.label(), json(VACCINATION, r));
        }
        return list(VACCINATION, me, String.valueOf(owner), new Subj(2, pet.trim()));
    }

    /** GET v2/vet-visit/physician/{me}: distinct physician names of my vet visits. */
    Map<String, Object> vetPhysicians(User me) {
        List<String> out = new ArrayList<>();
        for (Record r : store.records(VET_VISIT.name()).values()) {
            String v = r.f.get("visit_physician");
            if (r.owner == me.id && v != null && !v.isBlank() && !out.contains(v.trim())) out.add(v.trim());
        }
        return BackendServer.ok(out.isEmpty() ? "No physicians found" : "Physicians", out);
    }

    // ---- helpers ----

    /**
     * Finds the record named by a single-record path. pref is the segment the app actually puts the
     * id in; the other segment of a two-segment path is tried only when pref names me or that
     * record's owner (Soap's own parameter order).
     */
    private Record locate(Kind k, User me, List<String> segs, int pref, boolean write) throws Fail {
        Record r = store.records(k.name()).get(Store.num(segs.get(pref)));
        if (r != null && allowed(me, r, write)) return r;
        if (segs.size() == 2) {
            Record r2 = store.records(k.name()).get(Store.num(segs.get(1 - pref)));
            String hint = segs.get(pref).trim();
            if (r2 != null && allowed(me, r2, write)
                    && (hint.equals(String.valueOf(me.id)) || hint.equals(String.valueOf(r2.owner))))
                return r2;
        }
        if (r != null) throw new Fail("You don't have access to this record", 400);
        throw new Fail(k.label() + " not found", 404);
    }

    private boolean allowed(User me, Record r, boolean write) {
        return write ? store.canWrite(me, r.owner, r.type, r.subj) : store.canRead(me, r.owner, r.type, r.subj);
    }

    /** documents[j] (file part = new upload, text part = an already-served URL to keep) minus removeDocuments[i]. */
    private List<Doc> documents(List<Doc> old, Form f) {
        Set<String> removed = new HashSet<>();
        for (Form.Part p : f.indexed("removeDocuments")) removed.add(p.text().trim());
        List<Doc> out = new ArrayList<>();
        for (Form.Part p : f.indexed("documents")) {
            Doc d = null;
            if (p.isFile()) {
                d = new Doc(store.next("doc"), store.saveFile(p, server.baseUrl()));
            } else if (!p.text().isBlank()) {
                String url = p.text().trim();
                for (Doc o : old) if (o.url().equals(url)) d = o;
                if (d == null) d = new Doc(store.next("doc"), url);
            }
            if (d != null && !removed.contains(String.valueOf(d.id())) && !out.contains(d)) out.add(d);
        }
        return out;
    }

    /** reminds "2024-05-01 09:30 AM,..." with remindType "1,3" become {remindId, date, time, remindType}. */
    private List<Map<String, Object>> reminds(String dates, String types, List<Map<String, Object>> old) {
        if (dates == null) return old;
        String[] ds = dates.split(","), ts = types == null ? new String[0] : types.split(",");
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < ds.length; i++) {
            String dt = ds[i].trim();
            if (dt.isEmpty()) continue;
            int sp = dt.indexOf(' ');
            int type = i < ts.length && Store.num(ts[i]) >= 0 ? Store.num(ts[i]) : 1;
            out.add(Json.obj("remindId", String.valueOf(store.next("remind")),
                    "date", sp < 0 ? dt : dt.substring(0, sp),
                    "time", sp < 0 ? "" : dt.substring(sp + 1).trim(),
                    "remindType", type));
        }
        return out;
    }

    Map<String, Object> json(Kind k, Record r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(k.idOut(), k.intId() ? (Object) r.id : String.valueOf(r.id));
        for (String field : k.fields()) {
            String[] io = field.split(">");
            String out = io[io.length - 1];
            String v = r.f.getOrDefault(out, "");
            m.put(out, k.dates().contains(out) ? Store.dmyDate(v) : v);
        }
        for (String img : k.images()) m.put(img, r.f.getOrDefault(img, ""));
        if (k.docs()) {
            List<Object> docs = new ArrayList<>();
            for (Doc d : r.docs) docs.add(Json.obj("documentId", String.valueOf(d.id()), "documentURL", d.url()));
            m.put("documents", docs);
        }
        int subjNum = Math.max(Store.num(r.subj), 0);
        if (k == MEDICATION) m.put("reminds", r.reminds);
        if (k == CONDITION) {
            List<Object> meds = new ArrayList<>();
            for (String id : r.medIds) {
                Record med = store.records(MEDICATION.name()).get(Store.num(id));
                if (med != null) meds.add(Json.obj("medicationId", id, "name", med.f.getOrDefault("name", "")));
            }
            m.put("medications", meds);
        }
        if (k == INSURANCE) {
            m.put("user_id", r.owner);
            m.put("pet_id", r.type == 2 ? subjNum : 0);
            m.put("is_type", r.type);
            m.put("personId", r.type == 1 ? subjNum : 0);
        }
        if (k == VACCINATION || k == VET_VISIT) {
            m.put("user_id", r.owner);
            m.put("pet_id", subjNum);
        }
        if (k == VET_VISIT) m.put("vaccination_date", "");
        if (k == DIET) m.put("petId", r.subj);
        return m;
    }
}
