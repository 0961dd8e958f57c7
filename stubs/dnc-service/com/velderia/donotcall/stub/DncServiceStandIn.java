// Stand-in for the state's Do Not Call web service, written for this project.
// In-memory only; used by the tests and by the start command.
package com.velderia.donotcall.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DncServiceStandIn {

    private final HttpServer server;
    private final Map<Long, JsonObject> registrations = new LinkedHashMap<Long, JsonObject>();
    private final List<JsonObject> complaints = new ArrayList<JsonObject>();
    private final Map<Long, JsonObject> devices = new LinkedHashMap<Long, JsonObject>();
    private long nextId = 1;

    private DncServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static DncServiceStandIn start() {
        try {
            return new DncServiceStandIn();
        } catch (IOException e) {
            throw new IllegalStateException("Could not start the Do Not Call stand-in", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JsonObject registration(long id) {
        JsonObject stored = registrations.get(id);
        return stored == null ? null : stored.deepCopy();
    }

    public synchronized List<JsonObject> complaints() {
        List<JsonObject> copies = new ArrayList<JsonObject>();
        for (JsonObject complaint : complaints) {
            copies.add(complaint.deepCopy());
        }
        return copies;
    }

    public synchronized JsonObject device(long id) {
        JsonObject stored = devices.get(id);
        return stored == null ? null : stored.deepCopy();
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 404;
        String answer = "{\"Message\":\"Not found\"}";
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                JsonObject result = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
                if (result != null) {
                    status = 200;
                    answer = result.toString();
                }
            }
        } catch (JsonParseException e) {
            status = 400;
            answer = "{\"Message\":\"The body must be a JSON object\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Returns the answer for a 200 or null for a 404; a body that is not an object throws (400). */
    private JsonObject route(String method, String path, String body) {
        String lowerPath = path.toLowerCase(Locale.US);
        if ("POST".equals(method)) {
            switch (lowerPath) {
                case "/registration": return createRegistration(object(body));
                case "/phonenumber": return addPhoneNumber(object(body));
                case "/complaint": return addComplaint(object(body));
                case "/device": return addDevice(object(body));
                case "/devicesubscription": return subscribe(object(body));
                default: return null;
            }
        }
        Long id = lowerPath.startsWith("/registration/") ? parseId(path.substring(14)) : null;
        JsonObject stored = id == null ? null : registrations.get(id);
        if (stored == null || "GET".equals(method)) {
            return stored;
        } else if (!"PUT".equals(method)) {
            return null;
        }
        JsonObject replacement = object(body);
        replacement.addProperty("Id", id);
        registrations.put(id, replacement);
        return replacement;
    }

    private JsonObject createRegistration(JsonObject in) {
        long id = nextId++;
        JsonObject registration = idObject(id);
        copyStrings(in, registration, "Name", "Email", "County", "DeviceId");
        registration.addProperty("EffectiveDate", now());
        JsonObject phone = idObject(nextId++);
        phone.addProperty("RegistrationId", id);
        phone.addProperty("Value", string(in, "phoneNumber"));
        copyStrings(in, phone, "PhoneType", "ServiceProvider");
        JsonArray phones = new JsonArray();
        phones.add(phone);
        registration.add("PhoneNumbers", phones);
        JsonArray addresses = new JsonArray();
        registration.add("PhysicalAddress", address(member(in, "physicalAddress"), false, addresses));
        registration.add("MailingAddress", address(member(in, "mailingAddress"), false, addresses));
        registration.add("BillingAddress", address(member(in, "billingAddress"), true, addresses));
        registration.add("Addresses", addresses);
        registrations.put(id, registration);
        return registration;
    }

    private JsonObject address(JsonElement source, boolean billing, JsonArray copies) {
        JsonObject in = source != null && source.isJsonObject() ? source.getAsJsonObject() : new JsonObject();
        JsonObject address = idObject(nextId++);
        if (billing) {
            copyStrings(in, address, "AccountHolder");
        }
        copyStrings(in, address, "Street", "City", "State", "Zip");
        copies.add(address.deepCopy());
        return address;
    }

    private JsonObject addPhoneNumber(JsonObject in) {
        Long registrationId = parseId(string(in, "registrationId"));
        JsonObject registration = registrationId == null ? null : registrations.get(registrationId);
        if (registration == null) {
            return null;
        }
        JsonObject phone = idObject(nextId++);
        phone.addProperty("RegistrationId", registrationId);
        copyStrings(in, phone, "Value", "ServiceProvider");
        JsonElement phones = member(registration, "PhoneNumbers");
        if (phones == null || !phones.isJsonArray()) {
            phones = new JsonArray();
            registration.add("PhoneNumbers", phones);
        }
        phones.getAsJsonArray().add(phone);
        JsonObject answer = idObject(phone.get("Id").getAsLong());
        answer.addProperty("EffectiveDate", now());
        return answer;
    }

    private JsonObject addComplaint(JsonObject in) {
        long id = nextId++;
        in.addProperty("Id", id);
        complaints.add(in);
        return idObject(id);
    }

    private JsonObject addDevice(JsonObject in) {
        long id = nextId++;
        JsonObject device = idObject(id);
        copyStrings(in, device, "DeviceToken");
        device.addProperty("Active", true);
        devices.put(id, device);
        JsonObject answer = idObject(id);
        answer.add("DeviceToken", device.get("DeviceToken"));
        return answer;
    }

    private JsonObject subscribe(JsonObject in) {
        Long id = parseId(string(in, "Id"));
        JsonObject device = id == null ? null : devices.get(id);
        if (device != null) {
            device.add("Active", member(in, "Active")); // a missing value is stored as null
        }
        return device;
    }

    /** Looks a member up ignoring the case of its name. */
    private static JsonElement member(JsonObject object, String name) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = member(object, name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /** Copies each named value (found ignoring case, null when absent) under its capitalised name. */
    private static void copyStrings(JsonObject from, JsonObject to, String... names) {
        for (String name : names) {
            to.addProperty(name, string(from, name));
        }
    }

    private static JsonObject idObject(long id) {
        JsonObject object = new JsonObject();
        object.addProperty("Id", id);
        return object;
    }

    private static Long parseId(String text) {
        return text != null && text.trim().matches("\\d{1,18}") ? Long.valueOf(text.trim()) : null;
    }

    private static JsonObject object(String body) {
        JsonElement parsed = new JsonParser().parse(body);
        if (!parsed.isJsonObject()) {
            throw new JsonParseException("Not a JSON object");
        }
        return parsed.getAsJsonObject();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }
}
