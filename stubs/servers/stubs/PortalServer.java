/*
 * Serves JSON from in-memory state on a loopback HTTP server with a random port, seeded from
 * portal_seed.json with each visit's day offset turned into a date counted from today. Requests
 * pass through the synchronized handle to answer, which serves the token endpoint first, then
 * picks a route with numeric path segments replaced by "#" and checks the query token against the
 * issued expiries, the caller's ids and the account's permissions. Token grants issue access
 * tokens and single-use refresh tokens. Booking accepts a slot only if terms reports it free, and
 * terms cuts doctors' hours into slots of the department's visit length.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small working replacement of the clinic portal server (the endpoints of the app's utils/Urls),
 * for the tests and the start example. State lives in memory, seeded from portal_seed.json (visit
 * dates are day offsets from today); every answer is computed from that state and the request.
 * Status codes are those the app handles: 401 for an unknown or expired token, 403 where a
 * permission is off or an id is not the caller's, 400 for a bad request, a taken term or a second
 * visit on one day.
 */
public final class PortalServer {
    private static final long EXPIRES_IN = 36000;
    private static final int TERMS_LIMIT = 10;
    private static final int TERMS_DAYS = 60;
    private static final String CANCELLED = "Anulowana";
    private static final Pattern ID = Pattern.compile("/(\\d+)(?=/)");

    private final HttpServer server;
    private final JSONObject seed;
    private final JSONArray visits;
    private final Map<String, String> accessLogins = new HashMap<>();
    private final Map<String, Long> accessExpiry = new HashMap<>();
    private final Map<String, String> refreshLogins = new HashMap<>();
    private int nextVisitId = 1000;

    private static final class Refusal extends Exception {
        final int code;
        final String body;

        Refusal(int code, String text) {
            this.code = code;
            this.body = code == 400 ? "{\"non_field_errors\":[" + JSONObject.quote(text) + "]}" : "{\"detail\":" + JSONObject.quote(text) + "}";
        }
    }

