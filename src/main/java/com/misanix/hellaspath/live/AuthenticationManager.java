package com.misanix.hellaspath.live;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.model.UserLocationMsg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * Sign-in state, the signed-in user's profile and the calls to the live-sharing server. The sign-in
 * token and the profile are kept in the default preferences; NavigationMenu refreshes its profile
 * block when KEY_AUTH_TOKEN changes. The server address is the preference KEY_SERVER_URL.
 *
 * Every server call blocks, so callers run them off the main thread. A failed call gives an empty
 * list for the list queries, false or null for the others.
 */
public class AuthenticationManager {

    public static final String KEY_SERVER_URL = "pref.live.server_url";
    public static final String DEFAULT_SERVER_URL = "https://app-server.example/hellaspath/api/";

    public static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_USER_NAME = "auth_user_name";
    private static final String KEY_USER_EMAIL = "auth_user_email";
    private static final String KEY_PHOTO_URL = "auth_photo_url";
    // written by UserIdentityFragment and MessagingService
    private static final String KEY_USER_CODE = "user_code";
    private static final String KEY_FCM_TOKEN = "fcm_token";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static AuthenticationManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final OkHttpClient client = new OkHttpClient();

    public static class Profile {
        public String userName;
        public String userEmail;
    }

    public static class Contact {
        public long id;     // the contact's user id
        public String name;
    }

    /**
     * memberOf is set for groups the user belongs to but does not own.
     */
    public static class Group {
        public long id;
        public String name;
        public String desc;
        public boolean memberOf;
    }

    /**
     * memberId identifies the membership; canEdit is set when the user may remove it.
     */
    public static class GroupMember {
        public long memberId;
        public long groupId;
        public String name;
        public boolean canEdit;
    }

    public static class BroadcastingCode {
        public String code;
        public long expires;
    }

