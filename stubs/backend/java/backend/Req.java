// Replacement of the app's server: one parsed request (route, path params, query, form/multipart,
// data JSON, caller).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {
    public final String method, host, api, route;

    /** Version number of the Api prefix (v0..v3), -1 without one. */
    public final int version;

    /** Decoded path segments after the route name. */
    public final List<String> params = new ArrayList<>();

    public final Map<String, String> query = new HashMap<>(),
            form = new HashMap<>(),
            fileNames = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Headers headers;

    /** The `data` JSON object (query or form), null when absent or "null". */
    public final JsonObject data;

    /** Bearer token ("" for a guest) and the user it names (null for a guest or an unknown token). */
    public final String token;

    public final State.User user;
    private final State mState;

    public Req(HttpExchange ex, State state) throws IOException {
        mState = state;
        method = ex.getRequestMethod();
        headers = ex.getRequestHeaders();
        host =
                ex.getRequestURI().getHost() != null
                        ? ex.getRequestURI().getHost()
                        : String.valueOf(headers.getFirst("Host"));
        List<String> seg =
                new ArrayList<>(
                        Arrays.asList(
                                String.valueOf(ex.getRequestURI().getRawPath()).split("/", -1)));
        seg.remove(0);
        boolean prefixed =
                seg.size() > 3
                        && seg.get(0).equalsIgnoreCase("Api")
                        && seg.get(2).matches("(?i)v\\d+");
        api = prefixed ? seg.get(1) : "";
        version = prefixed ? Integer.parseInt(seg.get(2).substring(1)) : -1;
        if (prefixed) seg = seg.subList(3, seg.size());
        route = decode(seg.get(0));
        for (String s : seg.subList(1, seg.size())) params.add(decode(s));
        parsePairs(ex.getRequestURI().getRawQuery(), query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(headers.getFirst("Content-Type"));
        if (type.startsWith("multipart/"))
            parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        else if (body.length > 0) parsePairs(new String(body, StandardCharsets.UTF_8), form);
        String d = q("data");
        JsonElement e = null;
        try {
            e = d.isEmpty() ? null : JsonParser.parseString(d);
        } catch (RuntimeException ignored) {
        }
        data = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        String auth = String.valueOf(headers.getFirst("Authorization"));
        token = auth.startsWith("Bearer") ? auth.substring(6).trim() : "";
        user = state.byToken(token);
    }

    /** URL-decodes ('+' to space), a second time when the result still holds %XX; tolerant of bad escapes. */
    public static String decode(String s) {
        for (int i = 0; i < 2 && (i == 0 || s.matches("(?s).*%[0-9A-Fa-f]{2}.*")); i++)
            try {
                s = URLDecoder.decode(s, "UTF-8");
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException ignored) {
            }
        return s.trim();
    }

    private static void parsePairs(String s, Map<String, String> into) {
        if (s != null)
            for (String pair : s.split("&"))
                if (!pair.isEmpty()) {
                    int i = pair.indexOf('=');
                    into.put(
                            decode(i < 0 ? pair : pair.substring(0, i)),
                            i < 0 ? "" : decode(pair.substring(i + 1)));
                }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2, next = indexOf(body, sep, start);
            int headEnd =
                    next < 0
                            ? -1
                            : indexOf(
                                    body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = head.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
            if (head.matches("(?is).*filename=\".*")) {
                files.put(name, content);
                fileNames.put(name, head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1"));
            } else form.put(name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Path param i ("" when absent; the literal "null" is kept). */
    public String p(int i) {
        return i < params.size() ? params.get(i) : "";
    }

    /** Path param i as a number, def when absent, empty, "null" or not numeric. */
    public long pl(int i, long def) {
        return num(p(i), def);
    }

    public static long num(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Query or form field ("" when absent). */
    public String q(String key) {
        String v = query.containsKey(key) ? query.get(key) : form.get(key);
        return v == null ? "" : v;
    }

    /** String field of the data JSON ("" when absent or null). */
    public String d(String key) {
        JsonElement e = data == null ? null : data.get(key);
        return e == null || e.isJsonNull()
                ? ""
                : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public String header(String name) {
        String v = headers.getFirst(name);
        return v == null ? "" : v;
    }

    /** The caller on a route that needs one: 401 for an unknown token, ERROR USER_NOT_LOGGED_IN for a guest. */
    public State.User me() {
        if (user != null) return user;
        throw token.isEmpty()
                ? Reply.fail("PERMISSION_DENIED")
                : new Reply.Fail(Reply.status(401, "invalid token"));
    }

    /** The user named by a uuid in the request; ERROR USER_NOT_FOUND when there is none. */
    public State.User user(String uuid) {
        State.User u = mState.users.get(uuid);
        if (u == null) throw Reply.fail("USER_NOT_FOUND");
        return u;
    }
}
