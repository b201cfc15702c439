// Replacement of the app's server: one HTTP reply (envelope, bare JSON, html/text, bytes or a bare
// status).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {
    public static final Gson GSON =
            new GsonBuilder()
                    .disableHtmlEscaping()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create();
    public static final String JSON = "application/json; charset=utf-8";

    public int status = 200;
    public String type = JSON;
    public byte[] body = new byte[0];
    public final Map<String, String> headers = new LinkedHashMap<>();

    /** Thrown by a handler (or Req) to answer at once with the carried reply. */
    public static class Fail extends RuntimeException {
        public final Reply reply;

        public Fail(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    /** An ordered JSON object from key, value pairs; null values are left out. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2)
            if (kv[i + 1] != null) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    /** {"result":"SUCCESS","data":data, extras...} */
    public static Reply ok(Object data, Object... extras) {
        Map<String, Object> m = map("result", "SUCCESS", "data", data);
        m.putAll(map(extras));
        return json(m);
    }

    /** {"result":"ERROR","error":key, extras...} */
    public static Reply error(String key, Object... extras) {
        Map<String, Object> m = map("result", "ERROR", "error", key);
        m.putAll(map(extras));
        return json(m);
    }

    public static Fail fail(String key, Object... extras) {
        return new Fail(error(key, extras));
    }

    /** Bare JSON (array, object or any Gson-serialisable value). */
    public static Reply json(Object value) {
        return text(JSON, GSON.toJson(value));
    }

    public static Reply html(String html) {
        return text("text/html; charset=utf-8", html);
    }

    public static Reply text(String type, String text) {
        return bytes(type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String type, byte[] body) {
        Reply r = new Reply();
        r.type = type;
        r.body = body;
        return r;
    }

    public static Reply status(int status, String text) {
        Reply r = text("text/plain; charset=utf-8", text);
        r.status = status;
        return r;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
