#!/usr/bin/env bash
# Builds the program and runs its tests with the JDK 25 the sources need, after preparing what the
# tests reach: the company database (stubs/local-db.sh), the printer (stubs/printer.sh), the HTML
# editor's files (stubs/editor-files.sh) and, when there is no display, a virtual one (stubs/display.sh).
set -euo pipefail
cd "$(dirname "$0")"
if [ -z "${JAVA_HOME:-}" ] || [ ! -x "$JAVA_HOME/bin/javac" ] || ! "$JAVA_HOME/bin/javac" -version 2>&1 | grep -q ' 25'; then
  JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* 2>/dev/null | head -n 1)
fi
export JAVA_HOME
stubs/local-db.sh
stubs/firebird-db.sh
stubs/printer.sh
export CUPS_SERVER=127.0.0.1
stubs/editor-files.sh
[ -n "${DISPLAY:-}" ] || export DISPLAY=$(stubs/display.sh)
exec mvn -B --no-transfer-progress verify "$@"
