#!/bin/bash
# Starts the chat server (prosody with stubs/xmpp/prosody.cfg.lua) unless it already runs; installs it when missing.
set -euo pipefail
cd "$(dirname "$0")"
command -v prosodyctl >/dev/null || DEBIAN_FRONTEND=noninteractive apt-get install -y -qq prosody >/dev/null
mkdir -p /tmp/teleyare-xmpp
prosodyctl --config "$PWD/prosody.cfg.lua" status >/dev/null 2>&1 || prosodyctl --config "$PWD/prosody.cfg.lua" start