    private PortalServer() throws IOException, JSONException {
        try (InputStream in = PortalServer.class.getResourceAsStream("portal_seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        visits = seed.getJSONArray("visits");
        for (int i = 0; i < visits.length(); i++) {
            JSONObject visit = visits.getJSONObject(i);
            visit.put("date", LocalDate.now().plusDays(visit.getInt("day")).toString());
            visit.remove("day");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PortalServer start() throws IOException, JSONException {
        return new PortalServer();
    }

    // The base the app's templates are appended to, without a trailing slash.
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // The account of this login, live: "profile" (telephone, email ...), "permissions", "drugs" ...
    public synchronized JSONObject account(String login) throws JSONException {
        JSONArray accounts = seed.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("login").equals(login)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    // The stored visits, live: id, patient, date, timeFrom, timeTo, state, doctor, department ...
    public synchronized JSONArray visits() {
        return visits;
    }

    // Every access token given so far answers 401 from now on; refresh tokens still work.
    public synchronized void expireTokens() {
        accessExpiry.replaceAll((token, expiry) -> 0L);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String text;
        try {
            text = answer(exchange).toString();
        } catch (Refusal refusal) {
            code = refusal.code;
            text = refusal.body;
        } catch (JSONException | IllegalArgumentException | DateTimeException e) {
            code = 400;
            text = new Refusal(400, "Nieprawidłowe dane: " + e.getMessage()).body;
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            text = new Refusal(500, e.toString()).body;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(HttpExchange exchange) throws Exception {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
        List<Integer> ids = new ArrayList<>();
        Matcher matcher = ID.matcher(path);
        while (matcher.find()) {
            ids.add(Integer.valueOf(matcher.group(1)));
        }
        String route = exchange.getRequestMethod() + " " + ID.matcher(path).replaceAll("/#");
        if (route.equals("POST /secure/o/token/")) {
            return token(parse(body));
        }
        if (!path.startsWith("/secure/api/")) {
            throw new Refusal(404, "Nie znaleziono.");
        }
        String token = first(query, path.startsWith("/secure/api/mobile/") ? "oauth_consumer_key" : "access_token");
        Long expiry = accessExpiry.get(token);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            throw new Refusal(401, "Nieprawidłowy lub wygasły token.");
        }
        JSONObject account = account(accessLogins.get(token));
        JSONObject profile = account.getJSONObject("profile");
        int patient = profile.getInt("id");
        switch (route) {
            case "GET /secure/api/v1/gabinet/self/":
                return profile;
            case "PATCH /secure/api/v1/gabinet/patient/#/": {
                own(ids, profile, "id");
                JSONObject request = new JSONObject(body);
                for (String key : new String[]{"telephone", "email"}) {
                    if (request.has(key)) {
                        profile.put(key, request.getString(key));
                    }
                }
                return profile;
            }
            case "GET /secure/api/v1/gabinet/facility/#/departments/":
                own(ids, profile, "facility");
                return seed.getJSONArray("departments");
            case "GET /secure/api/v1/gabinet/facility/#/patient_portal_permission/":
                own(ids, profile, "facility");
                return account.getJSONObject("permissions");
            case "GET /secure/api/v1/gabinet/patient/#/coming_visits/":
                own(ids, profile, "id");
                allow(account, "future_visits");
                return visitList(patient, true);
            case "GET /secure/api/v1/gabinet/patient/#/past_visits/":
                own(ids, profile, "id");
                allow(account, "visit_history");
                return visitList(patient, false);
            case "GET /secure/api/v1/gabinet/facility/#/cities/": {
                own(ids, profile, "facility");
                Set<String> cities = new LinkedHashSet<>();
                JSONArray departments = seed.getJSONArray("departments");
                for (int i = 0; i < departments.length(); i++) {
                    cities.add(departments.getJSONObject(i).getString("city"));
                }
                return new JSONArray(cities);
            }
            case "GET /secure/api/v1/gabinet/facility/#/specialties_for_city/": {
                own(ids, profile, "facility");
                JSONArray result = new JSONArray();
                JSONArray specialties = seed.getJSONArray("specialties");
                for (int i = 0; i < specialties.length(); i++) {
                    JSONObject specialty = specialties.getJSONObject(i);
                    if (!doctors(specialty.getInt("id"), new HashSet<>(), first(query, "city")).isEmpty()) {
                        result.put(new JSONObject(specialty, new String[]{"id", "name"}));
                    }
                }
                return result;
            }
            case "GET /secure/api/v1/gabinet/facility/#/departments_for_specialty/": {
                own(ids, profile, "facility");
                JSONArray result = new JSONArray();
                JSONArray departments = seed.getJSONArray("departments");
                for (int i = 0; i < departments.length(); i++) {
                    JSONObject department = departments.getJSONObject(i);
                    Set<Integer> one = Collections.singleton(department.getInt("id"));
                    if (!doctors(number(query, "specialty_id"), one, first(query, "city")).isEmpty()) {
                        result.put(new JSONObject(department, new String[]{"id", "name"}));
                    }
                }
                return result;
            }
            case "GET /secure/api/v1/gabinet/facility/#/possible_doctors_for_departments_and_specialty/": {
                own(ids, profile, "facility");
                JSONArray result = new JSONArray();
                for (JSONObject doctor : doctors(number(query, "specialty_id"), numbers(query, "departments_ids"), null)) {
                    JSONObject user = new JSONObject(doctor, new String[]{"first_name", "last_name"});
                    result.put(new JSONObject().put("id", doctor.getInt("id")).put("user", user));
                }
                return result;
            }
            case "GET /secure/api/v1/gabinet/visit/facility_closest_free_terms/":
                if (!account.getJSONObject("permissions").optBoolean("add_visit")) {
                    allow(account, "change_visit");
                }
                return freeTerms(query);
            case "POST /secure/api/v1/gabinet/patient/#/add_visit/":
                own(ids, profile, "id");
                allow(account, "add_visit");
                return book(patient, new JSONObject(body), null);
            case "PATCH /secure/api/v1/gabinet/patient/reschedule_visit/": {
                allow(account, "change_visit");
                JSONObject request = new JSONObject(body);
                return book(patient, request, ownVisit(patient, request.getInt("id")));
            }
            case "PATCH /secure/api/v1/gabinet/visit/#/change_state/": {
                allow(account, "cancel_visit");
                JSONObject visit = ownVisit(patient, ids.get(0));
                if (!CANCELLED.equals(new JSONObject(body).getString("state"))) {
                    throw new Refusal(400, "Pacjent może tylko anulować wizytę.");
                }
                if (visit.getString("date").compareTo(LocalDate.now().toString()) < 0) {
                    throw new Refusal(400, "Nie można anulować odbytej wizyty.");
                }
                visit.put("state", CANCELLED);
                return visitJson(visit);
            }
            case "GET /secure/api/v1/gabinet/patient/#/diseases/": {
                own(ids, profile, "id");
                allow(account, "diseases");
                JSONArray results = account.getJSONObject("diseases").optJSONArray(String.valueOf(first(query, "type_of_data")));
                if (results == null) {
                    throw new Refusal(400, "Nieznany rodzaj danych.");
                }
                return new JSONObject().put("count", results.length()).put("results", results);
            }
            case "GET /secure/api/v1/gabinet/patient/#/allergies/": {
                own(ids, profile, "id");
                allow(account, "allergies");
                JSONArray results = account.getJSONArray("allergies");
                return new JSONObject().put("count", results.length()).put("results", results);
            }
            case "GET /secure/api/mobile/getPatientDrugs/": {
                JSONArray drugs = account.getJSONArray("drugs");
                JSONArray message = new JSONArray();
                for (int i = 0; i < drugs.length(); i++) {
                    JSONObject drug = drugs.getJSONObject(i);
                    JSONObject visit = ownVisit(patient, drug.getInt("visit"));
                    message.put(new JSONObject(drug, new String[]{"drug_name", "drug_box", "drug_kind", "drug_dose", "drug_id"})
                            .put("visit_id", visit.getInt("id"))
                            .put("visit_date", visit.getString("date"))
                            .put("visit_time", visit.getString("timeFrom"))
                            .put("doctor_id", visit.getInt("doctor")));
                }
                return new JSONObject().put("status", true).put("message", message);
            }
            case "GET /secure/api/mobile/dayswithvisits/": {
                String from = first(query, "date__gte") == null ? "" : LocalDate.parse(first(query, "date__gte")).toString();
                String to = first(query, "date__lte") == null ? "9999" : LocalDate.parse(first(query, "date__lte")).toString();
                Integer limit = number(query, "limit");
                Map<String, Integer> counts = new TreeMap<>();
                for (int i = 0; i < visits.length(); i++) {
                    JSONObject visit = visits.getJSONObject(i);
                    String date = visit.getString("date");
                    if (visit.getInt("patient") == patient && !CANCELLED.equals(visit.getString("state"))
                            && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                        counts.merge(date, 1, Integer::sum);
                    }
                }
                JSONArray objects = new JSONArray();
                for (Map.Entry<String, Integer> count : counts.entrySet()) {
                    if (limit == null || objects.length() < limit) {
                        objects.put(new JSONObject().put("date", count.getKey()).put("visits_count", count.getValue()));
                    }
                }
                return new JSONObject().put("objects", objects);
            }
            default:
                throw new Refusal(404, "Nie znaleziono.");
        }
    }

    // Password grant checks login and password, refresh grant the refresh token (used once).
    private JSONObject token(Map<String, List<String>> form) throws Exception {
        String login = null;
        if ("password".equals(first(form, "grant_type"))) {
            JSONObject account = account(first(form, "username"));
            if (account != null && account.getString("password").equals(first(form, "password"))) {
                login = account.getString("login");
            }
        } else if ("refresh_token".equals(first(form, "grant_type"))) {
            login = refreshLogins.remove(first(form, "refresh_token"));
        }
        if (login == null) {
            throw new Refusal(401, "Nieprawidłowy login lub hasło.");
        }
        // An inactive patient has no portal access: the app compares this message exactly.
        if (!account(login).getJSONObject("profile").getBoolean("active")) {
            return new JSONObject().put("status", false).put("message", "Brak dostępu do API");
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessLogins.put(access, login);
        accessExpiry.put(access, System.currentTimeMillis() + EXPIRES_IN * 1000);
        refreshLogins.put(refresh, login);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh).put("expires_in", EXPIRES_IN)
                .put("token_type", "Bearer").put("scope", "write").put("user_type", "pacjent");
    }

    private static void own(List<Integer> ids, JSONObject profile, String key) throws Exception {
        if (ids.get(0) != profile.getInt(key)) {
            throw new Refusal(403, "Brak dostępu do tych danych.");
        }
    }

    private static void allow(JSONObject account, String permission) throws Exception {
        if (!account.getJSONObject("permissions").optBoolean(permission)) {
            throw new Refusal(403, "Brak uprawnień do tej funkcji.");
        }
    }

    private JSONObject ownVisit(int patient, int id) throws Exception {
        JSONObject visit = find(visits, id);
        if (visit == null || visit.getInt("patient") != patient) {
            throw new Refusal(404, "Nie znaleziono wizyty.");
        }
        return visit;
    }

    // Coming: today on, not cancelled, soonest first. Past: before today, latest first.
    private JSONObject visitList(int patient, boolean coming) throws JSONException {
        String today = LocalDate.now().toString();
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < visits.length(); i++) {
            JSONObject visit = visits.getJSONObject(i);
            boolean future = visit.getString("date").compareTo(today) >= 0;
            if (visit.getInt("patient") == patient && (coming ? future && !CANCELLED.equals(visit.getString("state")) : !future)) {
                list.add(visit);
            }
        }
        list.sort(Comparator.comparing(visit -> visit.optString("date") + visit.optString("timeFrom")));
        if (!coming) {
            Collections.reverse(list);
        }
        JSONArray results = new JSONArray();
        for (JSONObject visit : list) {
            results.put(visitJson(visit));
        }
        return new JSONObject().put("count", results.length()).put("results", results);
    }

    private JSONObject visitJson(JSONObject visit) throws JSONException {
        JSONObject doctor = find(seed.getJSONArray("doctors"), visit.getInt("doctor"));
        JSONObject profile = null;
        JSONArray accounts = seed.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getJSONObject("profile").getInt("id") == visit.getInt("patient")) {
                profile = accounts.getJSONObject(i).getJSONObject("profile");
            }
        }
        return new JSONObject(visit, new String[]{"id", "date", "state", "note", "timeFrom", "timeTo", "office_name", "department"})
                .put("doctor_name", doctor.getString("first_name") + " " + doctor.getString("last_name"))
                .put("doctor", new JSONObject().put("id", doctor.getInt("id")).put("specialty", doctor.getJSONArray("specialty")))
                .put("specialty", specialty(visit.opt("specialty")))
                .put("patient", new JSONObject(profile, new String[]{"id", "pesel", "name", "surname", "telephone", "residence_address", "registration_address", "fully_registered"}));
    }

    private Object specialty(Object id) throws JSONException {
        if (!(id instanceof Number)) {
            return JSONObject.NULL;
        }
        JSONObject specialty = find(seed.getJSONArray("specialties"), ((Number) id).intValue());
        return new JSONObject(specialty, new String[]{"id", "name"}).put("facility", seed.getInt("facility"));
    }

    // Doctors with the specialty (null: any) working in one of the departments (empty: any) in the city (null: any).
    private List<JSONObject> doctors(Integer specialty, Set<Integer> departments, String city) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray doctors = seed.getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            JSONObject doctor = doctors.getJSONObject(i);
            JSONArray hours = doctor.getJSONArray("hours");
            boolean works = false;
            for (int j = 0; j < hours.length(); j++) {
                int department = hours.getJSONObject(j).getInt("department");
                works |= (departments.isEmpty() || departments.contains(department))
                        && (city == null || plain(city).equals(plain(find(seed.getJSONArray("departments"), department).getString("city"))));
            }
            if (works && (specialty == null || contains(doctor.getJSONArray("specialty"), specialty))) {
                result.add(doctor);
            }
        }
        return result;
    }

    // The next free terms from the asked date and time on, soonest first.
    private JSONArray freeTerms(Map<String, List<String>> query) throws Exception {
        Set<Integer> departments = numbers(query, "departments_ids");
        Integer specialty = number(query, "specialty_id");
        Integer doctorId = number(query, "doctor_id");
        LocalDate start = LocalDate.parse(String.valueOf(first(query, "date")));
        int from = minutes(String.valueOf(first(query, "time")));
        JSONArray terms = new JSONArray();
        for (LocalDate day = start; day.isBefore(start.plusDays(TERMS_DAYS)) && terms.length() < TERMS_LIMIT; day = day.plusDays(1)) {
            List<JSONObject> dayTerms = new ArrayList<>();
            for (JSONObject doctor : doctors(specialty, departments, null)) {
                if (doctorId == null || doctorId < 0 || doctorId == doctor.getInt("id")) {
                    dayTerms.addAll(terms(doctor, day, departments, specialty, 0));
                }
            }
            dayTerms.sort(Comparator.comparing(term -> term.optString("timeFrom")));
            for (JSONObject term : dayTerms) {
                if (terms.length() < TERMS_LIMIT && (day.isAfter(start) || minutes(term.getString("timeFrom")) >= from)) {
                    terms.put(term);
                }
            }
        }
        return terms;
    }

    // The doctor's free terms on the day: slots of the department's visit length within the
    // doctor's hours and the department's opening hours, not past, not overlapping a visit.
    private List<JSONObject> terms(JSONObject doctor, LocalDate day, Set<Integer> departments, Integer specialty, int ignoredVisit) throws JSONException {
        List<JSONObject> terms = new ArrayList<>();
        JSONArray hours = doctor.getJSONArray("hours");
        for (int i = 0; i < hours.length(); i++) {
            JSONObject entry = hours.getJSONObject(i);
            JSONObject department = find(seed.getJSONArray("departments"), entry.getInt("department"));
            if (!departments.isEmpty() && !departments.contains(entry.getInt("department"))
                    || !contains(entry.getJSONArray("days"), day.getDayOfWeek().getValue())) {
                continue;
            }
            int length = department.getInt("visit_time");
            int end = Math.min(minutes(entry.getString("to")), minutes(department.getString("work_to")));
            for (int time = Math.max(minutes(entry.getString("from")), minutes(department.getString("work_from"))); time + length <= end; time += length) {
                if (LocalDateTime.of(day, LocalTime.of(time / 60, time % 60)).isBefore(LocalDateTime.now())
                        || booked(doctor.getInt("id"), day.toString(), time, time + length, ignoredVisit)) {
                    continue;
                }
                terms.add(new JSONObject()
                        .put("date", day.toString())
                        .put("timeFrom", String.format("%02d:%02d:00", time / 60, time % 60))
                        .put("timeTo", String.format("%02d:%02d:00", (time + length) / 60, (time + length) % 60))
                        .put("doctor_name", doctor.getString("first_name") + " " + doctor.getString("last_name"))
                        .put("doctor", doctor.getInt("id"))
                        .put("department", entry.getInt("department"))
                        .put("office", entry.getInt("office"))
                        .put("specialty", specialty(specialty != null ? specialty : doctor.getJSONArray("specialty").get(0))));
            }
        }
        return terms;
    }

    private boolean booked(int doctor, String date, int from, int to, int ignoredVisit) throws JSONException {
        for (int i = 0; i < visits.length(); i++) {
            JSONObject visit = visits.getJSONObject(i);
            if (visit.getInt("doctor") == doctor && visit.getString("date").equals(date) && visit.getInt("id") != ignoredVisit
                    && !CANCELLED.equals(visit.getString("state"))
                    && minutes(visit.getString("timeFrom")) < to && from < minutes(visit.getString("timeTo"))) {
                return true;
            }
        }
        return false;
    }

    // Adds a visit (moved == null) or moves one to the asked term: 400 when the patient has another
    // visit that day or the term is not a free one.
    private JSONObject book(int patient, JSONObject request, JSONObject moved) throws Exception {
        String date = LocalDate.parse(request.getString("date")).toString();
        int ignoredVisit = moved == null ? 0 : moved.getInt("id");
        if (moved != null && CANCELLED.equals(moved.getString("state"))) {
            throw new Refusal(400, "Wizyta jest anulowana.");
        }
        for (int i = 0; i < visits.length(); i++) {
            JSONObject visit = visits.getJSONObject(i);
            if (visit.getInt("patient") == patient && visit.getString("date").equals(date) && visit.getInt("id") != ignoredVisit
                    && !CANCELLED.equals(visit.getString("state"))) {
                throw new Refusal(400, "Pacjent ma już wizytę w tym dniu.");
            }
        }
        JSONObject doctor = find(seed.getJSONArray("doctors"), request.getInt("doctor"));
        JSONObject term = null;
        if (doctor != null) {
            for (JSONObject free : terms(doctor, LocalDate.parse(date), Collections.singleton(request.getInt("department")), null, ignoredVisit)) {
                if (minutes(free.getString("timeFrom")) == minutes(request.getString("timeFrom"))) {
                    term = free;
                }
            }
        }
        if (term == null) {
            throw new Refusal(400, "Ten termin nie jest wolny.");
        }
        Object asked = request.opt("specialty");
        asked = asked instanceof JSONObject ? ((JSONObject) asked).opt("id") : asked;
        JSONArray specialties = doctor.getJSONArray("specialty");
        Object specialty = asked instanceof Number && contains(specialties, ((Number) asked).intValue()) ? asked : specialties.get(0);
        String officeName = "";
        JSONArray hours = doctor.getJSONArray("hours");
        for (int i = 0; i < hours.length(); i++) {
            if (hours.getJSONObject(i).getInt("office") == term.getInt("office")) {
                officeName = hours.getJSONObject(i).getString("office_name");
            }
        }
        JSONObject visit = moved != null ? moved : new JSONObject().put("id", nextVisitId++).put("patient", patient).put("note", "");
        visit.put("date", date).put("timeFrom", term.getString("timeFrom")).put("timeTo", term.getString("timeTo"))
                .put("state", "Zaplanowana").put("doctor", doctor.getInt("id")).put("department", term.getInt("department"))
                .put("office_name", officeName).put("specialty", specialty);
        if (moved == null) {
            visits.put(visit);
        }
        return visitJson(visit);
    }

    private static JSONObject find(JSONArray list, int id) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("id") == id) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray list, int value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    private static int minutes(String time) {
        return LocalTime.parse(time).toSecondOfDay() / 60;
    }

    // Compares town names without case and Polish marks, whatever form the app sends them in.
    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('ł', 'l').replace('Ł', 'L').trim().toLowerCase();
    }

    // Query string or form body: each name with all its decoded values.
    private static Map<String, List<String>> parse(String text) {
        Map<String, List<String>> map = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int equals = pair.indexOf('=');
            if (!pair.isEmpty()) {
                map.computeIfAbsent(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8), name -> new ArrayList<>())
                        .add(equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String first(Map<String, List<String>> map, String name) {
        List<String> values = map.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Integer number(Map<String, List<String>> map, String name) {
        String value = first(map, name);
        return value == null || value.isEmpty() ? null : Integer.valueOf(value);
    }

    // Repeated names and comma lists alike: departments_ids=3&departments_ids=7 or departments_ids=3,7.
    private static Set<Integer> numbers(Map<String, List<String>> map, String name) {
        Set<Integer> numbers = new HashSet<>();
        for (String value : map.getOrDefault(name, Collections.emptyList())) {
            for (String number : value.split(",")) {
                if (!number.isEmpty()) {
                    numbers.add(Integer.valueOf(number));
                }
            }
        }
        return numbers;
    }
}
