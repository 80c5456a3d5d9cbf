/*
 * Stand-in for the live-sharing server behind live.AuthenticationManager (the real one, under
 * https://app-server.example/hellaspath/api/, can't be had). A small HTTP server on this machine's
 * loopback interface that keeps everything in memory: users with passwords and sign-in tokens,
 * each user's code and contacts, groups and their members, public broadcasting codes with the last
 * location written under each, the last location of each member broadcasting to a group, and the
 * pushes Firebase Cloud Messaging would deliver to each user (group locations, stop_broadcast,
 * messages). The app reaches it through the preference AuthenticationManager.KEY_SERVER_URL.
 *
 * Run on its own: LiveServer PORT EMAIL:PASSWORD:NAME ...
 */
package com.misanix.hellaspath.live.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LiveServer {

    private static final String API = "/hellaspath/api/";
    private static final long CODE_LIFETIME = 24 * 60 * 60 * 1000L;

    /**
     * What Firebase Cloud Messaging would deliver: a data message (data) or a notification (title
     * and body).
     */
    public static class Push {
        public final Map<String, String> data;
        public final String title, body;

        Push(Map<String, String> data, String title, String body) {
            this.data = data;
            this.title = title;
            this.body = body;
        }
    }

    static class User {
        long id;
        String email, password, name, code, fcmToken;
        byte[] photo;
        Set<Long> contacts = new LinkedHashSet<>();
        List<Push> pushes = new ArrayList<>();
    }

    static class Group {
        long id, owner;
        String name, desc;
    }

    static class Member {
        long id, group, user;
    }

    static class PublicCode {
        String code;
        long user, expires;
        JsonObject location;
    }

    static class Reply {
        int status;
        byte[] body;
        String type;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<Long, Member> members = new LinkedHashMap<>();
    private final Map<String, PublicCode> publicCodes = new HashMap<>();
    // group id -> user id -> last location
    private final Map<Long, Map<Long, JsonObject>> groupLocations = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private HttpServer server;

    /**
     * Listens on the loopback interface (port 0: any free port) and returns the base URL to put in
     * the app's server preference.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(API, this::handle);
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + API;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized long addUser(String email, String password, String name) {
        User user = new User();
        user.id = nextId++;
        user.email = email;
        user.password = password;
        user.name = name;
        users.put(user.id, user);
        return user.id;
    }

    /**
     * Hands over, and forgets, what would have been pushed to the user so far.
     */
    public synchronized List<Push> takePushes(long userId) {
        User user = users.get(userId);
        List<Push> pushes = new ArrayList<>(user.pushes);
        user.pushes.clear();
        return pushes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(API.length());
            Map<String, List<String>> params = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + API;
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), path, params, body, auth, base);
            }
        } catch (RuntimeException e) {
            // a malformed request
            reply = new Reply(400, new byte[0], "text/plain");
        }

        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, List<String>> params, byte[] body, String auth, String base) {
        boolean post = method.equals("POST");
        JsonObject in = post && path.equals("photo") ? null
                : post ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : null;

        // without sign-in
        if (post && path.equals("login")) {
            for (User user : users.values()) {
                if (user.email.equalsIgnoreCase(str(in, "email")) && user.password.equals(str(in, "password"))) {
                    String token = randomString("0123456789abcdef", 32);
                    tokens.put(token, user);
                    user.fcmToken = str(in, "fcm_token");
                    JsonObject o = new JsonObject();
                    o.addProperty("token", token);
                    o.addProperty("id", user.id);
                    o.addProperty("name", user.name);
                    o.addProperty("email", user.email);
                    o.add("photo", user.photo == null ? JsonNull.INSTANCE : new JsonPrimitive(base + "photos/" + user.id));
                    return json(o);
                }
            }
            return status(401);
        }
        if (!post && path.equals("public/locations")) {
            JsonArray a = new JsonArray();
            for (String topic : params.getOrDefault("topic", new ArrayList<>())) {
                PublicCode code = publicCodes.get(topic);
                if (code != null && code.expires > System.currentTimeMillis() && code.location != null)
                    a.add(code.location);
            }
            return json(a);
        }
        if (!post && path.startsWith("photos/")) {
            User user = users.get(Long.parseLong(path.substring("photos/".length())));
            if (user == null || user.photo == null)
                return status(404);
            return new Reply(200, user.photo, "application/octet-stream");
        }

        User me = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (me == null)
            return status(401);

        switch (method + " " + path) {
            case "GET code":
                if (me.code == null)
                    me.code = newUserCode();
                return json(object("code", me.code));
            case "POST code":
                me.code = newUserCode();
                return json(object("code", me.code));

            case "POST photo":
                me.photo = body;
                return json(object("url", base + "photos/" + me.id));
            case "POST photo/delete":
                me.photo = null;
                return json(new JsonObject());

            case "GET contacts": {
                JsonArray a = new JsonArray();
                for (long id : me.contacts)
                    a.add(userObject(users.get(id)));
                return json(a);
            }
            case "POST contacts/add":
                for (User user : users.values()) {
                    if (user != me && user.code != null && user.code.equals(str(in, "code"))) {
                        me.contacts.add(user.id);
                        return json(new JsonObject());
                    }
                }
                return status(404);
            case "POST contacts/delete":
                return me.contacts.remove(in.get("id").getAsLong()) ? json(new JsonObject()) : status(404);

            case "POST messages": {
                User to = users.get(in.get("to").getAsLong());
                if (to == null)
                    return status(404);
                to.pushes.add(new Push(new HashMap<>(), me.name, str(in, "message")));
                return json(new JsonObject());
            }

            case "GET groups": {
                JsonArray a = new JsonArray();
                for (Group g : groups.values())
                    if (g.owner == me.id)
                        a.add(groupObject(g, false));
                for (Group g : groups.values())
                    if (g.owner != me.id && isMember(g.id, me.id))
                        a.add(groupObject(g, true));
                return json(a);
            }
            case "POST groups/add": {
                Group g = new Group();
                g.id = nextId++;
                g.owner = me.id;
                g.name = str(in, "name");
                g.desc = str(in, "desc");
                groups.put(g.id, g);
                return json(object("id", g.id));
            }
            case "POST groups/update": {
                Group g = groups.get(in.get("id").getAsLong());
                if (g == null || g.owner != me.id)
                    return status(404);
                g.name = str(in, "name");
                g.desc = str(in, "desc");
                return json(new JsonObject());
            }
            case "POST groups/delete": {
                Group g = groups.get(in.get("id").getAsLong());
                if (g == null || g.owner != me.id)
                    return status(404);
                groups.remove(g.id);
                members.values().removeIf(m -> m.group == g.id);
                groupLocations.remove(g.id);
                return json(new JsonObject());
            }
            case "GET groups/members": {
                Group g = groups.get(Long.parseLong(params.get("group").get(0)));
                if (g == null || !isParticipant(g, me.id))
                    return status(404);
                JsonArray a = new JsonArray();
                for (Member m : members.values()) {
                    if (m.group == g.id) {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", m.id);
                        o.addProperty("group", m.group);
                        o.addProperty("name", users.get(m.user).name);
                        o.addProperty("can_edit", g.owner == me.id);
                        a.add(o);
                    }
                }
                return json(a);
            }
            case "POST groups/members/add": {
                Group g = groups.get(in.get("group").getAsLong());
                User user = users.get(in.get("user").getAsLong());
                if (g == null || g.owner != me.id || user == null)
                    return status(404);
                Member m = new Member();
                m.id = nextId++;
                m.group = g.id;
                m.user = user.id;
                members.put(m.id, m);
                return json(object("id", m.id));
            }
            case "POST groups/members/delete": {
                Member m = members.get(in.get("id").getAsLong());
                if (m == null || (groups.get(m.group).owner != me.id && m.user != me.id))
                    return status(404);
                members.remove(m.id);
                return json(new JsonObject());
            }

            case "POST public/code": {
                PublicCode code = new PublicCode();
                do {
                    code.code = randomString("abcdefghijklmnopqrstuvwxyz0123456789", 6);
                } while (publicCodes.containsKey(code.code));
                code.user = me.id;
                code.expires = System.currentTimeMillis() + CODE_LIFETIME;
                publicCodes.put(code.code, code);
                JsonObject o = object("code", code.code);
                o.addProperty("expires", code.expires);
                return json(o);
            }
            case "POST public/cancel": {
                PublicCode code = publicCodes.get(str(in, "code"));
                if (code == null || code.user != me.id)
                    return status(404);
                publicCodes.remove(code.code);
                return json(new JsonObject());
            }
            case "POST public/location": {
                PublicCode code = publicCodes.get(str(in, "topic"));
                if (code == null || code.user != me.id || code.expires <= System.currentTimeMillis())
                    return status(404);
                JsonObject loc = location(in);
                loc.addProperty("id", me.id);
                loc.addProperty("name", me.name);
                loc.addProperty("topic", code.code);
                code.location = loc;
                return json(new JsonObject());
            }

            case "POST group/location": {
                Group g = groups.get(in.get("group").getAsLong());
                if (g == null || !isParticipant(g, me.id))
                    return status(404);
                JsonObject loc = location(in);
                loc.addProperty("name", me.name);
                loc.addProperty("group", g.name);
                groupLocations.computeIfAbsent(g.id, k -> new HashMap<>()).put(me.id, loc);

                // The receiving side's locations database needs every field as a number, so a
                // value the sender didn't have goes as 0.
                Map<String, String> data = new HashMap<>();
                data.put("type", "location");
                data.put("user_id", String.valueOf(me.id));
                data.put("user_name", me.name);
                data.put("group", String.valueOf(g.id));
                data.put("lat", loc.get("lat").getAsString());
                data.put("lon", loc.get("lon").getAsString());
                data.put("ts", loc.get("ts").getAsString());
                data.put("alt", loc.has("alt") ? loc.get("alt").getAsString() : "0");
                data.put("speed", loc.has("speed") ? loc.get("speed").getAsString() : "0");
                data.put("bearing", loc.has("bearing") ? loc.get("bearing").getAsString() : "0");
                pushToOthers(g, me.id, data);
                return json(new JsonObject());
            }
            case "POST group/stop": {
                Group g = groups.get(in.get("group").getAsLong());
                if (g == null || !isParticipant(g, me.id))
                    return status(404);
                Map<Long, JsonObject> locs = groupLocations.get(g.id);
                if (locs != null)
                    locs.remove(me.id);
                Map<String, String> data = new HashMap<>();
                data.put("type", "stop_broadcast");
                data.put("user_id", String.valueOf(me.id));
                data.put("group", String.valueOf(g.id));
                pushToOthers(g, me.id, data);
                return json(new JsonObject());
            }
            case "GET group/locations": {
                JsonArray a = new JsonArray();
                for (String id : params.getOrDefault("group", new ArrayList<>())) {
                    Group g = groups.get(Long.parseLong(id));
                    if (g == null || !isParticipant(g, me.id) || !groupLocations.containsKey(g.id))
                        continue;
                    for (JsonObject loc : groupLocations.get(g.id).values())
                        a.add(loc);
                }
                return json(a);
            }
        }
        return status(404);
    }

    private boolean isMember(long group, long user) {
        for (Member m : members.values())
            if (m.group == group && m.user == user)
                return true;
        return false;
    }

    private boolean isParticipant(Group g, long user) {
        return g.owner == user || isMember(g.id, user);
    }

    private void pushToOthers(Group g, long sender, Map<String, String> data) {
        Set<Long> recipients = new LinkedHashSet<>();
        recipients.add(g.owner);
        for (Member m : members.values())
            if (m.group == g.id)
                recipients.add(m.user);
        recipients.remove(sender);
        // Each push is queued under the recipient's user id, whether or not that user ever signed
        // in with an fcm_token. Firebase Cloud Messaging sends to a device's registration token,
        // so there a user without a token would receive nothing, while here takePushes still
        // returns the push.
        for (long id : recipients)
            users.get(id).pushes.add(new Push(new HashMap<>(data), null, null));
    }

    private String newUserCode() {
        String code;
        boolean taken;
        do {
            code = randomString("0123456789", 4);
            taken = false;
            for (User user : users.values())
                taken |= code.equals(user.code);
        } while (taken);
        return code;
    }

    private String randomString(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static JsonObject location(JsonObject in) {
        JsonObject loc = new JsonObject();
        for (String key : new String[]{"lat", "lon", "alt", "ts", "bearing", "speed"})
            if (in.has(key))
                loc.add(key, in.get(key));
        return loc;
    }

    private static JsonObject userObject(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("name", user.name);
        return o;
    }

    private static JsonObject groupObject(Group g, boolean memberOf) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.addProperty("desc", g.desc);
        o.addProperty("member_of", memberOf);
        return o;
    }

    private static JsonObject object(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number)
            o.addProperty(key, (Number) value);
        else
            o.addProperty(key, (String) value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, e.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static Reply status(int code) {
        return new Reply(code, new byte[0], "text/plain");
    }

    private static Map<String, List<String>> parseQuery(String query) {
        Map<String, List<String>> params = new HashMap<>();
        if (query == null)
            return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        LiveServer server = new LiveServer();
        for (int i = 1; i < args.length; i++) {
            String[] user = args[i].split(":", 3);
            server.addUser(user[0], user[1], user[2]);
        }
        System.out.println(server.start(Integer.parseInt(args[0])));
    }
}
