#!/usr/bin/env bash
# A virtual display for running and testing the program where there is none: Xvfb (and GTK 3,
# which JavaFX needs), installed from Debian's packages when missing. Prints the DISPLAY value.
# Xvfb picks a free display itself (a stale socket of an ended server would pass a fixed one's check).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v Xvfb >/dev/null || ! dpkg -s libgtk-3-0 >/dev/null 2>&1; then
  apt-get update -qq >/dev/null && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq xvfb libgtk-3-0 >/dev/null
fi
mkdir -p target && rm -f target/xvfb.display
setsid Xvfb -displayfd 3 -screen 0 1600x1000x24 3>target/xvfb.display >/dev/null 2>&1 < /dev/null &
for _ in $(seq 40); do [ -s target/xvfb.display ] && break; sleep 0.25; done
echo ":$(cat target/xvfb.display)"
