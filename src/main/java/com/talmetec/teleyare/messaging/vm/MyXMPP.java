/*
 * Keeps one XMPP client per process. getInstance fixes the server and credentials on its first
 * call. connect builds the TCP connection once and registers two listeners: one clears the static
 * connected and loggedin flags on close, and one forwards chat message bodies. connect then
 * connects and logs in only as needed. disconnect tears the connection down and drops the
 * singleton, so a later getInstance can use new credentials.
 */
package com.talmetec.teleyare.messaging.vm;

import android.util.Log;

import com.talmetec.teleyare.messaging.Messaging;
import com.talmetec.teleyare.messaging.services.MessagingService;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * The live chat channel: one XMPP connection with the credentials from getConnectionInfo. The
 * body of each incoming chat message (the message JSON) goes to the listener's onReceiveMessage
 * with the sender's user name. connect blocks, so call it off the main thread.
 */
public class MyXMPP {
    private static final String TAG = "MyXMPP";
    private static MyXMPP mInstance;

    /**
     * Both flags are public and static, so they describe the latest instance. They are set as
     * connect gets through each step and cleared on close or disconnect.
     */
    public static boolean connected = false;
    public static boolean loggedin = false;

    private final String mDomain;
    private final String mUserName;
    private final String mPassword;
    private final String mPort;
    private AbstractXMPPConnection mConnection;
    /**
     * Starts as NONE so that messages arriving before a listener is set go nowhere instead of
     * failing on null.
     */
    private Messaging.MessagingListener mListener = Messaging.MessagingListener.NONE;

    private MyXMPP(MessagingService service, String domain, String userName, String password, String port) {
        mDomain = domain;
        mUserName = userName;
        mPassword = password;
        mPort = port;
    }

    public static synchronized MyXMPP getInstance(MessagingService service, String domain, String userName,
                                                  String password, String port) {
        // Later calls return the existing instance and ignore their arguments until disconnect
        // clears it.
        if (mInstance == null) {
            mInstance = new MyXMPP(service, domain, userName, password, port);
        }
        return mInstance;
    }

    public void setMessageListener(Messaging.MessagingListener listener) {
        // A null listener is replaced with NONE, so processStanza never has to check for null.
        mListener = listener == null ? Messaging.MessagingListener.NONE : listener;
    }

    /**
     * Connects and logs in; the caller names itself for the log.
     */
    public synchronized void connect(String caller) {
        Log.i(TAG, "connect from " + caller);
        try {
            // The connection and its listeners are made only once per instance. Calling connect
            // again after a drop reuses them and does not add duplicate listeners.
            if (mConnection == null) {
                // The port string is parsed here. A non-numeric port throws, ends in the catch,
                // and leaves both flags unchanged.
                XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                        .setUsernameAndPassword(mUserName, mPassword)
                        .setXmppDomain(mDomain)
                        .setHostAddressByNameOrIp(mDomain)
                        .setPort(Integer.parseInt(mPort))
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
                        .build();
                mConnection = new XMPPTCPConnection(config);
                mConnection.addConnectionListener(new ConnectionListener() {
                    @Override
                    public void connectionClosed() {
                        connected = false;
                        loggedin = false;
                    }

                    @Override
                    public void connectionClosedOnError(Exception e) {
                        // A close caused by an error is treated like a normal close: both flags
                        // drop to false.
                        connectionClosed();
                    }
                });
                mConnection.addAsyncStanzaListener(new StanzaListener() {
                    @Override
                    public void processStanza(Stanza stanza) {
                        Message message = (Message) stanza;
                        // Chat stanzas that carry no body are skipped.
                        if (message.getBody() == null) return;
                        // The sender is the local part of the from address, so user1@host/res
                        // gives user1. Without a local part the whole address is used, and a
                        // missing from address gives an empty string.
                        String sender = message.getFrom() == null ? "" : message.getFrom().getLocalpartOrNull() == null
                                ? message.getFrom().toString() : message.getFrom().getLocalpartOrNull().toString();
                        mListener.onReceiveMessage(sender, message.getBody());
                    }
                }, MessageTypeFilter.CHAT);
            }
            // Each step is skipped when it is already done, so connect on a live, logged-in
            // connection only sets the flags again.
            if (!mConnection.isConnected()) mConnection.connect();
            connected = true;
            if (!mConnection.isAuthenticated()) mConnection.login();
            loggedin = true;
        } catch (Exception e) {
            // If login fails after the socket connects, connected stays true and loggedin keeps
            // its previous value. Failures are only logged.
            Log.e(TAG, "connection failed", e);
        }
    }

    public synchronized void disconnect() {
        if (mConnection != null) mConnection.disconnect();
        connected = false;
        loggedin = false;
        // Clearing the singleton means the next getInstance builds a fresh client with whatever
        // credentials it is given.
        mInstance = null;
    }
}
