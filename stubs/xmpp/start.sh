#!/bin/bash
# Starts the chat server (prosody with stubs/xmpp/prosody.cfg.lua) unless it already runs; installs it when missing.
set -euo pipefail
cd "$(dirname "$0")"
command -v prosodyctl >/dev/null || DEBIAN_FRONTEND=noninteractive apt-get install -y -qq prosody >/dev/null
mkdir -p /tmp/teleyare-xmpp
# a distribution-started instance would hold the port
prosodyctl --config "$PWD/prosody.cfg.lua" status >/dev/null 2>&1 || service prosody stop >/dev/null 2>&1 || true
prosodyctl --config "$PWD/prosody.cfg.lua" status >/dev/null 2>&1 || prosodyctl --config "$PWD/prosody.cfg.lua" start
