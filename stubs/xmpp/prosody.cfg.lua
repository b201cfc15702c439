-- The chat (XMPP) server that the app's XMPP client (MyXMPP) talks to, run on this machine for the tests and the
-- start command: Debian's prosody on loopback only, domain "localhost", port $XMPP_PORT (default 5222), no TLS.
-- Started by stubs/xmpp/start.sh; the replacement backend (stubs/backend, Xmpp.java) registers the accounts here
-- with prosodyctl and delivers the chat messages through it. Missed messages reach the app through its history sync,
-- so the server keeps none (no offline storage).
run_as_root = true -- CI runs as root; the server only listens on loopback
data_path = "/tmp/teleyare-xmpp"
certificates = "/tmp/teleyare-xmpp"
pidfile = "/tmp/teleyare-xmpp/prosody.pid"
log = { info = "/tmp/teleyare-xmpp/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_PORT or "5222") }
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix" }
modules_disabled = { "s2s", "offline" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"

VirtualHost "localhost"
