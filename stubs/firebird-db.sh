#!/usr/bin/env bash
# Stand-in for the source applications' database server (the Firebird server through which the
# Distrito K and CONTASOL imports and the generic importer's Firebird source open the file the
# user picks): Debian's Firebird server, installed when missing and started on localhost:3050 with
# the user sysdba and the password masterkey, as the program's code asks. Each run gets a security
# database and lock folder of its own under target/firebird, one for each network namespace
# (mounted over the system's in a mount namespace of the server's own), so servers started from
# other checkouts or network namespaces don't share them. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD/target/firebird/$(stat -L -c %i /proc/self/ns/net) system=/var/lib/firebird/3.0/system
if ! command -v isql-fb >/dev/null || [ ! -x /usr/sbin/firebird ]; then
  apt-get update -qq >/dev/null && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq firebird3.0-server firebird3.0-utils >/dev/null
  service firebird3.0 stop >/dev/null 2>&1 || true  # the system's own server, where the install started it
fi
(exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null && exit 0
mkdir -p "$base/system" "$base/lock"
[ -f "$base/system/security3.fdb" ] || cp "$system/security3.fdb" "$base/system/"
export FIREBIRD_LOCK=$base/lock
setsid unshare -m --propagation private sh -c "mount --bind '$base/system' $system &&
  echo \"create or alter user sysdba password 'masterkey';\" | isql-fb -q -user sysdba $system/security3.fdb &&
  exec /usr/sbin/firebird -p 3050 -el '$base/lock'" > "$base/server.log" 2>&1 < /dev/null &
for _ in $(seq 40); do (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null && break; sleep 0.25; done
echo "Firebird server on localhost:3050 (sysdba/masterkey)"
