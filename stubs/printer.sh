#!/usr/bin/env bash
# Stand-in for the printer (listings, documents, point-of-sale tickets and the ticket printer's raw
# commands): Debian's CUPS with its PDF printer, cups-pdf, installed when missing and started on
# localhost:631, where the Java print system finds it. It has one printer, "Impresora", the
# default, which writes each job to a PDF file of its own in target/printer/NAMESPACE/out (the
# job's number first in its name). Each run gets a server of its own under target/printer, one for
# each network namespace (NAMESPACE is its number): its configuration, spool, logs and jobs, and
# cups-pdf's configuration mounted over the system's in a mount namespace of the server's own. The
# program and lpr reach it at CUPS_SERVER=127.0.0.1, which run.sh and run-tests.sh set. Safe to
# run again.
set -euo pipefail
cd "$(dirname "$0")/.."
ns=$(stat -L -c %i /proc/self/ns/net)
base=$PWD/target/printer/$ns
if [ ! -x /usr/sbin/cupsd ] || [ ! -x /usr/lib/cups/backend/cups-pdf ] || [ ! -x /usr/bin/lpr ] || ! command -v enscript >/dev/null; then
  apt-get update -qq >/dev/null && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cups-daemon cups-bsd printer-driver-cups-pdf enscript >/dev/null
  service cups stop >/dev/null 2>&1 || true  # the system's own server, where the install started it
fi
pgrep -f "cupsd -f -c $base/etc/" >/dev/null && exit 0
# The server of another checkout in this network namespace would write this run's jobs to its own folder: it gives way.
pkill -f "/target/printer/$ns/etc/cupsd.conf" && while (exec 3<>/dev/tcp/127.0.0.1/631) 2>/dev/null; do sleep 0.25; done
(exec 3<>/dev/tcp/127.0.0.1/631) 2>/dev/null && exit 0
mkdir -p "$base/etc/ppd" "$base/spool/tmp" "$base/cache" "$base/state" "$base/out"
cp /usr/share/ppd/cups-pdf/CUPS-PDF_noopt.ppd "$base/etc/ppd/Impresora.ppd"
# Text (a ticket) and raw bytes (the ticket printer's commands) become pages of Latin-1 text, the
# bytes that are not text written in octal, so each job's PDF holds them readable.
printf '#!/bin/sh\nexec enscript -q -B -X 88591 -p - ${6:+"$6"}\n' > "$base/etc/texttops" && chmod 755 "$base/etc/texttops"
printf '*cupsFilter: "%s"\n' 'application/vnd.cups-postscript 0 -' "text/plain 0 $base/etc/texttops" \
  "application/vnd.cups-raw 0 $base/etc/texttops" >> "$base/etc/ppd/Impresora.ppd"
cat > "$base/etc/cupsd.conf" <<EOF
Listen 127.0.0.1:631
Browsing No
ErrorPolicy abort-job
LogLevel info
<Location />
  Order allow,deny
  Allow all
</Location>
EOF
cat > "$base/etc/cups-files.conf" <<EOF
ServerRoot $base/etc
RequestRoot $base/spool
TempDir $base/spool/tmp
CacheDir $base/cache
StateDir $base/state
ErrorLog $base/error_log
AccessLog $base/access_log
PageLog $base/page_log
SystemGroup root
EOF
cat > "$base/etc/printers.conf" <<EOF
<DefaultPrinter Impresora>
Info Impresora (stand-in, cups-pdf)
DeviceURI cups-pdf:/
State Idle
Accepting Yes
Shared No
</DefaultPrinter>
EOF
printf 'Out %s/out\nLabel 1\nTitlePref 1\n' "$base" > "$base/cups-pdf.conf"
setsid unshare -m --propagation private sh -c "mount --bind '$base/cups-pdf.conf' /etc/cups/cups-pdf.conf &&
  exec /usr/sbin/cupsd -f -c '$base/etc/cupsd.conf' -s '$base/etc/cups-files.conf'" > "$base/server.log" 2>&1 < /dev/null &
for _ in $(seq 40); do (exec 3<>/dev/tcp/127.0.0.1/631) 2>/dev/null && break; sleep 0.25; done
echo "Printer Impresora on localhost:631, its jobs in $base/out"
