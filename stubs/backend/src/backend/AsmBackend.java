/*
 * Stand-in for the two company backends the app talks to, the ASM API and the SIGO API, which
 * cannot be had here. One small HTTP server on 127.0.0.1 answers every controller and method the
 * app calls, in the envelope the app parses (MethodName, ErrorCode or Code for SIGO, Message,
 * Status, DataObj, DataArr). It keeps its data in memory, loaded from stubs/backend/seed.json, and
 * does the work for real: sign-in checks the password and hands out the session token later calls
 * must carry, lookups filter by the ids and dates given, writes change what later reads return, and
 * the reports are computed from the sales it holds.
 *
 * Paths: /api and /api-desa (ASM), /sigo and /sigo-desa (SIGO), /img/<file> (advert images).
 * Run alone: mvn -q compile exec:java -Dexec.mainClass=backend.AsmBackend
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class AsmBackend {

    public static final int PORT = 18080;
    static final String DATE = "MM/dd/yyyy HH:mm:ss";

    private static AsmBackend running;

    private final HttpServer server;
    private final File home;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private JsonObject db;
    private int nextId;

    private AsmBackend(int port, File home) throws IOException {
        this.home = home;
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server once per process on the given port; later calls return the same one. */
    public static synchronized AsmBackend start(int port) throws IOException {
        if (running == null) running = new AsmBackend(port, findHome());
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("ASM and SIGO backend stand-in listening on http://127.0.0.1:" + port);
    }

    private static File findHome() {
        File dir = new File("stubs/backend");
        if (!dir.isDirectory()) dir = new File(System.getProperty("backend.home", "."));
        return dir;
    }

    /** Reloads the seed data and forgets sessions and the call log. */
    public synchronized void reset() throws IOException {
        String text = new String(Files.readAllBytes(new File(home, "seed.json").toPath()), StandardCharsets.UTF_8);
        db = JsonParser.parseString(text).getAsJsonObject();
        resolveDates(db);
        sessions.clear();
        calls.clear();
        nextId = 900000;
    }

    /** Each request as "base Controller/Method", in the order they came. */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** Changes the data the server holds, for a test to set what it answers. */
    public synchronized void change(Consumer<JsonObject> edit) {
        edit.accept(db);
    }

    /** The data the server holds now, for a test to read what the app wrote. */
    public synchronized JsonObject data() {
        return db.deepCopy();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] parts = ex.getRequestURI().getRawPath().replaceAll("^/+", "").split("/+");
            if (parts.length == 2 && parts[0].equals("img")) {
                File img = new File(home, "img/" + parts[1].replaceAll("[^A-Za-z0-9._-]", ""));
                if (!img.isFile()) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                send(ex, 200, "image/png", Files.readAllBytes(img.toPath()));
                return;
            }
            if (parts.length != 3) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            boolean sigo = parts[0].startsWith("sigo");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            calls.add(parts[0] + " " + parts[1] + "/" + parts[2]);
            JsonObject reply;
            synchronized (this) {
                reply = dispatch(parts[1] + "/" + parts[2], sigo, q, body, ex.getRequestHeaders().getFirst("Host"));
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    // ------------------------------------------------------------------ dispatch

    private JsonObject dispatch(String path, boolean sigo, Map<String, String> q, String body, String host) {
        String key = path.toLowerCase(Locale.ROOT);
        if (key.equals("security/signuser")) return signUser(q);
        Integer user = session(q);
        String method = path.substring(path.indexOf('/') + 1);
        if (user == null) return envelope(canonical(method), sigo, 2, "Sesion invalida");
        switch (key) {
            case "catalog/getcustomerupdatetables": return obj("GetCustomerUpdateTables", customer(user).getAsJsonObject("UpdateTables"));
            case "security/updateusertokendevice": return updateDeviceToken(user, q);
            case "catalog/getcustomerbyid": return obj("GetCustomerById", customerJson(customer(user)));
            case "catalog/getcustomerproducts": return products(user, q);
            case "catalog/getcustomerclientsbyuserid": return clients(user, q);
            case "catalog/getaddressesbyuser": return paged("GetAddressesByUser", customerAddresses(user), q);
            case "catalog/getcustomerbrands": return paged("GetCustomerBrands", list("brands"), q);
            case "catalog/getcustomerclienttypes": return arr("GetCustomerClientTypes", list("clientTypes"));
            case "catalog/getcustomersaleconditions": return arr("GetCustomerSaleConditions", list("saleConditions"));
            case "catalog/getcustomersalecanceled": return arr("GetCustomerSaleCanceled", list("saleCanceled"));
            case "catalog/getcustomeradvertising": return advertising(host);
            case "catalog/updateclientcontacts": return updateContacts(body);
            case "catalog/updateclientaddress": return updateAddresses(body);
            case "catalog/insertclientaddress": return insertAddress(body);
            case "catalog/asignarbodega": return assignWarehouse(user, q);
            case "notification/sendauthcode": return sendAuthCodes(user, q);
            case "cementin/consultausos": return arr("ConsultaUsos", list("usosCFDI"));
            case "cementin/clientesrelacionados": return relations(q);
            case "cementin/getclientcredit": return clientCredit(q);
            case "sale/getusersales": return salesStatus(user, q);
            case "sale/getusersalesmonth": return salesMonth(user, q);
            case "sale/insertsalecanceled": return cancelSale(user, body);
            case "sale/postsale": return postSale(user, q, body);
            case "sale/emailnewclient": return request("EmailNewClient", user, body);
            case "sale/emailnewrelation": return request("EmailNewRelation", user, body);
            case "report/getrankinguser": return arr("GetRankingUser", rankingUser(user));
            case "report/getrankinguserbyuserid": return obj("GetRankingUserByUserId", byUser(rankingUser(user), q));
            case "report/getrankingvolume": return arr("GetRankingVolume", rankingVolume(user));
            case "report/getrankingvolumebyuserid": return obj("GetRankingVolumeByUserId", byUser(rankingVolume(user), q));
            case "report/getprojected": return arr("GetProjected", projected(user));
            case "report/getprojectedbyuserid": return obj("GetProjectedByUserId", byUser(projected(user), q));
            case "sigo/reporteinventario": return lostSales(q);
            case "asm/getembarquesagente": return shipments(q);
            case "asm/getembarquedetalle": return shipmentDetail(q);
            case "asm/updateestatusembarque": return updateShipment(q);
            case "asm/getestatusembarque": return sigoArr("GetEstatusEmbarque", list("shipmentStatus"));
            case "asm/getestatusordensurtido": return sigoArr("GetEstatusOrdenSurtido", list("orderStatus"));
            case "asm/updateestatusorden": return updateOrder(q);
            case "inventory/consultainventario": return inventory(q);
            case "inventory/insertrepnoinventario": return reportNoInventory(user, body);
            default: return envelope(method, sigo, 404, "Metodo desconocido " + path);
        }
    }

    private static String canonical(String method) {
        return method.isEmpty() ? method : Character.toUpperCase(method.charAt(0)) + method.substring(1);
    }

    private Integer session(Map<String, String> q) {
        String token = q.containsKey("userSessionToken") ? q.get("userSessionToken") : q.get("tokenSesion");
        String id = q.containsKey("userId") ? q.get("userId") : q.containsKey("userid") ? q.get("userid") : q.get("idUsuario");
        Integer user = token == null ? null : sessions.get(token);
        return user != null && id != null && id.equals(Integer.toString(user)) ? user : null;
    }

    // ------------------------------------------------------------------ envelopes

    private static JsonObject envelope(String method, boolean sigo, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("MethodName", method);
        o.addProperty(sigo ? "Code" : "ErrorCode", code);
        o.addProperty("Message", message);
        o.addProperty("Status", code == 0 ? "OK" : "ERROR");
        o.add("DataObj", JsonNull.INSTANCE);
        o.add("DataArr", JsonNull.INSTANCE);
        return o;
    }

    private static JsonObject obj(String method, JsonElement data) {
        JsonObject o = envelope(method, false, data == null ? 1 : 0, data == null ? "Sin datos" : "OK");
        if (data != null) o.add("DataObj", data);
        return o;
    }

    private static JsonObject arr(String method, JsonArray data) {
        JsonObject o = envelope(method, false, 0, "OK");
        o.add("DataArr", data);
        return o;
    }

    private static JsonObject sigoArr(String method, JsonArray data) {
        JsonObject o = envelope(method, true, 0, "OK");
        o.add("DataArr", data);
        return o;
    }

    private static JsonObject error(String method, boolean sigo, String message) {
        return envelope(method, sigo, 1, message);
    }

    // ------------------------------------------------------------------ data helpers

    private JsonArray list(String name) {
        return db.getAsJsonArray(name);
    }

    private static int i(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    private static double d(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private JsonObject find(String table, String key, int value) {
        for (JsonElement e : list(table)) {
            if (i(e.getAsJsonObject(), key) == value) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject user(int id) {
        return find("users", "Usr_Id", id);
    }

    private JsonObject customer(int user) {
        return find("customers", "Cus_Id", i(user(user), "Cus_Id"));
    }

    private static int param(Map<String, String> q, String name) {
        try {
            return Integer.parseInt(q.get(name).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date());
    }

    private static Date date(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean sameMonth(Date a, Calendar c) {
        Calendar x = Calendar.getInstance();
        x.setTime(a);
        return x.get(Calendar.YEAR) == c.get(Calendar.YEAR) && x.get(Calendar.MONTH) == c.get(Calendar.MONTH);
    }

    /** Replaces the seed's relative dates ("@d-1", "@D0", "@m-1") by dates around today. */
    private static void resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                JsonElement v = m.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().matches("@[dDm]-?\\d+")) {
                    String t = v.getAsString();
                    Calendar c = Calendar.getInstance();
                    int n = Integer.parseInt(t.substring(2));
                    c.set(Calendar.HOUR_OF_DAY, 9);
                    c.set(Calendar.MINUTE, 30);
                    c.set(Calendar.SECOND, 0);
                    if (t.charAt(1) == 'm') {
                        c.set(Calendar.DAY_OF_MONTH, 15);
                        c.add(Calendar.MONTH, n);
                    } else {
                        c.add(Calendar.DAY_OF_MONTH, n);
                    }
                    String pattern = t.charAt(1) == 'D' ? "dd/MM/yyyy HH:mm:ss" : DATE;
                    m.setValue(new com.google.gson.JsonPrimitive(new SimpleDateFormat(pattern, Locale.US).format(c.getTime())));
                } else {
                    resolveDates(v);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) resolveDates(x);
        }
    }

    // ------------------------------------------------------------------ security and catalogs

    private JsonObject signUser(Map<String, String> q) {
        String customerKey = q.getOrDefault("customerKey", "");
        String userKey = q.getOrDefault("userKey", "");
        JsonObject customer = null;
        for (JsonElement e : list("customers")) {
            if (s(e.getAsJsonObject(), "Cus_Key").equalsIgnoreCase(customerKey)) customer = e.getAsJsonObject();
        }
        JsonObject user = null;
        if (customer != null) {
            for (JsonElement e : list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (i(u, "Cus_Id") == i(customer, "Cus_Id") && s(u, "Usr_Key").equalsIgnoreCase(userKey)) user = u;
            }
        }
        if (user == null || !s(user, "Usr_Password").equals(q.get("userPassword"))) {
            return error("SignUser", false, "Credenciales invalidas");
        }
        int id = i(user, "Usr_Id");
        String token = "T" + id + UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, id);

        JsonObject out = new JsonObject();
        for (String k : new String[]{"Usr_Id", "Usr_Key", "Usr_FirstName", "Usr_LastName", "Usr_Password", "Cus_Id"}) out.add(k, user.get(k));
        out.addProperty("Usr_SessionToken", token);
        out.addProperty("Usr_DeviceToken", user.has("Usr_DeviceToken") ? s(user, "Usr_DeviceToken") : "0");
        out.addProperty("Usr_InSession", 1);
        out.addProperty("Usr_Demo", 0);
        out.add("Customer", customerJson(customer));
        JsonArray profiles = new JsonArray();
        JsonObject profile = new JsonObject();
        profile.addProperty("Prf_Id", i(user, "Prf_Id"));
        profile.addProperty("Usr_Id", id);
        profiles.add(profile);
        out.add("Profiles", profiles);
        JsonArray addresses = new JsonArray();
        for (JsonElement a : user.getAsJsonArray("Addresses")) {
            JsonObject ua = new JsonObject();
            ua.addProperty("Add_Id", a.getAsInt());
            ua.addProperty("Usr_Id", id);
            addresses.add(ua);
        }
        out.add("Addresses", addresses);
        out.add("AuthorizationCode", codes(id, false));
        JsonArray agents = new JsonArray();
        for (JsonElement e : list("users")) {
            JsonObject a = e.getAsJsonObject();
            if (i(a, "Usr_ParentId") != id) continue;
            JsonObject agent = new JsonObject();
            for (String k : new String[]{"Usr_Id", "Usr_Key", "Usr_FirstName", "Usr_LastName", "Usr_Mobile", "Usr_ParentId"}) agent.add(k, a.get(k));
            JsonArray available = codes(i(a, "Usr_Id"), true);
            agent.addProperty("Usr_CountAutorization", available.size());
            agent.add("AuthorizationCode", available);
            agents.add(agent);
        }
        out.add("Agents", agents);
        return obj("SignUser", out);
    }

    /** The user's unlock codes; only those not yet handed out when available is set. */
    private JsonArray codes(int user, boolean available) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("authCodes")) {
            JsonObject c = e.getAsJsonObject();
            if (i(c, "Usr_Id") != user) continue;
            if (available && (i(c, "Aut_Activated") != 0 || c.get("Aut_Used").getAsBoolean())) continue;
            out.add(codeJson(c));
        }
        return out;
    }

    private static JsonObject codeJson(JsonObject c) {
        JsonObject o = c.deepCopy();
        if (!o.has("Aut_DateUsed")) o.addProperty("Aut_DateUsed", "01/01/2020 00:00:00");
        if (!o.has("Aut_Comment")) o.addProperty("Aut_Comment", "");
        if (!o.has("Aut_VerifiedNumber")) o.addProperty("Aut_VerifiedNumber", "");
        return o;
    }

    private static JsonObject customerJson(JsonObject customer) {
        JsonObject o = customer.deepCopy();
        o.remove("UpdateTables");
        return o;
    }

    private JsonObject updateDeviceToken(int user, Map<String, String> q) {
        user(user).addProperty("Usr_DeviceToken", q.getOrDefault("userDevicetoken", "0"));
        return envelope("UpdateUserTokenDevice", false, 0, "OK");
    }

    /** Products of the page asked for, sorted by id; the app asks for the next page while a page is full. */
    private JsonObject products(int user, Map<String, String> q) {
        JsonArray all = list("products");
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : all) sorted.add(e.getAsJsonObject());
        sorted.sort(Comparator.comparingInt(p -> i(p, "Pro_Id")));
        int page = Math.max(1, param(q, "pageindex"));
        int size = Math.max(1, param(q, "pagecount"));
        JsonArray out = new JsonArray();
        for (int k = (page - 1) * size; k < Math.min(sorted.size(), page * size); k++) out.add(sorted.get(k));
        return arr("GetCustomerProducts", out);
    }

    private JsonObject paged(String method, JsonArray all, Map<String, String> q) {
        int page = Math.max(1, param(q, "pageIndex"));
        int size = Math.max(1, param(q, "pageCount"));
        JsonArray out = new JsonArray();
        for (int k = (page - 1) * size; k < Math.min(all.size(), page * size); k++) out.add(all.get(k));
        return arr(method, out);
    }

    /** All clients of one agent, each with its active addresses, its contacts and its debts. */
    private JsonObject clients(int user, Map<String, String> q) {
        int agent = param(q, "userIdToGetClients");
        JsonArray out = new JsonArray();
        for (JsonElement e : list("clients")) {
            JsonObject c = e.getAsJsonObject();
            if (i(c, "Usr_Id") != agent) continue;
            JsonObject o = c.deepCopy();
            int id = i(c, "Cli_Id");
            JsonArray addresses = new JsonArray();
            for (JsonElement a : list("addresses")) {
                JsonObject x = a.getAsJsonObject();
                int type = i(x, "Adt_Id");
                if (i(x, "Add_OwnerId") == id && (type == 3 || type == 4) && i(x, "Add_Status") == 1) addresses.add(x);
            }
            JsonArray contacts = new JsonArray();
            for (JsonElement a : list("contacts")) {
                if (i(a.getAsJsonObject(), "Cli_Id") == id && i(a.getAsJsonObject(), "Cct_Status") == 1) contacts.add(a);
            }
            JsonArray debts = new JsonArray();
            for (JsonElement a : list("debts")) {
                if (i(a.getAsJsonObject(), "Cli_Id") == id) debts.add(a);
            }
            o.add("Addresses", addresses);
            o.add("ClientContacts", contacts);
            o.add("Debts", debts);
            out.add(o);
        }
        return arr("GetCustomerClientsByUserId", out);
    }

    /** The customer's own addresses: offices (type 1) and warehouses (type 2, with their docks). */
    private JsonArray customerAddresses(int user) {
        int cus = i(user(user), "Cus_Id");
        JsonArray out = new JsonArray();
        for (JsonElement a : list("addresses")) {
            JsonObject x = a.getAsJsonObject();
            if (i(x, "Add_OwnerId") == cus && (i(x, "Adt_Id") == 1 || i(x, "Adt_Id") == 2)) out.add(x);
        }
        return out;
    }

    private JsonObject advertising(String host) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("advertising")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("Ads_urlImage", "http://" + host + "/img/" + s(o, "Ads_Image"));
            o.remove("Ads_Image");
            out.add(o);
        }
        return arr("GetCustomerAdvertising", out);
    }

    private JsonObject updateContacts(String body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject c = find("contacts", "Cct_Id", i(in, "Cct_Id"));
            if (c == null) return error("UpdateClientContacts", false, "Contacto no encontrado " + i(in, "Cct_Id"));
            for (String k : new String[]{"Cct_Name", "Cct_Phone", "Cct_Email", "Cct_Status"}) if (in.has(k)) c.add(k, in.get(k));
            out.add(c.deepCopy());
        }
        return arr("UpdateClientContacts", out);
    }

    private static final String[] ADDRESS_FIELDS = {"Add_Name", "Add_Address", "Add_Neighborhood", "Add_Locality", "Add_Town", "Add_ZIP",
            "Add_GPSLat", "Add_GPSLong", "Add_Observations", "Add_Telephone", "Add_Fax", "Add_RFC", "Add_Int", "Add_Ext",
            "Add_StateId", "Add_CountryId", "Add_Status", "Add_OwnerId", "Adt_Id"};

    /** Edits (or, with Add_Status 2, deletes) addresses by Add_Id and returns them as stored. */
    private JsonObject updateAddresses(String body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject a = find("addresses", "Add_Id", i(in, "Add_Id"));
            if (a == null) {
                return envelope("UpdateClientAddress", false, 100, "Direccion no encontrada " + i(in, "Add_Id"));
            }
            for (String k : ADDRESS_FIELDS) if (in.has(k) && !in.get(k).isJsonNull()) a.add(k, in.get(k));
            out.add(a.deepCopy());
        }
        return arr("UpdateClientAddress", out);
    }

    private JsonObject insertAddress(String body) {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        if (find("clients", "Cli_Id", i(in, "Add_OwnerId")) == null) {
            return envelope("InsertClientAddress", false, 100, "Cliente no encontrado");
        }
        JsonObject a = new JsonObject();
        a.addProperty("Add_Id", ++nextId);
        a.addProperty("Add_IdAux", "0");
        for (String k : ADDRESS_FIELDS) a.add(k, in.has(k) ? in.get(k) : JsonNull.INSTANCE);
        a.addProperty("Add_Reference", "");
        a.addProperty("Add_Updated", 0);
        list("addresses").add(a);
        return obj("InsertClientAddress", a.deepCopy());
    }

    /**
     * The customer warehouse nearest to the delivery address: Item1 the warehouse, Item2 its dock.
     * A delivery address without coordinates cannot be placed.
     */
    private JsonObject assignWarehouse(int user, Map<String, String> q) {
        JsonObject to = find("addresses", "Add_Id", param(q, "addressId"));
        double lat, lng;
        try {
            lat = Double.parseDouble(s(to, "Add_GPSLat"));
            lng = Double.parseDouble(s(to, "Add_GPSLong"));
        } catch (RuntimeException e) {
            return error("AsignarBodega", false, "La direccion de entrega no tiene coordenadas");
        }
        if (lat == 0 && lng == 0) return error("AsignarBodega", false, "La direccion de entrega no tiene coordenadas");
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : customerAddresses(user)) {
            JsonObject w = e.getAsJsonObject();
            if (i(w, "Adt_Id") != 2 || w.getAsJsonArray("Childs").size() == 0) continue;
            double dLat = Double.parseDouble(s(w, "Add_GPSLat")) - lat, dLng = Double.parseDouble(s(w, "Add_GPSLong")) - lng;
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = w;
            }
        }
        if (best == null) return error("AsignarBodega", false, "Sin bodegas");
        JsonObject result = new JsonObject();
        JsonObject warehouse = best.deepCopy();
        warehouse.remove("Childs");
        result.add("Item1", warehouse);
        result.add("Item2", best.getAsJsonArray("Childs").get(0));
        return obj("AsignarBodega", result);
    }

    // ------------------------------------------------------------------ unlock codes

    /** Hands the given codes to the agent: they become active for the agent and leave the supervisor's pool. */
    private JsonObject sendAuthCodes(int user, Map<String, String> q) {
        int to = param(q, "userIdTo");
        JsonObject agent = user(to);
        if (agent == null || i(agent, "Usr_ParentId") != user) return error("SendAuthCode", false, "El agente no pertenece al supervisor");
        List<JsonObject> picked = new ArrayList<>();
        for (String id : q.getOrDefault("strAuthCodes", "").split(",")) {
            JsonObject c = find("authCodes", "Aut_Id", param(Collections.singletonMap("x", id), "x"));
            if (c == null || i(c, "Usr_Id") != to || i(c, "Aut_Activated") != 0 || c.get("Aut_Used").getAsBoolean()) {
                return error("SendAuthCode", false, "Codigo no disponible: " + id);
            }
            picked.add(c);
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : picked) {
            c.addProperty("Aut_Activated", 1);
            c.addProperty("Aut_DateUsed", now());
            out.add(codeJson(c));
        }
        return arr("SendAuthCode", out);
    }

    // ------------------------------------------------------------------ invoicing and credit

    private JsonObject relations(Map<String, String> q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("relations")) {
            if (!q.containsKey("claveCliente") || s(e.getAsJsonObject(), "Cliente").equalsIgnoreCase(q.get("claveCliente"))) out.add(e);
        }
        return arr("ClientesRelacionados", out);
    }

    /** What the client owes: the balance of its debts, advances left out. */
    private double balance(JsonObject client) {
        double balance = 0;
        for (JsonElement e : list("debts")) {
            JsonObject debt = e.getAsJsonObject();
            if (i(debt, "Cli_Id") == i(client, "Cli_Id") && !s(debt, "Mov").startsWith("Anticipo")) balance += d(debt, "Saldo");
        }
        return balance;
    }

    private double availableCredit(JsonObject client) {
        return round(Math.max(0, d(client, "CreditoLimite") - balance(client)));
    }

    /** Credit of a client: its limit, the balance of its debts, and what is left. */
    private JsonObject clientCredit(Map<String, String> q) {
        JsonObject client = null;
        for (JsonElement e : list("clients")) {
            if (s(e.getAsJsonObject(), "Cli_ShortName").equalsIgnoreCase(q.getOrDefault("claveCliente", ""))) client = e.getAsJsonObject();
        }
        if (client == null) return error("GetClientCredit", false, "Cliente no encontrado");
        JsonObject o = new JsonObject();
        o.addProperty("Empresa", "MDC");
        o.addProperty("Cliente", s(client, "Cli_ShortName"));
        o.addProperty("Moneda", "Pesos");
        o.addProperty("CreditoConLimite", client.get("CreditoConLimite").getAsBoolean());
        o.addProperty("CreditoLimite", d(client, "CreditoLimite"));
        o.addProperty("Saldo", round(balance(client)));
        o.addProperty("CreditoDisponible", availableCredit(client));
        return obj("GetClientCredit", o);
    }

    // ------------------------------------------------------------------ sales

    static String statusLabel(int status) {
        switch (status) {
            case 0: return "Pendiente validaciones";
            case 2: case 8: return "Validado";
            case 3: case 9: return "Cancelado";
            case 5: return "Pendiente asignacion bodega";
            case 6: return "Cancelado por inventario";
            case 7: return "Cancelado por bodega";
            case 10: case 11: return "Pendiente Liberar CxC";
            case 12: return "Cancelado CxC";
            default: return "Estatus " + status;
        }
    }

    private boolean canSee(int user, int owner) {
        return user == owner || i(user(owner), "Usr_ParentId") == user;
    }

    private JsonObject salesMonth(int user, Map<String, String> q) {
        int of = param(q, "userIdToGetData");
        if (!canSee(user, of)) return error("GetUserSalesMonth", false, "Sin permiso");
        Calendar today = Calendar.getInstance();
        JsonArray out = new JsonArray();
        for (JsonElement e : list("sales")) {
            JsonObject sale = e.getAsJsonObject();
            if (i(sale, "Usr_Id") != of || !sameMonth(date(s(sale, "Sal_Date"), DATE), today)) continue;
            out.add(saleJson(sale));
        }
        return arr("GetUserSalesMonth", out);
    }

    private JsonObject saleJson(JsonObject sale) {
        JsonObject o = sale.deepCopy();
        JsonObject client = find("clients", "Cli_Id", i(sale, "Cli_Id"));
        JsonObject condition = find("saleConditions", "Sco_Id", i(sale, "Sco_Id"));
        String delivery = "Entrega PRALTEC";
        for (JsonElement e : customer(i(sale, "Usr_Id")).getAsJsonArray("DeliveryTypes")) {
            if (i(e.getAsJsonObject(), "Dty_Id") == i(sale, "Dty_Id")) delivery = s(e.getAsJsonObject(), "Dty_Name");
        }
        o.addProperty("Sal_Client", s(client, "Cli_Name"));
        o.addProperty("Sco_Name", s(condition, "Sco_Name"));
        o.addProperty("Dty_Name", delivery);
        o.addProperty("Ord_Cliente", s(client, "Cli_ShortName"));
        o.addProperty("Ord_ClienteNombre", s(client, "Cli_Name"));
        o.remove("Sst_Camion");
        o.remove("Sst_NoViaje");
        o.remove("Cancelations");
        return o;
    }

    private JsonObject salesStatus(int user, Map<String, String> q) {
        int of = param(q, "userIdToGetData");
        if (!canSee(user, of)) return error("GetUserSales", false, "Sin permiso");
        JsonArray out = new JsonArray();
        for (JsonElement e : list("sales")) {
            JsonObject sale = e.getAsJsonObject();
            if (i(sale, "Usr_Id") != of) continue;
            JsonObject client = find("clients", "Cli_Id", i(sale, "Cli_Id"));
            JsonObject st = new JsonObject();
            st.addProperty("Sst_Id", i(sale, "Sal_Id"));
            st.addProperty("Sst_Movimiento", "Pedido " + s(sale, "Sal_Folio"));
            st.addProperty("Sst_Nombre", s(client, "Cli_Name"));
            st.addProperty("Sst_Cliente", s(client, "Cli_ShortName"));
            st.addProperty("Sst_Agente", s(user(of), "Usr_Key"));
            st.addProperty("Sst_Status", statusLabel(i(sale, "Sal_Status")));
            st.addProperty("Sst_FechaEmision", s(sale, "Sal_Date"));
            st.addProperty("Sst_FechaPromesa", s(sale, "Sal_RequiredDate"));
            st.addProperty("Sst_FechaRequerida", s(sale, "Sal_RequiredDate"));
            st.addProperty("Sst_FechaCaptura", s(sale, "Sal_Date"));
            st.addProperty("Sst_ImporteTotal", String.format(Locale.US, "%.2f", d(sale, "Sal_Amount")));
            st.addProperty("Sst_Camion", s(sale, "Sst_Camion"));
            st.addProperty("Sst_NoViaje", s(sale, "Sst_NoViaje"));
            st.addProperty("Sst_Sucursal", s(sale, "Ord_Sucursal"));
            st.addProperty("Sst_Comentarios", s(sale, "Sal_Obs"));
            st.addProperty("Sst_Condicion", s(find("saleConditions", "Sco_Id", i(sale, "Sco_Id")), "Sco_Name"));
            out.add(st);
        }
        return arr("GetUserSales", out);
    }

    /**
     * Cancels lines of a sale (Sdc_Consec is the 1-based line number): their quantity and amount
     * go down by what is cancelled. Sal_Status 4 cancels the whole sale.
     */
    private JsonObject cancelSale(int user, String body) {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        JsonObject sale = find("sales", "Sal_Id", i(in, "Sal_Id"));
        if (sale == null || !canSee(user, i(sale, "Usr_Id"))) return envelope("InsertSaleCanceled", false, 100, "Pedido no encontrado");
        int status = i(sale, "Sal_Status");
        if (status == 3 || status == 6 || status == 7 || status == 9 || status == 12) {
            return error("InsertSaleCanceled", false, "El pedido ya esta cancelado");
        }
        JsonArray lines = sale.getAsJsonArray("SaleDetail");
        double cancelled = 0;
        for (JsonElement e : in.getAsJsonArray("lstSaleDetailCanceled")) {
            JsonObject c = e.getAsJsonObject();
            int n = i(c, "Sdc_Consec") - 1;
            if (n < 0 || n >= lines.size()) return error("InsertSaleCanceled", false, "Partida inexistente");
            JsonObject line = lines.get(n).getAsJsonObject();
            if (d(c, "Sdc_Amount") > d(line, "Sdt_Amount") + 0.005) return error("InsertSaleCanceled", false, "Cantidad mayor a la vendida");
            double units = d(c, "Sdc_Quatity") * d(c, "Sdc_Factor") / Math.max(1e-9, d(line, "Sdt_Factor"));
            line.addProperty("Sdt_Quatity", round(Math.max(0, d(line, "Sdt_Quatity") - units)));
            line.addProperty("Sdt_Amount", round(Math.max(0, d(line, "Sdt_Amount") - d(c, "Sdc_Amount"))));
            cancelled += d(c, "Sdc_Amount");
        }
        sale.addProperty("Sal_Amount", round(Math.max(0, d(sale, "Sal_Amount") - cancelled)));
        if (i(in, "Sal_Status") == 4) sale.addProperty("Sal_Status", 3);
        sale.addProperty("Sal_Obs", s(in, "Sal_StatusDesc"));
        if (!sale.has("Cancelations")) sale.add("Cancelations", new JsonArray());
        sale.getAsJsonArray("Cancelations").add(in);
        return envelope("InsertSaleCanceled", false, 0, "Cancelacion registrada");
    }

    /**
     * Takes an order: it gets an id and folio, a new contact is created when the order names one
     * that only the device knows (Cct_Id 0), the unlock codes used on its lines (the agent's, not
     * used before) become used, and
     * an order over the client's available credit (after the advances applied) waits for credit
     * release (status 10).
     */
    private JsonObject postSale(int user, Map<String, String> q, String body) {
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        JsonObject client = find("clients", "Cli_Id", i(in, "Cli_Id"));
        if (client == null || i(client, "Usr_Id") != user) return error("PostSale", false, "Cliente no encontrado");
        JsonArray lines = in.getAsJsonArray("SaleDetail");
        if (lines == null || lines.size() == 0) return error("PostSale", false, "El pedido no tiene partidas");
        int id = ++nextId;
        double amount = 0;
        JsonArray stored = new JsonArray();
        int consec = 0;
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.addProperty("Sdt_Consec", ++consec);
            l.addProperty("Sdt_Id", consec);
            l.addProperty("Sal_Id", id);
            amount += d(l, "Sdt_Amount");
            if (i(l, "Aut_Id") != 0) {
                JsonObject code = find("authCodes", "Aut_Id", i(l, "Aut_Id"));
                if (code == null || i(code, "Usr_Id") != user || code.get("Aut_Used").getAsBoolean()) {
                    return error("PostSale", false, "Codigo de desbloqueo no valido: " + s(l, "Aut_Code"));
                }
                code.addProperty("Aut_Used", true);
                code.addProperty("Aut_DateUsed", now());
            }
            stored.add(l);
        }
        int contact = i(in, "Cct_Id");
        if (contact == 0) {
            JsonObject c = new JsonObject();
            contact = ++nextId;
            c.addProperty("Cct_Id", contact);
            c.addProperty("Cct_Name", s(in, "Sal_Contact"));
            c.addProperty("Cct_Phone", s(in, "Sal_Phone"));
            c.addProperty("Cct_Email", "-");
            c.addProperty("Cct_Status", 1);
            c.addProperty("Cli_Id", i(client, "Cli_Id"));
            list("contacts").add(c);
        }
        JsonObject sale = new JsonObject();
        for (String k : new String[]{"Dty_Id", "Cli_Id", "Cct_Aux", "Sal_Contact", "Sal_Phone", "Sal_RequiredDate", "Sal_ExpiredDate",
                "Sal_Priority", "Sal_Taxes", "Sal_Invoice", "Sal_Obs", "Add_From", "Add_To", "Add_ToAuxId", "Sco_Id"}) {
            sale.add(k, in.has(k) ? in.get(k) : JsonNull.INSTANCE);
        }
        double credit = availableCredit(client);
        double advances = q.containsKey("anticiposTotal") ? Double.parseDouble(q.get("anticiposTotal")) : 0;
        boolean limited = client.get("CreditoConLimite").getAsBoolean();
        JsonObject condition = find("saleConditions", "Sco_Id", i(in, "Sco_Id"));
        boolean onCredit = condition != null && i(condition, "Sco_Days") > 0;
        sale.addProperty("Sal_Id", id);
        sale.addProperty("Usr_Id", user);
        sale.addProperty("Cus_Id", i(client, "Cus_Id"));
        sale.addProperty("Cct_Id", contact);
        sale.addProperty("Sal_Date", now());
        sale.addProperty("Sal_Folio", "P-" + id);
        sale.addProperty("Sal_Amount", round(amount));
        sale.addProperty("Sal_Status", limited && onCredit && amount > credit + advances ? 10 : 0);
        sale.addProperty("Ord_Folio", "");
        sale.addProperty("Ord_Sucursal", "");
        sale.addProperty("Ord_Estatus", 0);
        sale.addProperty("Ord_EstatusEmbarque", 0);
        sale.addProperty("Ord_EstatusEmbarqueDesc", "");
        sale.addProperty("Anticipos", q.getOrDefault("anticipos", ""));
        sale.addProperty("InvoiceUse", q.getOrDefault("invoiceUse", ""));
        sale.addProperty("InvoiceRelation", q.getOrDefault("invoiceRelation", ""));
        sale.add("SaleDetail", stored);
        list("sales").add(sale);

        JsonObject result = new JsonObject();
        result.addProperty("Cct_Id", contact);
        result.addProperty("Add_Id", i(in, "Add_To"));
        JsonObject reply = obj("PostSale", result);
        reply.addProperty("Message", "Pedido " + s(sale, "Sal_Folio") + " recibido");
        return reply;
    }

    private JsonObject request(String method, int user, String body) {
        JsonObject r = JsonParser.parseString(body).getAsJsonObject();
        r.addProperty("Tipo", method);
        r.addProperty("Usr_Id", user);
        r.addProperty("Fecha", now());
        list("requests").add(r);
        return envelope(method, false, 0, "Solicitud enviada");
    }

    // ------------------------------------------------------------------ reports

    /** Sales of the month asked for (0 this month, -1 last month) that are not cancelled. */
    private List<JsonObject> monthSales(int agent, int monthOffset) {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, monthOffset);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list("sales")) {
            JsonObject sale = e.getAsJsonObject();
            int status = i(sale, "Sal_Status");
            if (i(sale, "Usr_Id") != agent || status == 3 || status == 6 || status == 7 || status == 9 || status == 12) continue;
            if (sameMonth(date(s(sale, "Sal_Date"), DATE), month)) out.add(sale);
        }
        return out;
    }

    /** The sales people of the user's customer: agents (profile 2) and supervisors (profile 5). */
    private List<JsonObject> agents(int user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if ((i(u, "Prf_Id") == 2 || i(u, "Prf_Id") == 5) && i(u, "Cus_Id") == i(user(user), "Cus_Id")) out.add(u);
        }
        return out;
    }

    private static String name(JsonObject u) {
        return s(u, "Usr_FirstName") + " " + s(u, "Usr_LastName");
    }

    private static double amount(List<JsonObject> sales) {
        double total = 0;
        for (JsonObject s : sales) total += d(s, "Sal_Amount");
        return round(total);
    }

    private static double volume(List<JsonObject> sales, Set<Integer> families, JsonArray products) {
        double total = 0;
        for (JsonObject s : sales) {
            for (JsonElement e : s.getAsJsonArray("SaleDetail")) {
                JsonObject l = e.getAsJsonObject();
                total += d(l, "Sdt_Quatity") * d(l, "Sdt_Factor");
                for (JsonElement p : products) {
                    if (i(p.getAsJsonObject(), "Pro_Id") == i(l, "Pro_Id")) families.add(i(p.getAsJsonObject(), "Pcd_Id"));
                }
            }
        }
        return total;
    }

    /** Agents ranked by this month's sales, highest first. */
    private JsonArray rankingUser(int user) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : agents(user)) {
            JsonObject r = new JsonObject();
            r.addProperty("Usr_Id", i(a, "Usr_Id"));
            r.addProperty("Usr_Name", name(a));
            r.addProperty("RnU_Sales", amount(monthSales(i(a, "Usr_Id"), 0)));
            rows.add(r);
        }
        rows.sort((x, y) -> Double.compare(d(y, "RnU_Sales"), d(x, "RnU_Sales")));
        JsonArray out = new JsonArray();
        for (int k = 0; k < rows.size(); k++) {
            rows.get(k).addProperty("RnU_Id", k + 1);
            rows.get(k).addProperty("RnU_Ranking", k + 1);
            out.add(rows.get(k));
        }
        return out;
    }

    /** Agents ranked by this month's volume, with last month's place and the product families they sold. */
    private JsonArray rankingVolume(int user) {
        Map<Integer, Integer> oldRank = new HashMap<>();
        List<JsonObject> agents = agents(user);
        List<double[]> last = new ArrayList<>();
        for (JsonObject a : agents) last.add(new double[]{i(a, "Usr_Id"), volume(monthSales(i(a, "Usr_Id"), -1), new HashSet<Integer>(), list("products"))});
        last.sort((x, y) -> Double.compare(y[1], x[1]));
        for (int k = 0; k < last.size(); k++) oldRank.put((int) last.get(k)[0], k + 1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : agents) {
            Set<Integer> families = new HashSet<>();
            JsonObject r = new JsonObject();
            r.addProperty("Usr_Id", i(a, "Usr_Id"));
            r.addProperty("Usr_Name", name(a));
            r.addProperty("RnV_Sales", volume(monthSales(i(a, "Usr_Id"), 0), families, list("products")));
            r.addProperty("RnV_Families", families.size() + (families.size() == 1 ? " familia" : " familias"));
            rows.add(r);
        }
        rows.sort((x, y) -> Double.compare(d(y, "RnV_Sales"), d(x, "RnV_Sales")));
        JsonArray out = new JsonArray();
        for (int k = 0; k < rows.size(); k++) {
            JsonObject r = rows.get(k);
            int before = oldRank.get(i(r, "Usr_Id"));
            r.addProperty("RnV_Id", k + 1);
            r.addProperty("RnV_RankingNew", k + 1);
            r.addProperty("RnV_RankingOld", before);
            r.addProperty("RnV_Change", before == k + 1 ? "=" : before > k + 1 ? "+" + (before - k - 1) : "-" + (k + 1 - before));
            out.add(r);
        }
        return out;
    }

    /** Yesterday's sales, this month's sales projected to the whole month, and the goal, per agent. */
    private JsonArray projected(int user) {
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        JsonArray out = new JsonArray();
        int n = 0;
        for (JsonObject a : agents(user)) {
            double ayer = 0;
            for (JsonElement e : list("sales")) {
                JsonObject sale = e.getAsJsonObject();
                Date when = date(s(sale, "Sal_Date"), DATE);
                if (i(sale, "Usr_Id") == i(a, "Usr_Id") && when != null && day.format(when).equals(day.format(yesterday.getTime()))) {
                    ayer += d(sale, "Sal_Amount");
                }
            }
            double month = amount(monthSales(i(a, "Usr_Id"), 0));
            JsonObject r = new JsonObject();
            r.addProperty("Prj_Id", ++n);
            r.addProperty("Usr_Id", i(a, "Usr_Id"));
            r.addProperty("Usr_Name", name(a));
            r.addProperty("Prj_VentaAyer", round(ayer));
            r.addProperty("Prj_Proyectado", round(month / today.get(Calendar.DAY_OF_MONTH) * today.getActualMaximum(Calendar.DAY_OF_MONTH)));
            r.addProperty("Prj_Objetivo", d(a, "Usr_Goal"));
            out.add(r);
        }
        return out;
    }

    private static JsonObject byUser(JsonArray rows, Map<String, String> q) {
        for (JsonElement e : rows) {
            if (i(e.getAsJsonObject(), "Usr_Id") == param(q, "userIdToGetData")) return e.getAsJsonObject();
        }
        return null;
    }

    /** Lost sales of an agent between two dates (MM-dd-yyyy), one entry per client. */
    private JsonObject lostSales(Map<String, String> q) {
        Date from = date(q.getOrDefault("DateI", "") + " 00:00:00", "MM-dd-yyyy HH:mm:ss");
        Date to = date(q.getOrDefault("DateF", "") + " 23:59:59", "MM-dd-yyyy HH:mm:ss");
        if (from == null || to == null) return error("ReporteInventario", false, "Fechas invalidas");
        Map<String, JsonArray> byClient = new LinkedHashMap<>();
        for (JsonElement e : list("lostSales")) {
            JsonObject r = e.getAsJsonObject();
            Date when = date(s(r, "Fecha"), "yyyy-MM-dd HH:mm:ss");
            if (!s(r, "Agente").equals(q.get("agente")) || when.before(from) || when.after(to)) continue;
            byClient.computeIfAbsent(s(r, "Cliente"), k -> new JsonArray()).add(r);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> m : byClient.entrySet()) {
            JsonObject v = new JsonObject();
            v.addProperty("Cliente", m.getKey());
            v.add("Datos", m.getValue());
            out.add(v);
        }
        return arr("ReporteInventario", out);
    }

    // ------------------------------------------------------------------ SIGO: inventory

    /** Stock of one product in one warehouse, against the quantity asked for. */
    private JsonObject inventory(Map<String, String> q) {
        JsonObject product = null;
        for (JsonElement e : list("products")) {
            if (s(e.getAsJsonObject(), "Pro_Key").equals(q.get("articulo"))) product = e.getAsJsonObject();
        }
        JsonObject warehouse = find("addresses", "Add_Id", param(q, "sucursal"));
        if (product == null || warehouse == null) return error("ConsultaInventario", true, "Articulo o sucursal inexistente");
        JsonObject stock = null;
        for (JsonElement e : list("inventory")) {
            JsonObject x = e.getAsJsonObject();
            if (s(x, "Articulo").equals(q.get("articulo")) && s(x, "Sucursal").equals(q.get("sucursal"))) stock = x;
        }
        JsonObject o = new JsonObject();
        o.addProperty("Sucursal", q.get("sucursal"));
        o.addProperty("SucursalNombre", s(warehouse, "Add_Name"));
        o.addProperty("Articulo", s(product, "Pro_Key"));
        o.addProperty("Descripcion", s(product, "Pro_Name"));
        o.addProperty("UnidadTraspaso", s(product.getAsJsonArray("ProductUnits").get(0).getAsJsonObject(), "Pun_Name"));
        o.addProperty("Cantidad", Double.parseDouble(q.getOrDefault("cantidad", "0")));
        o.addProperty("Existencias", stock == null ? 0 : d(stock, "Existencias"));
        o.addProperty("Reservado", stock == null ? 0 : d(stock, "Reservado"));
        o.addProperty("Disponible", stock == null ? 0 : d(stock, "Existencias") - d(stock, "Reservado"));
        o.addProperty("Optimo", stock == null ? 0 : d(stock, "Optimo"));
        o.addProperty("Min", stock == null ? 0 : d(stock, "Min"));
        o.addProperty("Max", stock == null ? 0 : d(stock, "Max"));
        o.addProperty("Monto", Double.parseDouble(q.getOrDefault("monto", "0")));
        o.addProperty("Prioritario", stock != null && stock.get("Prioritario").getAsBoolean());
        JsonObject reply = envelope("ConsultaInventario", true, 0, "OK");
        reply.add("DataObj", o);
        return reply;
    }

    /** A no-inventory report: one lost-sale row per product, naming the warehouses that lacked it. */
    private JsonObject reportNoInventory(int user, String body) {
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Map<String, JsonObject> byProduct = new LinkedHashMap<>();
        for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            JsonObject row = byProduct.get(s(r, "ClaveProducto"));
            if (row == null) {
                row = new JsonObject();
                row.addProperty("Fecha", when);
                row.addProperty("Agente", s(r, "Agente"));
                row.addProperty("Cliente", s(r, "Cliente"));
                row.addProperty("ClaveProducto", s(r, "ClaveProducto"));
                row.addProperty("DescProducto", s(r, "DescripcionProducto"));
                row.addProperty("CantidadSolicitada", d(r, "CantidadSolicitada"));
                row.addProperty("Monto", d(r, "Venta"));
                row.add("Bodegas", new JsonArray());
                byProduct.put(s(r, "ClaveProducto"), row);
            }
            JsonObject warehouse = find("addresses", "Add_Id", param(Collections.singletonMap("x", s(r, "Bodega")), "x"));
            row.getAsJsonArray("Bodegas").add(warehouse == null ? s(r, "Bodega") : s(warehouse, "Add_Name"));
        }
        for (JsonObject row : byProduct.values()) list("lostSales").add(row);
        return envelope("InsertRepNoInventario", true, 0, "Reporte registrado");
    }

    // ------------------------------------------------------------------ SIGO: shipments

    /** Shipments of a driver (asesor = user key) leaving between fInicial and fFinal (yyyy-MM-dd). */
    private JsonObject shipments(Map<String, String> q) {
        Date from = date(q.getOrDefault("fInicial", "") + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
        Date to = date(q.getOrDefault("fFinal", "") + " 23:59:59", "yyyy-MM-dd HH:mm:ss");
        if (from == null || to == null) return error("GetEmbarquesAgente", true, "Fechas invalidas");
        JsonArray out = new JsonArray();
        for (JsonElement e : list("shipments")) {
            JsonObject sh = e.getAsJsonObject();
            JsonObject emb = sh.getAsJsonObject("Embarque");
            Date leaves = date(s(emb, "FechaSalida"), "dd/MM/yyyy HH:mm:ss");
            if (!s(emb, "Agente").equalsIgnoreCase(q.getOrDefault("asesor", "")) || leaves.before(from) || leaves.after(to)) continue;
            JsonObject c = new JsonObject();
            JsonObject embarque = emb.deepCopy();
            JsonObject shiping = sh.getAsJsonObject("Shiping");
            embarque.addProperty("Estatus", s(shiping, "Shp_EstatusDesc"));
            c.add("Embarque", embarque);
            JsonArray status = new JsonArray();
            JsonObject st = new JsonObject();
            st.addProperty("Estatus", i(shiping, "Shp_Estatus"));
            st.addProperty("EstatusDesc", s(shiping, "Shp_EstatusDesc"));
            status.add(st);
            c.add("Estatus", status);
            out.add(c);
        }
        return sigoArr("GetEmbarquesAgente", out);
    }

    private JsonObject shipment(String field, String value) {
        for (JsonElement e : list("shipments")) {
            JsonObject sh = e.getAsJsonObject();
            if (field.equals("MovID") ? s(sh.getAsJsonObject("Embarque"), "MovID").equals(value)
                    : Integer.toString(i(sh.getAsJsonObject("Shiping"), "Shp_Id")).equals(value)) return sh;
        }
        return null;
    }

    /** One element per order of the shipment: the shipment and the order's lines, each carrying the order. */
    private JsonObject shipmentDetail(Map<String, String> q) {
        JsonObject sh = shipment("MovID", q.getOrDefault("movId", ""));
        if (sh == null) return error("GetEmbarqueDetalle", true, "Embarque no encontrado");
        JsonArray out = new JsonArray();
        for (JsonElement e : sh.getAsJsonArray("Orders")) {
            JsonObject order = e.getAsJsonObject();
            JsonObject element = new JsonObject();
            JsonObject embarque = new JsonObject();
            embarque.add("Shiping", sh.getAsJsonObject("Shiping"));
            element.add("Embarque", embarque);
            JsonArray lines = new JsonArray();
            for (JsonElement l : order.getAsJsonArray("Detalle")) {
                JsonObject line = l.getAsJsonObject().deepCopy();
                line.add("Order", order.getAsJsonObject("Order"));
                lines.add(line);
            }
            element.add("Detalle", lines);
            out.add(element);
        }
        JsonObject reply = envelope("GetEmbarqueDetalle", true, 0, "OK");
        reply.add("DataObj", out);
        return reply;
    }

    private static JsonObject parameter(JsonArray list, String name) {
        for (JsonElement e : list) if (s(e.getAsJsonObject(), "Nombre").equals(name)) return e.getAsJsonObject();
        return null;
    }

    /**
     * estatus 2 starts a pending shipment, 3 ends one whose orders are all closed; any other value
     * names an incident (GetEstatusEmbarque), which closes the shipment and, with condOrdenes 1,
     * the orders still pending.
     */
    private JsonObject updateShipment(Map<String, String> q) {
        String m = "UpdateEstatusEmbarque";
        JsonObject sh = shipment("Shp_Id", q.getOrDefault("shipingId", ""));
        if (sh == null) return error(m, true, "Embarque no encontrado");
        JsonObject shiping = sh.getAsJsonObject("Shiping");
        String estatus = q.getOrDefault("estatus", "");
        if (estatus.equals("2")) {
            if (i(shiping, "Shp_Estatus") != 1) return error(m, true, "El embarque ya salio de bodega");
            shiping.addProperty("Shp_Estatus", 2);
            shiping.addProperty("Shp_EstatusDesc", "EN RUTA");
            return envelope(m, true, 0, "Salida de bodega registrada");
        }
        if (estatus.equals("3")) {
            for (JsonElement e : sh.getAsJsonArray("Orders")) {
                JsonObject o = e.getAsJsonObject().getAsJsonObject("Order");
                if (i(o, "Ord_EstatusEmbarque") < 3 || i(o, "Ord_EstatusEmbarqueFin") == 0) return error(m, true, "Hay ordenes sin concluir");
            }
            shiping.addProperty("Shp_Estatus", 3);
            shiping.addProperty("Shp_EstatusFin", 1);
            shiping.addProperty("Shp_EstatusDesc", "FINALIZADO");
            return envelope(m, true, 0, "Embarque finalizado");
        }
        JsonObject incident = parameter(list("shipmentStatus"), estatus);
        if (incident == null) return error(m, true, "Estatus invalido");
        if (i(shiping, "Shp_Estatus") != 2 || i(shiping, "Shp_EstatusFin") != 0) return error(m, true, "El embarque no esta en ruta");
        shiping.addProperty("Shp_EstatusFin", 1);
        shiping.addProperty("Shp_EstatusDesc", s(incident, "Valor").toUpperCase(Locale.ROOT));
        if ("1".equals(q.get("condOrdenes"))) {
            for (JsonElement e : sh.getAsJsonArray("Orders")) {
                JsonObject o = e.getAsJsonObject().getAsJsonObject("Order");
                if (i(o, "Ord_EstatusEmbarque") < 3) {
                    o.addProperty("Ord_EstatusEmbarque", 9);
                    o.addProperty("Ord_EstatusEmbarqueFin", 1);
                    o.addProperty("Ord_EstatusEmbarqueDesc", "REPROGRAMADA");
                }
            }
        }
        return envelope(m, true, 0, "Incidencia registrada: " + s(incident, "Valor"));
    }

    /** estatus 2 arrives at an order, 3 leaves it delivered; any other value names an order incident. */
    private JsonObject updateOrder(Map<String, String> q) {
        String m = "UpdateEstatusOrden";
        JsonObject sh = shipment("Shp_Id", q.getOrDefault("shipingId", ""));
        JsonObject order = null;
        if (sh != null) {
            for (JsonElement e : sh.getAsJsonArray("Orders")) {
                JsonObject o = e.getAsJsonObject().getAsJsonObject("Order");
                if (Integer.toString(i(o, "Ord_Id")).equals(q.get("orderId"))) order = o;
            }
        }
        if (order == null) return error(m, true, "Orden no encontrada");
        if (i(sh.getAsJsonObject("Shiping"), "Shp_Estatus") != 2) return error(m, true, "El embarque no esta en ruta");
        String estatus = q.getOrDefault("estatus", "");
        int now = i(order, "Ord_EstatusEmbarque");
        if (estatus.equals("2")) {
            if (now != 1) return error(m, true, "La orden ya fue atendida");
            order.addProperty("Ord_EstatusEmbarque", 2);
            order.addProperty("Ord_EstatusEmbarqueDesc", "EN SITIO");
            return envelope(m, true, 0, "Llegada registrada");
        }
        if (estatus.equals("3")) {
            if (now != 2) return error(m, true, "Primero registra la llegada");
            order.addProperty("Ord_EstatusEmbarque", 3);
            order.addProperty("Ord_EstatusEmbarqueFin", 1);
            order.addProperty("Ord_EstatusEmbarqueDesc", "ENTREGADO");
            return envelope(m, true, 0, "Entrega registrada");
        }
        JsonObject incident = parameter(list("orderStatus"), estatus);
        if (incident == null) return error(m, true, "Estatus invalido");
        if (now > 2) return error(m, true, "La orden ya fue concluida");
        order.addProperty("Ord_EstatusEmbarque", i(incident, "IdParametro"));
        order.addProperty("Ord_EstatusEmbarqueFin", 1);
        order.addProperty("Ord_EstatusEmbarqueDesc", s(incident, "Valor").toUpperCase(Locale.ROOT));
        return envelope(m, true, 0, "Incidencia registrada: " + s(incident, "Valor"));
    }
}
