// Replacement of the app's server (G.BASE_URL http://core.app.example/ and the other http hosts the
// app names): a small in-process HTTP server on the JDK's com.sun.net.httpserver that the app
// reaches as an HTTP proxy. It answers from the in-memory State; telephony and SMS are plain stand-
// ins (recorded in State and printed).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
    /** A route: computes the reply from the request and the state. */
    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final State mState;
    private HttpServer mServer;

    public Backend(State state) {
        mState = state;
    }

    public static Backend start() throws IOException {
        Backend b = new Backend(State.seeded());
        AccountHandlers.register(b);
        CallHandlers.register(b);
        b.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        b.mServer.createContext("/", b::serve);
        b.mServer.setExecutor(
                Executors.newCachedThreadPool(
                        r -> {
                            Thread t = new Thread(r, "backend");
                            t.setDaemon(true);
                            return t;
                        }));
        b.mServer.start();
        return b;
    }

    public static void main(String[] args) throws Exception {
        Backend b = start();
        System.out.println("[backend] listening on 127.0.0.1:" + b.port());
        Thread.currentThread().join();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public State state() {
        return mState;
    }

    public void stop() {
        mServer.stop(0);
    }

    public void route(String name, Handler h) {
        mRoutes.put(name.toLowerCase(), h);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex, mState);
            Handler h = mRoutes.get(r.route.toLowerCase());
            if (h == null) reply = Reply.status(404, "no route " + r.route);
            else
                synchronized (mState) {
                    reply = h.handle(r);
                }
        } catch (Reply.Fail f) {
            reply = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("SERVER_TIME", String.valueOf(State.now()));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> e : reply.headers.entrySet())
            ex.getResponseHeaders().set(e.getKey(), e.getValue());
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }
}
