// Replacement of the app's chat delivery: accounts on the local chat server (prosody, stubs/xmpp),
// registered with prosodyctl, and delivery of chat messages (the JSON body that the app's
// ReceiveMessage parses) to them with Smack, as a service account. Where the server is not there,
// it logs and delivers nothing.
package backend;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.io.File;

public class Xmpp {
    /** Where the server is: system property, else environment variable, else the default of stubs/xmpp. */
    public static final String HOST = setting("xmpp.host", "XMPP_HOST", "localhost"),
            PORT = setting("xmpp.port", "XMPP_PORT", "5222"),
            CONFIG = setting("xmpp.config", "XMPP_CONFIG", "stubs/xmpp/prosody.cfg.lua");

    private static final String SERVICE = "backend",
            SERVICE_PASSWORD = State.random("abcdefghijklmnopqrstuvwxyz0123456789", 16);
    private static XMPPTCPConnection sConnection;

    static String setting(String property, String env, String fallback) {
        return System.getProperty(property, System.getenv().getOrDefault(env, fallback));
    }

    /** Creates the account, or sets its password; false (logged) when the server's tool is not there. */
    static boolean register(String user, String password) {
        try {
            Process p =
                    new ProcessBuilder(
                                    "prosodyctl",
                                    "--config",
                                    new File(CONFIG).getAbsolutePath(),
                                    "register",
                                    user,
                                    HOST,
                                    password)
                            .redirectErrorStream(true)
                            .start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() == 0) return true;
            System.out.println("[xmpp] register " + user + ": " + out.trim());
        } catch (Exception e) {
            System.out.println("[xmpp] register " + user + ": " + e);
        }
        return false;
    }

    /** Sends the body as JSON in a chat message to the user's account. */
    static synchronized void send(String user, Object body) {
        try {
            if (sConnection == null || !sConnection.isAuthenticated()) {
                if (!register(SERVICE, SERVICE_PASSWORD)) return;
                sConnection =
                        new XMPPTCPConnection(
                                XMPPTCPConnectionConfiguration.builder()
                                        .setUsernameAndPassword(SERVICE, SERVICE_PASSWORD)
                                        .setXmppDomain(HOST)
                                        .setHost(HOST)
                                        .setPort(Integer.parseInt(PORT))
                                        .setSecurityMode(
                                                ConnectionConfiguration.SecurityMode.disabled)
                                        .build());
                sConnection.connect().login();
            }
            sConnection.sendStanza(
                    StanzaBuilder.buildMessage()
                            .to(JidCreate.entityBareFrom(user + "@" + HOST))
                            .ofType(Message.Type.chat)
                            .setBody(Reply.GSON.toJson(body))
                            .build());
        } catch (Exception e) {
            System.out.println("[xmpp] not delivered to " + user + ": " + e);
            sConnection = null;
        }
    }
}