    /**
     * One manager per application context.
     */
    public static synchronized AuthenticationManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new AuthenticationManager(app);
        return instance;
    }

    private AuthenticationManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // sign-in state

    /**
     * Null while nobody is signed in.
     */
    public Profile getProfile() {
        if (prefs.getString(KEY_AUTH_TOKEN, null) == null)
            return null;

        Profile profile = new Profile();
        profile.userName = prefs.getString(KEY_USER_NAME, null);
        profile.userEmail = prefs.getString(KEY_USER_EMAIL, null);
        return profile;
    }

    /**
     * Signs in and stores the token and the profile. The Firebase token goes along so that the
     * server can reach this device. False on a refused sign-in or a connection error.
     */
    public boolean login(String email, String password) {
        String reply = call("login", "email", email, "password", password,
                "fcm_token", prefs.getString(KEY_FCM_TOKEN, null));
        if (reply == null)
            return false;

        try {
            JSONObject o = new JSONObject(reply);
            prefs.edit().putString(KEY_USER_NAME, o.getString("name"))
                    .putString(KEY_USER_EMAIL, o.getString("email"))
                    .putString(KEY_PHOTO_URL, o.isNull("photo") ? null : o.getString("photo"))
                    .remove(KEY_USER_CODE)
                    .putString(KEY_AUTH_TOKEN, o.getString("token"))
                    .apply();
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void logout() {
        prefs.edit().remove(KEY_AUTH_TOKEN)
                .remove(KEY_USER_NAME)
                .remove(KEY_USER_EMAIL)
                .remove(KEY_PHOTO_URL)
                .remove(KEY_USER_CODE)
                .apply();
    }

    public String getPhotoUrl() {
        return prefs.getString(KEY_PHOTO_URL, null);
    }

    public void setPhotoUrl(String url) {
        prefs.edit().putString(KEY_PHOTO_URL, url).apply();
    }

    /**
     * Returns the address of the uploaded picture, or null.
     */
    public String uploadPhoto(File file) {
        try {
            String reply = execute(new Request.Builder().url(url("photo").build())
                    .post(RequestBody.create(file, MediaType.get("application/octet-stream"))));
            return reply == null ? null : new JSONObject(reply).getString("url");
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public boolean clearPhoto() {
        return call("photo/delete") != null;
    }

    // the user's own code, which others use to add the user as a contact

    public String getUserCode() {
        return prefs.getString(KEY_USER_CODE, null);
    }

    public String queryCode() {
        return code(query(url("code")));
    }

    public String updateCode() {
        return code(call("code"));
    }

    private String code(String reply) {
        try {
            return reply == null ? null : new JSONObject(reply).getString("code");
        } catch (JSONException e) {
            return null;
        }
    }

    // contacts

    public List<Contact> getContacts() {
        List<Contact> contacts = new ArrayList<>();
        try {
            JSONArray a = array(query(url("contacts")));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Contact contact = new Contact();
                contact.id = o.getLong("id");
                contact.name = o.getString("name");
                contacts.add(contact);
            }
        } catch (JSONException e) {
        }
        return contacts;
    }

    public boolean createContact(String code) {
        return call("contacts/add", "code", code) != null;
    }

    public boolean deleteContact(long id) {
        return call("contacts/delete", "id", id) != null;
    }

    public boolean sendMessage(long targetId, String message) {
        return call("messages", "to", targetId, "message", message) != null;
    }

    // groups

    /**
     * The groups the user owns, then those the user is a member of.
     */
    public List<Group> getGroups() {
        List<Group> groups = new ArrayList<>();
        try {
            JSONArray a = array(query(url("groups")));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Group group = new Group();
                group.id = o.getLong("id");
                group.name = o.getString("name");
                group.desc = o.optString("desc");
                group.memberOf = o.getBoolean("member_of");
                groups.add(group);
            }
        } catch (JSONException e) {
        }
        return groups;
    }

    public boolean addGroup(String name, String desc) {
        return call("groups/add", "name", name, "desc", desc) != null;
    }

    public boolean updateGroup(long id, String name, String desc) {
        return call("groups/update", "id", id, "name", name, "desc", desc) != null;
    }

    public boolean deleteGroup(long id) {
        return call("groups/delete", "id", id) != null;
    }

    public List<GroupMember> getGroupMembers(long groupId) {
        List<GroupMember> members = new ArrayList<>();
        try {
            JSONArray a = array(query(url("groups/members").addQueryParameter("group", String.valueOf(groupId))));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                GroupMember member = new GroupMember();
                member.memberId = o.getLong("id");
                member.groupId = o.getLong("group");
                member.name = o.getString("name");
                member.canEdit = o.getBoolean("can_edit");
                members.add(member);
            }
        } catch (JSONException e) {
        }
        return members;
    }

    public boolean addGroupMember(long groupId, long userId) {
        return call("groups/members/add", "group", groupId, "user", userId) != null;
    }

    public boolean deleteMember(long memberId) {
        return call("groups/members/delete", "id", memberId) != null;
    }

    // public broadcasting: locations are written under a code that anyone holding it can follow

    public BroadcastingCode queryPublicBroadcastingCode() {
        String reply = call("public/code");
        try {
            if (reply == null)
                return null;
            JSONObject o = new JSONObject(reply);
            BroadcastingCode code = new BroadcastingCode();
            code.code = o.getString("code");
            code.expires = o.getLong("expires");
            return code;
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean cancelPublicCode(String code) {
        return call("public/cancel", "code", code) != null;
    }

    public boolean writeLocation(String topic, double lat, double lon, Double alt, long ts, Float bearing, Float speed) {
        return call("public/location", "topic", topic, "lat", lat, "lon", lon, "alt", alt, "ts", ts,
                "bearing", bearing, "speed", speed) != null;
    }

    /**
     * The last location written under each of the topics. Needs no sign-in.
     */
    public List<UserLocationMsg> fetchPublicLocations(Set<String> topics) {
        List<UserLocationMsg> locations = new ArrayList<>();
        HttpUrl.Builder url = url("public/locations");
        for (String topic : topics)
            url.addQueryParameter("topic", topic);
        try {
            JSONArray a = array(query(url));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                locations.add(new UserLocationMsg(o.getLong("id"), o.getString("name"), null, o.getString("topic"),
                        new GeoPoint(o.getDouble("lat"), o.getDouble("lon")), o.optDouble("alt", 0),
                        o.getLong("ts"), o.optDouble("speed", 0), o.optDouble("bearing", 0)));
            }
        } catch (JSONException e) {
        }
        return locations;
    }

    // group broadcasting: the server hands each location on to the other members of the group

    public boolean broadcastLocation(long groupId, double lat, double lon, Double alt, long ts, Float bearing, Float speed) {
        return call("group/location", "group", groupId, "lat", lat, "lon", lon, "alt", alt, "ts", ts,
                "bearing", bearing, "speed", speed) != null;
    }

    public boolean stopBroadcasting(long groupId) {
        return call("group/stop", "group", groupId) != null;
    }

    /**
     * The last location of each member broadcasting to the groups with these ids.
     */
    public List<LiveTrackingMessage> fetchGroupLocations(Set<String> groupIds) {
        List<LiveTrackingMessage> locations = new ArrayList<>();
        HttpUrl.Builder url = url("group/locations");
        for (String id : groupIds)
            url.addQueryParameter("group", id);
        try {
            JSONArray a = array(query(url));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                LiveTrackingMessage msg = new LiveTrackingMessage(o.getDouble("lat"), o.getDouble("lon"),
                        optDouble(o, "alt"), optDouble(o, "bearing"), optDouble(o, "speed"),
                        o.getString("name"), o.getLong("ts"), null);
                msg.groupName = o.getString("group");
                locations.add(msg);
            }
        } catch (JSONException e) {
        }
        return locations;
    }

    private static JSONArray array(String reply) throws JSONException {
        return reply == null ? new JSONArray() : new JSONArray(reply);
    }

    private static Double optDouble(JSONObject o, String key) throws JSONException {
        return o.isNull(key) ? null : o.getDouble(key);
    }

    // requests

    private HttpUrl.Builder url(String path) {
        return HttpUrl.parse(prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL) + path).newBuilder();
    }

    /**
     * Sends the request with the sign-in token, if any. Returns the body of a 200 reply, else
     * null.
     */
    private String execute(Request.Builder request) throws IOException {
        String token = prefs.getString(KEY_AUTH_TOKEN, null);
        if (token != null)
            request.header("Authorization", "Bearer " + token);

        try (Response response = client.newCall(request.build()).execute()) {
            return response.code() == 200 ? response.body().string() : null;
        }
    }

    private String query(HttpUrl.Builder url) {
        try {
            return execute(new Request.Builder().url(url.build()));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * POSTs the name/value pairs as a JSON object; null values are left out.
     */
    private String call(String path, Object... fields) {
        try {
            JSONObject body = new JSONObject();
            for (int i = 0; i < fields.length; i += 2)
                body.putOpt((String) fields[i], fields[i + 1]);

            return execute(new Request.Builder().url(url(path).build())
                    .post(RequestBody.create(body.toString(), JSON)));
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
